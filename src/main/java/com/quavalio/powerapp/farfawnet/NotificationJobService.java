/*
 * Handles incoming push messages as queued background work. onHandleWork reads the intent extras
 * and routes each push by its "from", "type" and "retry" fields. Depending on the route, it stores
 * the message in PushDatabase, raises the badge count, and may call showNotification.
 * showNotification checks the showing window and the user's options, then posts a single
 * notification with id 100. Command pushes instead update or re-flag a stored record. The
 * notifyAllowed field carries the quiet-hours result across the sender branch, and every storage
 * helper reassigns the static pushDb field.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;

import app.common.AlarmScheduler;
import app.common.AppUtils;
import app.common.AppConfig;
import app.common.PrefStore;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import data.PushDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

public class NotificationJobService extends JobIntentService {

	/**
	 * Shared by the static storage helpers. Each one replaces it with a new PushDatabase, opens
	 * it, writes, and closes it, so no open handle is kept between calls.
	 */
	private static PushDatabase pushDb;
	/**
	 * Daily showing window for isWithinShowingHours: index 0 is the hour, 1 the minute and 2 the
	 * second.
	 */
	private static final int showingStart[] = new int[] { 8, 1, 0 };
	private static final int showingEnd[] = new int[] { 21, 0, 0 };
	/**
	 * Quiet-hours verdict for the sender branch of onHandleWork. It is recomputed only when both
	 * manager times are set, and it is put back to true after a notification is shown. Until one
	 * of those happens, a false value stays on this instance.
	 */
	private boolean notifyAllowed = true;
	/**
	 * Per-notification alert switches read from preferences. The pre-O path applies them through
	 * applyOptions; the O-and-later path feeds them into the channel and the builder directly.
	 */
	private class NotificationOptions {
		public boolean ledEnabled;
		public boolean vibrationEnabled;
		public boolean soundEnabled;
		public boolean screenEnabled;

		/**
		 * For each enabled switch, adds lights (2000 ms on, 5000 ms off), default vibration or the
		 * default notification sound, and returns the same builder for chaining. With
		 * screenEnabled it also acquires a screen-bright wake lock that wakes the device; the 500
		 * ms timeout releases it without an explicit release call.
		 */
		public NotificationCompat.Builder applyOptions(Context context, NotificationCompat.Builder builder) {

			if (this.ledEnabled) {
				builder.setLights(0xFFFF4500, 2000, 5000);
			}
			if (this.vibrationEnabled) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			if (this.soundEnabled) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
			if (this.screenEnabled) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "myapp:mywakelocktag");
				wakeLock.acquire(500);
			}
			return builder;
		}
		/**
		 * Holds the lock from the last applyOptions call with screenEnabled; each such call
		 * replaces it.
		 */
		private PowerManager.WakeLock wakeLock;
	}

	/**
	 * Posts a notification only when the key, with any "|makepowerapp" suffix removed, is "00" or
	 * the current time is inside the showing window; key must be non-null. Every notification uses
	 * id 100, so a new one replaces the previous one instead of stacking. The image at url is
	 * fetched first; when it comes back null, the notification keeps the default style.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String message, String url, String title, String key, NotificationOptions options) {
		if (key.replace("|makepowerapp", "").equals("00") || isWithinShowingHours()) {
			long when = System.currentTimeMillis();
			if (title == null || title.isEmpty()) {
				title = context.getString(R.string.app_name);
			} else {
				// Triggered when the title holds [NAME] or the message holds any placeholder.
				// [NAME] in the title becomes the stored user name, or a fixed fallback word when
				// none is stored, and the whole message is swapped for a fixed prompt. Other
				// placeholders in the title are left as they are.
				if (title.indexOf("[NAME]") != -1 || message.indexOf("[NAME]") != -1 || message.indexOf("[COUPON]") != -1 || message.indexOf("[RESERVE]") != -1 || message.indexOf("[POINT]") != -1 || message.indexOf("[EMONEY]") != -1) {
					PrefStore prefStore = new PrefStore(context);
					String mUserName = prefStore.getString("PREF_USER_NAME", "");
					if (mUserName != null && !mUserName.isEmpty()) {
						title = title.replace("[NAME]", mUserName);
					} else {
						title = title.replace("[NAME]", "고객");
					}
					message = "알림내용보기에서 내용을 확인하세요!";
				}
			}

			Intent notificationIntent = new Intent(context, NotificationReceiveActivity.class);
			notificationIntent.setAction(AppConfig.notiReceivedAction);
			notificationIntent.putExtra("push_key", key);
			// Request code 0 with FLAG_CANCEL_CURRENT makes each new PendingIntent cancel the
			// previous notification's one. A tap carries push_key and the received action to
			// NotificationReceiveActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
			Bitmap bitmap = AppUtils.downloadBitmap(url);
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			CharSequence appName = getString(R.string.app_name);
			// Channel id is the app name plus "_1"; the channel is created only when no channel
			// with this id exists yet.
			String mChannel = getString(R.string.app_name) + "_1";

			String channelName = getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationChannel existingChannel = mNotificationManager.getNotificationChannel(mChannel);
				// A channel's vibration and sound settings are fixed once it is created, so changing
				// those preferences later does not affect an existing channel.
				if (existingChannel == null) {
					NotificationChannel notificationChannel = new NotificationChannel(mChannel, appName, importance);
					if (options.vibrationEnabled) {
						notificationChannel.enableVibration(true);
						notificationChannel.setVibrationPattern(new long[]{100, 1000});
					} else {
						notificationChannel.enableVibration(false);
					}
					if (!options.soundEnabled) {
						notificationChannel.setSound(null, null);
					}
					notificationChannel.setDescription(channelName);
					mNotificationManager.createNotificationChannel(notificationChannel);
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, mChannel);
				if (options.ledEnabled) {
					builder.setLights(0xFFFF4500, 2000, 5000);
				}
				// On O and later the channel's settings take precedence over the lights, vibration
				// and sound set on this builder. screenEnabled has no effect on this path, because
				// applyOptions is not called here.
				builder.setContentTitle(title).setSmallIcon(R.drawable.noti_bell).setContentText(message).setAutoCancel(true).setContentIntent(contentIntent).setTicker(message).setVibrate(new long[]{100, 1000});
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					builder.setSmallIcon(R.drawable.noti_bell);
					builder.setLargeIcon(bm);
					builder.setColor(Color.parseColor("#7A7A7A"));
				}
				if (bitmap != null) {
					NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
					bigPictureStyle.setBigContentTitle(title);
					bigPictureStyle.setSummaryText(message);
					bigPictureStyle.bigPicture(bitmap);
					builder.setStyle(bigPictureStyle);
				}
				mNotificationManager.notify(100, builder.build());
			} else {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(message).setContentTitle(title).setContentText(message).setAutoCancel(true);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					builder.setSmallIcon(R.drawable.noti_bell);
					builder.setLargeIcon(bm);
					builder.setColor(Color.parseColor("#7A7A7A"));
				}

				if (bitmap != null) {
					NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
					bigPictureStyle.setBigContentTitle(title);
					bigPictureStyle.setSummaryText(message);
					bigPictureStyle.bigPicture(bitmap);
					builder.setStyle(bigPictureStyle);
				}
				// applyOptions may acquire the wake lock here, so the screen turns on just before
				// notify runs.
				NotificationCompat.Builder notificationBuilder = options.applyOptions(context, builder);
				notificationBuilder.setContentIntent(contentIntent);
				notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
				notificationManager.notify(100, notificationBuilder.build());
			}
		}
	}
	/**
	 * Stores the push with today's date and time of day; used is written as given, which is "N"
	 * from the sender branch.
	 */
	private static void insertPushWithTime(Context context, String message,
										   String url, String title, String key, String load_url, String ctp,
										   String badge, String used) {

		long now = System.currentTimeMillis();
		Date d = new Date(now);
		SimpleDateFormat formatter = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
		String date = formatter.format(d);
		pushDb = new PushDatabase(context);
		pushDb.open();
		pushDb.insertMessage(message, title, url, date, key, load_url, ctp, badge, used);
		pushDb.close();
	}
	/**
	 * Like insertPushWithTime, but the stored date has no time of day; both callers pass used "Y".
	 */
	private static void insertPushByDate(Context context,
										 String message, String url, String title, String key,
										 String load_url, String ctp, String badge, String used) {
		long now = System.currentTimeMillis();
		Date d = new Date(now);
		SimpleDateFormat formatter = new SimpleDateFormat("yyy/MM/dd");
		String date = formatter.format(d);
		pushDb = new PushDatabase(context);
		pushDb.open();
		pushDb.insertMessage(message, title, url, date, key, load_url, ctp, badge, used);
		pushDb.close();
	}
	/**
	 * True only strictly between today's showingStart (08:01:00) and showingEnd (21:00:00); the
	 * milliseconds of now are not cleared on the bounds, so the exact edges may fall on either
	 * side.
	 */
	private static boolean isWithinShowingHours() {
		Calendar cal = Calendar.getInstance();
		Calendar sdate = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		sdate.set(year, month, day, showingStart[0], showingStart[1], showingStart[2]);
		Calendar edate = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		edate.set(year, month, day, showingEnd[0], showingEnd[1], showingEnd[2]);
		return (cal.after(sdate) && cal.before(edate));
	}

	/**
	 * Parses "HH:mm" strings and returns true when now is before start or after end of the same
	 * day, e.g. start "09:00", end "18:00" at 20:15 gives 72900 > 64800, so true. A range that
	 * starts later than it ends runs across midnight, and input without a ':' leaves a minute
	 * null and makes parseInt throw.
	 */
	private boolean isOutsideTimeRange(String managerStartTime, String managerEndTime) {
		Calendar currentTime = Calendar.getInstance();
		String start[] = managerStartTime.split(":");
		String end[] = managerEndTime.split(":");
		String startHour = null;
		String startMin = null;
		String endHour = null;
		String endMin = null;
		// Only parts 0 and 1 are read. A third part, such as seconds, sends the else branch back
		// to index 1, so that part is ignored.
		for (int i = 0; i < start.length; i++) {
			if (i == 0) {
				startHour = start[0];
				// Drops one leading zero, e.g. "08" becomes "8"; "00" becomes "0"; a lone "0" stays.
				if (startHour.startsWith("0") && startHour.length() > 1) {
					startHour = startHour.substring(1, 2);
				}
			} else {
				startMin = start[1];
				if (startMin.startsWith("0") && startMin.length() > 1) {
					startMin = startMin.substring(1, 2);
				}
			}
		}
		for (int i = 0; i < end.length; i++) {
			if (i == 0) {
				endHour = end[0];
				if (endHour.startsWith("0") && endHour.length() > 1) {
					endHour = endHour.substring(1, 2);
				}
			} else {
				endMin = end[1];
				if (endMin.startsWith("0") && endMin.length() > 1) {
					endMin = endMin.substring(1, 2);
				}
			}
		}
		// Compares at minute resolution because the current seconds are dropped. For example, at
		// 18:00:45 with end "18:00", now equals the end and counts as inside.
		long currentSeconds = toSecondsOfDay(currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE));
		long startSeconds = toSecondsOfDay(Integer.parseInt(startHour), Integer.parseInt(startMin));
		long endSeconds = toSecondsOfDay(Integer.parseInt(endHour), Integer.parseInt(endMin));
		// A range whose start is later than its end runs across midnight.
		return startSeconds <= endSeconds ? (startSeconds > currentSeconds || endSeconds < currentSeconds)
				: (startSeconds > currentSeconds && endSeconds < currentSeconds);
	}

	/**
	 * No range check is made. For example, 9 and 30 give 32400 + 1800 = 34200.
	 */
	public int toSecondsOfDay(int hour, int min) {
		return hour * 3600 + min * 60;
	}

