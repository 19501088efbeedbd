/*
 * Collects static helpers for an Android app: device identification, network and foreground
 * checks, push-token upload, image decoding and caching, barcode rendering, localized strings and
 * three reusable dialogs. Shared state lives in static fields: one alert, one confirm and one
 * language dialog, plus four check-mark views that showLanguageDialog assigns and
 * updateLanguageChecks later writes, so those two must run in that order. Several methods read and
 * write PrefStore keys, such as the token upload, the referrer and one-time key lookups and the
 * badge counter. sendPushToken builds its parameter list on the calling thread and hands it to a
 * TokenSender thread that posts it. ImageLoader must be set up by initImageLoader before
 * clearIntroImageCache touches its caches.
 */
package app.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import com.quavalio.powerapp.farfawnet.R;

import data.PushDatabase;
import data.PushMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every member is static, so the dialog and view fields below outlive any one screen and keep
 * references to the Context and views they were last built with.
 */
@TargetApi(19)
public class AppUtils {

    // For CommonDialogs
    private static Dialog languageDialog = null;
    /**
     * Check-mark views of the most recent language dialog; showLanguageDialog reassigns all four
     * on every call, and updateLanguageChecks writes to them, so it needs a prior
     * showLanguageDialog call.
     */
    private static TextView koreaCheck;
    private static TextView chinaCheck;
    private static TextView usaCheck;
    private static TextView japanCheck;
    /**
     * Once created, the confirm and alert dialogs are reused by every later call; only
     * dismissConfirmDialog and dismissAlertDialog set them back to null, which makes the next show
     * call build a fresh Dialog with the Context then given.
     */
    private static Dialog confirmDialog = null;
    private static Dialog alertDialog = null;


