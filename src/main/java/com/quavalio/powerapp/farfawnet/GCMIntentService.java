/*
 * Receives push messages through the GCM base service, decides whether and how to show each one,
 * and records it in a local push database. onMessage is the entry point: it decodes the title and
 * message, reads user preferences, applies comma-separated keyword matching, a fixed daytime
 * window and a user-set quiet window, then calls showNotification, updateBadge and the logging
 * helpers. Messages without a type carry retry commands that insert, resend or flag stored rows,
 * and a message with neither a sender/type pair nor a retry value may schedule a restart.
 * onRegistered stores a changed token and posts it from a background thread, which clears the
 * stored token if no response comes back. The static database field is reassigned by every helper
 * that touches the database, and each helper opens and closes it around one operation.
 */
package com.quavalio.powerapp.farfawnet;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import app.common.HttpPoster;
import app.common.AppUtils;
import app.common.AlarmScheduler;
import app.common.AppConfig;
import app.common.CryptoUtil;
import app.common.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import androidx.core.app.NotificationCompat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import data.PushDatabase;

/**
 * The picture download in showNotification runs on the same thread as onMessage, so the handler
 * waits for it before posting.
 */
@SuppressLint("NewApi")
public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService {

    /**
     * Result of the last quiet-window check; true lets a notification through. It is set only when
     * both window prefs are non-empty and reset to true after a notification is shown, so a false
     * value carries into the next message whose window prefs are empty.
     */
    private boolean mManagerAllowed = true;

    /**
     * Shared by all the static helpers; each assigns a new PushDatabase, opens it, runs one call
     * and closes it, so no open handle is kept between calls.
     */
    private static PushDatabase mPushDatabase;

    // Daytime window: hour, minute, second
    private static final int daytimeStart[] = { 8, 01, 00 };
    /**
     * Both bounds are exclusive in isDaytime, so exactly 08:01:00 or 21:00:00 counts as outside.
     * The literals 01 and 00 are octal in Java but equal 1 and 0.
     */
    private static final int daytimeEnd[] = { 21, 00, 00 };


    /**
     * Carries the four on/off switches read from preferences in onMessage and applies them to a
     * builder just before the content intent is set.
     */
    public static class NotificationOptions {
        public boolean ledEnabled;
        public boolean vibrationEnabled;
        public boolean soundEnabled;
        public boolean screenEnabled;

        /**
         * Holds the most recent screen lock; each applyTo call with the screen switch on replaces
         * it with a new one.
         */
        private PowerManager.WakeLock wakeLock;

        /**
         * Adds lights, vibration, sound and a brief screen wake to the given builder and returns
         * that same builder. A switch that is off leaves the builder unchanged for that feature.
         */
        public NotificationCompat.Builder applyTo(Context context,
                NotificationCompat.Builder builder)
        {
            if (ledEnabled) {
                // Fixed ARGB color, on for 2000 ms and off for 5000 ms.
                builder.setLights(0xffff4500, 2000, 5000);
            }

            if (vibrationEnabled) {
                // setDefaults replaces the builder's defaults with vibration only; sound is set
                // separately through setSound below.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            if (soundEnabled) {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(defaultSoundUri);
            }

            if (screenEnabled) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // These flags turn the screen on at full brightness and keep it on briefly after
                // the lock is released.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "myapp:mywakelocktag");
                // A timed acquire: the lock releases itself after 500 ms, so no release call is
                // needed.
                wakeLock.acquire(500);
            }

            return builder;
        }
    }

    /**
     * Builds and posts a notification for one push. The key must not be null; its "|makepowerapp"
     * suffix is removed to get the id. Every notification uses id 100 and request code 0, so a new
     * push replaces the previous notification and its pending intent.
     */
    private static void showNotification(Context context,
            String message, String pictureUrl, String subject, String key, NotificationOptions options)
    {
        String id = key.replace("|makepowerapp", "");
        // Only id "00" is shown at any hour; any other id is dropped outside the daytime window.
        // Example: "00|makepowerapp" becomes "00" and always shows, while "15|makepowerapp"
        // becomes "15" and shows only between 08:01 and 21:00.
        if (!id.equals("00") && !isDaytime()) {
            return;
        }
        long when = System.currentTimeMillis();
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null or empty subject falls back to the app name and skips placeholder handling.
        if (TextUtils.isEmpty(subject)) {
            subject = context.getString(R.string.app_name);
        } else {
            // When a placeholder appears, only [NAME] in the subject is filled in; the whole
            // message is replaced by a fixed prompt, so no placeholder text reaches the
            // notification.
            if (subject.indexOf("[NAME]") != -1
                    || message.indexOf("[NAME]") != -1
                    || message.indexOf("[COUPON]") != -1
                    || message.indexOf("[RESERVE]") != -1
                    || message.indexOf("[POINT]") != -1
                    || message.indexOf("[EMONEY]") != -1)
            {
                PrefStore prefs = new PrefStore(context);
                String updateName = prefs.getString("PREF_USER_NAME", "");
                // A missing stored name is replaced by a fixed default word.
                if(updateName == null || updateName.isEmpty()) {
                    updateName = "고객";
                }
                subject = subject.replace("[NAME]", updateName);
                message = "알림내용보기에서 내용을 확인하세요!";
            }
        }

        Intent notificationIntent = new Intent(context, NotificationReceiveActivity.class);
        notificationIntent.setAction(AppConfig.notiReceivedAction);
        notificationIntent.putExtra("push_key", key);

        // FLAG_CANCEL_CURRENT drops the earlier pending intent, so the activity receives this
        // push's key extra rather than an older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // When this returns null, the plain text style is kept below.
        Bitmap bitmap = AppUtils.downloadBitmap(pictureUrl);

        final Bitmap mLargeIconBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(message)
                .setContentTitle(subject)
                .setContentText(message)
                .setAutoCancel(true);

        // From Lollipop on, the small icon switches to the bell drawable and the launcher icon
        // becomes the large icon, with a grey accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.noti_bell);
            builder.setLargeIcon(mLargeIconBitmap);
            builder.setColor(Color.parseColor("#7A7A7A"));
        }

        // The expanded view repeats the subject and message as the big picture's title and
        // summary.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            s.setBigContentTitle(subject);
            s.setSummaryText(message);
            s.bigPicture(bitmap);

            builder.setStyle(s);
        }
        
        // applyTo may also acquire a short screen wake lock as a side effect.
        builder = options.applyTo(context, builder);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();

        notificationManager.notify(100, notification);
    }

    /**
     * Stores one push row stamped with date and time, unlike logPush, which keeps the date only.
     * The sender path passes "Y" and "N" for the last two flags.
     */
    public static void logPushWithTime(Context context, String message,
            String link, String subject, String key, String loadUrl, String ctp, String is_show, String is_make) {
        String date = new SimpleDateFormat("yyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        mPushDatabase = new PushDatabase(context);
        mPushDatabase.open();
        mPushDatabase.insertMessage(message, subject, link, date, key, loadUrl, ctp, is_show, is_make);
        mPushDatabase.close();
    }
    
    /**
     * Same insert as logPushWithTime, but the stamp holds only the date. Used by the keyword
     * branch and the "ins" retry, both of which pass "Y" for is_show and is_make.
     */
    private static void logPush(Context context, String message,
            String link, String subject, String key, String loadUrl, String ctp, String is_show, String is_make) {
        String date = new SimpleDateFormat("yyy/MM/dd").format(new Date(System.currentTimeMillis()));
        mPushDatabase = new PushDatabase(context);
        mPushDatabase.open();
        mPushDatabase.insertMessage(message, subject, link, date, key, loadUrl, ctp, is_show, is_make);
        mPushDatabase.close();
    }
    
    /**
     * Builds today's start and end from the daytime arrays and checks that now lies strictly
     * between them. Example: 08:00:30 is before 08:01:00 and returns false; 12:00 returns true.
     */
    public static boolean isDaytime() {
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                 daytimeStart[0], daytimeStart[1], daytimeStart[2]);
        Calendar end = Calendar.getInstance();
        end.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                 daytimeEnd[0], daytimeEnd[1], daytimeEnd[2]);

        return now.after(start) && now.before(end);
    }

    /**
     * Returns true when the current minute of the day is outside the closed range [start, end].
     * Both values must be "H:M" or "HH:MM". A value without a colon leaves the minute null, and
     * parseInt then throws. Example: "09:05" becomes "9" and "5", which is 9*3600 + 5*60 = 32700
     * seconds. A start later than the end, such as "22:00" to "07:00", runs across midnight.
     */
    private boolean isOutsideManagerWindow(String startValue, String endValue) {

        Calendar now = Calendar.getInstance();

        String[] manager_start_hour = startValue.split(":"); 
        String[] manager_end_hour = endValue.split(":");

        String startHour = null;
        String startMin = null;
        String endHour = null;
        String endMin = null;

        // Only parts 0 and 1 are used. A third part, such as the seconds in "10:30:15", enters the
        // else branch but reads index 1 again, so it is ignored.
        for (int i = 0; i < manager_start_hour.length; i++) { 
            if (i == 0) {
                startHour = manager_start_hour[0];
                // Only a two-character part has its leading zero stripped; a lone "0" stays.
                // substring(1,2) keeps just the second character, so "09" becomes "9". parseInt
                // would accept "09" anyway.
                if (startHour.startsWith("0") && startHour.length() > 1) {
                    startHour = startHour.substring(1,2);
                }
            } else {
                startMin = manager_start_hour[1];
                if (startMin.startsWith("0") && startMin.length() > 1) {
                    startMin = startMin.substring(1,2);
                }
            }
        }

        // The end value is split and trimmed the same way as the start.
        for (int i = 0; i < manager_end_hour.length; i++) { 
            if (i == 0) {
                endHour = manager_end_hour[0];
                if (endHour.startsWith("0") && endHour.length() > 1) {
                    endHour = endHour.substring(1,2);
                }
            } else {
                endMin = manager_end_hour[1];
                if (endMin.startsWith("0") && endMin.length() > 1) {
                    endMin = endMin.substring(1,2);
                }
            }
        }

        long nowTime = toSeconds( now.get(Calendar.HOUR_OF_DAY) , now.get(Calendar.MINUTE) );
        long startTime = toSeconds( Integer.parseInt(startHour), Integer.parseInt(startMin) );
        // Worked example for a window from "22:00" to "07:00": start is 79200 and end is 25200. At
        // 12:00 (43200) both tests hold and the result is true, meaning outside. At 23:00 (82800)
        // the test start > now fails and the result is false, meaning inside. Equal bounds such as
        // "10:00" to "10:00" are outside except during that one minute.
        long endTime = toSeconds( Integer.parseInt(endHour) , Integer.parseInt(endMin) );

        // A time equal to the start or end minute counts as inside the window. Seconds are ignored
        // because nowTime is built from hour and minute only. A window whose start is later than
        // its end runs across midnight.
        return startTime <= endTime ? (startTime > nowTime || endTime < nowTime) : (startTime > nowTime && endTime < nowTime);
    }
    
    /**
     * Posts the registration only when force is true; onRegistered passes true only for a changed
     * token. The device id is encrypted into uuid, and if encryption throws, uuid stays empty and
     * is still sent.
     */
    private void registerToken(Context context, String token, boolean force, boolean networkPostMode) {
        if (force) {
            String uuid = "";
            String deviceId = AppUtils.getDeviceId(context);
            PrefStore prefs = new PrefStore(context);
            String alimValue = prefs.getString("PREF_ALIM_VALUE", "N");
            String user_name = prefs.getString("PREF_USER_NAME", "");
            try {
                user_name = URLEncoder.encode(user_name, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String user_id = prefs.getString("PREF_USER_ID", "");
            user_id = user_id.trim();
            try {
                uuid = CryptoUtil.encrypt(deviceId, "YOUR_ENCRYPTION_KEY");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            // Line breaks are removed so that uuid goes out as a single line in the form value.
            uuid = uuid.replace("\n", "");
            String url = "https://push.example/api/insert_token_new.html";
            // Six form fields: the encrypted uuid, the token, a fixed platform tag, the configured
            // shop id, the alert setting (which defaults to "N" here) and the ad device id.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("app_id", "ANDROID"));
            params.add(new BasicNameValuePair("shop_id", AppConfig.appId));
            params.add(new BasicNameValuePair("alim_yn", alimValue));
            params.add(new BasicNameValuePair("common_uuid", AppUtils.getAdDeviceId(context)));
            // The post runs on its own thread, so onRegistered returns without waiting for the
            // network.
            new SendRequestThread(url, params).start();
        }
    }

    /**
     * An inner class, so a failed post can write through the service's own preferences via
     * GCMIntentService.this.
     */
    private class SendRequestThread extends Thread {
        private String url;
        private List<NameValuePair> params;

        public SendRequestThread(String url, List<NameValuePair> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        public void run() {
            HttpPoster httpClient = new HttpPoster();
            String result = null;
            try {
                // Any exception from the post is swallowed; a null result then forgets the saved
                // token, so the next registration sends it again.
                result = httpClient.post(url, 2, params);
                AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + result);
            } catch (Exception e) {

            }
            if (result == null) {
                new PrefStore(GCMIntentService.this).putString("PREF_TOKEN_VALUE", "");
            }
            // This log line is written whether or not the post returned a result.
            AppUtils.log(AppUtils.LogLevel.WARN, "Success :" + result);
        }
    }

    /**
     * Sends the badge broadcast only while the service has an application. The condition reads as
     * (top package is this app) OR (app is in background), since && binds tighter than ||. The
     * broadcast is therefore skipped only when another app is on top and this app is not reported
     * as in the background.
     */
    private void updateBadge(Context context) {

        boolean inBackground;

        if (getApplication() != null) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String topPackageName;
            // Before Lollipop the top task's package is read; from Lollipop on a foreground
            // process name is used instead. Both are compared against this package name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                topPackageName = AppUtils.getTopPackageName(am);
            } else {
                topPackageName = AppUtils.getForegroundProcessName(am);
            }
            inBackground = AppUtils.isAppInBackground(context);

            if (topPackageName != null
                    && topPackageName.equals(context.getPackageName())
                    || inBackground) {
                Intent i = new Intent("com.quavalio.powerapp.farfawnet.pushbadge");
                sendBroadcast(i);
            }
        }
    }
    
    /**
     * Sets the stored flag of the row with this key to the given status; used by the del_n and
     * del_y commands.
     */
    private static void updatePushStatus(Context context, String key, String status) {
        mPushDatabase = new PushDatabase(context);
        mPushDatabase.open();
        mPushDatabase.updateFlag(key, status);
        mPushDatabase.close();
    }
    
    /**
     * Overwrites the stored row for this key with the resent text and links; no notification is
     * shown.
     */
    private static void resendPush(Context context, String message, String subject, String key, String link, String loadUrl) {
        mPushDatabase = new PushDatabase(context);
        mPushDatabase.open();
        mPushDatabase.updateRecord(message, subject, key, link, loadUrl);
        mPushDatabase.close();
    }
    
    /**
     * GCM registration sender ID
     * 
     */
    @Override
    protected String[] getSenderIds(Context context) {
        // A single sender id; onMessage compares the from extra with this same value.
        return new String[] {
            AppConfig.senderId
        };
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        // From Android O on, this service handles no messages at all, and every push returns here
        // before any parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        String action = intent.getAction();
        // Only GCM receive intents are handled; the action must not be null.
        if (!action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            return;
        }

        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        String message = intent.getStringExtra("message");
        String subject = intent.getStringExtra("title");
        String notificationUrl = intent.getStringExtra("url");
        String key = intent.getStringExtra("key");
        String loadUrl = intent.getStringExtra("load_url");
        String ctp = intent.getStringExtra("ctp");
        String retry = intent.getStringExtra("retry");

        AppUtils.log(AppUtils.LogLevel.DEBUG, "mKey :" + key);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "mUrl :" + notificationUrl);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "mLoadUrl :" + loadUrl);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "mMessage :" + message);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "mTitle :" + subject);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "mCTP :" + ctp);
        AppUtils.log(AppUtils.LogLevel.DEBUG, "mRetry :" + retry);

        // Title and message arrive URL-encoded as EUC-KR; a missing one stays null.
        try {
            if (message != null) message = URLDecoder.decode(message, "EUC-KR");
            if (subject != null) subject = URLDecoder.decode(subject, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Both stores are built from a context. Alerts default to on here, unlike registerToken's
        // "N" default.
        PrefStore prefs = new PrefStore(this);
        String alimValue = prefs.getString("PREF_ALIM_VALUE", "Y");
        PrefStore keyToggle = new PrefStore(context);
        String isKeywordToggleOn = keyToggle.getString("PREF_ALIM_KEYWORD_TOGGLE", null);

        // Each switch defaults to on when it has never been set.
        NotificationOptions options = new NotificationOptions();
        options.ledEnabled = prefs.getBoolean("PREF_LED_VALUE", true);
        options.vibrationEnabled = prefs.getBoolean(
                "PREF_VIBRATION_VALUE", true);
        options.soundEnabled = prefs.getBoolean("PREF_SOUND_VALUE", true);
        options.screenEnabled = prefs.getBoolean("PREF_SCREEN_VALUE",
                true);

        int keywordLength = 0;
        // The keyword pref is a comma list split without trimming, so spaces stay part of each
        // keyword, and matching is case-sensitive. Example: "sale,event" matches a subject "Big
        // sale", but a keyword " event" with a leading space needs that space in the text.
        String keyword = keyToggle.getString("PREF_ALIM_KEYWORD", null);
        String[] keywords = null;
        boolean keywordFound = false;

        if (keyword != null) {
            keywords = keyword.split(",");
            if (keywords != null) {
                try {
                    keywordLength = keywords.length;
                    String transformedKey = key.replace("|makepowerapp", "");
                    // A global push ("00") with ctp "Y" skips keyword matching.
                    if (keywordLength > 0
                            && (transformedKey == null || !transformedKey.equals("00") ||
                                ctp == null || !ctp.equals("Y")))
                    {
                        // Stops at the first keyword found in the subject or message. Empty
                        // keywords, and a null subject or message, never match.
                        for (int i = 0; i < keywordLength; i++) {
                            String kw = keywords[i];
                            if (kw != null && kw.length() != 0 &&
                                    subject != null && message != null &&
                                    (subject.contains(kw) || message.contains(kw)))
                            {
                                keywordFound = true;
                                break;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        // keywordLength is set before the key is read. If the key is null, the
        // NullPointerException above still leaves this branch active. A keyword pref of "" splits
        // into [""] (length 1), so it also lands here. It never matches, so only the badge is
        // updated. Every path in this block returns early, which skips the sender/type and retry
        // handling below. The resend and delete-flag commands and the wake-up message skip it.
        if (keywordLength > 0 && (type != null || "ins".equals(retry))) {
            // Found with alerts on: notify and refresh the badge. Found with alerts off but the
            // keyword toggle "on": badge only. Found with both off: no notification and no badge
            // broadcast. Not found: badge only.
            if (keywordFound) {
                if (alimValue.equals("Y")) {
                    showNotification(context, message, notificationUrl, subject, key, options);
                    updateBadge(context);
                } else if (isKeywordToggleOn != null && isKeywordToggleOn.equals("on")){
                    updateBadge(context);
                }
            } else {
                updateBadge(context);
            }

            // The stored count and the log row are written for every message in this branch, shown
            // or not.
            AppUtils.incrementBadgeCount(context);
            logPush(context, message, notificationUrl, subject, key, loadUrl, ctp, "Y", "Y");
            return;
        }

        // Only messages from the configured sender with type "powerapp" are handled here; any
        // other from/type pair falls through and does nothing.
        if (from != null && type != null) {
            if (from.equals(AppConfig.senderId) && type.equals("powerapp")) {
                if (subject == null || subject.isEmpty()) {
                    subject = context.getString(R.string.app_name);
                }

                // Counted and logged before any filtering, so suppressed messages still appear in
                // the history.
                AppUtils.incrementBadgeCount(context);
                logPushWithTime(context, message, notificationUrl, subject, key, loadUrl, ctp, "Y", "N");
                
                // A numeric key other than "00" or "location", arriving without ctp, is saved as
                // the last push for the badge. Example: "42|makepowerapp" gives 42, which is above
                // -2, so "42" is stored. A non-numeric key here makes parseInt throw.
                String historyKey = key.replace("|makepowerapp", "");
                if (!historyKey.equals("00") && !historyKey.equals("location")) {
                    if (ctp == null || ctp.isEmpty()) {
                        int keyNum = Integer.parseInt(historyKey);
                        if(keyNum > -2) {
                            prefs.putString("PREF_BADGE_PUSH_LOG", historyKey);
                        }
                    }
                }

                String managerValue = prefs.getString("PREF_MANAGER_VALUE", "Y");
                String managerStartValue = prefs.getString("PREF_MANAGER_START_VALUE", "");
                String managerEndValue = prefs.getString("PREF_MANAGER_END_VALUE", "");

                // The quiet window is checked only when both bounds are set; otherwise the earlier
                // value of mManagerAllowed is used.
                if(!managerStartValue.isEmpty() && !managerEndValue.isEmpty()) {
                    mManagerAllowed = isOutsideManagerWindow(managerStartValue, managerEndValue);
                }

                options.ledEnabled = prefs.getBoolean("PREF_LED_VALUE", true);
                options.vibrationEnabled = prefs.getBoolean("PREF_VIBRATION_VALUE", true);
                options.soundEnabled = prefs.getBoolean("PREF_SOUND_VALUE", true);
                options.screenEnabled = prefs.getBoolean("PREF_SCREEN_VALUE", true);

                AppUtils.log(AppUtils.LogLevel.DEBUG, "mAlimValue : " + alimValue + ", mManagerValue : " + managerValue);

                // Shown when alerts are on, unless the manager switch is "Y" and the current time
                // is inside the quiet window. Example: with manager "Y", a window from 22:00 to
                // 07:00 and a message at 23:00, isOutsideManagerWindow returns false and nothing
                // is shown.
                if (alimValue.equals("Y") && !(managerValue.equals("Y") && !mManagerAllowed)) {
                    showNotification(context, message, notificationUrl, subject, key, options);
                    // Reset, so the next message starts as allowed unless its own window check
                    // says otherwise.
                    mManagerAllowed = true;
                }

                // The badge broadcast is sent whether or not the notification was shown.
                updateBadge(context);
            }
        } else if (retry != null) {
            if (type == null && retry.equals("re")) {
                resendPush(this, message, subject, key, notificationUrl, loadUrl);
            } else if (type == null && retry.equals("del_n")) {
                updatePushStatus(this, key, "N");
            } else if (type == null && retry.equals("del_y")) {
                updatePushStatus(this, key, "Y");
            } else if (type == null && retry.equals("ins")) {
                // Same badge-log rule as the sender path, but the row is logged date-only with
                // is_make "Y", and no notification is shown.
                String historyKey = key.replace("|makepowerapp", "");
                if (!historyKey.equals("00") && !historyKey.equals("location")) {
                    if (ctp == null || ctp.isEmpty()) {
                        int keyNum = Integer.parseInt(historyKey);
                        if(keyNum > -2) {
                            prefs.putString("PREF_BADGE_PUSH_LOG", historyKey);
                        }
                    }
                }
                AppUtils.incrementBadgeCount(context);
                logPush(context, message, notificationUrl, subject, key, loadUrl, ctp, "Y", "Y");
                updateBadge(context);
            }
        } else {
            // Reached when neither a sender/type pair nor a retry command is present. If the named
            // system package is installed, a restart is scheduled; otherwise nothing happens.
            boolean isSamsung = false;
            try {
                context.getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
                isSamsung = true;
            } catch (PackageManager.NameNotFoundException e) {
                isSamsung = false;
            }
            if (isSamsung) {
                AlarmScheduler.scheduleRestart(this);
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String token) {
        PrefStore prefs = new PrefStore(this);
        String _token = prefs.getString("PREF_TOKEN_VALUE", "");
        boolean changedToken = false;
        // The token is stored before registration is attempted; a failed request clears it, so
        // the same token is sent again next time.
        if (_token.equals(token)) {
            changedToken = false;
        } else {
            prefs.putString("PREF_TOKEN_VALUE", token);
            changedToken = true;
        }
        // An unchanged token passes false, so registerToken sends nothing.
        registerToken(context, token, changedToken, changedToken);
    }

    @Override
    protected void onUnregistered(Context context, String message) {
    }

    /**
     * Seconds since midnight from hour and minute. 23:59 gives 86340, the largest value a valid
     * clock time produces, well within int range.
     */
    public int toSeconds(int hours, int minutes) {
        return (hours * 60 * 60) + (minutes * 60);
    }

}
