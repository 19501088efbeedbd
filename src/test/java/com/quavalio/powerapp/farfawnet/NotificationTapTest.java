/*
 * Checks what a tap on a push notification does. The PrefStore badge count goes down, the push key
 * is kept as the one-time key and reported once to the server's stats, and the push's page opens
 * through IntroActivity and MainActivity. The tap can reach NotificationReceiveActivity or
 * NotificationReceiver, and both take the same Intent shape. Pushes arrive through
 * PushReceiptTest's helpers, and stats is cleared before each test so that counts start at zero.
 */
package com.quavalio.powerapp.farfawnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import app.common.AppConfig;
import app.common.PrefStore;
import com.quavalio.powerapp.farfawnet.receiver.NotificationReceiver;
import standin.StandInServer;

/** A tapped notification: badge down, the opened push recorded and reported, the push's page opened. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PrefStore prefs = new PrefStore(app);
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		AppRun.freshProcess("sampleshop");
		server.stats.clear();
	}

	/** The Intent a notification of a push with this key sends when tapped. */
	private Intent tapOf(String key) {
		// Same shape as a notification's content Intent: the received action plus the push_key
		// extra.
		return new Intent(app, NotificationReceiveActivity.class).setAction(AppConfig.notiReceivedAction).putExtra("push_key", key);
	}

	@Test
	public void tapLowersTheBadgeReportsOnceAndOpensThePushsPage() throws Exception {
		// Delivery runs with the local clock at noon; the finally restores the real zone for the
		// other tests.
		TimeZone zone = AppRun.localHour(12);
		try {
			PushReceiptTest.deliver(PushReceiptTest.push("type", "powerapp", "title", "쿠폰", "message", "쿠폰 도착", "key", "123",
					"url", "", "load_url", "coupon.html"));
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The Intent comes from the shown notification's PendingIntent, so the test taps exactly
		// what the app built.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		NotificationReceiveActivity receiver = Robolectric.buildActivity(NotificationReceiveActivity.class, tap).setup().get();
		assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", 0));
		assertEquals("123", prefs.getString("PREF_ONETIME_RKEY_VALUE", null));
		// The report and the clearing of the badge log are waited for, not checked at once.
		assertTrue(AppRun.waitFor(() -> Integer.valueOf(1).equals(server.stats.get("123"))));
		assertTrue(AppRun.waitFor(() -> "".equals(prefs.getString("PREF_BADGE_PUSH_LOG", null))));

		// Granted directly because this path reaches IntroActivity without the permission prompt
		// that launch answers.
		shadowOf(app).grantPermissions(AppRun.PERMISSIONS);
		IntroActivity intro = AppRun.follow(receiver, IntroActivity.class).get();
		AppRun.follow(intro, MainActivity.class);
		// load_url coupon.html is resolved against the site's m/ path.
		assertTrue(AppRun.waitFor(() -> "http://www.shop.example/m/coupon.html".equals(shadowOf(MainActivity.mainWebView).getLastLoadedUrl())));

		// A second tap on the same notification must neither report again nor take the badge below
		// 0.
		Robolectric.buildActivity(NotificationReceiveActivity.class, tap).setup();
		AppRun.idle(java.time.Duration.ofMillis(500));
		assertEquals(Integer.valueOf(1), server.stats.get("123"));
		assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", 0));
	}

	@Test
	public void shopAndLocationKeysAreNotReported() {
		// Although a badge log entry is present, keys 00 and location reach neither stats nor the
		// one-time key through either entry point.
		prefs.putString("PREF_BADGE_PUSH_LOG", "9");
		for (String key : new String[]{"00", "location"}) {
			Robolectric.buildActivity(NotificationReceiveActivity.class, tapOf(key)).setup();
			new NotificationReceiver().onReceive(app, tapOf(key));
		}
		AppRun.idle(java.time.Duration.ofMillis(300));
		assertTrue(server.stats.isEmpty());
		assertNull(prefs.getString("PREF_ONETIME_RKEY_VALUE", null));
	}

	@Test
	public void receiverReportsAndLowersTheBadgeToo() {
		prefs.putInt("PREF_BADGE_COUNT", 2);
		prefs.putString("PREF_BADGE_PUSH_LOG", "77");
		// The badge goes from 2 to 1, the key is counted under the part before the bar, and the
		// application then starts IntroActivity.
		new NotificationReceiver().onReceive(app, tapOf("77|makepowerapp"));
		assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
		assertTrue(AppRun.waitFor(() -> Integer.valueOf(1).equals(server.stats.get("77"))));
		assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
