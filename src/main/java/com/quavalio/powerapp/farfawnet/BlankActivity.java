package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppConfig;
import app.common.AppUtils;

/**
 * A plain page of the shop's site (the alarm's target), with the upload state MessageQueue sets.
 */
public class BlankActivity extends Activity {

	public enum ViewState {FILE_UPLOAD, COMPLETE}

	private ViewState state;
	final UploadHandler uploadHandler = new UploadHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// siteUrl must end with "/", since the page loaded is siteUrl + "m/".
		showPage(this, AppConfig.siteUrl + "m/");
	}

	/** The activity_blank layout with the page at url in its WebView (also ShareActivity's and CommonWebView's). */
	static void showPage(Activity activity, String url) {
		activity.setContentView(R.layout.activity_blank);
		WebView webView = activity.findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	public void setState(ViewState state) {
		this.state = state;
	}

	public ViewState getState() {
		return state;
	}

	/** 1: an upload's answer (obj) from MessageQueue. */
	public static class UploadHandler extends Handler {
		UploadHandler() {
			// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
			// sends the message.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) AppUtils.log(AppUtils.LogLevel.INFO, "upload : " + msg.obj);
		}
	}
}
