package com.quavalio.powerapp.farfawnet.smart;

import android.app.Activity;
import android.os.Bundle;

import app.common.AppUtils;

/**
 * The restart alarm's target: started with ACTION.RESTART.Smart it brings the app's process back,
 * and closes.
 */
public class SmartService extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.log(AppUtils.LogLevel.INFO, "restart : " + getIntent().getAction());
		finish();
	}
}