    public static void initImageLoader(Context context) {

        // Disk cache limit of 50 MiB, that is 50 * 1024 * 1024 = 52,428,800 bytes; the memory
        // cache is not sized here, so the library default applies.
        final int maxCacheMemory = 50 * 1024 * 1024;

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), below normal-priority
        // threads.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Only one decoded size per image URI is kept in memory; a request for another size
        // replaces the earlier entry.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(maxCacheMemory);
        // LIFO: the most recently queued task runs first, so the latest requested images load
        // before older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Must run before clearIntroImageCache, which reads this singleton's memory and disk
        // caches.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Returns false when this app is in the foreground, true otherwise. On Android 10 and above it
     * compares the top activity of the most recent task with this package; on API 20 to 28 it
     * looks for this package in any foreground-importance process; on API 19 and below no check
     * runs and the result stays true.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo == null || taskInfo.size() == 0) {
                log(LogLevel.ERROR, "isAppBackgroundOrRunning taskInfo is null");
                // Missing task information counts as foreground, so the method returns false here.
                return false;
            }
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            isInBackground = !componentInfo.getPackageName().equals(context.getPackageName());
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // A process can host several packages, so every entry of pkgList is
                        // compared, not just the first.
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        }

        return isInBackground;
    }

    /**
     * Builds a name-based (MD5, version 3) UUID from ANDROID_ID bytes, so the same ID always gives
     * the same string. When the getDeviceId fallback returns null, a random UUID is used instead,
     * which differs on every call.
     */
    public static String getDeviceUuid(Context context) {
        UUID uuid = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // This one ANDROID_ID value is not hashed directly and goes through getDeviceId
            // instead; a null ANDROID_ID would throw a NullPointerException on getBytes.
            if(!"9774d56d682e549c".equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                final String deviceId = getDeviceId(context);
                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (UnsupportedEncodingException e) {
            // The encoding exception is rethrown unchecked, so callers need no checked-exception
            // handling.
            throw new RuntimeException(e);
        }
        return uuid.toString();
    }

    /**
     * Before Android 10 the telephony device ID is returned when it is not null; otherwise, and
     * always on Android 10 and above, ANDROID_ID is returned, which may itself be null.
     */
    public static String getDeviceId(Context context) {

        String deviceId;
        // for SDK < 29, IMEI first*
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            if (deviceId != null) {
                return deviceId;
            }
        }

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return deviceId;
    }

    /**
     * True only when all three hold: a SIM state other than ABSENT or UNKNOWN, Build.TAGS exactly
     * "release-keys", and "userdebug" either missing from the fingerprint (indexOf gives -1) or at
     * its very start (0). A fingerprint with "userdebug" at position 40 gives idx 40 and so false.
     */
    public static boolean isSimReadyReleaseBuild(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String type = Build.TAGS;
        int idx = Build.FINGERPRINT.indexOf("userdebug");

        AppUtils.log(AppUtils.LogLevel.ERROR, "+++++++" + telephonyManager.getSimState());
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
            if (type.equals("release-keys") && idx <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether a usable transport appears to be present, not whether any remote host can
     * actually be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean result = false;
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (null == capabilities)
            {
                //  capabilities has all the info about the physical networks. if it is null get the info deprecated way

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                // In this fallback, mobile data being enabled or Wi-Fi being switched on counts as
                // available, even when no connection is active.
                if (tm != null && tm.isDataEnabled()) {
                    return true;
                }

                return wm != null && wm.isWifiEnabled();
            }

            // Only cellular, Wi-Fi and Ethernet count; an active network with some other transport
            // alone, such as Bluetooth or VPN, leaves result false.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                result = true;
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                result = true;
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                result = true;
            }

            return result;
        } else {

            try {
                // Before Android 10 only the NetworkInfo state is used; a null active network, a
                // disconnected one or any thrown exception gives false.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.isConnected()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }

            return false;
        }
    }

    /**
     * Does nothing unless pushYn is true. Otherwise it reads the stored alert flag and user name,
     * encrypts the device ID, and starts a TokenSender thread, so it returns before the upload
     * finishes and gives the caller no result.
     */
    public static void sendPushToken(final Context context, final String token, final boolean pushYn, final boolean adPushYn) {

        // push check... 푸시 수신 동의한 경우 토큰 전송
        if(pushYn) {

            String deviceId = AppUtils.getDeviceId(context);

            // param setting for push token send

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            PrefStore prefStore = new PrefStore(context);

            // Sent as alim_yn; defaults to "N" when the preference was never stored.
            String alimStr = prefStore.getString("PREF_ALIM_VALUE", "N");

            String userNm = prefStore.getString("PREF_USER_NAME", "");

            try {
                // Encoded before being added to the pair list, so a name "a b" is sent as "a+b";
                // an encoding failure sends an empty name.
                userNm = URLEncoder.encode(userNm, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                userNm = "";
            }

            String userId = prefStore.getString("PREF_USER_ID", "");

            userId = userId.trim();

            // uuid
            String newUuid = "";

            try {
                // If encryption throws, newUuid stays "" and the upload still goes ahead with an
                // empty uuid; when it succeeds, any line breaks in the encrypted text are removed
                // before it is added as the uuid parameter.
                newUuid = CryptoUtil.encrypt(deviceId, "REPLACE_WITH_32_CHAR_SECRET_KEY!");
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

            // uuid
            params.add(new BasicNameValuePair("uuid", newUuid.replace("\n","")));
            // token
            params.add(new BasicNameValuePair("token", token));
            // 앱 플래폼(고정값)
            params.add(new BasicNameValuePair("app_id", "ANDROID"));
            // 쇼핑몰 id
            params.add(new BasicNameValuePair("shop_id", AppConfig.appId));
            // 광고성 푸시 수신 여부 ( Y,N )
            params.add(new BasicNameValuePair("alim_yn", alimStr));
            // 유저이름
            params.add(new BasicNameValuePair("user_name", userNm));
            // 공통 광고 식별자.(팟빵에서 긁어옴)
            params.add(new BasicNameValuePair("common_uuid", getAdDeviceId(context)));

            // The common_uuid value above comes from getAdDeviceId, which can fall back to
            // getDeviceUuid and so to a random UUID when no device ID exists.
            TokenSender sender = new TokenSender("https://push.example/api/insert_token_new.html", params);
            // start, not run, so the HTTP post happens on the new thread and not on the caller's.
            sender.start();
        }

    }

    /**
     * One-shot thread that holds a target URL and its parameters; sendPushToken creates and starts
     * a new instance for each upload.
     */
    public static class TokenSender extends Thread {
        private String url;
        private List<NameValuePair> params;

        public  TokenSender(String url, List<NameValuePair> params) {
            this.url = url;
            this.params = params;
        }

        /**
         * Exceptions from the post are printed and swallowed; postResult then stays null and is
         * only passed to log.
         */
        public void run() {
            HttpPoster httpPoster = new HttpPoster();

            String postResult = null;

            try {
                postResult = httpPoster.post(url, 2, params);

            } catch (Exception e) {
                e.printStackTrace();
            }

            AppUtils.log(LogLevel.DEBUG, "@@@ SendToken url :" + url);
            AppUtils.log(LogLevel.DEBUG, "@@@ SendToken result :" + postResult);
        }
    };

    /**
     * Decodes the file at reduced resolution and rotates it by degree around its centre. If
     * rotation runs out of memory, the decoded but unrotated bitmap is returned; if decoding fails
     * or runs out of memory, the result is null.
     */
    public static Bitmap decodeRotatedBitmap(String filePath, int degree) {

        Bitmap decodedBitmap = null;

        // A zero degree, a null path or a file that does not decode returns null, so callers must
        // decode an unrotated image themselves.
        if (degree == 0 || filePath == null) {
            return decodedBitmap;
        }

        try {

            // 이미지를 상황에 맞게 회전시키기 - !
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds a sample size of 5 down to 4, so a 4000 x 3000 photo decodes to
            // about 1000 x 750 before rotation.
            options.inSampleSize = 5;
            decodedBitmap = BitmapFactory.decodeFile(filePath, options);
            if (decodedBitmap == null) {
                return null;
            }

            Matrix m = new Matrix();
            m.setRotate(degree, (float) decodedBitmap.getWidth() / 2, (float) decodedBitmap.getHeight() / 2);
            // Filtering is on for smoother edges; for degree 90 the output's width and height
            // swap, so 1000 x 750 becomes 750 x 1000.
            Bitmap result = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), m, true);
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap was made; the returned bitmap is never recycled here.
            if (decodedBitmap != result) {
                decodedBitmap.recycle();
                decodedBitmap = result;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return decodedBitmap;
    }

    public static void updateBadgeCount(Context context, int count) {
        final String BADGE_COUNT_UPDATE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
        final String BADGE_COUNT_EXTRA = "badge_count";
        // 패키지
        final String BADGE_PACKAGE_NAME_EXTRA = "badge_count_package_name";
        // 클래스.
        final String BADGE_CLASS_NAME_EXTRA = "badge_count_class_name";

        Intent badgeIntent = new Intent(BADGE_COUNT_UPDATE_ACTION);
        badgeIntent.putExtra(BADGE_COUNT_EXTRA, count);
        badgeIntent.putExtra(BADGE_PACKAGE_NAME_EXTRA, context.getPackageName());
        // The launcher activity name can be null when getLauncherActivityName finds none; the
        // extra is then sent as null.
        badgeIntent.putExtra(BADGE_CLASS_NAME_EXTRA, getLauncherActivityName(context));

        context.sendBroadcast(badgeIntent);
    }

    /**
     * Resets all four marks to the empty square, then marks the one matching lang; null or any
     * code other than kr, cn, en or jp leaves all four empty. Relies on the static views set by
     * the latest showLanguageDialog.
     */
    public static void updateLanguageChecks(Context context, String lang) {

        koreaCheck.setText(R.string.fontAwesome_emptySquare);
        chinaCheck.setText(R.string.fontAwesome_emptySquare);
        usaCheck.setText(R.string.fontAwesome_emptySquare);
        japanCheck.setText(R.string.fontAwesome_emptySquare);
        if (lang != null) {
            if (lang.equals("kr")) {
                koreaCheck.setText(R.string.fontAwesome_selectedCheckSquare);
            } else if (lang.equals("cn")) {
                chinaCheck.setText(R.string.fontAwesome_selectedCheckSquare);
            } else if (lang.equals("en")) {
                usaCheck.setText(R.string.fontAwesome_selectedCheckSquare);
            } else if (lang.equals("jp")) {
                japanCheck.setText(R.string.fontAwesome_selectedCheckSquare);
            }
        }
    }

    // Util
    public static void shareText(Context context, String shareText, String title) {
        // Add Social Share
        Intent intent = new Intent();
        // Sends plain text through the system chooser titled with title; EXTRA_TITLE is filled
        // from the send_to resource, and createChooser shows the picker even when a default app
        // was chosen earlier.
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, context.getResources().getText(R.string.send_to));
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Reuses the single static alertDialog, so the Context only matters on first creation, while
     * the content view is inflated anew on each call. The dialog is set up but not shown; the
     * caller calls show(). Back and outside touches are disabled, so okClick must close it, for
     * instance through dismissAlertDialog.
     */
    public static Dialog showAlertDialog(Context context, String title, View.OnClickListener okClick, boolean isVerticalScreen) {

        if (alertDialog == null) {
            alertDialog = new Dialog(context);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.common_alert_dialog, null);
        ((TextView) layout.findViewById(R.id.commonAlertDialog_title)).setText(title);

        (layout.findViewById(R.id.commonAlertDialog_okLayout)).setOnClickListener(okClick);

        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setContentView(layout);
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        Point size = new Point();
        int width = 0;
        int height = 0;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display display = wm.getDefaultDisplay();
        if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);
            width = size.x;
        }
        else {
            width = display.getWidth();  // deprecated
        }
        // The width is 70% of the screen width: 1080 px gives 756.
        params.width = (int) ((double) width * 0.7);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Only titles over 300 characters get a fixed height with a sized scroll area; shorter
        // titles keep whatever height the window already has.
        if (title != null && title.length() > 300) {

            height = context.getResources().getDisplayMetrics().heightPixels;

            display = wm.getDefaultDisplay();
            if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB) {
                display.getSize(size);
                height = size.y;
            }
            else {
                height = display.getWidth();  // deprecated
            }

            // Vertical screens get a dialog 80% of the display height, 90% of that for the scroll
            // view and 10% for the button: 2000 px gives 1600, 1440 and 160.
            height =  (int) ((double) height * 0.8);
            params.height = height;

            int wrapHeight = (int) ((double) height * 0.9);
            int btnHeight = (int) ((double) height * 0.1);
            // Otherwise, the display metrics height is used with an 85/15 split: 1080 px gives
            // 864, then 734 and 129 after truncation.
            if (!isVerticalScreen) {
                height = context.getResources().getDisplayMetrics().heightPixels;

                height =  (int) ((double) height * 0.8);
                params.height = height;
                wrapHeight = (int) ((double) height * 0.85);
                btnHeight = (int) ((double) height * 0.15);
            }

            // Set again because params.height changed after the first setAttributes call.
            alertDialog.getWindow().setAttributes(params);

            LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            wrapLayoutParams.height = wrapHeight;
            ScrollView scrollView = layout.findViewById(R.id.commonAlertDialogScrollView);
            scrollView.setLayoutParams(wrapLayoutParams);
            ((TextView) layout.findViewById(R.id.commonAlertDialog_okText)).setHeight(btnHeight);
        }

        // The button label comes from getLocalizedText, so it follows the app's saved language,
        // not the device locale.
        String okTxt = AppUtils.getLocalizedText(context,R.string.complete_txt);
        ((TextView) layout.findViewById(R.id.commonAlertDialog_okText)).setText(okTxt);

        return alertDialog;
    }

    /**
     * Same reuse, sizing and non-cancelable rules as showAlertDialog. One listener is attached to
     * both OK and Cancel, so it must tell them apart by the clicked view's id.
     */
    public static Dialog showConfirmDialog(Context context, String title, View.OnClickListener okClick, boolean isVerticalScreen) {

        if (confirmDialog == null) {
            confirmDialog = new Dialog(context);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.common_confirm_dialog, null);

        ((TextView) layout.findViewById(R.id.commonConfirmDialog_title)).setText(title);

        (layout.findViewById(R.id.commonConfirmDialog_okLayout)).setOnClickListener(okClick);
        (layout.findViewById(R.id.commonConfirmDialog_cancelLayout)).setOnClickListener(okClick);

        String cancelTxt = AppUtils.getLocalizedText(context,R.string.cancel_txt);
        ((TextView) layout.findViewById(R.id.commonConfirmDialog_cancelText)).setText(cancelTxt);
        String okTxt = AppUtils.getLocalizedText(context,R.string.complete_txt);
        ((TextView) layout.findViewById(R.id.commonConfirmDialog_okText)).setText(okTxt);

        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.setContentView(layout);
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
        Point size = new Point();
        int width = 0;
        int height = 0;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display display = wm.getDefaultDisplay();
        if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);
            width = size.x;
        }
        else {
            width = display.getWidth();  // deprecated
        }
        params.width = (int) ((double) width * 0.7);

        confirmDialog.getWindow().setAttributes(params);
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);

        if (title != null && title.length() > 300) {

            height = context.getResources().getDisplayMetrics().heightPixels;

            display = wm.getDefaultDisplay();
            if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB) {
                display.getSize(size);
                height = size.y;
            }
            else {
                height = display.getWidth();  // deprecated
            }

            height =  (int) ((double) height * 0.8);
            params.height = height;
            int wrapHeight = (int) ((double) height * 0.9);
            int btnHeight = (int) ((double) height * 0.1);

            if (!isVerticalScreen) {
                height = context.getResources().getDisplayMetrics().heightPixels;

                height =  (int) ((double) height * 0.8);
                params.height = height;
                wrapHeight = (int) ((double) height * 0.85);
                btnHeight = (int) ((double) height * 0.15);
            }

            confirmDialog.getWindow().setAttributes(params);

            LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            wrapLayoutParams.height = wrapHeight;
            // Looked up on the dialog, not on the layout; this works only because setContentView
            // already ran above.
            ScrollView scrollView = confirmDialog.findViewById(R.id.commonConfirmDialogScrollView);
            scrollView.setLayoutParams(wrapLayoutParams);
            ((TextView) confirmDialog.findViewById(R.id.commonConfirmDialog_okText)).setHeight(btnHeight);
            ((TextView) confirmDialog.findViewById(R.id.commonConfirmDialog_cancelText)).setHeight(btnHeight);

        }

        return confirmDialog;
    }

    /**
     * Rebuilt when no dialog exists or when the existing one was made for a different Context,
     * compared by identity through the wrapper's base context, so a new screen gets its own
     * dialog.
     */
    public static Dialog showLanguageDialog(Context context, View.OnClickListener switchLang) {

        if (languageDialog == null || ((ContextWrapper) languageDialog.getContext()).getBaseContext() != context) {
            languageDialog = new Dialog(context);
            languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.common_language_dialog, null);

        String languageSelectTxt = AppUtils.getLocalizedText(context,R.string.languageSelect_txt);
        ((TextView) layout.findViewById(R.id.commonLanguageDialog_titleTv)).setText(languageSelectTxt);
        String closeTxt = AppUtils.getLocalizedText(context,R.string.close_txt);
        ((TextView) layout.findViewById(R.id.commonLanguageDialog_closeTv)).setText(closeTxt);
        String applyTxt = AppUtils.getLocalizedText(context,R.string.apply_txt);
        ((TextView) layout.findViewById(R.id.commonLanguageDialog_applyTv)).setText(applyTxt);

        // These static fields now point at this call's layout, which is what updateLanguageChecks
        // later writes to.
        koreaCheck = layout.findViewById(R.id.commonLanguageDialog_koreaCheck);
        chinaCheck = layout.findViewById(R.id.commonLanguageDialog_chinaCheck);
        usaCheck = layout.findViewById(R.id.commonLanguageDialog_usaCheck);
        japanCheck = layout.findViewById(R.id.commonLanguageDialog_japanCheck);
        Typeface fontTypeface = FontManager.getTypeface(context, FontManager.FontType.TITLE_FONT);
        koreaCheck.setTypeface(fontTypeface);
        chinaCheck.setTypeface(fontTypeface);
        usaCheck.setTypeface(fontTypeface);
        japanCheck.setTypeface(fontTypeface);

        String[] langDetail = null;
        String lang = AppConfig.paramMap.get(AppConfig.langDetail);
        if (lang != null) {
            // Codes are split on commas with no trimming and matched case-sensitively: "kr,en"
            // wires the Korea and English rows, while "kr, en" matches only "kr". Rows whose code
            // is not listed are not touched here.
            langDetail = lang.split(",");
            for (int ii = 0; ii < langDetail.length; ii++) {
                if (langDetail[ii] != null) {
                    if (langDetail[ii].equals("kr")) {
                        koreaCheck.setOnClickListener(switchLang);
                        (layout.findViewById(R.id.commonLanguageDialog_koreaLayout)).setVisibility(View.VISIBLE);
                        (layout.findViewById(R.id.commonLanguageDialog_koreaLayout)).setOnClickListener(switchLang);
                    } else if (langDetail[ii].equals("en")) {
                        usaCheck.setOnClickListener(switchLang);
                        (layout.findViewById(R.id.commonLanguageDialog_englishLayout)).setVisibility(View.VISIBLE);
                        (layout.findViewById(R.id.commonLanguageDialog_englishLayout)).setOnClickListener(switchLang);

                    } else if (langDetail[ii].equals("cn")) {
                        chinaCheck.setOnClickListener(switchLang);
                        (layout.findViewById(R.id.commonLanguageDialog_chinaLayout)).setVisibility(View.VISIBLE);
                        (layout.findViewById(R.id.commonLanguageDialog_chinaLayout)).setOnClickListener(switchLang);

                    } else if (langDetail[ii].equals("jp")) {
                        japanCheck.setOnClickListener(switchLang);
                        (layout.findViewById(R.id.commonLanguageDialog_japanLayout)).setVisibility(View.VISIBLE);
                        (layout.findViewById(R.id.commonLanguageDialog_japanLayout)).setOnClickListener(switchLang);
                    }
                }
            }
        }

        ((TextView) layout.findViewById(R.id.commonLanguageDialog_applyTv)).setOnClickListener(switchLang);
        ((TextView) layout.findViewById(R.id.commonLanguageDialog_closeTv)).setOnClickListener(switchLang);

        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.setContentView(layout);
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = languageDialog.getWindow().getAttributes();
        Point size = new Point();
        int width = 0;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display display = wm.getDefaultDisplay();
        if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);
            width = size.x;
        }
        else {
            width = display.getWidth();  // deprecated
        }
        // Only the width is set, 70% of the screen; the height is left as the window gives it, and
        // cancelability is not changed, unlike the other two dialogs.
        params.width = (int) ((double) width * 0.7);

        languageDialog.getWindow().setAttributes(params);

        return languageDialog;
    }

    /**
     * Shows a long toast. getView can return null for text toasts on newer releases, so the
     * centring lookup only runs on Android 10 and below and skips a missing view.
     */
    public static void showToast(Context context, String msg) {

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            TextView tv = toast.getView().findViewById(android.R.id.message);
            if (tv != null) tv.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    /**
     * Returns the map's keys sorted ascending by their values; every value must be non-null and
     * mutually Comparable, or compare throws. The sort is stable, so keys with equal values keep
     * keySet order. Example: {a=3, b=1, c=2} gives [b, c, a].
     */
    public static List sortKeysByValue(final Map map) {
        List<Object> keys = new ArrayList<>();
        keys.addAll(map.keySet());

        Collections.sort(keys, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Object o1, Object o2) {
                Object v1 = map.get(o1);
                Object v2 = map.get(o2);

                return ((Comparable) v1).compareTo(v2);
            }
        });
        return keys;
    }

    /**
     * Returns [year, two-digit month, two-digit day] for today moved back monthsStep - 1 months: 1
     * means the current month, 3 means two months earlier. Calendar.add clamps the day to a
     * shorter month's last day, so the 31st becomes the 30th.
     */
    public static ArrayList<String> getDateParts(int monthsStep) {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -monthsStep + 1);

        ArrayList<String> dateValues = new ArrayList<>();
        // year
        dateValues.add(Integer.toString(cal.get(Calendar.YEAR)));
        // month
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            // Calendar counts months from 0, so one is added; the month is padded to two digits
            // when below 10.
            dateValues.add("0" + Integer.toString(cal.get(Calendar.MONTH) + 1));
        } else {
            // Months 10 to 12 already have two digits and are added unpadded.
            dateValues.add(Integer.toString(cal.get(Calendar.MONTH) + 1));
        }
        // day
        if (cal.get(Calendar.DATE) < 10) {
            // The day is padded the same way: 7 becomes "07".
            dateValues.add("0" + Integer.toString(cal.get(Calendar.DATE)));
        } else {
            dateValues.add(Integer.toString(cal.get(Calendar.DATE)));
        }

        return dateValues;
    }

    public static enum LogLevel {
        ERROR, INFO, WARN, DEBUG
    }

    /**
     * Forwards to logWithDetail with a null tag.
     */
    public static void log(LogLevel level, String msg) {
        logWithDetail(level, null, msg);
    }

    /**
     * The body is empty, so every log and logWithDetail call in this file produces no output.
     */
    public static void logWithDetail(LogLevel level, String tag, String msg) {
    }

    /**
     * From KITKAT on, the script is evaluated and its result passed to onReceiveValue; before that
     * it is loaded as a URL, so the string needs the javascript: scheme there and the callback is
     * never called.
     */
    public static void runJavascript(WebView mWebView, String javascript, ValueCallback<String> onReceiveValue) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(javascript, onReceiveValue);
        } else {
            mWebView.loadUrl(javascript);
        }
    }

    // 앱의 정품확인을 위해서 서명 확인 시
    public static String getSignatureHash(Activity activity) {
        // Builds uppercase hex of each signing certificate's SHA-1 with a colon after every byte,
        // all certificates joined: bytes 0x0A and 0xFF give "0A:FF:". A failure reading package
        // info or creating the digest returns null.
        String hash_value = "";

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                byte[] digest = md.digest();
                for (int i = 0; i < digest.length; i++) {
                    hash_value += String.format("%02X:", digest[i]);
                }
            }
        } catch (Exception e) {
            return null;
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "hash  : " + hash_value);

        try {

            // Drops the final colon, so "0A:FF:" becomes "0A:FF". With no signatures the string is
            // empty, substring throws, and the generic catch lets the empty string be returned.
            hash_value = hash_value.substring(0, hash_value.length() - 1);

            AppUtils.log(AppUtils.LogLevel.ERROR, "hash :" + hash_value);

            String CKEY = "REPLACE_WITH_32_CHAR_SECRET_KEY!";
            // The colon string is then encrypted and stripped of line breaks. If encryption
            // throws, hash_value is not reassigned, so the unencrypted colon string is returned.
            hash_value = CryptoUtil.encrypt(hash_value, CKEY).replace("\n", "");

            AppUtils.log(AppUtils.LogLevel.ERROR, "convert hash :" + hash_value);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hash_value;
    }

    /**
     * Removes each URL in the stored intro image JSON list from both ImageLoader caches; a missing
     * preference or an empty array does nothing.
     */
    public static void clearIntroImageCache(Context ctx) {

        PrefStore prefStore = new PrefStore(ctx);
        String introImgs = prefStore.getString("PREF_INTRO_RANDOM_IMGARRAY", null);
        if (introImgs != null) {

            try {

                // Each URL is removed from both image caches; a malformed JSON string stops
                // clearing without error.
                JSONArray imgs = new JSONArray(introImgs);
                int length = imgs.length();
                if (length == 0) return;

                for (int ii = 0 ; ii < length ; ii++) {
                    String url = imgs.getString(ii);
                    if (url != null) {
                        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True when today, taken from formatKstDate, is no later than date plus six days; future dates
     * also give true. For date D, D+6 still passes and D+7 fails. Unparsable input, "" included,
     * gives false. Both sides go through the same yyyyMMdd formatter, so whole days are compared.
     */
    public static boolean isWithinWeek(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            // "date" 문자열을 Date로 변환합니다.
            Date targetDate = sdf.parse(date);

            // 기준 날짜로부터 6일 뒤의 날짜를 구합니다.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(targetDate); // 변환된 Date로 Calendar 설정
            calendar.add(Calendar.DATE, 6);
            Date weekLater = calendar.getTime();

            String todayStr = AppUtils.formatKstDate("yyyyMMdd");

            // 오늘 날짜가 6일 뒤의 날짜와 같거나 그 이전인지 확인합니다.
            return sdf.parse(todayStr).compareTo(weekLater) <= 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when version1 is strictly lower, comparing dot-separated numbers left to right
     * with missing parts taken as 0: "1.2" vs "1.10" is true (2 < 10), and "1.2" vs "1.2.0" is
     * false. A non-numeric part throws NumberFormatException.
     */
    public static boolean isVersionOlder(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int length = Math.max(v1.length, v2.length);

        for (int i = 0; i < length; i++) {
            int n1 = (i < v1.length) ? Integer.parseInt(v1[i]) : 0;
            int n2 = (i < v2.length) ? Integer.parseInt(v2[i]) : 0;
            if (n1 < n2) {
                return true; // version1 is older
            } else if (n1 > n2) {
                return false; // version1 is newer
            }
        }
        return false; // versions are equal
    }

    /**
     * Creates an empty JPEG_timestamp_random.jpg in the public Pictures directory and returns a
     * content URI for it. The authority is the package name plus ".imageprovider" and must match a
     * declared FileProvider; a file creation failure returns null.
     */
    public static Uri createImageUri(Context context) {
        Uri photoURI = null;
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imageFileName = "JPEG_" + timeStamp.format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        try {
            File file = File.createTempFile(imageFileName, ".jpg", storageDir);
            photoURI = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".imageprovider",
                    file);
        } catch (IOException ex) {
            return null;
        }

        return photoURI;
    }

    /**
     * Whole days from startDate to endDate (yyyyMMdd), truncated toward zero: an end three days
     * after the start gives 3, the reverse gives -3. A parse failure returns 0.
     */
    public static long daysBetween(String startDate, String endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long days = 0;
        try {
            Date date1 = sdf.parse(startDate);
            Date date2 = sdf.parse(endDate);
            long diff = date2.getTime() - date1.getTime();
            days = diff / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    // 상수
    final static int BLACK = 0xff000000;
    /**
     * BLACK and WHITE are opaque ARGB values for set and unset cells of the barcode matrix.
     */
    final static int WHITE = 0xffffffff;

    /**
     * Renders content as a barcode bitmap in the given format. Null content or a format the writer
     * rejects returns null, while a WriterException reaches the caller. The bitmap takes the
     * matrix's size, which may differ from the width and height asked for.
     */
    public static Bitmap createQrBitmap(String content, BarcodeFormat format, int width, int height) throws WriterException {

        if (content == null) return null;

        Map<EncodeHintType, Object> hints = null;
        // A UTF-8 hint is added only when some character is above 255; otherwise hints stays null
        // and the writer uses its default character set.
        String encoding = detectCharset(content);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        BitMatrix result;
        try {
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            result = qrCodeWriter.encode(content, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        // One int per cell: a 200 x 200 matrix needs 40,000 entries, and cell (3, 2) lands at 2 *
        // 200 + 3 = 403.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                // Pixels are row-major: index y * matrixWidth + x.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    /**
     * Returns "UTF-8" at the first char above 255, and null when every char fits in one byte, as
     * with "ABC".
     */
    private static String detectCharset(CharSequence contentsCs) {
        for (int ii = 0; ii < contentsCs.length(); ii++) {
            char cc = contentsCs.charAt(ii);
            if (cc > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * content URIs are deleted through the ContentResolver, with errors printed and ignored; file
     * URIs delete the file at their path; other schemes do nothing. A URI with no scheme makes
     * getScheme return null, and equals then throws.
     */
    public static void deleteUri(Context context, Uri uri) {
        if (uri.getScheme().equals("content")) {

            ContentResolver cr = context.getContentResolver();
            try {
                cr.delete(uri, null,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (uri.getScheme().equals("file")) {
            new File(uri.getPath()).delete();
        }

    }

    /**
     * Bitmap from URL
     */
    public static Bitmap downloadBitmap(String url) {

        // Performs blocking network reads, so it must run off the main thread. Returns null on any
        // IOException or when the stream does not decode as an image; the connection is
        // disconnected afterwards in both cases.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;

        // Initialize a new http url connection
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            // Connect the http url connection
            connection.setDoInput(true);
            connection.connect();

            // Get input stream from http url connection
            InputStream inputStream = connection.getInputStream();

            // Initializing a new input stream object
            if (inputStream != null) {
                // Decode the input stream to a bitmap
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            // Catch the download exception
            e.printStackTrace();
        }
        if (connection != null) {
            connection.disconnect();
        }

        // Return the downloaded bitmap
        return bitmap;
    }

    // KST
    public static String formatKstDate(String format) {

        // Fixed offset of 9 hours, 32,400,000 ms, with no daylight saving.
        TimeZone seoulTimeZone = new SimpleTimeZone(9 * 60 * 60 * 1000, "KST");
        Calendar kstCal = Calendar.getInstance(seoulTimeZone);
        Date kstDate = kstCal.getTime();

        // The formatter uses the caller's pattern, such as "yyyyMMdd", and the device's default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        return sdf.format(kstDate);
    }

    /**
     * Reads an identifier stored by another app through CrossAppPrefs; when it is null, falls back
     * to getDeviceUuid.
     */
    public static String getAdDeviceId(Context context) {
        String adDeviceId = CrossAppPrefs.getString(context, "com.quavalio.podbbang", "ad_device_id");
        if (adDeviceId == null) {
            adDeviceId = getDeviceUuid(context);
        }

        return adDeviceId;
    }

    /**
     * Options for display calls: integer-factor downsampling, RGB_565 at 2 bytes per pixel instead
     * of 4, memory and disk caching, and EXIF orientation applied.
     */
    public static DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Opens the push database, takes the first row that queryByStatus("0") returns and maps its
     * columns into a PushMessage. Returns null when no row matches; the cursor and database are
     * closed before returning in both cases.
     */
    public static PushMessage getLatestPush(Context context) {

        PushDatabase pdb = new PushDatabase(context);
        pdb.open();
        Cursor c = pdb.queryByStatus(String.valueOf(0));

        PushMessage pushMessage = null;
        if (c.moveToNext()) {
            int idx = c.getColumnIndex("_id");
            int _id = c.getInt(idx);

            idx = c.getColumnIndex("msg");
            String msg = c.getString(idx);

            idx = c.getColumnIndex("title");
            String title = c.getString(idx);

            idx = c.getColumnIndex("imgurl");
            String imgurl = c.getString(idx);

            idx = c.getColumnIndex("regdate");
            String regdate = c.getString(idx);

            idx = c.getColumnIndex("key");
            String key = c.getString(idx);

            idx = c.getColumnIndex("loadurl");
            String loadurl = c.getString(idx);

            idx = c.getColumnIndex("check_yn");
            String check_yn = c.getString(idx);

            idx = c.getColumnIndex("silent_yn");
            String silent_yn = c.getString(idx);

            pushMessage = new PushMessage(_id, msg, title, imgurl, regdate, key, loadurl, check_yn, silent_yn);
        }

        c.close();
        pdb.close();

        return pushMessage;
    }

    /**
     * Returns the class name of the first launcher activity whose package equals this one,
     * ignoring case, or null when none matches; updateBadgeCount sends this value.
     */
    public static String getLauncherActivityName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, 0);

        for(ResolveInfo info: list) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return info.activityInfo.name;
        }

        return null;
    }

    /**
     * Get String From Res. taking into account set locale
     */
    public static String getLocalizedText(Context ctx, int id) {
        // Resolves the string in the app's chosen language rather than the device locale: the
        // saved PREF_SAVED_LOCALE or "kr" if none, forced to "kr" when paramMap has freeShop
        // "true" or useLang "N".
        Resources res = ctx.getResources();
        // Copied, so setLocale below changes only this copy and not the configuration of the app's
        // resources.
        Configuration conf = new Configuration(res.getConfiguration());

        PrefStore prefStore = new PrefStore(ctx);
        String selectedLang = prefStore.getString("PREF_SAVED_LOCALE", null);
        if (selectedLang == null) selectedLang = "kr";
        String lang = selectedLang;

        if (AppConfig.paramMap != null) {

            if (AppConfig.paramMap.get(AppConfig.freeShop).equals("true")) {

                lang = "kr";

            } else {

                String useLang = AppConfig.paramMap.get(AppConfig.useLang);

                if ((useLang != null) && (useLang.equals("N"))) {
                    lang = "kr";
                }
            }
        }

        conf.setLocale(new Locale(lang));
        Context loc = ctx.createConfigurationContext(conf);

        return loc.getText(id).toString();
    }

    /**
     * Looks only at the first entry of the running-process list and returns its process name when
     * it is foreground, else null; a null or empty list also gives null.
     */
    public static String getForegroundProcessName(ActivityManager am) {

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null || runningProcesses.size() == 0) return null;

        ActivityManager.RunningAppProcessInfo foregroundProcess = runningProcesses.get(0);

        String foregroundPackageName = null;
        if (foregroundProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            foregroundPackageName = foregroundProcess.processName;
        }

        return foregroundPackageName;
    }

    /**
     * Package of the top activity in the most recent task, or null when no task is reported.
     */
    public static String getTopPackageName(ActivityManager am) {

        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks == null || runningTasks.size() == 0) return null;

        return runningTasks.get(0).topActivity.getPackageName();
    }

    /**
     * Returns the saved referrer only while isWithinWeek accepts its saved date. An empty saved
     * date blanks the referrer, and isWithinWeek("") fails to parse and gives false, so the result
     * is "" either way.
     */
    public static String getReferrer(Context context) {
        PrefStore prefStore = new PrefStore(context);
        String savedRef = prefStore.getString("PREF_REF_VALUE", "");
        AppUtils.log(AppUtils.LogLevel.ERROR, "saved referrer : " + savedRef);
        String savedTime = prefStore.getString("PREF_REF_INPUT_TIME", "");
        AppUtils.log(AppUtils.LogLevel.ERROR, "savedTime : " + savedTime);
        if (savedRef == null || savedRef.length() == 0) savedRef = "";
        if (savedTime == null || savedTime.length() == 0) savedRef = "";

        String referrer = "";
        if (AppUtils.isWithinWeek(savedTime)) referrer = savedRef;

        AppUtils.log(AppUtils.LogLevel.ERROR, "referrer : " + referrer);

        return referrer;
    }

    /**
     * Returns the saved key while under one day has passed since its saved time (yyyy-MM-dd
     * HH:mm:ss); a key saved at 10:00 is returned until 10:00 the next day, after which both
     * preferences are cleared and "" returned. An unparsable time throws ParseException to the
     * caller.
     */
    public static String getOneTimeRkey(Context context) throws ParseException {

        PrefStore prefStore = new PrefStore(context);

        String savedRkey = prefStore.getString("PREF_ONETIME_RKEY_VALUE", "");
        AppUtils.log(AppUtils.LogLevel.ERROR, "saved rkey : " + savedRkey);

        String savedTime = prefStore.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
        AppUtils.log(AppUtils.LogLevel.ERROR, "savedTime : " + savedTime);

        if (savedRkey == null || savedRkey.length() == 0) return "";
        if (savedTime == null || savedTime.length() == 0) return "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date currentTime = new Date();
        Date inputValue = formatter.parse(savedTime);

        Calendar cal = Calendar.getInstance();
        cal.setTime(inputValue);
        // 1일
        cal.add(Calendar.DATE, 1);

        Date afterCalendar = cal.getTime();

        if (currentTime.after(afterCalendar)){
            prefStore.putString("PREF_ONETIME_RKEY_VALUE", "");
            prefStore.putString("PREF__ONETIME__RKEY_INPUT_TIME", "");
            return "";
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "rkey : " + savedRkey);

        return savedRkey;
    }

    /**
     * Nulling the field makes the next showAlertDialog create a new Dialog with the Context it is
     * given.
     */
    public static void dismissAlertDialog() {
        if (alertDialog != null) alertDialog.dismiss();
        alertDialog = null;
    }

    /**
     * As with the alert dialog, the next showConfirmDialog then builds a fresh Dialog.
     */
    public static void dismissConfirmDialog() {
        if (confirmDialog != null) confirmDialog.dismiss();
        confirmDialog = null;
    }

    /**
     * Increments the stored count and broadcasts the new value: a stored 4 becomes 5 and 5 is
     * sent. Nothing in this method resets the count.
     */
    public static void incrementBadgeCount(Context context) {

        PrefStore prefStore = new PrefStore(context);
        int badgeCount = prefStore.getInt("PREF_BADGE_COUNT", 0);

        badgeCount++;

        // 앱아이콘에 뱃지 정보 전달.
        prefStore.putInt("PREF_BADGE_COUNT", badgeCount);
        updateBadgeCount(context, badgeCount);
    }
}
