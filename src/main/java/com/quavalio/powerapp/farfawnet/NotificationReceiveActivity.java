/*
 * Handles a tap on a push notification. It lowers the stored badge count, and for numeric keys
 * records a one-time key with its input time and posts delivery statistics in the background. It
 * then opens IntroActivity with direct-link extras and closes itself. findTopTask (Q and later) or
 * findTopProcess only feeds a log line, since both outcomes launch the same intent. PushStatsTask
 * posts only while the pending stats key is non-empty, and clears it after a non-null reply.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.common.AppState;
import app.common.AppUtils;
import app.common.AppConfig;
import app.common.HttpPoster;
import app.common.PrefStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NotificationReceiveActivity extends Activity {

	private String pushKey;
	/**
	 * Lowers PREF_BADGE_COUNT by one, never below zero: 3 becomes 2, 0 stays 0, and a stored
	 * negative value is reset to 0.
	 */
	private void decrementBadge(Context context) {
		PrefStore prefs = new PrefStore(context);
		int badgeCount = prefs.getInt("PREF_BADGE_COUNT", 0);
		if (badgeCount > 0) {
			badgeCount--;
		}

		if (badgeCount < 0) {
			badgeCount = 0;
		}

		prefs.putInt("PREF_BADGE_COUNT", badgeCount);
		AppUtils.updateBadgeCount(context, badgeCount);
	}

	/**
	 * Foreground package or process name, plus whether the push history screen is on top.
	 */
	private class TopProcessInfo {
		String processName;
		boolean isHistoryScreen;
	}

	/**
	 * Uses the first running process only if its importance is foreground, otherwise returns null.
	 * The history flag comes from AppState rather than from the process list.
	 */
	private TopProcessInfo findTopProcess(ActivityManager manager) {
		List<ActivityManager.RunningAppProcessInfo> processInfos = manager
				.getRunningAppProcesses();
		if (processInfos == null || processInfos.size() == 0) {
			return null;
		}

		ActivityManager.RunningAppProcessInfo topProcess = processInfos.get(0);
		TopProcessInfo topProcessInfo = new TopProcessInfo();
		if (topProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			topProcessInfo.processName = topProcess.processName;
			topProcessInfo.isHistoryScreen = AppState.getInstance()
					.isPushHistoryOpen();
			return topProcessInfo;
		}

		return null;
	}

	/**
	 * Reads the top activity of the most recent task; the history flag is set only when that
	 * activity is PushHistoryActivity.
	 */
	private TopProcessInfo findTopTask(ActivityManager manager) {
		List<ActivityManager.RunningTaskInfo> taskInfos = manager
				.getRunningTasks(1);
		if (taskInfos == null || taskInfos.size() == 0) {
			return null;
		}

		ActivityManager.RunningTaskInfo topRunningTaskInfo = taskInfos.get(0);
		ComponentName cn = topRunningTaskInfo.topActivity;

		TopProcessInfo topProcessInfo = new TopProcessInfo();
		topProcessInfo.processName = cn.getPackageName();
		AppUtils.log(AppUtils.LogLevel.ERROR,"topRunningTaskInfo.mPackage :"
				+ topProcessInfo.processName);
		topProcessInfo.isHistoryScreen = false;

		if (cn.getClassName().equals("com.quavalio.powerapp.farfawnet.PushHistoryActivity")) {
			topProcessInfo.isHistoryScreen = true;
		}

		return topProcessInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noti_activity);
		Intent intent = getIntent();
		AppUtils.log(AppUtils.LogLevel.ERROR,"intent action : " + intent.getAction());
		// getAction must be non-null and push_key must be present, or the calls below throw.
		if (intent.getAction().equals("com.quavalio.powerapp.farfawnet.noti.RECEIVED")) {
			// The badge drops on every tap, including keys "00" and "location".
			decrementBadge(this);
			AppUtils.log(AppUtils.LogLevel.ERROR,"push : " + intent.getDataString());
			boolean isLocation = false;
			pushKey = intent.getStringExtra("push_key");
			pushKey = pushKey.replace("|makepowerapp", "");
			if (pushKey.equals("location")) {
				isLocation = true;
			}
			if (!pushKey.equals("00") && !isLocation) {
				// Remaining keys must parse as integers. Those above -2 are saved with the current
				// time and reported through PushStatsTask.
				if (Integer.parseInt(pushKey) > -2) {
					PrefStore prefStore = new PrefStore(this);
					prefStore.putString("PREF_ONETIME_RKEY_VALUE", pushKey);
					prefStore.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.formatKstDate("yyyy-MM-dd HH:mm:ss"));
							// setup must run before execute, because onPreExecute reads
							// preferences through the context it stores.
							PushStatsTask pushStatsTask = new PushStatsTask();
							pushStatsTask.setup(pushKey, this);
							pushStatsTask.execute("https://push-stats.example/api/daily_push_stats2.html");
					prefStore.putBoolean("PREF_STATICINIT", true);
				}
			}
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			TopProcessInfo topProcessInfo = null;
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
				topProcessInfo = findTopTask(manager);
			}else{
				topProcessInfo = findTopProcess(manager);
			}
			// Both branches launch IntroActivity with the same flags and extras.
			if (topProcessInfo == null) {
				AppUtils.log(AppUtils.LogLevel.ERROR,"topActivity : null");
				Intent iMainIntent = new Intent();
			iMainIntent
					.setClass(NotificationReceiveActivity.this,
							IntroActivity.class);
			iMainIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			iMainIntent.putExtra("direct_link", "Y");
			iMainIntent.putExtra("noticlick",
					AppUtils.formatKstDate("yyyyMMddHHmmss"));
			startActivity(iMainIntent);
			finish();
		} else {
			Intent iMainIntent = null;
			AppUtils.log(AppUtils.LogLevel.ERROR,"topActivity : " + topProcessInfo.processName);
			if (topProcessInfo.processName.equals("com.quavalio.powerapp.farfawnet")) {
				iMainIntent = new Intent();
			} else {
				AppUtils.log(AppUtils.LogLevel.ERROR,"ELSE!!");
				iMainIntent = new Intent();
			}
			iMainIntent
					.setClass(NotificationReceiveActivity.this,
							IntroActivity.class);
			iMainIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			iMainIntent.putExtra("direct_link", "Y");
			iMainIntent.putExtra("noticlick",
					AppUtils.formatKstDate("yyyyMMddHHmmss"));
			startActivity(iMainIntent);
			finish();
		}
		}
	}
	/**
	 * Posts the shop id, push key, OS and user id to the URL given to execute, but only when
	 * PREF_BADGE_PUSH_LOG is non-empty. A non-null reply counts as success.
	 */
	public static class PushStatsTask extends AsyncTask<String, Void, Boolean> {

		private String pushKey;
		private Context context;
		private PrefStore prefs;
		private boolean isBadgePushNotEmpty;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;

			if (isBadgePushNotEmpty) {
				HttpPoster client = new HttpPoster();
				String url = params[0];
				AppUtils.log(AppUtils.LogLevel.ERROR,">>>> url <<<<<<" + url);

				List<BasicNameValuePair> params2 = new ArrayList<>();
				params2.add(new BasicNameValuePair("shop_id", AppConfig.appId));
				params2.add(new BasicNameValuePair("skey", pushKey));
				params2.add(new BasicNameValuePair("os", "ANDROID"));

				//파라미터 -> PREF UserID
				String userId = "";
				PrefStore prefStore = new PrefStore(context);
				userId = prefStore.getString("PREF_USER_ID", "");
				if (userId == null || userId.length() == 0) {
					userId = "";
				}

				params2.add(new BasicNameValuePair("userId", userId));

				// The user id is sent twice: raw as userId, and URL-encoded as user_id.
				String encodeUserid = URLEncoder.encode(userId);
				params2.add(new BasicNameValuePair("user_id", encodeUserid));
				AppUtils.log(AppUtils.LogLevel.ERROR,">>>> params2 <<<<<<" + params2);

				String jsonStr;
				jsonStr = client.post(url, 2, params2);
				AppUtils.log(AppUtils.LogLevel.ERROR,">>>> jsonStr <<<<<<" + jsonStr);
				if (jsonStr != null) {
					result = true;
				} else {
					result = false;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			AppUtils.log(AppUtils.LogLevel.ERROR,"result :" + result);
			// Clearing the pending key means later taps post nothing until the job service stores
			// a new one.
			if (result) {
				prefs.putString("PREF_BADGE_PUSH_LOG", "");
			}
		}

		public void setup(String pushKey, Context context) {
			this.pushKey = pushKey;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background post, so whether to send is fixed by
			// the pending key at this moment.
			prefs = new PrefStore(context);
			String badge = prefs.getString("PREF_BADGE_PUSH_LOG", "");
			if (!badge.equals("")) {
				isBadgePushNotEmpty = true;
			} else {
				isBadgePushNotEmpty = false;
			}
		}
	}
}
