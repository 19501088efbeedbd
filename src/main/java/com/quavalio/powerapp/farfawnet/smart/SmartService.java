package com.quavalio.powerapp.farfawnet.smart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.common.AppUtils;

/**
 * The restart alarm's target: started with ACTION.RESTART.Smart it brings the app's process back,
 * and stops.
 */
public class SmartService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.log(AppUtils.LogLevel.INFO, "restart : " + (intent == null ? null : intent.getAction()));
		// Stopping by startId keeps the service running if a later start is still pending.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
