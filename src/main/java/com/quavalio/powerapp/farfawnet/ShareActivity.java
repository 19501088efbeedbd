package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.os.Bundle;

/**
 * A sharer page (the "url" extra) in a WebView.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "url" extra passes null on to BlankActivity.showPage.
		BlankActivity.showPage(this, getIntent().getStringExtra("url"));
	}
}
