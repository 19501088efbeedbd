package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page in a WebView: mUrl, and for a map (isMap) the place's latitude, longitude and title.
 */
public class CommonWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		setTitle(getIntent().getStringExtra("mTitle"));
		WebView webView = findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("mUrl");
		if (getIntent().getBooleanExtra("isMap", false)) {
			url = Uri.parse(url).buildUpon()
					.appendQueryParameter("latitude", String.valueOf(getIntent().getDoubleExtra("latitude", 0)))
					.appendQueryParameter("longitude", String.valueOf(getIntent().getDoubleExtra("longitude", 0)))
					.appendQueryParameter("title", getIntent().getStringExtra("mTitle")).build().toString();
		}
		webView.loadUrl(url);
	}
}
