package com.quavalio.powerapp.farfawnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.common.AppConfig;
import app.common.PrefStore;
import standin.StandInServer;

/** Launch: IntroActivity's permissions and token, then MainActivity's start-up rules. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Started once per JVM by AppRun.server, so changes to its shop data last into later tests
	 * unless they are undone.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		// Resets AppConfig statics, AppUtils' cached dialogs, the package signature and ANDROID_ID
		// before each test.
		AppRun.freshProcess("sampleshop");
	}

	@Test
	public void launchLoadsTheShopsSiteAndSendsThePushToken() {
		MainActivity main = AppRun.startMain();
		// waitFor runs the main looper while background work proceeds, for up to 20 s. The token
		// is read from PrefStore after start-up, so it is the value the app stored.
		assertTrue(AppRun.waitFor(() -> "http://www.shop.example/m/".equals(shadowOf(MainActivity.mainWebView).getLastLoadedUrl())));
		String token = new PrefStore(main).getString("PREF_TOKEN_VALUE", null);
		assertTrue(AppRun.waitFor(() -> server.tokens.containsValue(token)));
		// freshProcess sets paramMap to null, so a shop name here shows that start-up refilled it.
		assertEquals("샘플샵", AppConfig.paramMap.get(AppConfig.shopName));
	}

	@Test
	public void deniedPermissionsCloseTheApp() {
		// launch(false) answers every requested permission with PERMISSION_DENIED and grants none.
		IntroActivity intro = AppRun.launch(false).get();
		assertTrue(intro.isFinishing());
		assertEquals(intro.getString(R.string.loginActivityNoAgreeUsePermissionStr), ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.started(intro, MainActivity.class));
	}

	@Test
	public void endedServiceShowsTheRestrictionAndCloses() {
		AppRun.freshProcess("expiredshop");
		MainActivity main = AppRun.startMain();
		assertTrue(AppRun.waitFor(AppRun::alertShown));
		assertTrue(alertText().contains("제한"));
		clickAlertOk();
		assertTrue(main.isFinishing());
		// The WebView is never given a page when the service is restricted.
		assertNull(shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
	}

	@Test
	public void newerVersionSendsToTheStore() throws Exception {
		// This is the server's live shop object, so a version above the app's makes the next start
		// offer the update; the finally restores 1.0.0 for later tests.
		JSONObject settings = server.shop("sampleshop").getJSONObject("settings");
		settings.put("android_version", "1.0.10");
		try {
			MainActivity main = AppRun.startMain();
			assertTrue(AppRun.waitFor(AppRun::alertShown));
			assertEquals(main.getString(R.string.version_txt), alertText());
			clickAlertOk();
			// OK on the alert starts a market: URI for this package before finishing.
			assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
			assertTrue(main.isFinishing());
		} finally {
			settings.put("android_version", "1.0.0");
		}
	}

	@Test
	public void refusedSignatureKeyOpensTheMobileSiteInChrome() {
		AppRun.freshProcess("keyedshop");
		MainActivity main = AppRun.startMain();
		assertTrue(AppRun.waitFor(AppRun::alertShown));
		assertEquals(main.getString(R.string.auth_fail_txt), alertText());
		clickAlertOk();
		Intent chrome = shadowOf(main).getNextStartedActivity();
		// The fallback sets the Chrome package explicitly and opens the mobile site.
		assertEquals("com.android.chrome", chrome.getPackage());
		assertEquals("http://www.shop.example/m/", chrome.getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void unknownShopShowsTheSettingsFailure() {
		AppRun.freshProcess("nosuchshop");
		// The request log is shared by every test, so only the entries added after this count are
		// checked, and they are read under the list's own monitor.
		int before = server.requests.size();
		MainActivity main = AppRun.startMain();
		assertTrue(AppRun.waitFor(AppRun::alertShown));
		assertEquals(main.getString(R.string.setting_fail), alertText());
		synchronized (server.requests) {
			assertTrue(server.requests.subList(before, server.requests.size()).contains("POST api.vendor.example /appinfo/list.html"));
		}
		clickAlertOk();
		assertTrue(main.isFinishing());
	}

	@Test
	public void unreachableSiteIsLookedUpUnderItsNewDomain() {
		// A .invalid host can never resolve, so start-up must look up the new domain; the page
		// then loads over https, and PREF_NEW_DOMAIN keeps the new root.
		AppConfig.siteUrl = "http://old-shop.invalid/";
		MainActivity main = AppRun.startMainLoaded();
		assertEquals("https://www.shop.example/m/", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
		assertEquals("https://www.shop.example/", new PrefStore(main).getString("PREF_NEW_DOMAIN", null));
		assertFalse(main.isFinishing());
	}

	private static Dialog alert() {
		// Fails the test when no dialog holds the alert title, so alertText and clickAlertOk never
		// act on null.
		Dialog alert = AppRun.dialogWith(R.id.commonAlertDialog_title);
		if (alert == null) throw new AssertionError("no alert");
		return alert;
	}

	private static String alertText() {
		return ((TextView) alert().findViewById(R.id.commonAlertDialog_title)).getText().toString();
	}

	private static void clickAlertOk() {
		// The OK area is a layout that takes the click.
		alert().findViewById(R.id.commonAlertDialog_okLayout).performClick();
	}
}
