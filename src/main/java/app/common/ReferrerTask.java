package app.common;

import android.content.Context;

/**
 * Records the referrer the app was installed or opened with, and the day (yyyyMMdd, KST) it came
 * in, which AppUtils.getReferrer reads back for a week. fromInstallReferrer tells the Play install
 * referrer from a deep link's.
 */
public class ReferrerTask extends Thread {

	private final Context context;
	private final String referrer;
	private final boolean fromInstallReferrer;

	public ReferrerTask(Context context, String referrer, boolean fromInstallReferrer) {
		// The application context, so the thread never keeps an Activity alive.
		this.context = context.getApplicationContext();
		this.referrer = referrer;
		this.fromInstallReferrer = fromInstallReferrer;
	}

	@Override
	public void run() {
		PrefStore prefStore = new PrefStore(context);
		AppUtils.log(AppUtils.LogLevel.INFO, "referrer (install: " + fromInstallReferrer + ") : " + referrer);
		prefStore.putString("PREF_REF_VALUE", referrer);
		// Written after the referrer, as a yyyyMMdd day in KST; AppUtils.getReferrer measures its
		// week from this day.
		prefStore.putString("PREF_REF_INPUT_TIME", AppUtils.formatKstDate("yyyyMMdd"));
	}
}
