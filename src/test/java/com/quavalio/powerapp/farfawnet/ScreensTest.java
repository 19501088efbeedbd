package com.quavalio.powerapp.farfawnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.AppConfig;
import app.common.MessageQueue;
import app.common.PrefStore;
import com.quavalio.powerapp.farfawnet.powerfolder.BookMarkActivity;
import standin.StandInServer;

/** Keyword alerts, delivery tracking, bookmarks and the app upload. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		AppRun.freshProcess("sampleshop");
		main = AppRun.startMainLoaded();
		ShadowDialog.reset();
	}

	/**
	 * Clicks the menu entry with this title, then returns the started activity of the given type.
	 */
	private <T extends android.app.Activity> T openFromMenu(String title, Class<T> type) {
		AppRun.clickMenu(main, title);
		return AppRun.follow(main, type).get();
	}

	@Test
	public void keywordAlertsKeepTheListPushReceiptFiltersOn() {
		KeywordActivity keywords = openFromMenu(main.getString(R.string.keyword_txt), KeywordActivity.class);
		EditText input = keywords.findViewById(R.id.keywordActivity_etInputKeyword);
		View add = keywords.findViewById(R.id.keywordActivity_btnKeywordAdd);
		// Adding before the toggle is on shows the toast asking to turn keyword alerts on.
		input.setText("니트");
		add.performClick();
		assertEquals(main.getString(R.string.setKewordAlimOn_txt), ShadowToast.getTextOfLatestToast());

		keywords.findViewById(R.id.keywordActivity_btnOnOffToggle).performClick();
		PrefStore prefs = new PrefStore(keywords);
		assertEquals("on", prefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null));
		// Only the three distinct plain words survive. The repeated 니트, the empty entry and "세일!"
		// are each rejected with their own toast.
		for (String word : new String[]{"니트", "코트", "부츠", "니트", "", "세일!"}) {
			input.setText(word);
			add.performClick();
		}
		assertTrue(ShadowToast.showedToast(main.getString(R.string.nonAddDuplicateKeyword_txt)));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.inputAddKeyword_txt)));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.nonIncludeSpecialCh_txt)));
		assertEquals("니트,코트,부츠", prefs.getString("PREF_ALIM_KEYWORD", null));
		// Tries 3 + 8 = 11 words. The store stops at 10, and the eleventh draws the limit toast.
		for (int i = 0; i < 8; i++) {
			input.setText("키워드" + (char) ('가' + i));
			add.performClick();
		}
		assertEquals(main.getString(R.string.limitKeywordNum_txt), ShadowToast.getTextOfLatestToast());
		assertEquals(10, prefs.getString("PREF_ALIM_KEYWORD", null).split(",").length);

		// Removing index 1 drops 코트, so the list now starts 니트,부츠.
		keywords.removeKeyword(1);
		assertEquals("니트,부츠", String.join(",", java.util.Arrays.copyOf(prefs.getString("PREF_ALIM_KEYWORD", null).split(","), 2)));

		// A new instance reads the saved "on" state, so one click turns it "off"; the toggle
		// persists across activities.
		KeywordActivity reopened = Robolectric.buildActivity(KeywordActivity.class).setup().get();
		reopened.findViewById(R.id.keywordActivity_btnOnOffToggle).performClick();
		assertEquals("off", prefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null));
	}

	@Test
	public void deliveryPageGetsTheUsersRecentDeliveries() throws Exception {
		JSONArray deliveries = server.shop("sampleshop").getJSONArray("deliveries");
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		deliveries.put(new JSONObject().put("user_id", "user02").put("order_date", today).put("order_no", "A-1").put("product", "코트").put("state", "배송완료"));
		try {
			AppRun.logIn("user02", "김철수");
			DeliveryActivity delivery = openFromMenu(AppConfig.simpleMenuTitles[1], DeliveryActivity.class);
			WebView page = delivery.findViewById(R.id.mWebView);
			assertEquals("https://pushapp.example/api/delivery/delivery.html?country=kr", shadowOf(page).getLastLoadedUrl());
			// Finishing the page load triggers the fetch. The result is pushed into the page as an
			// insertData(...) call later, so the check polls.
			shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
			assertTrue(AppRun.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null));
			assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:insertData([{"));
			assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"order_no\":\"A-1\""));
			// The JS confirm dialog must be built on the delivery activity, not the main one.
			shadowOf(page).getWebChromeClient().onJsConfirm(page, shadowOf(page).getLastLoadedUrl(), "조회할까요?", new JsResult(null));
			assertSame(delivery, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

			// A user with no deliveries is expected to get an alert instead of data.
			AppRun.logIn("nobody", "없음");
			shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
			assertTrue(AppRun.waitFor(AppRun::alertShown));
		} finally {
			deliveries.remove(deliveries.length() - 1);
		}
	}

	@Test
	public void bookmarksAreAddedListedRenamedSharedDeletedAndPaged() {
		// Makes the product page the main WebView's current entry, so the bookmark is added with
		// that URL.
		shadowOf(MainActivity.mainWebView).pushEntryToHistory("http://www.shop.example/m/product.html?no=1");
		openBookmarkDialogAndComplete();
		Dialog move = ShadowDialog.getLatestDialog();
		// After the add completes, a second dialog offers to open the list; OK starts
		// BookMarkActivity.
		move.findViewById(R.id.powerFolderBookmarkDialog_confirm_okLayout).performClick();
		BookMarkActivity list = AppRun.follow(main, BookMarkActivity.class).get();
		ListView rows = list.findViewById(R.id.bookmarkActivity_listView);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("http://www.shop.example/m/product.html?no=1", ((TextView) row.findViewById(R.id.bookmarkActivity_row_url)).getText().toString());

		// In edit mode the row's share view opens the rename dialog, and completing it renames the
		// row.
		list.findViewById(R.id.bookmarkActivity_tvEdit).performClick();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.bookmarkActivity_row_share).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.powerFolderBookmarkDialog_titleEt)).setText("니트 상품");
		edit.findViewById(R.id.powerFolderBookmarkDialog_completeLayout).performClick();
		assertEquals("니트 상품", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.bookmarkActivity_row_title)).getText().toString());

		// The same view now opens a popup of share targets. Picking facebook starts ShareActivity
		// with the sharer URL, the page URL percent-encoded in u.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.bookmarkActivity_row_share).performClick();
		latestPopupContent().findViewById(R.id.facebook_linear).performClick();
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals("https://www.facebook.com/sharer.php?u=http%3A%2F%2Fwww.shop.example%2Fm%2Fproduct.html%3Fno%3D1", share.getStringExtra("url"));
		WebView sharer = Robolectric.buildActivity(ShareActivity.class, share).setup().get().findViewById(R.id.mWebView);
		assertEquals(share.getStringExtra("url"), shadowOf(sharer).getLastLoadedUrl());

		data.PushDatabase db = new data.PushDatabase(main).open();
		// Adds 11 more bookmarks, 12 in all. Loading from 0 with true shows a page of 10, and
		// loading from 10 with false appends the last 2.
		for (int i = 2; i <= 12; i++) db.insertBookmark("상품 " + i, "http://www.shop.example/m/product.html?no=" + i, null);
		db.close();
		list.loadBookmarks(0, true);
		assertEquals(10, rows.getAdapter().getCount());
		list.loadBookmarks(10, false);
		assertEquals(12, rows.getAdapter().getCount());

		// Edit mode, select all and delete empty the list and show the empty message.
		list.findViewById(R.id.bookmarkActivity_tvEdit).performClick();
		list.findViewById(R.id.bookmarkActivity_tvAllCheck).performClick();
		list.findViewById(R.id.bookmarkActivity_tvDelete).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.bookmarkActivity_tvEmptyMessage).getVisibility());
		assertEquals(0, rows.getAdapter().getCount());
	}

	private void openBookmarkDialogAndComplete() {
		AppRun.clickMenu(main, main.getString(R.string.addBookmark_txt));
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.powerFolderBookmarkDialog_titleEt)).setText("니트");
		add.findViewById(R.id.powerFolderBookmarkDialog_completeLayout).performClick();
	}

	private static View latestPopupContent() {
		// The popup is taken from the application's shadow, as the latest one opened anywhere.
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void openSourceNoticesNameTheLibraries() {
		OpenSourceActivity notices = openFromMenu(main.getString(R.string.open_source_txt), OpenSourceActivity.class);
		String text = ((TextView) notices.findViewById(R.id.source_text)).getText().toString();
		assertTrue(text.contains("Universal Image Loader") && text.contains("ZXing") && text.contains("Glide"));
	}

	@Test
	public void uploadPostsTheFileAndMovesTheStateToComplete() {
		// uploadFromMain moves the state to FILE_UPLOAD at once and to COMPLETE when the post
		// finishes, hence the wait. The server must then hold the file bytes and the "type" field.
		MessageQueue queue = new MessageQueue(main);
		queue.putParam("host", "boardupload.vendor.example/baro/upload.html");
		queue.putParam("type", "후기 사진");
		queue.uploadFromMain(new byte[]{1, 2, 3}, "a.jpg", main.uploadHandler);
		assertEquals(MainActivity.ViewState.FILE_UPLOAD, main.getState());
		assertTrue(AppRun.waitFor(() -> main.getState() == MainActivity.ViewState.COMPLETE));
		assertArrayEquals(new byte[]{1, 2, 3}, server.uploads.values().iterator().next());
		assertEquals("후기 사진", server.uploadFields.get("type"));

		MessageQueue refused = new MessageQueue(main);
		refused.putParam("host", "www.shop.example/baro/upload.html");
		refused.uploadFromMain(new byte[]{5}, "c.jpg", main.uploadHandler);
		assertTrue(AppRun.waitFor(() -> main.getState() == null));

		MessageQueue failing = new MessageQueue(main);
		// The .invalid domain never resolves, so the upload fails, the state returns to null, and
		// the failure toast shows.
		failing.putParam("host", "closed.invalid/baro/upload.html");
		failing.uploadFromMain(new byte[]{4}, "b.jpg", main.uploadHandler);
		assertTrue(AppRun.waitFor(() -> main.getState() == null));
		assertEquals(main.getString(R.string.failedUploadAfterTry_txt), ShadowToast.getTextOfLatestToast());
	}
}
