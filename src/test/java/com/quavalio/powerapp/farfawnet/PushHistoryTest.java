/*
 * Checks the push history screen that the drawer opens. It covers the buttons each row shows,
 * receiving a benefit, the logged-out and failed-receipt cases, a link that opens in the main
 * screen, and the offline shop's map. It also checks the refresh when a push arrives while the
 * history is on top. setUp gives each test the same rows through MainActivity, a login, a coupon
 * push, a link push and an offline notification. The list puts the newest first, so row 0 is the
 * offline push, row 1 the link and row 2 the coupon.
 */
package com.quavalio.powerapp.farfawnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.common.AppConfig;
import app.common.PrefStore;
import notification.NotificationHelper;

/** The push history: its rows' buttons, benefit receipt, links, the offline shop's map, refresh on a new push. */
@RunWith(RobolectricTestRunner.class)
public class PushHistoryTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started in setUp; its static WebView is where history links open.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		AppRun.freshProcess("sampleshop");
		main = AppRun.startMainLoaded();
		AppRun.logIn("user01", "홍길동");
		// A coupon push with an image URL and no load_url, then a key 00 link push to event.html,
		// then an offline push shown directly through NotificationHelper.
		PushReceiptTest.deliver(PushReceiptTest.push("type", "powerapp", "title", "쿠폰 선물", "message", "쿠폰을 받으세요", "key", "200",
				"url", "http://www.shop.example/shopimages/sampleshop/powerapp_coupon.png", "load_url", ""));
		PushReceiptTest.deliver(PushReceiptTest.push("type", "powerapp", "title", "기획전", "message", "겨울 기획전", "key", "00",
				"url", "", "load_url", "event.html"));
		new NotificationHelper(app).showNotification(PushReceiptTest.offlinePush());
	}

	private PushHistoryActivity openHistory() {
		// The first notiMenuTitles entry opens the history, which is followed from the Intent that
		// MainActivity started.
		AppRun.clickMenu(main, AppConfig.notiMenuTitles[0]);
		return AppRun.follow(main, PushHistoryActivity.class).get();
	}

	/**
	 * Each call builds a fresh row view from the adapter, so its visibility reflects the current
	 * data.
	 */
	private static View row(PushHistoryActivity history, int position) {
		ListView list = history.findViewById(R.id.pushHistoryActivity_listView);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void rowsShowTheButtonsTheirPushesAllow() {
		PushHistoryActivity history = openHistory();
		View offline = row(history, 0), link = row(history, 1), coupon = row(history, 2);
		// The offline row offers only the location button, the link row only the direct button,
		// and the coupon row only the receive button.
		assertEquals("강남점 방문 혜택", ((TextView) offline.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.btn_location).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.btn_receive).getVisibility());
		assertEquals(View.VISIBLE, link.findViewById(R.id.btn_direct).getVisibility());
		assertEquals(View.GONE, link.findViewById(R.id.btn_receive).getVisibility());
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.btn_receive).getVisibility());
		assertEquals(View.GONE, coupon.findViewById(R.id.btn_direct).getVisibility());
	}

	@Test
	public void receivingABenefitGoesThroughBothServerStepsAndMarksTheRow() throws Exception {
		PushHistoryActivity history = openHistory();
		// The last entry in the server's benefits list must be the logged-in user's id.
		row(history, 2).findViewById(R.id.btn_receive).performClick();
		assertTrue(AppRun.waitFor(AppRun::alertShown));
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.commonAlertDialog_title);
		assertEquals("혜택이 지급되었습니다.", message.getText().toString());
		assertEquals("user01", AppRun.server().benefits.get(AppRun.server().benefits.size() - 1));
		// The receive button disappears only once the row is marked, which comes after the alert.
		assertTrue(AppRun.waitFor(() -> row(history, 2).findViewById(R.id.btn_receive).getVisibility() == View.GONE));
	}

	@Test
	public void afterLogoutABenefitAsksForLoginAndAFailedReceiptLeavesTheRow() {
		// An empty id and name log the user out, and both are stored as empty strings; the coupon
		// row then offers login in place of receive.
		AppRun.logIn("", "");
		assertEquals("", new PrefStore(app).getString("PREF_USER_ID", null));
		assertEquals("", new PrefStore(app).getString("PREF_USER_NAME", null));
		PushHistoryActivity history = openHistory();
		View coupon = row(history, 2);
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, coupon.findViewById(R.id.btn_receive).getVisibility());

		AppRun.logIn("user01", "홍길동");
		// loadPushes rebuilds the rows after the new login. The server entry in paramMap is then
		// set to closed, so the receipt fails, the alert shows, and the row keeps its receive
		// button.
		history.loadPushes();
		AppConfig.paramMap.put(AppConfig.server, "closed");
		row(history, 2).findViewById(R.id.btn_receive).performClick();
		assertTrue(AppRun.waitFor(AppRun::alertShown));
		AppRun.idle(java.time.Duration.ofMillis(200));
		assertEquals(View.VISIBLE, row(history, 2).findViewById(R.id.btn_receive).getVisibility());
	}

	@Test
	public void aLinkOpensInTheMainScreenAndTheHistoryCloses() {
		PushHistoryActivity history = openHistory();
		// The direct button loads event.html in the main WebView and finishes the history.
		row(history, 1).findViewById(R.id.btn_direct).performClick();
		assertTrue(history.isFinishing());
		assertEquals("http://www.shop.example/m/event.html", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
	}

	@Test
	public void theOfflineShopsMapOpensAtItsPlace() {
		PushHistoryActivity history = openHistory();
		row(history, 0).findViewById(R.id.btn_location).performClick();
		// The map Intent carries the shop's coordinates as double extras; CommonWebView loads the
		// map page with them and the URL-encoded title.
		Intent map = shadowOf(history).getNextStartedActivity();
		assertEquals(37.4979, map.getDoubleExtra("latitude", 0), 1e-9);
		CommonWebView page = Robolectric.buildActivity(CommonWebView.class, map).setup().get();
		String loaded = shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
		assertEquals("http://pushapp2.example/api/map.html?latitude=37.4979&longitude=127.0276&title=%EA%B0%95%EB%82%A8%EC%A0%90", loaded);
	}

	@Test
	public void aPushArrivingWhileTheHistoryIsOpenRefreshesIt() throws Exception {
		PushHistoryActivity history = openHistory();
		// Robolectric's ActivityManager is told that the history is the top task; a push arriving
		// then finishes the history and starts it again.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, PushHistoryActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		PushReceiptTest.deliver(PushReceiptTest.push("type", "powerapp", "title", "새 소식", "message", "새 소식 도착", "key", "300", "url", ""));
		assertTrue(history.isFinishing());
		// The restarted history lists the new push first.
		PushHistoryActivity reopened = Robolectric.buildActivity(PushHistoryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("새 소식", ((TextView) row(reopened, 0).findViewById(R.id.tv_title)).getText().toString());
	}
}
