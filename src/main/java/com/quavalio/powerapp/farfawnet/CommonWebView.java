package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * A page in a WebView: mUrl, and for a map (isMap) the place's latitude, longitude and title.
 */
public class CommonWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("mTitle"));
		String url = getIntent().getStringExtra("mUrl");
		if (getIntent().getBooleanExtra("isMap", false)) {
			// The place is added as query parameters, which the builder URL-encodes. Missing
			// coordinates become "0.0".
			url = Uri.parse(url).buildUpon()
					.appendQueryParameter("latitude", String.valueOf(getIntent().getDoubleExtra("latitude", 0)))
					.appendQueryParameter("longitude", String.valueOf(getIntent().getDoubleExtra("longitude", 0)))
					.appendQueryParameter("title", getIntent().getStringExtra("mTitle")).build().toString();
		}
		BlankActivity.showPage(this, url);
	}
}