/**
 * Broadcasts the push-badge action when the foreground package is this app, or when AppUtils
 * reports the app in the background. On Q and later the top task package is used; earlier versions
 * use the foreground process name. It returns early when the service has no application.
 */
@SuppressWarnings("deprecation")
private void updateBadge(Context context) {
	if (getApplication() == null) return;
	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	String packageName = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? AppUtils.getTopPackageName(am) : AppUtils.getForegroundProcessName(am);
	boolean isInBackg = AppUtils.isAppInBackground(context);
	if ((packageName != null && packageName.equals(context.getPackageName())) || isInBackg) {
		Intent pushBadge = new Intent("com.quavalio.powerapp.farfawnet.pushbadge");
		sendBroadcast(pushBadge);
	}
}


	/**
	 * Sets the used flag of the record with this key: "N" for the del_n command, "Y" for del_y.
	 */
	private static void updatePushFlag(Context context,
									   String key, String used) {
		pushDb = new PushDatabase(context);
		pushDb.open();
		pushDb.updateFlag(key, used);
		pushDb.close();
	}
	/**
	 * For the "re" command, overwrites the stored record for key with the new message, title and
	 * links.
	 */
	private static void resendPush(Context context, String message,
								   String title, String key, String url, String load_url) {
		pushDb = new PushDatabase(context);
		pushDb.open();
		pushDb.updateRecord(message, title, key, url, load_url);
		pushDb.close();
	}
	/**
	 * Only extras whose GCM message type is "gcm" are handled; anything else does nothing. The
	 * "retry" extra selects a command: null, "re", "del_n", "del_y" or "ins". The final
	 * updateBadge runs only for pushes that pass the sender check, or for "ins" with no keywords;
	 * every other route returns earlier.
	 */
	@Override
	protected void onHandleWork(Intent intent) {
		Context context = getBaseContext();
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		AppUtils.log(AppUtils.LogLevel.ERROR, "GCMIntentService received message type : " + messageType);

		if (!extras.isEmpty() && "gcm".equals(messageType)) {
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			String message = intent.getStringExtra("message");
			String title = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			String key = intent.getStringExtra("key");
			String load_url = intent.getStringExtra("load_url");
			String ctp = intent.getStringExtra("ctp");
			String redo = intent.getStringExtra("retry");

			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mKey :" + key);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mUrl :" + url);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mLoadUrl :" + load_url);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mMessage :" + message);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mTitle :" + title);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mCTP :" + ctp);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mRetry :" + redo);

			try {
				// Payload text is URL-encoded in EUC-KR; a missing field stays null.
				if (message != null) message = URLDecoder.decode(message, "EUC-KR");
				if (title != null) title = URLDecoder.decode(title, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// With no stored preference, alerts default to "Y" and every option defaults to true.
			PrefStore prefStore = new PrefStore(this);
			String AlimVal = prefStore.getString("PREF_ALIM_VALUE", "Y");
			String mAlimToggle = prefStore.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
			NotificationOptions options = new NotificationOptions();
			options.ledEnabled = prefStore.getBoolean("PREF_LED_VALUE", true);
			options.vibrationEnabled = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
			options.soundEnabled = prefStore.getBoolean("PREF_SOUND_VALUE", true);
			options.screenEnabled = prefStore.getBoolean("PREF_SCREEN_VALUE", true);
			String alimKeywords = prefStore.getString("PREF_ALIM_KEYWORD", null);

			boolean containsKeyword = false;
			String[] words = null;
			int length = 0;
			try {
				if (alimKeywords != null) {
					// split keeps one element for an empty string. A stored "" therefore gives
					// length 1 and still takes the keyword branch below, with no match because
					// empty keywords are skipped.
					words = alimKeywords.split(",");
					String t_key = null;
					if (words != null) {
						length = words.length;
						if (length > 0) {
							// A null key throws here and is caught below, which leaves length set
							// and containsKeyword false. Matching is skipped for key "00" with ctp
							// "Y", so that push never counts as a keyword hit.
							t_key = key.replace("|makepowerapp", "");
							if (t_key == null || !t_key.equals("00") || ctp == null || !ctp.equals("Y")) {
								for (int i = 0; i < length; i++) {
									String keyword = words[i];
									if (keyword != null) {
										if (keyword.length() != 0 && title != null && message != null) {
											// Case-sensitive substring match on either text. For
											// example, keywords "sale,event" with title "Big sale"
											// stop at the first word with containsKeyword true.
											if (title.contains(keyword) || message.contains(keyword)) {
												containsKeyword = true;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// A non-empty keyword list takes priority over the sender check below: the message is
			// stored and counted either way, and only a keyword match with alerts enabled shows a
			// notification. The resend and delete-flag commands and the wake-up message skip it.
			if (length > 0 && (type != null || "ins".equals(redo))) {
				// With alerts off, a match still refreshes the badge when the keyword toggle is
				// "on". A non-match always refreshes the badge but never shows anything.
				if (containsKeyword) {
					if (AlimVal.equals("Y")) {
						showNotification(context, message, url, title, key, options);
						updateBadge(context);
					} else {
						if (mAlimToggle != null && mAlimToggle.equals("on")) {
							updateBadge(context);
						}
					}
				} else {
					updateBadge(context);
				}
				AppUtils.incrementBadgeCount(context);
				insertPushByDate(context, message, url, title, key, load_url,
						ctp, "Y", "Y");
				return;
			} else {
			// Pushes that carry both "from" and "type" must come from AppConfig.senderId with type
			// "powerapp", or they are dropped before anything is stored.
			if (from != null && type != null) {
				if (!from.equals(AppConfig.senderId) || !type.equals("powerapp")) {
					return;
				}
				// An empty title is stored as the app name.
				if (title == null || title.isEmpty()) {
					title = context.getString(R.string.app_name);
				}
				AppUtils.incrementBadgeCount(context);
				insertPushWithTime(context, message, url, title, key,
						load_url, ctp, "Y", "N");

				// Keys other than "00" and "location" must parse as integers here, since parseInt
				// throws on anything else. For example, "12|makepowerapp" becomes 12, which is
				// above -2, so "12" is saved as the pending stats key unless ctp is set.
				String strKey = key.replace("|makepowerapp", "");
				if (!strKey.equals("00") && !strKey.equals("location")) {
					if (ctp == null || ctp.isEmpty()) {
						if (Integer.parseInt(strKey) > -2) {
							prefStore.putString("PREF_BADGE_PUSH_LOG", strKey);
						}
					}
				}
				String mManagerValue = prefStore.getString(
						"PREF_MANAGER_VALUE", "Y");
				String mManagerTimeS = prefStore.getString(
						"PREF_MANAGER_START_VALUE", "");
				String mManagerTimeE = prefStore.getString(
						"PREF_MANAGER_END_VALUE", "");
				// Quiet hours apply only when both manager times are set; otherwise notifyAllowed
				// keeps its earlier value.
				if (!mManagerTimeS.isEmpty() && !mManagerTimeE.isEmpty()) {
					notifyAllowed = isOutsideTimeRange(mManagerTimeS, mManagerTimeE);
				}
				options.ledEnabled = prefStore.getBoolean("PREF_LED_VALUE", true);
				options.vibrationEnabled = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
				options.soundEnabled = prefStore.getBoolean("PREF_SOUND_VALUE", true);
				options.screenEnabled = prefStore.getBoolean("PREF_SCREEN_VALUE", true);
				AppUtils.log(AppUtils.LogLevel.DEBUG, "mAlimValue : " + AlimVal + ", mManagerValue : " + mManagerValue);
				// Shown when alerts are on and either the manager setting is off or now is outside
				// its range. For example, with manager "Y" and range 09:00 to 18:00, a push at
				// 20:15 is shown and one at 12:00 is not.
				if (AlimVal.equals("Y") && (!mManagerValue.equals("Y") || notifyAllowed)) {
					showNotification(context, message, url, title, key, options);
					notifyAllowed = true;
				}
			} else {
				// A push that lacks from or type and has no retry command stores nothing. It only
				// checks whether a particular package is installed, and schedules a restart
				// through AlarmScheduler when it is.
				if (redo == null) {
					boolean isExistSamsungLock = false;
					try {
						int flags = PackageManager.GET_META_DATA;
						context.getPackageManager().getPackageInfo(
								"com.samsung.android.sm", flags);
						isExistSamsungLock = true;
					} catch (PackageManager.NameNotFoundException e) {
						isExistSamsungLock = false;
					}
					if (isExistSamsungLock) {
						AlarmScheduler.scheduleRestart(this);
					}
					return;
				} else if (type == null && redo.equals("re")) {
					resendPush(this, message, title, key, url, load_url);
					return;
				}  else if (type == null && redo.equals("del_n")) {
					updatePushFlag(this, key, "N");
					return;
				}  else if (type == null && redo.equals("del_y")) {
					updatePushFlag(this, key, "Y");
					return;
				} else if (type != null || !redo.equals("ins")) {
					return;
				}

				// Same stats-key rule as the sender branch. This path stores the message date-only
				// and already marked used.
				String strKey = key.replace("|makepowerapp", "");
				if (!strKey.equals("00") && !strKey.equals("location")) {
					if (ctp == null || ctp.isEmpty()) {
						if (Integer.parseInt(strKey) > -2) {
							prefStore.putString("PREF_BADGE_PUSH_LOG", strKey);
						}
					}
				}
				AppUtils.incrementBadgeCount(context);
				insertPushByDate(context,
						message, url, title, key, load_url, ctp, "Y", "Y");
			}
		}
			updateBadge(context);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
