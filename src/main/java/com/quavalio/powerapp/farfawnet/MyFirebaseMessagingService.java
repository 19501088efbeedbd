/*
 * Handles Firebase Cloud Messaging events for the app: token refreshes, and incoming data
 * messages. When the token changes, it compares the current FCM token with the one kept in
 * preferences and reports a new one to the server. For each data message it reads the payload
 * fields and checks preference-based rules (consent, keywords, a user quiet window, fixed showing
 * hours). It then decides whether to show a notification, insert or update a row in the local push
 * history database, raise the badge count and broadcast a badge refresh. When the app's push
 * history screen is on top, the message also sends a stats request and reopens that screen.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.common.AlarmScheduler;
import app.common.AppConfig;
import app.common.AppState;
import app.common.AppUtils;
import app.common.HttpPoster;
import app.common.PrefStore;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import data.PushDatabase;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Shared by all the static history helpers. Each call replaces it with a new PushDatabase,
	 * opens it, does one write and closes it, so no connection stays open between calls.
	 */
	private static PushDatabase historyWriter;
	/**
	 * Kept per service instance, so it carries over from one message to the next. It is
	 * recalculated only when both quiet-window preferences are non-empty; otherwise it keeps its
	 * last value, which starts as true.
	 */
	private boolean managerEnabled = true; // 알림 시간제어 범위 밖이면 true

	/**
	 * The token argument is not used; the current token is fetched again from FirebaseInstanceId
	 * for AppConfig.senderId with the "FCM" scope, and that value is compared with the stored one.
	 */
	@Override
	public void onNewToken(String newToken) {
		PrefStore prefs = new PrefStore(this);
		try {
			if (FirebaseInstanceId.getInstance() == null) return;
			String prevServerPushToken = FirebaseInstanceId.getInstance().getToken(AppConfig.senderId, "FCM");
			AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ " + "FirebaseMessagingService" + " prevServerPushToken: " + prevServerPushToken);

			// 기존(이전) 서버에 전송한 토큰값을 읽어옴
			String saveToken = prefs.getString("PREF_TOKEN_VALUE", "");
			AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ " + "FirebaseMessagingService" + " pref saveToken : " + saveToken);

			if (saveToken == null && saveToken.isEmpty()) return;

			// 토큰값이 변경되었다면 ...
			if (!prevServerPushToken.equals(saveToken)) {
				// The stored token is updated before sending. A later refresh therefore compares
				// against this value, even when the token is empty and nothing is sent.
				prefs.putString("PREF_TOKEN_VALUE", prevServerPushToken);
				// Only a non-empty token is reported to the server through AppUtils.sendPushToken.
				if (!prevServerPushToken.isEmpty()) {
					AppUtils.sendPushToken(getApplicationContext(), prevServerPushToken, true, true);
				}
			} // end if
		} catch (Exception e) {
			// Any exception here is printed and swallowed, so a failed refresh leaves the stored
			// token unchanged without stopping the service. This includes a NullPointerException
			// when getToken returns null and equals is called on it.
			e.printStackTrace();
		}

	} // end onNewToken


	/**
	 * Flow: first find out whether this app's push history screen is on top. Then, for a non-empty
	 * data payload, take exactly one path. The keyword path runs when keywords are configured and
	 * the type is set or retry is "ins". The "powerapp" path needs a matching sender. Otherwise,
	 * with no type, the retry commands "re", "del_n", "del_y" and "ins" apply. Last comes a
	 * fallback that may schedule a restart. After that, a message that arrives while the history
	 * screen is on top triggers stats reporting and reopens the screen.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String mSenderId = null;
		String mType = null;
		String mMessage = null;
		String mTitle = null;
		String mUrl = null;
		String mCTP = null;
		String mKey = null;
		String mLoadUrl = null;
		String mRetry = null;
		String mPushType = null;

		// Set only when the top package is this app and the history screen is open. In the
		// "powerapp" path it suppresses the notification and the badge broadcast, and it enables
		// the block at the end of this method.
		boolean onHistoryPush = false;
		try {
				ActivityManager mngr = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
				TopAppInfo topAppInfo;
				// 실행중인 Activity (자신의 Package의 Top Activity 인지 여부도 Check)
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
					// From Android Q onward the top task's activity class tells whether the
					// history screen is open; earlier versions use the first running process
					// together with AppState's flag.
					topAppInfo = getTopTaskInfo(mngr);
				}else{
					topAppInfo = getForegroundProcessInfo(mngr);
				}

				// A null result means no suitable top app was found, so onHistoryPush stays false.
				if(topAppInfo != null) {
					if (topAppInfo.packageName.equals("com.quavalio.powerapp.farfawnet") && topAppInfo.isPushHistoryOpen){
						onHistoryPush = true;
					}
				} // end if
		}catch(Exception e) {
			// If detecting the top app fails, the message is handled as if the history screen were
			// not showing.
			e.printStackTrace();
		}
		
		// Check if message contains a data payload.
		if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
			// The sender is later compared with AppConfig.senderId; only an exact match enters the
			// "powerapp" path.
			mSenderId = remoteMessage.getFrom();
			mType = remoteMessage.getData().get("type");
			mMessage = remoteMessage.getData().get("message");
			mTitle = remoteMessage.getData().get("title");
			mUrl = remoteMessage.getData().get("url");
			mKey = remoteMessage.getData().get("key");
			mLoadUrl = remoteMessage.getData().get("load_url");
			mCTP = remoteMessage.getData().get("ctp");
			mRetry = remoteMessage.getData().get("retry");
			mPushType = remoteMessage.getData().get("pushtype");
			
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mKey" + " :" + mKey);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mUrl" + " :" + mUrl);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mLoadUrl" + " :" + mLoadUrl);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mMessage" + " :" + mMessage);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mTitle" + " :" + mTitle);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mCTP" + " :" + mCTP);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mRetry" + " :" + mRetry);
			AppUtils.log(AppUtils.LogLevel.DEBUG, "==>" + "mPushType" + " :" + mPushType);

			// A missing "pushtype" falls back to "BASIC". In showNotification this skips the
			// custom RemoteViews layouts and uses the standard templates.
			if(mPushType == null){
				mPushType = "BASIC"; //기존 스타일로 동작
			}

			try {
				// Decoding uses EUC-KR to match how the sender encodes the text. A missing title
				// or message stays null.
				if (mMessage != null) mMessage = URLDecoder.decode(mMessage, "EUC-KR");	// 깨짐 현상을 수정합니다.
				if (mTitle != null) mTitle = URLDecoder.decode(mTitle, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
			
			// check notification alim perferences
			PrefStore prefs = new PrefStore(this);
			// Notification consent defaults to "Y" when never set. Only "Y" lets showNotification
			// run.
			String mAlimValue = prefs.getString("PREF_ALIM_VALUE", "Y");	// 알림수신동의?

			PrefStore psprefs = new PrefStore(getApplicationContext());
			// With consent turned off, this toggle being "on" still lets a keyword-matched message
			// send the badge broadcast.
			String strSetAlimKeywords = psprefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null);

			// All four options default to true when the preference is unset. They decide lights,
			// vibration, sound and screen wake in showNotification.
			NotificationOptions options = new NotificationOptions();
			options.ledEnabled = prefs.getBoolean("PREF_LED_VALUE", true);
			options.vibrationEnabled = prefs.getBoolean("PREF_VIBRATION_VALUE", true);
			options.soundEnabled = prefs.getBoolean("PREF_SOUND_VALUE", true);
			options.screenWakeEnabled = prefs.getBoolean("PREF_SCREEN_VALUE", true);

			// A comma-separated keyword list, e.g. "sale,event" splits into two keywords. A stored
			// empty string still splits into one empty element, so nArmLength becomes 1 and the
			// keyword path runs even though no keyword can match.
			String strSetAlimKeyword = psprefs.getString("PREF_ALIM_KEYWORD", null);
			String[] strArmKeyword = null;
			int nArmLength = 0;
			boolean mAlimPutValue = false;

			if(strSetAlimKeyword != null) {	// 특수키워드 배열저장 구하기

				strArmKeyword = strSetAlimKeyword.split(",");				// comma(,) 분리
				if(strArmKeyword != null) {
					try {
						// The length is set before the key is read. If mKey is null, the
						// NullPointerException below is caught, yet nArmLength stays positive, so
						// the keyword path still runs with no match.
						nArmLength = strArmKeyword.length;					 //배열 Length
						if(nArmLength > 0) {
							// The "|makepowerapp" suffix is stripped before comparing, so a key of
							// "00|makepowerapp" counts as "00".
							String keywordCheckKey = mKey.replace("|makepowerapp", "");

							// 키가 00이고 ctp가 Y인 경우에는 특수키워드 체크를 하지 않습니다.
							if(keywordCheckKey == null || !keywordCheckKey.equals("00") || mCTP == null || !mCTP.equals("Y")) {
								// 푸시 메시지에 특수키워드가 포함돼 있으면 알림수신허용으로 만들어 처리함
								for(int i = 0; i < nArmLength; i++) {

									// Empty keywords are skipped. A null title or message skips
									// every keyword, which leaves mAlimPutValue false.
									if(strArmKeyword[i] != null) {	// 특수키워드와 타이틀 및 내용을 비교합니다.
										if(strArmKeyword[i].length() == 0 || mTitle == null || mMessage == null)
											continue;

										// Plain case-sensitive substring match: with keyword
										// "sale", a title "Big sale today" matches and the loop
										// stops at the first hit.
										if(mTitle.contains(strArmKeyword[i]) || mMessage.contains(strArmKeyword[i])) {
											mAlimPutValue = true;
											break;
										}
									}
								}
							}
						}
					} catch(NullPointerException e) {
						e.printStackTrace();
					}
				}
			}

			// 수신타입 처리부분
			// The resend and delete-flag commands and the wake-up message skip the keyword rule.
			if (nArmLength > 0 && (mType != null || "ins".equals(mRetry))) {	// 푸시에 대한 알림을 처리합니다.
				// A keyword match shows the notification only with consent "Y". A message without
				// a match, or a matched one shown without consent, gets just the badge broadcast
				// (in the no-consent case only when the keyword toggle is "on"). Every message on
				// this path is counted and stored, whether it matched or not.
				if(mAlimPutValue) {
					if (mAlimValue.equals("Y")) {
						showNotification(getApplicationContext(), mMessage, mUrl, mTitle, mKey, options, mPushType);
						sendBadgeBroadcast(getApplicationContext());
					} else {
						if(strSetAlimKeywords != null && strSetAlimKeywords.equals("on"))
							sendBadgeBroadcast(getApplicationContext());
					}
				} else {
					sendBadgeBroadcast(getApplicationContext());
				} // end if

				// The badge count rises for every message on this path, whether or not a
				// notification was shown.
				AppUtils.incrementBadgeCount(getApplicationContext());

				// 수신목록에 데이타 저장
				saveHistoryWithDate(getApplicationContext(), mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");

				// Returning here also skips the history-screen block at the end, so on this path
				// onHistoryPush has no effect.
				return; // 푸시 메시지 수신을 끝냅니다.
			} // end if

			// Both the sender and the type must be present. A message with a sender and a type
			// that do not match these values does nothing further, and its retry field is never
			// read.
			if(mSenderId != null && mType != null) { 
				if(mSenderId.equals(AppConfig.senderId) && mType.equals("powerapp")) {
					if (mTitle == null || mTitle.isEmpty()) {
						// A missing or empty title falls back to the app name, both in the stored
						// row and in the notification.
						mTitle = getString(R.string.app_name);
					} // end if
					
					// Badge 갯수 증가
					AppUtils.incrementBadgeCount(getApplicationContext());
					// 수신목록에 데이타 저장
					saveHistoryWithTime(getApplicationContext(), mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "N");
					
					// 마지막 푸시이력 정보를 저장합니다.
					String tempHistoryKey = mKey.replace("|makepowerapp", "");

					// Only an integer key above -2 is recorded as the last push log, and only when
					// the key is not "00" or "location" and ctp is empty. Example:
					// "123|makepowerapp" stores "123". Any other key makes parseInt throw, and
					// this method does not catch that here.
					if (!tempHistoryKey.equals("00") && !tempHistoryKey.equals("location") && (mCTP == null || mCTP.isEmpty()) && (Integer.parseInt(tempHistoryKey) > -2))
						prefs.putString("PREF_BADGE_PUSH_LOG", tempHistoryKey);
	
					// 실제 푸시 처리 영역입니다.
					String mManagerValue = prefs.getString("PREF_MANAGER_VALUE", "Y");	// 알림 시간제어?
					String mManagerStartValue = prefs.getString("PREF_MANAGER_START_VALUE", "");
					String mManagerEndValue = prefs.getString("PREF_MANAGER_END_VALUE", "");
					
					if(!mManagerStartValue.isEmpty() && !mManagerEndValue.isEmpty()) {
						// The window is recalculated only when both ends are set. If either end is
						// empty, the value left by an earlier message is used.
						managerEnabled = isOutsideManagerTime(mManagerStartValue, mManagerEndValue);
					} // end if
					
					// check notification led perferences
					options.ledEnabled = prefs.getBoolean("PREF_LED_VALUE", true);
					options.vibrationEnabled = prefs.getBoolean("PREF_VIBRATION_VALUE", true);
					options.soundEnabled = prefs.getBoolean("PREF_SOUND_VALUE", true);
					options.screenWakeEnabled = prefs.getBoolean("PREF_SCREEN_VALUE", true);

					AppUtils.log(AppUtils.LogLevel.DEBUG, "mAlimValue : " + mAlimValue + ", mManagerValue : " + mManagerValue);

					// Display needs consent "Y". With the quiet-window control on, it also needs
					// the current time to be outside the window. In every case the notification is
					// suppressed while the history screen is open.
					if (mAlimValue.equals("Y")) {
						if (mManagerValue.equals("Y")) {
							if(managerEnabled){
								if(!onHistoryPush) {
									showNotification(getApplicationContext(), mMessage, mUrl, mTitle, mKey, options, mPushType);
								}
								// Reset to true after use, so the next message does not inherit a
								// "hidden" result unless its own window check gives one again.
								managerEnabled = true;}
						} else {
							if(!onHistoryPush) {
								showNotification(getApplicationContext(), mMessage, mUrl, mTitle, mKey, options, mPushType);
							}
							managerEnabled = true;
						} // end if

					} // end if
					
					// 푸시 받는 대로 뱃지가 올라갑니다.
					if(!onHistoryPush) {
						// The badge broadcast is skipped while the history screen is on top; the
						// block at the end of this method handles the badge instead.
						sendBadgeBroadcast(getApplicationContext());
					}
				} // end if
			} else if(mRetry != null) {
				// Retry commands apply only when the type is absent. "re" rewrites the stored row
				// for the key, and "del_n" and "del_y" write "N" or "Y" through updateInboxFlag.
				if(mType == null && mRetry.equals("re")) {		
					updateInboxRecord(this, mMessage, mTitle, mKey, mUrl, mLoadUrl);
				} else if(mType == null && mRetry.equals("del_n")) {
					updateInboxFlag(this, mKey, "N");
				} else if(mType == null && mRetry.equals("del_y")) {
					updateInboxFlag(this, mKey, "Y");
				} else if(mType == null && mRetry.equals("ins")) {
					// The "ins" command follows the same rules as the keyword path: it records the
					// last push log for an integer key, raises the badge, stores a date-only row
					// flagged "Y"/"Y" and broadcasts.
					String tempHistoryKey = mKey.replace("|makepowerapp", "");

					if (!tempHistoryKey.equals("00") && !tempHistoryKey.equals("location") && (mCTP == null || mCTP.isEmpty()) && (Integer.parseInt(tempHistoryKey) > -2))
						prefs.putString("PREF_BADGE_PUSH_LOG", tempHistoryKey);
					
					AppUtils.incrementBadgeCount(getApplicationContext());
					
					saveHistoryWithDate(getApplicationContext(), mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");
					sendBadgeBroadcast(getApplicationContext());
				}
			} else {
				// 삼성 디바이스 관리 앱이 설치돼 있는지 확인합니다.
				boolean isSmApkOk = false;
				// Fallback for a payload that has no sender or no type and no retry field. When
				// the named package is installed, it schedules a restart through AlarmScheduler.
				PackageManager packageManager = this.getPackageManager();
				try {
					packageManager.getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
					isSmApkOk = true;
				} catch(PackageManager.NameNotFoundException e) {
					// NameNotFoundException is how PackageManager reports a missing package, so
					// this leaves the restart unscheduled.
					isSmApkOk = false;
				}

				if(isSmApkOk == true)
					AlarmScheduler.scheduleRestart(this);
			} // end if
		} // end if
	
		// History Push가 수신되었을 때 처리를 위한 if문
		if(onHistoryPush) {
			// Also reached when the payload was empty. In that case mKey is null, the first
			// replace throws, and the catch below ends the block before the screen is reopened.
			try {
				// The message arrived while the user is viewing the history, so one count is taken
				// off the badge instead of adding one.
				decrementBadgeCount(getApplicationContext());
				// 마지막 푸시이력 정보를 저장합니다.
				mKey = mKey.replace("|makepowerapp", "");
				boolean isLocCheck = mKey.equals("location");

				// Same integer-key rule as the last-push-log check, apart from ctp. A non-integer
				// key throws NumberFormatException, which the catch below handles, so the stats
				// request and the screen restart are both skipped.
				if (!mKey.equals("00") && !isLocCheck && (Integer.parseInt(mKey) > -2)) {
					// 현재날짜 구하기
					String nowDate = AppUtils.formatKstDate("yyyy-MM-dd HH:mm:ss");
					// The key and a formatted time stamp are saved as one-time values for the rest
					// of the app to read.
					PrefStore oneTimePrefs = new PrefStore(getApplication());
					oneTimePrefs.putString("PREF_ONETIME_RKEY_VALUE", mKey);
					oneTimePrefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", nowDate);

					// 푸시 통계를 서버에 전송합니다.
					String url = "https://push.example/api/daily_push_stats2.html";
					AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<" + url);

					// The request carries the app id, the stripped key, "ANDROID", and the stored
					// user id twice: once raw as "userId" and once URL-encoded as "user_id".
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("shop_id", AppConfig.appId));
					params.add(new BasicNameValuePair("skey", mKey));
					params.add(new BasicNameValuePair("os", "ANDROID"));
					String userId = new PrefStore(getApplication()).getString("PREF_USER_ID", "");
					if (userId == null || userId.length() == 0)
						userId = "";
					params.add(new BasicNameValuePair("userId", userId));
					// The one-argument URLEncoder.encode uses the platform default charset.
					String encoded = URLEncoder.encode(userId);
					params.add(new BasicNameValuePair("user_id", encoded));
					AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> params2 <<<<<<" + params);

					new HttpPoster().post(url, 2, params);

					// Set only after the stats request has been made.
					oneTimePrefs.putBoolean("PREF_STATICINIT", true);
				} // end if

				if (!mKey.equals("00") && !isLocCheck && (Integer.parseInt(mKey) > -2)) {
					AppUtils.formatKstDate("yyyyMMddHHmmss");
					if (!AppConfig.pushEnabled) {
						// Push is switched on in the shared AppConfig flag whenever a valid
						// integer key arrives with the history screen on top.
						AppConfig.pushEnabled = true;
					} // end if
				} // end if

				((PushHistoryActivity) PushHistoryActivity.appContext).finish();
				// The existing history activity is finished through its static appContext, and a
				// fresh one is started to show the new row. FLAG_ACTIVITY_NEW_TASK is required
				// when a service starts an activity.
				Intent push = new Intent();
				push.setClass(getApplicationContext(), PushHistoryActivity.class);
				push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(push);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds and shows the notification for a received push message.
	 */
	private void showNotification(Context ctx, String message, String url, String title, String key, NotificationOptions options, String pushStyle) {
		// Layout choice: the custom RemoteViews layouts are used only for a non-BASIC style with
		// an image on Android O to R, or below O. With a non-BASIC style and an image on S and
		// above, the standard template gets the downloaded image as its large icon. Without an
		// image, or with BASIC, the standard template is used, with a channel from O onward. Every
		// branch posts under id 100, so a new push replaces the one still shown.
		String strPushKey = key;
		// The key must not be null. The stripped form is used only for the "00" check, while the
		// intent extras carry the original key.
		String mKey = strPushKey.replace("|makepowerapp", "");
		// 키가 00이 아니면 허용 시간대에만 알림을 표시합니다.
		if(mKey.equals("00") || isWithinShowingHours()) {
			// Outside the fixed showing hours, any key other than "00" produces no notification at
			// all, though the caller has already stored it and updated the badge.
			long when = System.currentTimeMillis();
			String payloadMessage = message;

			if(title == null || title.isEmpty()) {
				title = ctx.getString(R.string.app_name);
			} else {
				// If any placeholder appears, "[NAME]" in the title is replaced with the stored
				// user name, and the whole body is replaced by a fixed prompt; the other
				// placeholders are never filled in. Example: title "[NAME]님" with no stored name
				// becomes "고객님".
				if(title.indexOf("[NAME]") != -1 || message.indexOf("[NAME]") != -1 || message.indexOf("[COUPON]") != -1 || message.indexOf("[RESERVE]") != -1 || message.indexOf("[POINT]") != -1 || message.indexOf("[EMONEY]") != -1) {
					PrefStore prefs = new PrefStore(ctx);
					String userName = prefs.getString("PREF_USER_NAME", "");
					if(userName == null || userName.isEmpty()) userName = "고객";
					title = title.replace("[NAME]", userName);
					payloadMessage = "알림내용보기에서 내용을 확인하세요!";
				}
			}

			// A tap opens NotificationReceiveActivity with the full push key. Request code 0
			// together with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
			// request code and replaces it, so the extras always belong to the latest push.
			Intent timelineIntent = new Intent(ctx, NotificationReceiveActivity.class);
			timelineIntent.setAction(AppConfig.notiReceivedAction);
			timelineIntent.putExtra("push_key", strPushKey);
			PendingIntent intent = PendingIntent.getActivity(ctx, 0, timelineIntent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Downloaded once before any branch. On the standard-template paths a non-null result
			// adds the big-picture style, and a null one posts a plain notification.
			Bitmap bitmap = AppUtils.downloadBitmap(url);
			Bitmap launcherIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);

			// The channel is created only the first time. Android does not let the app change
			// channel settings afterwards, so a later change to the vibration preference does not
			// reach the channel.
			String CHANNEL_ID = getString(R.string.app_name)+"_1"; // The id of the channel.
			CharSequence CHANNEL_NAME = getString(R.string.app_name); // The user-visible name of the channel.
			String channelDescription = getString(R.string.app_name); // The user-visible description of the channel.
			int channel_importance = NotificationManager.IMPORTANCE_HIGH;

			boolean hasImage = false;
			// An image is assumed whenever url is non-empty.
			if( url != null && !url.equals("") ){
				hasImage = true;
			} // end if

			// The custom-layout path needs both a non-BASIC style and a non-empty URL.
			if(!pushStyle.equals("BASIC") && hasImage){
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						NotificationManager mNotificationManager;

						// We show a large notification if the payload contains both a message
						// and a notification url.
						RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_expand2);
						CharSequence contentText = "";

						// Each line of the body gets "<br>" appended so that Html.fromHtml keeps
						// the line breaks, e.g. "a\nb" becomes "a<br>b<br>".
						StringBuilder contents = new StringBuilder();
						Scanner scan = new Scanner(payloadMessage);
						while (scan.hasNextLine()) {
							String str = scan.nextLine();
							contents.append(str).append("<br>");
						}
						contentText = contents.toString();

						//  timestamp processing
						long currentTime = System.currentTimeMillis();
						String timeStampText = DateUtils.formatDateTime(this, currentTime, DateUtils.FORMAT_SHOW_TIME);
						remoteViews.setTextViewText(R.id.timestamp, timeStampText);

						remoteViews.setTextViewText(R.id.content_text, Html.fromHtml(contentText+"",Html.FROM_HTML_MODE_LEGACY));
						remoteViews.setTextViewText(R.id.content_title, Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY));

						if(hasImage) {
							Bitmap bitmap2 = null;
							try {
								// get() waits for the background download to finish.
								// doInBackground returns null on any failure, and an interrupt or
								// execution error also leaves bitmap2 null, so the image view may
								// show nothing.
								bitmap2 = new BitmapLoadTask().execute(url).get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} // end
							remoteViews.setImageViewBitmap(R.id.notification_img, bitmap2);
							remoteViews.setViewVisibility(R.id.notification_img, View.VISIBLE);
							// With an image, the expanded view shows the picture and hides the
							// separate message text.
							remoteViews.setViewVisibility(R.id.notification_message, View.GONE);
						} else {
							remoteViews.setViewVisibility(R.id.notification_img, View.GONE);
							remoteViews.setViewVisibility(R.id.notification_message, View.VISIBLE);
							remoteViews.setTextViewText(R.id.notification_message, Html.fromHtml(contentText+"",Html.FROM_HTML_MODE_LEGACY));
						} // end if

						timelineIntent.setAction(AppConfig.notiReceivedAction);
						timelineIntent.putExtra("push_key", strPushKey);
						// Below S, which is the only case this branch handles, the flags are just
						// FLAG_CANCEL_CURRENT.
						int flag_immutable = 0;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							flag_immutable = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
						} else {
							flag_immutable = PendingIntent.FLAG_CANCEL_CURRENT;
						} // end if

						PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, timelineIntent, flag_immutable);
						RemoteViews collapsedRemoteViews;

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							collapsedRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_collapsed4);

							collapsedRemoteViews.setTextViewText(R.id.content_title,
									Html.fromHtml(title+""));
							collapsedRemoteViews.setTextViewText(R.id.content_text, Html.fromHtml(contentText+""));
						}
						else if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && Build.VERSION.SDK_INT > Build.VERSION_CODES.S ){
							collapsedRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_collapsed);

							collapsedRemoteViews.setTextViewText(R.id.content_title,
									Html.fromHtml(title+""));
							collapsedRemoteViews.setTextViewText(R.id.content_text, Html.fromHtml(contentText+""));
						}else{
							collapsedRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_collapsed2);

							collapsedRemoteViews.setTextViewText(R.id.content_title,
									Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY));
							collapsedRemoteViews.setTextViewText(R.id.content_text, Html.fromHtml(contentText+"",Html.FROM_HTML_MODE_LEGACY));
						} // end if
						//  timestamp processing
						if(hasImage){
							collapsedRemoteViews.setViewVisibility(R.id.second_view, View.VISIBLE);
							// The collapsed view downloads the same URL a third time, on this
							// thread, to fill the big icon.
							Bitmap bitmap1 = AppUtils.downloadBitmap(url);
							collapsedRemoteViews.setImageViewBitmap(R.id.big_icon, bitmap1);
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
								collapsedRemoteViews.setTextViewText(R.id.timestamp, timeStampText);
							}
						}else{
							collapsedRemoteViews.setViewVisibility(R.id.second_view, View.GONE);
							collapsedRemoteViews.setViewVisibility(R.id.collapsed2_fingerTxt, View.GONE);
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
								collapsedRemoteViews.setTextViewText(R.id.timestamp, timeStampText);
							}
						} // end if

						mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Looked up by id each time; the channel is created only when it does not
						// exist yet.
						NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
						if (mChannel == null) {
							mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, channel_importance);
							// Configure the notification channel.
							mChannel.setDescription(channelDescription);
							if (options.vibrationEnabled) {
								mChannel.enableVibration(true);
								mChannel.setVibrationPattern(new long[]{100, 1000});
							} else {
								mChannel.enableVibration(false);
							} // end if

							mNotificationManager.createNotificationChannel(mChannel);
						}
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

						if (options.ledEnabled) {
							mBuilder.setLights(0xFFFF4500, 2000, 5000);
						} // end if

						// A dim wake lock that also turns the screen on is taken only when the
						// display is not interactive. The 3000 ms timeout releases it on its own,
						// so no release call is needed.
						if (options.screenWakeEnabled) {
							// check if screen is off and wake it
							PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
							boolean isScreenOn;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
								isScreenOn = pm.isInteractive();
							} else {
								isScreenOn = pm.isScreenOn();
							} // end if

							if (!isScreenOn) {
								PowerManager.WakeLock wl = pm.newWakeLock(
										PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
								wl.acquire(3000);
							} // end if
						} // end if

						// This branch uses its own contentIntent, built with the version-dependent
						// flags above, rather than the intent created at the top of the method.
						mBuilder.setContentTitle(Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY)).setSmallIcon(R.drawable.noti_bell).setContentText(Html.fromHtml(contentText+"",Html.FROM_HTML_MODE_LEGACY)).setAutoCancel(true).setContentIntent(contentIntent);

						mBuilder.setTicker(contentText.toString());
						// The collapsed and expanded custom views replace the standard template,
						// although the title and text are still set for places that read them.
						mBuilder.setCustomContentView(collapsedRemoteViews);
						mBuilder.setCustomBigContentView(remoteViews);

						long[] defaultVibratePattern = new long[] {100,1000};
						mBuilder.setVibrate(defaultVibratePattern);

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// before set small icon( transparent bell )
							mBuilder.setSmallIcon(R.drawable.noti_bell);
							// after set large icon( launcher icon )
							Bitmap originalLargeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
							mBuilder.setLargeIcon(originalLargeIcon);
							mBuilder.setColor(Color.parseColor("#7A7A7A"));
						} // end if
						Notification notification = mBuilder.build();
						// The fixed id 100 replaces any notification this app posted earlier.
						mNotificationManager.notify(100, notification);


					} else {
						// build notifications
						NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

						// Below Android O there are no channels, so sound, vibration, lights and
						// wake are applied further down through NotificationOptions.applyOptions.
						RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_expand2);

						//  timestamp processing
						long currentTime = System.currentTimeMillis();
						String timeStampText = DateUtils.formatDateTime(this, currentTime, DateUtils.FORMAT_SHOW_TIME);
						remoteViews.setTextViewText(R.id.timestamp, timeStampText);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							remoteViews.setTextViewText(R.id.content_text, Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
							remoteViews.setTextViewText(R.id.content_title, Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY));
						} else {
							remoteViews.setTextViewText(R.id.content_text, Html.fromHtml(payloadMessage+""));
							remoteViews.setTextViewText(R.id.content_title, Html.fromHtml(title+""));
						} // end if

						if(hasImage) {
							Bitmap bitmap2 = null;
							try {
								bitmap2 = new BitmapLoadTask().execute(url).get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} // end
							remoteViews.setImageViewBitmap(R.id.notification_img, bitmap2);
							remoteViews.setViewVisibility(R.id.notification_img, View.VISIBLE);
							remoteViews.setViewVisibility(R.id.notification_message, View.GONE);
						} else {
							remoteViews.setViewVisibility(R.id.notification_img, View.GONE);
							remoteViews.setViewVisibility(R.id.notification_message, View.VISIBLE);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								remoteViews.setTextViewText(R.id.notification_message, Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
							} else {
								remoteViews.setTextViewText(R.id.notification_message, Html.fromHtml(payloadMessage+""));
							} // end if
						} // end if

						RemoteViews collapsedRemoteViews;
						// Collapsed layout by version: Marshmallow and lower use one layout,
						// Nougat another, and anything newer a third.
						if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
							collapsedRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_collapsed);
						}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
							collapsedRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_collapsed3);
						}else{
							collapsedRemoteViews = new RemoteViews(ctx.getPackageName(), R.layout.notification_collapsed2);
						}
						if(hasImage){
							// put big icon
							collapsedRemoteViews.setViewVisibility(R.id.second_view, View.VISIBLE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								collapsedRemoteViews.setTextViewText(R.id.content_text, Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
								collapsedRemoteViews.setTextViewText(R.id.content_title, Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY));
							}else{
								collapsedRemoteViews.setTextViewText(R.id.content_text, Html.fromHtml(payloadMessage+""));
								collapsedRemoteViews.setTextViewText(R.id.content_title, Html.fromHtml(title+""));
							}

							collapsedRemoteViews.setImageViewBitmap(R.id.big_icon, AppUtils.downloadBitmap(url));
						}else{
							collapsedRemoteViews.setViewVisibility(R.id.second_view, View.GONE);
							collapsedRemoteViews.setViewVisibility(R.id.collapsed2_fingerTxt, View.GONE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								collapsedRemoteViews.setTextViewText(R.id.content_text, Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
								collapsedRemoteViews.setTextViewText(R.id.content_title, Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY));
							}else{
								collapsedRemoteViews.setTextViewText(R.id.content_text, Html.fromHtml(payloadMessage+""));
								collapsedRemoteViews.setTextViewText(R.id.content_title, Html.fromHtml(title+""));
							}
						}
						//  timestamp processing
						collapsedRemoteViews.setTextViewText(R.id.timestamp, timeStampText);
						timelineIntent.setAction(AppConfig.notiReceivedAction);
						timelineIntent.putExtra("push_key", strPushKey);
						// Before O the channel-less NotificationCompat.Builder constructor is
						// used, and the priority set below decides how prominently the
						// notification appears.
						PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, timelineIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

						NotificationCompat.Builder mBuilder; Notification notification;

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							mBuilder = new NotificationCompat.Builder(ctx)
									.setSmallIcon(R.drawable.ic_launcher)
									.setTicker(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY))
									.setContentTitle(Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY))
									.setContentText(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
						} else {
							mBuilder = new NotificationCompat.Builder(ctx)
									.setSmallIcon(R.drawable.ic_launcher)
									.setTicker(Html.fromHtml(payloadMessage+""))
									.setContentTitle(Html.fromHtml(title+""))
									.setContentText(Html.fromHtml(payloadMessage+""));
						} // end if

						mBuilder.setCustomContentView(collapsedRemoteViews);
						mBuilder.setCustomBigContentView(remoteViews);
						mBuilder.setAutoCancel(true);

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mBuilder.setSmallIcon(R.drawable.noti_bell);
							mBuilder.setColor(Color.parseColor("#7A7A7A"));
						}
						// The builder now carries the lights, default vibration, notification
						// sound and short screen wake taken from the user's preferences.
						mBuilder = options.applyOptions(ctx, mBuilder);
						mBuilder.setContentIntent(contentIntent);

						// Below O the priority, rather than a channel importance, decides whether
						// the notification pops up.
						mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
						notification = mBuilder.build();
						mNotificationManager.notify(100, notification);
					}

				} else { // 31 이상

					// Android S and later with a non-BASIC style and an image: the standard
					// template with the downloaded image as its large icon. The big-picture style
					// is added only when the first download succeeded.
					NotificationManager mNotificationManager;

					NotificationCompat.Builder notificationBuilder = null;

					NotificationCompat.BigPictureStyle bigPictureStyle = null;
					mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
					if (mChannel == null) {
						mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, channel_importance);
						// Configure the notification channel.
						mChannel.setDescription(channelDescription );
						if (options.vibrationEnabled) {
							mChannel.enableVibration(true);
							mChannel.setVibrationPattern(new long[]{100, 1000});
						} else {
							mChannel.enableVibration(false);
						} // end if

						mNotificationManager.createNotificationChannel(mChannel);
					}
					notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

					if(options.ledEnabled) {
						notificationBuilder.setLights(0xFFFF4500, 2000, 5000);
					} // end if

					if(options.screenWakeEnabled){
						// check if screen is off and wake it
						PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
						boolean isScreenOn;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
							isScreenOn = pm.isInteractive();
						} else {
							isScreenOn = pm.isScreenOn();
						} // end if

						if(!isScreenOn) {
							PowerManager.WakeLock wl = pm.newWakeLock(
									PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
							wl.acquire(3000);
						} // end if
					} // end if

					notificationBuilder.setContentTitle(Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY)).setSmallIcon(R.drawable.noti_bell).setContentText(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY)).setAutoCancel(true).setContentIntent(intent);

					notificationBuilder.setTicker(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));

					long[] defaultVibratePattern = new long[] {100,1000};
					notificationBuilder.setVibrate(defaultVibratePattern);

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// before set small icon( transparent bell )
						notificationBuilder.setSmallIcon(R.drawable.noti_bell);
						// after set large icon
						if (hasImage) {
							// This download is separate from the bitmap fetched at the start; a
							// null result simply leaves the large icon empty.
							notificationBuilder.setLargeIcon(AppUtils.downloadBitmap(url));
						} else {
							Bitmap originalLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							notificationBuilder.setLargeIcon(originalLargeIcon);
						} // end if
						notificationBuilder.setColor(Color.parseColor("#7A7A7A"));
					} //end if
					// Without a picture the plain notification is posted and the method returns
					// before the big-picture style is built.
					if( bitmap == null ) {
						Notification myNoti = notificationBuilder.build();
						mNotificationManager.notify(100, myNoti);
						return;
					} // end if
					bigPictureStyle = new NotificationCompat.BigPictureStyle();

					bigPictureStyle.setBigContentTitle(Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY));
					bigPictureStyle.setSummaryText(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
					bigPictureStyle.bigPicture(bitmap);

					notificationBuilder.setStyle(bigPictureStyle);

					Notification myNotification = notificationBuilder.build();
					mNotificationManager.notify(100, myNotification);

				} // end if


			} else { // version

				// BASIC style or no image, on Android O and later: the launcher icon is the large
				// icon. A BASIC push that still has an image URL gets the big-picture style when
				// the first download succeeded.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

					NotificationManager mNotificationManager;

					NotificationCompat.Builder notificationBuilder = null;

					NotificationCompat.BigPictureStyle bigPictureStyle = null;
					mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
					if (mChannel == null) {
						mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, channel_importance);
						// Configure the notification channel.
						mChannel.setDescription(channelDescription );
						if (options.vibrationEnabled) {
							mChannel.enableVibration(true);
							mChannel.setVibrationPattern(new long[]{100, 1000});
						} else {
							mChannel.enableVibration(false);
						} // end if

						mNotificationManager.createNotificationChannel(mChannel);
					}
					notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

					if(options.ledEnabled) {
						notificationBuilder.setLights(0xFFFF4500, 2000, 5000);
					} // end if

					if(options.screenWakeEnabled){
						// check if screen is off and wake it
						PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
						boolean isScreenOn;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
							isScreenOn = pm.isInteractive();
						} else {
							isScreenOn = pm.isScreenOn();
						} // end if

						if(!isScreenOn) {
							PowerManager.WakeLock wl = pm.newWakeLock(
									PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
							wl.acquire(3000);
						} // end if
					} // end if

					notificationBuilder.setContentTitle(Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY)).setSmallIcon(R.drawable.noti_bell).setContentText(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY)).setAutoCancel(true).setContentIntent(intent);

					notificationBuilder.setTicker(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));

					long[] defaultVibratePattern = new long[] {100,1000};
					notificationBuilder.setVibrate(defaultVibratePattern);

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// before set small icon( transparent bell )
						notificationBuilder.setSmallIcon(R.drawable.noti_bell);
						// after set large icon( launcher icon )
						Bitmap originalLargeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
						notificationBuilder.setLargeIcon(originalLargeIcon);
						notificationBuilder.setColor(Color.parseColor("#7A7A7A"));
					} //end if
					if( bitmap == null ) {
						Notification myNoti = notificationBuilder.build();
						mNotificationManager.notify(100, myNoti);
						return;
					} // end if
					bigPictureStyle = new NotificationCompat.BigPictureStyle();

					bigPictureStyle.setBigContentTitle(Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY));
					bigPictureStyle.setSummaryText(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
					bigPictureStyle.bigPicture(bitmap);

					notificationBuilder.setStyle(bigPictureStyle);

					Notification myNotification = notificationBuilder.build();
					mNotificationManager.notify(100, myNotification);
				} else {

					// BASIC style or no image below Android O: the builder has no channel, and the
					// preferences are applied through applyOptions.
					NotificationManager mNotificationManager; Notification mNotification;

					mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder mNotifyBuilder = null;			// init

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						mNotifyBuilder = new NotificationCompat.Builder(ctx)
								.setSmallIcon(R.drawable.ic_launcher)
								.setTicker(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY))
								.setContentTitle(Html.fromHtml(title+"",Html.FROM_HTML_MODE_LEGACY))
								.setContentText(Html.fromHtml(payloadMessage+"",Html.FROM_HTML_MODE_LEGACY));
					} else {
						mNotifyBuilder = new NotificationCompat.Builder(ctx)
								.setSmallIcon(R.drawable.ic_launcher)
								.setTicker(Html.fromHtml(payloadMessage+""))
								.setContentTitle(Html.fromHtml(title+""))
								.setContentText(Html.fromHtml(payloadMessage+""));
					} //end if

					mNotifyBuilder.setAutoCancel(true);

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// before set small icon( transparent bell )
						mNotifyBuilder.setSmallIcon(R.drawable.noti_bell);
						mNotifyBuilder.setLargeIcon(launcherIcon);
						mNotifyBuilder.setColor(Color.parseColor("#7A7A7A"));
					} //end if

					// The big picture is added only for a non-null first download; otherwise the
					// notification is text only.
					if( bitmap != null ){
						NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
						bigPictureStyle.setBigContentTitle(Html.fromHtml(title+""));
						bigPictureStyle.setSummaryText(Html.fromHtml(payloadMessage+""));
						bigPictureStyle.bigPicture(bitmap);
						mNotifyBuilder.setStyle(bigPictureStyle);
					}
					mNotifyBuilder = options.applyOptions(ctx, mNotifyBuilder);

					mNotifyBuilder.setContentIntent(intent);

					mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
					mNotification = mNotifyBuilder.build();
					mNotificationManager.notify(100, mNotification);
				} // end if
			} // end if

		} // end of isWithinShowingHours

	} // end of showNotification


	/**
	 * async bitmap loader
	 */
	private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Written by doInBackground and returned from it; the value passed to onPostExecute is not
		 * used.
		 */
		Bitmap bitmap = null;
		
		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first argument is read, so execute must be given at least one URL.
			String imgUrl = params[0];
			
			try {
				URL url = new URL(imgUrl);
				InputStream in = url.openStream();
				// Any failure, including a malformed URL or a network error, is caught and yields
				// null.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch( Exception e )  {
				e.printStackTrace();
			}
			
			return bitmap;
		} // end
		
		public Bitmap getBitmap() { return bitmap; }

		@Override
		protected void onPostExecute(Bitmap bitmap) { getBitmap(); }
	} // end of BitmapLoadTask class

	/**
	 * Holds the four user toggles for one message. soundEnabled is read only in applyOptions,
	 * which only the paths below Android O call. The O-and-later paths read the other flags
	 * directly for the builder and the channel.
	 */
	public static class NotificationOptions {
		public boolean ledEnabled, screenWakeEnabled, vibrationEnabled, soundEnabled;

		private PowerManager.WakeLock wakeLock;
		
		public NotificationCompat.Builder applyOptions(Context context, NotificationCompat.Builder builder) {
			if(ledEnabled) {
				builder.setLights(0xFFFF4500, 2000, 5000);
			} // end if
			
			if(vibrationEnabled) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			} // end if
			
			if(soundEnabled) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			} // end if

			if(screenWakeEnabled) {
				// A bright wake lock that turns the screen on, with ON_AFTER_RELEASE keeping it
				// lit briefly after release. The 500 ms timeout frees it without an explicit
				// release. The field is overwritten on every call.
				wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE ,"powerapp:notification");
				wakeLock.acquire(500);

			} // end if

			return builder;
		} // end of applyOptions
	} // end of NotificationOptions


	/**
	 * write push history to db
	 */
	private static void saveHistoryWithTime(Context ctx, String message, String buttonUrl,
			String title, String rKey, String loadUrl, String ctp, String readFlag, String delFlag) {
		// In SimpleDateFormat only a two-letter year is truncated, so "yyy" prints the full year.
		// The stamp uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
		Date dt = new Date(System.currentTimeMillis());
		String mDate = format.format(dt);

		// Each call opens its own connection, inserts one row and closes it again; the static
		// field only holds the current connection.
		historyWriter = new PushDatabase(ctx);
		historyWriter.open();

		historyWriter.insertMessage(message, title, buttonUrl, mDate, rKey, loadUrl, ctp, readFlag, delFlag);
		historyWriter.close();
	} // end of saveHistoryWithTime


	// 날짜만 기록하는 푸시 저장 규격
	private static void saveHistoryWithDate(Context ctx, String message, String buttonUrl,
			 String title, String rKey, String loadUrl, String ctp, String readFlag, String delFlag) {
		// Date-only stamp used by the keyword and "ins" paths, so those rows carry no time of day.
		SimpleDateFormat format = new SimpleDateFormat("yyy/MM/dd");
		Date dt = new Date(System.currentTimeMillis());
		String mDate = format.format(dt);

		historyWriter = new PushDatabase(ctx);
		historyWriter.open();
		
		historyWriter.insertMessage(message, title, buttonUrl, mDate, rKey, loadUrl, ctp, readFlag, delFlag);
		historyWriter.close();
	} // end of saveHistoryWithDate


	/**
	 * update push read flag
	 */
	private static void updateInboxFlag(Context ctx, String rKey, String readFlag) {
		// Writes the given flag to the row matching rKey. The retry commands "del_n" and "del_y"
		// pass "N" and "Y".
		historyWriter = new PushDatabase(ctx);
		historyWriter.open();
		historyWriter.updateFlag(rKey, readFlag);
		historyWriter.close();
	} // end of updateInboxFlag

	/**
	 * update push record
	 */
	private static void updateInboxRecord(Context ctx, String message, String title, String rKey, String url, String loadUrl) {
		// Replaces the message, title and both URLs of the row matching rKey, for the "re" retry
		// command.
		historyWriter = new PushDatabase(ctx);
		historyWriter.open();
		historyWriter.updateRecord(message, title, rKey, url, loadUrl);
		historyWriter.close();
	} // end of updateInboxRecord


	/**
	 * Seconds since midnight, ignoring seconds: hh 21 and mm 0 give 75600.
	 */
	public int toSeconds(int hh, int mm) {
		return hh*(60*60) + mm*60;
	} // end of toSeconds


	/**
	 * decrement badge count
	 *
	 * @param ctx
	 */
	private void decrementBadgeCount(Context ctx) {
		// The stored count drops by one and never goes below zero: 3 becomes 2, 0 stays 0. The
		// result is saved back and pushed to the launcher badge.
		PrefStore prefs = new PrefStore(ctx);
		int badgeCount = prefs.getInt("PREF_BADGE_COUNT", 0);

		if (badgeCount > 0) {
			badgeCount--;
		} // end if

		// A negative stored value is clamped to zero as well, so the saved count is never
		// negative.
		if(badgeCount < 0) {
			badgeCount = 0;
		} // end if

		prefs.putInt("PREF_BADGE_COUNT", badgeCount);
		AppUtils.updateBadgeCount(ctx, badgeCount);
	} // end of decrementBadgeCount


	/**
	 * send badge update broadcast
	 */
	private void sendBadgeBroadcast(Context ctx) {
		// Sends the app's badge-refresh broadcast when this app's package is on top, or when
		// AppUtils reports the app as in the background. Only when some other package is on top
		// and the app is not in the background is the broadcast skipped.
		if(getApplication() != null) {
			boolean isBackground = false;
			String topPackage = null;
			ActivityManager mngr = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				topPackage = AppUtils.getTopPackageName(mngr);
			} else {
				topPackage = AppUtils.getForegroundProcessName(mngr);	// 실행중인 어플리케이션 정보 획득(APP의 PackageName)
			}
			isBackground = AppUtils.isAppInBackground(ctx);

			if((topPackage!= null && topPackage.equals(ctx.getPackageName())) || isBackground) {
				sendBroadcast(new Intent("com.quavalio.powerapp.farfawnet.pushbadge"));
			} // end if
		} // end if
	} // end of sendBadgeBroadcast

	private TopAppInfo getForegroundProcessInfo(ActivityManager mngr) {
		// Only the first running process is checked, and only when its importance is foreground.
		// Its process name is used as the package name, so it matches only when the two are equal.
		List<ActivityManager.RunningAppProcessInfo> list = mngr.getRunningAppProcesses();
		if(list != null && list.size() != 0) {
			ActivityManager.RunningAppProcessInfo info = list.get(0);
			TopAppInfo topAppInfo = new TopAppInfo();
			if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				topAppInfo.packageName = info.processName;
				// On this route, whether the history screen is open comes from the shared AppState
				// flag rather than from the activity class.
				topAppInfo.isPushHistoryOpen = AppState.getInstance().isPushHistoryOpen();
				return topAppInfo;
			} // end if
		} // end if

		// if do not exist or other screen, return null
		return null;
	} // end of getForegroundProcessInfo

	private TopAppInfo getTopTaskInfo(ActivityManager mngr) {
		// Looks only at the single top task. The history screen counts as open only when the class
		// name of the top activity is exactly PushHistoryActivity in this package.
		List<ActivityManager.RunningTaskInfo> list = mngr.getRunningTasks(1);
		if(list != null && list.size() != 0) {
			ActivityManager.RunningTaskInfo info = list.get(0);
			ComponentName topActivity = info.topActivity;

			TopAppInfo topAppInfo = new TopAppInfo();
			topAppInfo.packageName = topActivity.getPackageName();
			AppUtils.log(AppUtils.LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + topAppInfo.packageName);

			topAppInfo.isPushHistoryOpen = false;
			if(topActivity.getClassName().equals("com.quavalio.powerapp.farfawnet.PushHistoryActivity")) {
				topAppInfo.isPushHistoryOpen = true;
			} // end if
			return topAppInfo;
		} // end if

		// if do not exist or other screen, return null
		return null;
	} // end of getTopTaskInfo

	/**
	 * Small result holder. A null TopAppInfo means no usable top app was found.
	 */
	private class TopAppInfo {
		String packageName;
		boolean isPushHistoryOpen;
	} // end

	/**
	 * Showing hours run from 08:01:00 to 21:00:00 local time. Both ends are exclusive, because
	 * isWithinShowingHours uses after and before.
	 */
	private static final int[] SHOWING_START_HMS = { 8, 1, 0 };
	private static final int[] SHOWING_END_HMS = { 21, 0, 0 };

	/**
	 * Returns whether the current time lies between SHOWING_START_HMS and SHOWING_END_HMS of today.
	 *
	 * @return
	 */
	private static boolean isWithinShowingHours() {
		// The start and end are both set on today's date, so the window never crosses midnight. At
		// 07:59 or 22:00, a key other than "00" is not shown.
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();

		startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE),
				SHOWING_START_HMS[0], SHOWING_START_HMS[1], SHOWING_START_HMS[2]);

		endTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE),
				SHOWING_END_HMS[0], SHOWING_END_HMS[1], SHOWING_END_HMS[2]);

		Calendar currentTime = Calendar.getInstance();
		return currentTime.after(startTime) && currentTime.before(endTime);
	} // end of isWithinShowingHours

	/**
	 * is outside alim manager time
	 */
	private boolean isOutsideManagerTime(String mStartTime, String mEndTime) {
		// Both values must look like "H:mm" or "HH:mm"; with fewer than two parts a minute stays
		// null and parseInt throws. The second character is kept when the first is "0": "09"
		// becomes "9" and "00" becomes "0", while "10" stays "10".
		boolean outSide = false;
		// SETTING
		Calendar gc = Calendar.getInstance();
		String[] mStartValue = mStartTime.split(":");
		String[] mEndValue = mEndTime.split(":");
		String startHour = null;
		String startMin = null;

		// TIME
		for(int i = 0; i < mStartValue.length; i++) {
			if(i == 0) {
				startHour = mStartValue[0];
				if(startHour.startsWith("0") == true && startHour.length() > 1)
					startHour = startHour.substring(1, 2);
			} else {
				startMin = mStartValue[1];
				if(startMin.startsWith("0") == true && startMin.length() > 1)
					startMin = startMin.substring(1, 2);
			}
		} // end for
		
		String endHour = null;
		String endMin = null;
		
		for(int i = 0; i < mEndValue.length; i++) {
			if(i == 0) {
				endHour = mEndValue[0];
				if(endHour.startsWith("0") == true && endHour.length() > 1)
					endHour = endHour.substring(1, 2);
			} else {
				endMin = mEndValue[1];
				if(endMin.startsWith("0") == true && endMin.length() > 1)
					endMin = endMin.substring(1, 2);
			}
		} // end for

		// Uses the device's local hour and minute; seconds are dropped, so 22:00:59 compares as
		// 79200.
		int currentTimeSeconds = toSeconds(gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE));	// 현재 시간(초로 변환)
		int startSeconds = toSeconds(Integer.parseInt(startHour), Integer.parseInt(startMin));	// 시작 시간(초로 변환)
		int endSeconds = toSeconds(Integer.parseInt(endHour), Integer.parseInt(endMin));	// 끝 시간(초로 변환)

		outSide = false;
		// The current time counts as outside the window when it is earlier than the start or later
		// than the end, with both ends inclusive. For example, a start of "09:30" gives 34200 s
		// and an end of "18:00" gives 64800 s, so 12:00 (43200 s) is inside and 08:00 (28800 s) is
		// outside. A window that crosses midnight, such as start 22:00 and end 06:00, is inside
		// from the start to midnight and from midnight to the end.
		if(startSeconds <= endSeconds ? ((startSeconds > currentTimeSeconds) || (endSeconds < currentTimeSeconds))
				: ((startSeconds > currentTimeSeconds) && (endSeconds < currentTimeSeconds))) {
			outSide = true;
		} // end if

		// True means outside the quiet window, so the caller may show the notification.
		return outSide;
	} // end

} // end of MyFirebaseMessagingService class
