package com.quavalio.powerapp.farfawnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.common.AppConfig;
import app.common.PrefStore;
import com.quavalio.powerapp.farfawnet.smart.SmartService;
import data.PushDatabase;
import notification.NotificationHelper;
import notification.PushData;
import standin.StandInServer;

/** Push receipt: stored, counted, filtered and notified; the retry commands; the restart alarm. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiptTest {

	/**
	 * The Robolectric application is used by the tests' PrefStore, the database reads and the
	 * services under test, so preferences set here are the ones push handling reads, and the badge
	 * it writes is the one asserted.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final PrefStore prefs = new PrefStore(context);
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Kept only for the GCM registration test, which checks the tokens the server received.
		server = AppRun.server();
		AppRun.freshProcess("sampleshop");
	}

	/** A push as the push service delivers it: an Intent to the app's messaging service. */
	static Intent push(String... keyValues) throws Exception {
		// keyValues alternate key, value, key, value; an odd count throws on keyValues[i + 1].
		Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", AppConfig.senderId);
		for (int i = 0; i < keyValues.length; i += 2) {
			// Only title and message are percent-encoded as EUC-KR, so the stored and shown text
			// equal the plain input only if the handling decodes them, e.g. "겨울 세일" goes out
			// encoded and must come back as "겨울 세일".
			boolean text = keyValues[i].equals("title") || keyValues[i].equals("message");
			intent.putExtra(keyValues[i], text ? URLEncoder.encode(keyValues[i + 1], "EUC-KR") : keyValues[i + 1]);
		}
		return intent;
	}

	/** An offline-shop push, open all day, as NotificationHelper receives it. */
	static PushData offlinePush() {
		// The 00:00 to 23:59 window covers every hour. Title and content carry the
		// [OFFLINE_SHOPNAME] placeholder rather than the shop name.
		PushData offline = new PushData();
		offline.shopName = "강남점";
		offline.latitude = 37.4979;
		offline.longitude = 127.0276;
		offline.startTime = "00:00";
		offline.endTime = "23:59";
		offline.useFlag = "Y";
		offline.sentFlag = "N";
		offline.imageUrl = "";
		offline.mobileLink = "store.html";
		offline.title = "[OFFLINE_SHOPNAME] 방문 혜택";
		offline.content = "[OFFLINE_SHOPNAME]에서 사용하세요";
		return offline;
	}

	static void deliver(Intent push) {
		// Creates the service with the push as its intent and starts it with flags 0 and start id
		// 1; callers assert on results as soon as this returns.
		Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
	}

	/**
	 * Each row holds title, msg, regdate, key, imgurl and silent_yn at indexes 0 to 5, in cursor
	 * order. The tests treat get(0) as the newest push. The cursor is closed by try-with-resources
	 * before the database.
	 */
	private List<String[]> stored() {
		List<String[]> rows = new ArrayList<>();
		PushDatabase db = new PushDatabase(context).open();
		try (Cursor c = db.queryByStatus("0")) {
			while (c.moveToNext()) {
				rows.add(new String[]{c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("msg")),
						c.getString(c.getColumnIndexOrThrow("regdate")), c.getString(c.getColumnIndexOrThrow("key")),
						c.getString(c.getColumnIndexOrThrow("imgurl")), c.getString(c.getColumnIndexOrThrow("silent_yn"))});
			}
		}
		db.close();
		return rows;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void powerappPushIsStoredCountedAndNotified() throws Exception {
		// The url extra is the image, so the notification is expected to carry a big picture.
		deliver(push("type", "powerapp", "title", "겨울 세일", "message", "니트 30% 할인", "key", "00",
				"url", "http://www.shop.example/shopimages/sampleshop/sale.png", "load_url", "event.html"));
		String[] row = stored().get(0);
		assertEquals("겨울 세일", row[0]);
		assertEquals("니트 30% 할인", row[1]);
		// regdate is stored as yyyy/MM/dd HH:mm:ss.
		assertTrue(row[2].matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
		Notification shown = notifications().get(0);
		assertEquals("겨울 세일", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("니트 30% 할인", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shown.extras.containsKey(Notification.EXTRA_PICTURE));
	}

	@Test
	public void keywordsPickWhichPushesNotifyAndAlertsOffShowsNone() throws Exception {
		// Keywords are comma separated. "니트 입고" contains neither keyword, so it is stored
		// silently. "롱코트 입고" contains 코트 inside a longer word and still notifies.
		prefs.putString("PREF_ALIM_KEYWORD", "코트,부츠");
		deliver(push("type", "powerapp", "title", "신상 입고", "message", "니트 입고", "key", "00", "url", ""));
		assertEquals(0, notifications().size());
		assertEquals(1, stored().size());
		deliver(push("type", "powerapp", "title", "신상 입고", "message", "롱코트 입고", "key", "00", "url", ""));
		assertEquals(1, notifications().size());
		assertEquals(2, stored().size());

		prefs.putString("PREF_ALIM_KEYWORD", null);
		// With keywords cleared and PREF_ALIM_VALUE "N", the third push is stored but the
		// notification count stays at 1.
		prefs.putString("PREF_ALIM_VALUE", "N");
		deliver(push("type", "powerapp", "title", "알림", "message", "부츠 입고", "key", "00", "url", ""));
		assertEquals(1, notifications().size());
		assertEquals(3, stored().size());
	}

	@Test
	public void shopPushesShowOnlyInsideTheShowingHours() throws Exception {
		// A key other than "00" marks a shop push. At 2 o'clock it is not shown, but its key is
		// still written to PREF_BADGE_PUSH_LOG; at 12 the next one is shown. localHour returns the
		// previous zone for the finally block.
		TimeZone zone = AppRun.localHour(2);
		try {
			deliver(push("type", "powerapp", "title", "쿠폰", "message", "쿠폰 도착", "key", "123", "url", ""));
			assertEquals(0, notifications().size());
			assertEquals("123", prefs.getString("PREF_BADGE_PUSH_LOG", null));
			AppRun.localHour(12);
			deliver(push("type", "powerapp", "title", "쿠폰", "message", "쿠폰 도착", "key", "124", "url", ""));
			assertEquals(1, notifications().size());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void managerTimeKeepsPushesOutOfItsWindow() throws Exception {
		// A window from 00:00 to 23:59 covers the whole day, so the push is stored but not
		// notified.
		prefs.putString("PREF_MANAGER_START_VALUE", "00:00");
		prefs.putString("PREF_MANAGER_END_VALUE", "23:59");
		deliver(push("type", "powerapp", "title", "야간", "message", "야간 알림", "key", "00", "url", ""));
		assertEquals(0, notifications().size());
		assertEquals(1, stored().size());

		prefs.putString("PREF_MANAGER_START_VALUE", "22:00");
		// The window 22:00 to "6:0" wraps past midnight, and the end is unpadded, so the parsing
		// has to accept single-digit parts. 2 o'clock falls inside and stays hidden; 12 falls
		// outside and notifies.
		prefs.putString("PREF_MANAGER_END_VALUE", "6:0");
		TimeZone zone = AppRun.localHour(2);
		try {
			deliver(push("type", "powerapp", "title", "야간", "message", "야간 알림", "key", "00", "url", ""));
			assertEquals(0, notifications().size());
			AppRun.localHour(12);
			deliver(push("type", "powerapp", "title", "낮", "message", "낮 알림", "key", "00", "url", ""));
			assertEquals(1, notifications().size());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void pushesWithoutTitleOrUrlShowUnderTheAppNameAndIncompleteOfflinePushesAreDropped() throws Exception {
		// With no title the app name is stored as the title, and with no url the push still
		// notifies.
		deliver(push("type", "powerapp", "message", "제목 없는 알림", "key", "00"));
		assertEquals(context.getString(R.string.app_name), stored().get(0)[0]);
		assertEquals(1, notifications().size());
		// The job service path is expected to store the same app-name title; it becomes get(0) and
		// the second row.
		NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
		service.onHandleWork(push("type", "powerapp", "message", "작업", "key", "00", "url", ""));
		assertEquals(context.getString(R.string.app_name), stored().get(0)[0]);
		assertEquals(2, stored().size());

		PushData offline = offlinePush();
		// useFlag stays null in both calls below. The final badge of 2 equals the two earlier
		// pushes, so neither offline call added to it.
		offline.content = null;
		offline.useFlag = null;
		new NotificationHelper(context).showNotification(offline);
		offline.content = "매장에서 사용하세요";
		new NotificationHelper(context).showNotification(offline);
		assertEquals(2, prefs.getInt("PREF_BADGE_COUNT", 0));
	}

	@Test
	public void retryCommandsChangeTheStoredPushes() throws Exception {
		// The keyword filter set below matches none of the retry texts, yet the retries still
		// change the stored row for key 55.
		deliver(push("type", "powerapp", "title", "원래 제목", "message", "원래 내용", "key", "55", "url", ""));
		prefs.putString("PREF_ALIM_KEYWORD", "코트");
		// "re" rewrites the stored title in place.
		deliver(push("retry", "re", "title", "고친 제목", "message", "고친 내용", "key", "55", "url", "", "load_url", "new.html"));
		assertEquals("고친 제목", stored().get(0)[0]);
		// "del_y" and "del_n" set silent_yn to Y and back to N.
		deliver(push("retry", "del_y", "key", "55"));
		assertEquals("Y", stored().get(0)[5]);
		deliver(push("retry", "del_n", "key", "55"));
		assertEquals("N", stored().get(0)[5]);
		// "ins" adds a new row for key 56 as the newest. The badge of 2 counts the original push
		// and this row only; re and del added nothing.
		deliver(push("retry", "ins", "title", "다시", "message", "다시 보냄", "key", "56", "url", ""));
		assertEquals(2, stored().size());
		assertEquals("56", stored().get(0)[3]);
		assertEquals(2, prefs.getInt("PREF_BADGE_COUNT", 0));
	}

	@Test
	public void wakeUpPushSchedulesTheRestartWhichStartsAndStops() throws Exception {
		PackageInfo samsung = new PackageInfo();
		samsung.packageName = "com.samsung.android.sm";
		shadowOf(context.getPackageManager()).installPackage(samsung);
		// A wake-up push carries only key "0", with no type, from or title.
		Intent wakeUp = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("key", "0");
		deliver(wakeUp);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm's operation must be a service PendingIntent whose saved intent targets
		// SmartService with action ACTION.RESTART.Smart.
		PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertTrue(shadowOf(operation).isServiceIntent());
		Intent restart = shadowOf(operation).getSavedIntent();
		assertEquals("ACTION.RESTART.Smart", restart.getAction());
		assertEquals(SmartService.class.getName(), restart.getComponent().getClassName());
		// SmartService started with that restart intent is expected to stop itself.
		assertTrue(shadowOf(Robolectric.buildService(SmartService.class, restart).create().startCommand(0, 1).get()).isStoppedBySelf());
	}

	@Test
	public void jobServiceStoresNotifiesAndResendsTheSameWay() throws Exception {
		NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
		// With sound off, the channel named after the app with suffix "_1" must have no sound.
		prefs.putBoolean("PREF_SOUND_VALUE", false);
		service.onHandleWork(push("type", "powerapp", "title", "작업", "message", "작업 알림", "key", "00", "url", ""));
		assertEquals("작업", stored().get(0)[0]);
		assertEquals(1, notifications().size());
		assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(manager.getNotificationChannel(context.getString(R.string.app_name) + "_1").getSound());

		prefs.putString("PREF_ALIM_KEYWORD", "코트");
		// A "re" retry through the job service edits the existing row for key "00": there is still
		// one row, and the badge stays at 1.
		service.onHandleWork(push("retry", "re", "title", "고친 제목", "message", "고친 내용", "key", "00", "url", "", "load_url", "new.html"));
		assertEquals("고친 제목", stored().get(0)[0]);
		assertEquals(1, stored().size());
		assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
	}

	@Test
	public void gcmRegistrationStoresAndSendsTheToken() {
		// A legacy C2DM registration intent. The token is saved and sent to the server off the
		// calling thread, so both checks poll with waitFor.
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1");
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		assertTrue(AppRun.waitFor(() -> "gcm-token-1".equals(prefs.getString("PREF_TOKEN_VALUE", null))));
		assertTrue(AppRun.waitFor(() -> server.tokens.containsValue("gcm-token-1")));
	}
}
