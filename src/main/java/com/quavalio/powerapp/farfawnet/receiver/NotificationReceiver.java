/*
 * Handles a push broadcast in four steps. It lowers the stored badge count by one. For a numeric
 * push key it records the key and its time and starts a PushStatsTask that posts statistics.
 * Finally it launches IntroActivity as a direct link. Before launching it looks up what is on top,
 * by running task on Android 10 and up or by foreground process below that. The null and non-null
 * results still build the same intent, with clear-top and new-task flags and a noticlick
 * timestamp. PushStatsTask posts only when a badge push log is stored and clears that log after a
 * successful post.
 */
package com.quavalio.powerapp.farfawnet.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import app.common.AppState;
import app.common.AppUtils;
import app.common.AppUtils.LogLevel;
import app.common.AppConfig;
import app.common.HttpPoster;
import app.common.PrefStore;

import com.quavalio.powerapp.farfawnet.IntroActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Key of the push being handled, with the "|makepowerapp" suffix removed before use.
	 */
	private String lastPushKey;

	// 현재 뱃지 카운트를 업데이트함
	private void updateBadgeCount(Context context) {
		// Reads, lowers and saves the count in that order, then updates the launcher icon. For
		// example a stored 3 becomes 2, and 0 stays 0.
		PrefStore prefStore = new PrefStore(context);
		int imageBadgeCount = prefStore.getInt("PREF_BADGE_COUNT", 0);

		if (imageBadgeCount > 0) {
			imageBadgeCount --;
		}

		// 0보다 작은수가 되지 않도록
		if (imageBadgeCount < 0) imageBadgeCount = 0;

		// 뱃지 카운트 저장
		prefStore.putInt("PREF_BADGE_COUNT", imageBadgeCount);
		// 아이콘 업데이트
		AppUtils.updateBadgeCount(context, imageBadgeCount);
	}

	/**
	 * Android Q( Android 10 ) 미만에서 최상단 프로세스를 가져오는 메서드
	 */
	private TopActivityInfo findForegroundProcess(ActivityManager am) {
		// Treats the first listed process as the top one and reports it only if its importance is
		// foreground. With no list, an empty list or a non-foreground first process it returns
		// null.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null && processes.size() != 0) {
			ActivityManager.RunningAppProcessInfo topProcess = processes.get(0);

			TopActivityInfo topRunningTaskInfo = new TopActivityInfo();

			if (topProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				topRunningTaskInfo.packageName = topProcess.processName;
				// Here the flag comes from AppState rather than from the top activity class.
				topRunningTaskInfo.isPushHistory = AppState.getInstance().isPushHistoryOpen();
				return topRunningTaskInfo;
			}
		}

		return null;
	}

	/**
	 * Android Q(Android 10) 이상에서 최상단 액티비티의 정보를 가져오는 메서드.
	 */
	private TopActivityInfo findTopTask(ActivityManager am) {
		// Asks for a single running task and reads its top activity. The push-history flag is true
		// only when that class name matches PushHistoryActivity exactly.
		List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
		if (runningTask != null && runningTask.size() != 0) {
			ComponentName componentInfo = runningTask.get(0).topActivity;

			TopActivityInfo topRunningTaskInfo = new TopActivityInfo();
			topRunningTaskInfo.packageName = componentInfo.getPackageName();

			AppUtils.log(LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + topRunningTaskInfo.packageName);

			topRunningTaskInfo.isPushHistory = false;
			if(componentInfo.getClassName().equals("com.quavalio.powerapp.farfawnet.PushHistoryActivity")) {
				topRunningTaskInfo.isPushHistory = true;
			}

			return topRunningTaskInfo;
		}

		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		AppUtils.log(LogLevel.ERROR, "intent action : "+intent.getAction());

		// Any other action is ignored.
		if (intent.getAction().equals("com.quavalio.powerapp.farfawnet.noti.RECEIVED")) {
			updateBadgeCount(context);

			AppUtils.log(LogLevel.ERROR, "push : " + intent.getDataString());

			// The push_key extra must be present. Its suffix is stripped so the rest can be
			// compared and parsed as a number.
			lastPushKey = intent.getStringExtra("push_key");
			lastPushKey = lastPushKey.replace("|makepowerapp", "");

			boolean isLocationService = lastPushKey.equals("location");

			// Statistics run only for keys that are not "00" or "location" and parse to a number
			// above -2. For example "15|makepowerapp" becomes "15" and is recorded, while "-2" is
			// skipped. The key and its KST time are stored before the task starts.
			if (!lastPushKey.equals("00") && !isLocationService && Integer.parseInt(lastPushKey) > -2) {
				PrefStore prefStore = new PrefStore(context);
				prefStore.putString("PREF_ONETIME_RKEY_VALUE", lastPushKey);
				String currentTime = AppUtils.formatKstDate("yyyy-MM-dd HH:mm:ss");
				prefStore.putString("PREF__ONETIME__RKEY_INPUT_TIME", currentTime);

				PushStatsTask pushStatsTask = new PushStatsTask();
				pushStatsTask.setPushData(lastPushKey, context);
				pushStatsTask.execute("https://push.vendor.example/api/daily_push_stats2.html");

				// Set right after the task is started. The task runs asynchronously, so this flag
				// does not show that the post has finished.
				prefStore.putBoolean("PREF_STATICINIT", true);
			}

			// 실행중인 액티비티를 가져옴
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			TopActivityInfo topRunningTaskInfo;

			// Android 10(API LEVEL 29) 이상과 미만에서 조회 방식이 다름
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				topRunningTaskInfo = findTopTask(manager);
			} else {
				topRunningTaskInfo = findForegroundProcess(manager);
			}

			// With no top info, IntroActivity opens as a direct link and handling stops here.
			// noticlick carries the click time as yyyyMMddHHmmss in KST.
			if (topRunningTaskInfo == null) {
				AppUtils.log(LogLevel.ERROR, "topActivity : null");
				Intent startIntent = new Intent();
				startIntent.setClass(context, IntroActivity.class);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startIntent.putExtra("direct_link", "Y");
				startIntent.putExtra("noticlick", AppUtils.formatKstDate("yyyyMMddHHmmss"));
				context.startActivity(startIntent);
				return;
			}

			AppUtils.log(LogLevel.ERROR, "topActivity : " + topRunningTaskInfo.packageName);

			Intent startIntent;
			// Both branches build the same empty intent; only the log output differs.
			if (topRunningTaskInfo.packageName.equals("com.quavalio.powerapp.farfawnet")) {
				startIntent = new Intent();
			} else {
				AppUtils.log(LogLevel.ERROR, "ELSE!!");
				startIntent = new Intent();
			}

			startIntent.setClass(context, IntroActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startIntent.putExtra("direct_link", "Y");
			startIntent.putExtra("noticlick", AppUtils.formatKstDate("yyyyMMddHHmmss"));
			context.startActivity(startIntent);
		}
	}

	/**
	 * Result of the two lookup helpers: the package on top and whether push history is showing.
	 */
	private class TopActivityInfo {
		String packageName;
		boolean isPushHistory;
	}

	/**
	 * setPushData must be called before execute, because onPreExecute already reads the context.
	 */
	public static class PushStatsTask extends AsyncTask<String, Void, Boolean> {
		// 푸시 메시지 파라미터
		private String pushKey;
		private Context context;
		private PrefStore prefStore;
		private boolean sendSucceeded;

		@Override
		protected void onPreExecute() {
			prefStore = new PrefStore(context);
			String badgePushLog = prefStore.getString("PREF_BADGE_PUSH_LOG", "");

			// At this point the flag only means a badge push log is stored. doInBackground posts
			// only in that case and otherwise returns false.
			sendSucceeded = !badgePushLog.equals("");
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			if (sendSucceeded) {
				HttpPoster client = new HttpPoster();
				String url = urls[0];
				AppUtils.log(LogLevel.ERROR, ">>>> url <<<<<<" + url);

				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("shop_id", AppConfig.appId));
				params2.add(new BasicNameValuePair("skey", pushKey));
				params2.add(new BasicNameValuePair("os", "ANDROID"));

				PrefStore prefStore = new PrefStore(context);
				String userId = prefStore.getString("PREF_USER_ID", "");
				// Turns a null preference value into an empty string.
				userId = (userId == null || userId.length() == 0) ? "" : userId;

				params2.add(new BasicNameValuePair("userId", userId));

				// The id is sent twice: raw as userId and URL-encoded as user_id, using the
				// platform default charset.
				String encodedUserId = URLEncoder.encode(userId);
				params2.add(new BasicNameValuePair("user_id", encodedUserId));

				AppUtils.log(LogLevel.ERROR, ">>>> params2 <<<<<<" + params2);
				String jsonStr = client.post(url, 2, params2);
				AppUtils.log(LogLevel.ERROR, ">>>> jsonStr <<<<<<" + jsonStr);

				// Any non-null response counts as success; its content is not inspected.
				if (jsonStr != null) {
					sendSucceeded = true;
				} else {
					sendSucceeded = false;
				}
			}

			return sendSucceeded;
		}

		public void setPushData(String key, Context context) {
			this.pushKey = key;
			this.context = context;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			AppUtils.log(LogLevel.ERROR, "result :" + result);

			// A successful post empties the stored log, so later tasks skip the post until a log
			// is stored again.
			if (result) {
				prefStore.putString("PREF_BADGE_PUSH_LOG", "");
			}
		}
	}
}
