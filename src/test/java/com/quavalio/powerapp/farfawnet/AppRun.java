package com.quavalio.powerapp.farfawnet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.common.AppConfig;
import standin.StandInServer;

/**
 * Runs the app as Android and its user would: the stand-in server up, IntroActivity launched from
 * the launcher, the permission prompt answered, and each started Activity followed.
 */
final class AppRun {

	static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_VIDEO,
			Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS};

	private static StandInServer server;

	/** The stand-in server, started once for the JVM. */
	static synchronized StandInServer server() throws Exception {
		// Synchronized so that tests running in parallel start only one server.
		if (server == null) server = StandInServer.start();
		return server;
	}

	/** The process's statics as a fresh start has them. */
	static void freshProcess(String shopId) {
		// Statics outlive a test within the JVM, so each test resets them as a new process would
		// find them.
		AppConfig.appId = shopId;
		AppConfig.siteUrl = "http://www.shop.example/";
		AppConfig.startupStatus = "0";
		AppConfig.paramMap = null;
		AppConfig.pushEnabled = false;
		for (String dialog : new String[]{"alertDialog", "confirmDialog", "languageDialog"}) {
			// Dialogs left in these fields would belong to an earlier test's Activity.
			org.robolectric.util.ReflectionHelpers.setStaticField(app.common.AppUtils.class, dialog, null);
		}
		// an installed app is signed: its package carries its signing certificate
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0a0b0c0d")};
		// A fixed ANDROID_ID makes every run see the same device.
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** Launches IntroActivity as the launcher does and answers the permission prompt. */
	static ActivityController<IntroActivity> launch(boolean grant) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
		IntroActivity activity = intro.get();
		// IntroActivity may finish during setup; then there is no prompt to answer.
		if (activity.isFinishing()) return intro;
		activity.findViewById(R.id.ok_txt).performClick();
		// Lets the click's posted work reach the permission request.
		idle(Duration.ofMillis(200));
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		for (int i = 0; i < asked.length; i++) {
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		// Grant before the callback so that permission checks made inside it agree with the
		// results.
		if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		activity.onRequestPermissionsResult(128, asked, results);
		idle(Duration.ofMillis(300));
		return intro;
	}

	/** The app started from the launcher with its permissions granted: the MainActivity that IntroActivity opens. */
	static MainActivity startMain() {
		return follow(launch(true).get(), MainActivity.class).get();
	}

	/** As startMain, once the WebView has been given its start page. */
	static MainActivity startMainLoaded() {
		MainActivity main = startMain();
		// Fails after the 20 s wait if MainActivity never loaded a URL.
		if (!waitFor(() -> shadowOf(MainActivity.mainWebView).getLastLoadedUrl() != null)) throw new AssertionError("no start page loaded");
		return main;
	}

	/** Creates, starts and resumes the Activity that the given one started last. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent started = started(from, type);
		if (started == null) throw new AssertionError("expected " + type.getSimpleName() + " to start");
		return Robolectric.buildActivity(type, started).setup();
	}

	/** The last Intent with which the given Activity started one of that type, or null. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		// Returns the first matching Intent in start order; the Intents read before it are
		// consumed.
		for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
		}
		return null;
	}

	/** Sets the JVM's default time zone so that the local time now lies in the given hour; returns the zone it replaced. */
	static TimeZone localHour(int hour) {
		TimeZone before = TimeZone.getDefault();
		// Keeps the offset in -12..+11. At 22:00 UTC for hour 9: floorMod(9-22+12, 24) = 23, minus
		// 12 gives UTC+11, local 09:00.
		int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
		// Callers must restore the returned zone, or later tests run in this one.
		return before;
	}

	/** Runs the main looper for the given time. */
	static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main looper until the condition holds, background tasks running meanwhile; at most 20 s. */
	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// idle runs only what is due now; the sleep lets background threads progress, and
			// idleFor then advances the clock 20 ms.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// One last check at the deadline.
		return condition.getAsBoolean();
	}

	/** The showing dialog that holds the view, or null. */
	static android.app.Dialog dialogWith(int viewId) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			// Only a dialog that is still showing counts, not one already dismissed.
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
		}
		return null;
	}

	/** True while the common alert dialog is on screen. */
	static boolean alertShown() {
		return dialogWith(R.id.commonAlertDialog_title) != null;
	}

	/** The shop's page tells the app through its bridge who logged in; empty id and name: logged out. */
	static void logIn(String userId, String userName) {
		((MainActivity.JsInterface) shadowOf(MainActivity.mainWebView).getJavascriptInterface("android")).setUserInfo(userId, userName);
	}

	/** Opens the drawer menu's entry with this title. */
	static void clickMenu(MainActivity main, String title) {
		android.widget.ListView menu = main.findViewById(R.id.menuList);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// There is no break, so every entry with that title is clicked; with no match nothing
			// happens.
			if (menu.getAdapter().getItem(i).equals(title)) menu.performItemClick(null, i, i);
		}
	}

	private AppRun() {
	}
}
