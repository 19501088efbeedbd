/*
 * Serves as the launch screen: it checks for a network connection, fetches the FCM push token on a
 * background thread, and checks runtime permissions according to the API level before forwarding
 * to MainActivity. With no network it shows the intro image and an alert that closes the activity.
 * Otherwise checkPermissions either shows the permission panel and waits for
 * onRequestPermissionsResult, or goes straight to setVersionInfo, recordLaunchTime and
 * handleIntent. handleIntent fills the directLink, keywordParam, hasLinkStatus and
 * noticeClickValue fields from the deep link URI or the intent extras. startMainActivity then
 * reads those fields and passes them on as extras.
 */
package com.quavalio.powerapp.farfawnet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppConfig;
import app.common.AppUtils;
import app.common.PrefStore;
import app.common.ReferrerTask;
import app.common.RetryDialogs;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class IntroActivity extends Activity {

	/**
	 * Comes from the URI query parameter "direct_link" or from the extra of the same name, and is
	 * forwarded to MainActivity under that key.
	 */
	private String directLink = null;
	private String keywordParam = null;
	private String deepLinkParam;
	private boolean referrerSetupFinished;
	/**
	 * onRequestPermissionsResult only handles results carrying this code and ignores all others.
	 */
	private final int requestCode = 128;
	/**
	 * Set in onRequestPermissionsResult only; when true, startMainActivity waits 200 ms before
	 * leaving this screen.
	 */
	private boolean permissionsGranted = false;
	/**
	 * 딥링크 또는 direct_link 로 실행되었는지 여부 (MainActivity 로 함께 전달)
	 */
	private boolean hasLinkStatus = false;
	private String noticeClickValue = null;
	private PrefStore prefs = new PrefStore(this);
	private LinearLayout permissionLayout, pushLayout, gpsLayout;
	private TextView okText, midText, mid2Text, mid3Text, mid3TitleText;
	private View divider1, divider2, divider3;

	/**
	 * The dialog message and listener are kept in fields so onConfigurationChanged can rebuild the
	 * same alert.
	 */
	private boolean dialogShown = false;
	private Dialog dialog = null;
	private String dialogMessage = null;
	private View.OnClickListener dialogListener = null;
	private RetryDialogs.OnDoneListener dialogCallback = new RetryDialogs.OnDoneListener(){
		@Override
		public void onDone(){
			startMainActivity();
		}
	};
	/**
	 * Guards the OK button so repeated taps do not queue several permission requests; nothing in
	 * this class sets it back to true.
	 */
	private boolean clickEnabled = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Dismisses any alert that is still showing before building a new one from the saved
		// message and listener, so only one copy is on screen after the change.
		if(dialogShown) {
			if(dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = AppUtils.showAlertDialog(this, dialogMessage, dialogListener, false);
			dialogShown = true;
			dialog.show();
		}

		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro);
		permissionLayout = findViewById(R.id.permission_linear);
		pushLayout = findViewById(R.id.push_linear);
		gpsLayout = findViewById(R.id.gps_linear);
		okText = findViewById(R.id.ok_txt);
		midText = findViewById(R.id.mid_txt);
		mid2Text = findViewById(R.id.mid2_txt);
		mid3Text = findViewById(R.id.mid3_txt);
		mid3TitleText = findViewById(R.id.mid3_title_txt);
		divider1 = findViewById(R.id.view1);
		divider2 = findViewById(R.id.view2);
		divider3 = findViewById(R.id.view3);

		String midStr = getResources().getString(R.string.app_name) + " 앱을 실행하기 위해서는 다음의 권한을 허용해 주셔야 합니다.";

		midText.setText(midStr);

		midStr = "‘필수 접근권한’은 " + getResources().getString(R.string.app_name) + " 앱 실행을 위해 반드시 필요합니다.\n" +
				"권한을 허용하지 않은 경우 앱 실행이 종료됩니다.";

		mid2Text.setText(midStr);

		// Opens this app's system settings page, where the user can grant permissions by hand
		// after denying them in the dialog.
		mid3Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		AppUtils.log(AppUtils.LogLevel.INFO, "onCreate++");
		AppUtils.initImageLoader(getApplicationContext());

		// This local shadows the field of the same name; the token thread below writes through
		// this instance.
		PrefStore prefs = new PrefStore(this);
		String pushToken = prefs.getString("PREF_TOKEN_VALUE", "");
		AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ Intro pref pushToken : " + pushToken);

		// FCM 푸시 토큰 얻기
		new Thread(new Runnable() {

			public void run() {
				try {
					// getToken blocks on network I/O, so it runs off the main thread; on
					// IOException only a log is written and PREF_TOKEN_VALUE keeps its earlier
					// value.
					String token = FirebaseInstanceId.getInstance().getToken(AppConfig.senderId, "FCM");
					prefs.putString("PREF_TOKEN_VALUE", token);
					AppUtils.sendPushToken(getApplicationContext(), token, true, true);
					AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ Intro getPushToken send: " + token);
				} catch (IOException e) {
					AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ Intro getPushToken Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();

		PrefStore introPrefs = new PrefStore(this);

		// Offline path: checkPermissions is not called, so none of the link, referrer or
		// launch-time handling runs, and the alert's OK button closes the activity.
		if (!AppUtils.isNetworkAvailable(this)) {
			ImageView introImageView = findViewById(R.id.intro_layout);              // 인트로 이미지 로딩

			// Uses the cached intro image URL if one exists, otherwise the default image under the
			// site URL for this app id.
			String introImageUrl = introPrefs.getString("PREF_INTRO_RANDOM_IMG", null);
			if (introImageUrl != null) {
				ImageLoader.getInstance().displayImage(introImageUrl, introImageView, AppUtils.buildImageOptions());
			} else {
				String defaultImg = AppConfig.siteUrl + "shopimages/" + AppConfig.appId + "/powerapp_intro_android.png";
				ImageLoader.getInstance().displayImage(defaultImg, introImageView, AppUtils.buildImageOptions());
			}

			dialogListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if(id == R.id.commonAlertDialog_okLayout){
						AppUtils.dismissAlertDialog();
						finish();
						dialogShown = false;
					}
				}
			};

			dialogMessage = AppUtils.getLocalizedText(this, R.string.setting_fail);
			dialog = AppUtils.showAlertDialog(this, dialogMessage, dialogListener, false);
			dialogShown = true;
			dialog.show();
		} else {
			checkPermissions();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("NewApi")
	private void checkPermissions() {
		gpsLayout.setVisibility(View.GONE);
		PrefStore pref = new PrefStore(this);
		// True once any permission result has included POST_NOTIFICATIONS, whether it was granted
		// or not, so the notification prompt is offered only once.
		Boolean notificationGranted = pref.getBoolean("PREF_IS_CHECK_PERMISSION", false);

		// There are three branches: API 29 and below, API 33 and above, and the 30–32 range in the
		// final else.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				permissionLayout.setVisibility(View.VISIBLE);

				okText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickEnabled) {
							clickEnabled = false;
							// The request is sent 100 ms after the tap, and only the first tap
							// counts because clickEnabled is cleared.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
								}
							}, 100);
						}
					}
				});
				// Returning here defers the rest of the start-up to onRequestPermissionsResult.
				return;
			}

		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {  // api 33 이상 (Manifest.permission.READ_MEDIA_AUDIO API 33부터 적용 가능)
			// Because && binds tighter than ||, a missing POST_NOTIFICATIONS grant only shows the
			// panel if the flag is false; for example, if all media permissions are granted and
			// the notification was denied once, the flag is true and the panel is skipped.
			if(checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !notificationGranted) {
				permissionLayout.setVisibility(View.VISIBLE);
				pushLayout.setVisibility(View.VISIBLE);

				okText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickEnabled) {
							clickEnabled = false;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Leaves POST_NOTIFICATIONS out of the request once it has
									// already been asked for.
									if(notificationGranted) {
										requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO}, requestCode);
									} else {
										requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS}, requestCode);
									}
								}
							}, 100);
						}
					}
				});
				return;
			}
		} else { // api 30-32일 떄
			if(checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissionLayout.setVisibility(View.VISIBLE);
				okText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickEnabled) {
							clickEnabled = false;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
								}
							}, 100);
						}
					}
				});
				return;
			}
		}

		// Runs when every required permission is already held; onRequestPermissionsResult runs the
		// same three calls in the same order after a successful grant.
		setVersionInfo();
		recordLaunchTime();
		handleIntent();
	}

	private void handleIntent() {
		Intent intent = getIntent();        // 딥링크 or DirectLink 정보를 꺼내서 저장하는 부분

		PrefStore prefs = new PrefStore(this);
		prefs.getString("PREF_LAUNCH_TIME", "");

		AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.INITVALUE  : " + AppConfig.pushEnabled);
		// Checks the phone permission for this API level again and closes with a message if it is
		// missing, then sets pushEnabled so later calls in this process skip the block.
		if (!AppConfig.pushEnabled) {       // 필요한 권한이 없으면 안내 후 종료
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					// Shows a Toast below API 31 and a Snackbar anchored on the permission panel
					// from API 31 on.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
					} else {
						Snackbar.make(findViewById(R.id.permission_linear), AppUtils.getLocalizedText(getApplicationContext(), R.string.loginActivityNoAgreeUsePermissionStr), Snackbar.LENGTH_SHORT).show();
					}
					finish();
				}
			} else {
				if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
					} else {
						Snackbar.make(findViewById(R.id.permission_linear), AppUtils.getLocalizedText(getApplicationContext(), R.string.loginActivityNoAgreeUsePermissionStr), Snackbar.LENGTH_SHORT).show();
					}
					finish();
				}
			}

			try {
				AppConfig.pushEnabled = true;
			} catch (SecurityException e) {
				e.printStackTrace();

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
					Snackbar.make(findViewById(R.id.permission_linear), AppUtils.getLocalizedText(getApplicationContext(), R.string.loginActivityNoAgreeUsePermissionStr), Snackbar.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}

		// The persisted flag is set only after an OK response has been read without an exception,
		// so other response codes leave it false and the referrer is queried again on the next
		// launch.
		referrerSetupFinished = prefs.getBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", false); // 설치 referrer 는 한 번만 처리

		if(!referrerSetupFinished) {
			final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
			referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					switch (responseCode) {
						case InstallReferrerClient.InstallReferrerResponse.OK:
							try {
								ReferrerDetails response = referrerClient.getInstallReferrer();
								String referrer = response.getInstallReferrer();
								// For example, a referrer of "powerapp_abc" becomes "abc" and is
								// passed to ReferrerTask with true; referrers without the prefix
								// are ignored, but the flag is still set.
								if (referrer != null && referrer.contains("powerapp_")) {      // powerapp_ referrer 만 처리
									referrer = referrer.replace("powerapp_", "");
									AppUtils.log(AppUtils.LogLevel.ERROR, referrer);
									new ReferrerTask(IntroActivity.this, referrer, true).start();
								}
								referrerSetupFinished = true;
								IntroActivity.this.prefs.putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", referrerSetupFinished);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
					// The connection is closed for every response code, including failures.
					referrerClient.endConnection();
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {

				}
			});
		}

		if (intent != null) {
			Uri data = getIntent().getData();

			if (data != null) {

				hasLinkStatus = true;

				directLink = data.getQueryParameter("direct_link");
				deepLinkParam = data.getQueryParameter("dplink");

				if(directLink != null && deepLinkParam != null){     // dplink=deeplink 앞에 있는 나머지 파라미터를 directLink 뒤에 이어 붙임
					String dataParam = data.toString();
					String[] deepLinkParamList = dataParam.split("&");
					for(int i = 0; i < deepLinkParamList.length; i++){
						if(deepLinkParamList[i].equals("dplink=deeplink")) {
							break;
						}
						if(i > 0){
							directLink = directLink + "&" + deepLinkParamList[i];
						}
					}
				}

				try {
					// The value goes through Base64 decoding, then UTF-8 text, then URL decoding
					// as EUC-KR. A missing parameter throws and keywordParam stays null; invalid
					// Base64 is caught by the generic handler and leaves the raw parameter value
					// in keywordParam.
					keywordParam = data.getQueryParameter("param");     // Base64 + EUC-KR 로 인코딩된 키워드 파라미터
					byte[] decoded = Base64.decode(keywordParam, Base64.DEFAULT);
					keywordParam = new String(decoded, "UTF-8");
					keywordParam = URLDecoder.decode(keywordParam, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(directLink != null && directLink.contains("referrer_")){
					// replace removes every occurrence of "referrer_", not just a leading one, and
					// ReferrerTask gets false here, unlike the install-referrer path.
					String referrer = directLink.replace("referrer_", "");
					new ReferrerTask(this, referrer, false).start();
				}
			} else {
				// intent extra 로 전달된 direct_link 처리
				if(intent.getStringExtra("direct_link") != null) {
					hasLinkStatus = true;
					directLink = intent.getStringExtra("direct_link");
				} else {
					hasLinkStatus = false;
				}
			}
		}

		// A push-click value overwrites the PREF_LAUNCH_TIME timestamp that recordLaunchTime
		// stored just before this call.
		if(intent.getStringExtra("noticlick") != null) {   // 푸시 클릭 정보


			noticeClickValue = intent.getStringExtra("noticlick");
			prefs.putString("PREF_LAUNCH_TIME", noticeClickValue);
		}

		startMainActivity();
	}

	private void startMainActivity() {

		AppUtils.log(AppUtils.LogLevel.ERROR, "intro onIntent()");
		// NEW_TASK with CLEAR_TOP starts MainActivity at the top of its task, and finish() removes
		// this screen from the back stack; the 200 ms delay only applies after a permission
		// dialog.
		final Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("direct_link", directLink);
		intent.putExtra("keywordParam", keywordParam);
		intent.putExtra("status", hasLinkStatus);
		intent.putExtra("noticlick", noticeClickValue);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if(permissionsGranted){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
					finish();
				}
			}, 200);
		} else {
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// POST_NOTIFICATIONS only sets the "asked" flag and never counts as a denial. The loop
		// stops at the first other denial, so a POST_NOTIFICATIONS entry after it is not flagged.
		// An empty result array leaves permissionsGranted true.
		if (requestCode == this.requestCode){
			int size = grantResults.length;
			permissionsGranted = true;
			for (int i = 0; i < size; i++) {
				if (Objects.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) new PrefStore(this).putBoolean("PREF_IS_CHECK_PERMISSION", true);
				if (!(grantResults[i] == PackageManager.PERMISSION_GRANTED) && !Objects.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
					permissionsGranted = false;
					break;
				}
			}
			if (permissionsGranted){
				// permission granted - all good
				setVersionInfo();
				recordLaunchTime();
				handleIntent();

				Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();

			} else {
				// dynamic permission deny
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Builds the user agent as "appId/versionName (package; Android release; versionCode; model)";
	 * if the package lookup fails, the version fields stay empty strings.
	 */
	private void setVersionInfo() {

		String packageName = "";
		String versionName = "";
		String versionCode = "";

		try {
			packageName = getPackageName();
			PackageInfo pinfo = getPackageManager().getPackageInfo(packageName, 0);
			versionName = pinfo.versionName;
			versionCode = String.valueOf(pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AppConfig.userAgent = AppConfig.appId + "/" + versionName + " (" + packageName + "; Android " + Build.VERSION.RELEASE + "; " + versionCode + "; " + Build.MODEL + ")";
	}


	/**
	 * Stores the current time as a 14-digit string, year down to seconds, using the default time
	 * zone; a later noticlick extra can replace it.
	 */
	private void recordLaunchTime() {

		PrefStore prefs = new PrefStore(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		Date currentTime = new Date();
		String dTime = sdf.format(currentTime);
		AppUtils.log(AppUtils.LogLevel.ERROR, "launch Time  : " + dTime);
		prefs.putString("PREF_LAUNCH_TIME", dTime);
	}



}
