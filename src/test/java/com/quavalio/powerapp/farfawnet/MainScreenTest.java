/*
 * Checks the dialogs that MainActivity shows at start and the actions of its drawer menu. These
 * cover the push consent leading to the alert-on coupon page, the popup's not-today box, the
 * tooltip that is swiped away, turning push off from the menu with the shop server told, and the
 * language choice. They also show that the dialog classes accept repeated show calls. A second
 * start within a test first clears ShadowDialog, so only the new activity's dialogs are found.
 * Preferences carry over between the starts, which is how the show-once rules are observed.
 */
package com.quavalio.powerapp.farfawnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.AppConfig;
import app.common.AppUtils;
import app.common.PopupDialog;
import app.common.PushAgreeDialog;
import app.common.PushAlertDialog;
import app.common.PrefStore;
import bookmark.BookmarkDialog;
import standin.StandInServer;

/** The main screen's start dialogs and its drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		AppRun.freshProcess("sampleshop");
	}

	@Test
	public void consentThenAlertOnMessageOpensTheAlertOnPage() {
		MainActivity main = AppRun.startMainLoaded();
		// Consent is the agree button in the dialog that holds the push message; it stores
		// PREF_ALIM_VALUE as Y and shows the push-on toast.
		AppRun.dialogWith(R.id.push_dialog_message).findViewById(R.id.btn_agree).performClick();
		PrefStore prefs = new PrefStore(main);
		assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", null));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.push_on_toast_msg)));
		// The alert-on dialog comes after consent, so the looper runs 100 ms before the dialog is
		// looked up.
		AppRun.idle(java.time.Duration.ofMillis(100));
		Dialog alertOn = AppRun.dialogWith(R.id.alimPush_dialog_message);
		assertEquals(main.getString(R.string.alimOn_coupon_txt), ((TextView) alertOn.findViewById(R.id.alimPush_dialog_message)).getText().toString());
		alertOn.findViewById(R.id.alimPush_dialog_okBtn).performClick();
		AppRun.idle(java.time.Duration.ofMillis(100));
		// OK on the alert-on dialog loads alerton.html under the site's m/ path and stores coupon
		// number 77.
		assertEquals("http://www.shop.example/m/alerton.html", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
		assertEquals("77", prefs.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null));

		// The stored consent keeps the consent dialog from appearing on the restart.
		ShadowDialog.reset();
		AppRun.startMainLoaded();
		assertNull(AppRun.dialogWith(R.id.push_dialog_message));
	}

	@Test
	public void popupNotTodayHidesItUntilTomorrow() {
		MainActivity main = AppRun.startMainLoaded();
		Dialog popup = AppRun.dialogWith(R.id.check_oneday);
		assertNotNull(popup);
		popup.findViewById(R.id.ly_close).performClick();
		// Closing without ticking the box stores nothing, so the popup returns at the next start.
		assertEquals("", new PrefStore(main).getString("PREF_CHECKONEDAY_VALUE", ""));

		ShadowDialog.reset();
		AppRun.startMainLoaded();
		popup = AppRun.dialogWith(R.id.check_oneday);
		((CheckBox) popup.findViewById(R.id.check_oneday)).setChecked(true);
		popup.findViewById(R.id.ly_close).performClick();
		// With the box ticked, today's yyyyMMdd is stored, and a later start on the same day skips
		// the popup.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), new PrefStore(main).getString("PREF_CHECKONEDAY_VALUE", ""));

		ShadowDialog.reset();
		AppRun.startMainLoaded();
		assertNull(AppRun.dialogWith(R.id.check_oneday));
	}

	@Test
	public void tooltipShowsUntilSwipedLeft() {
		MainActivity main = AppRun.startMainLoaded();
		View image = AppRun.dialogWith(R.id.tooltip_imageView).findViewById(R.id.tooltip_imageView);
		// A left swipe is a DOWN at x 400 and an UP at x 100 on the same row, 50 ms apart; it sets
		// PREF_TOOLTIP, so later starts skip the tooltip.
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
		assertTrue(new PrefStore(main).getBoolean("PREF_TOOLTIP", false));
		ShadowDialog.reset();
		AppRun.startMainLoaded();
		assertNull(AppRun.dialogWith(R.id.tooltip_imageView));
	}

	@Test
	public void pushOffFromTheMenuAsksThenTellsTheShopServer() {
		// Push is set to on and the consent flag to true before start-up, so the first menu entry
		// starts as ON.
		PrefStore prefs = new PrefStore(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.putString("PREF_ALIM_VALUE", "Y");
		prefs.putBoolean("PREF_AGREE_DIALOG", true);
		MainActivity main = AppRun.startMainLoaded();
		// A logged-in user is needed because the server records push agreement by shop and user
		// id.
		AppRun.logIn("user01", "홍길동");
		ListView menu = main.findViewById(R.id.menuList);
		// The first menu entry's title ends with the current push state.
		assertTrue(menu.getAdapter().getItem(0).toString().endsWith("ON"));
		menu.performItemClick(null, 0, 0);
		// The confirm's cancel button turns push off and is driven by an ACTION_UP touch, not by
		// performClick.
		View turnOff = AppRun.dialogWith(R.id.commonConfirmDialog_title).findViewById(R.id.btn_cancel);
		long now = SystemClock.uptimeMillis();
		turnOff.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// The server record, the menu label and the toast are each waited for rather than checked
		// at once.
		assertTrue(AppRun.waitFor(() -> "N".equals(server.pushAgree.get("sampleshop|user01"))));
		assertEquals("N", prefs.getString("PREF_ALIM_VALUE", null));
		assertTrue(AppRun.waitFor(() -> menu.getAdapter().getItem(0).toString().endsWith("OFF")));
		assertTrue(AppRun.waitFor(() -> main.getString(R.string.crm_n_push_y).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void languageChoiceListsTheShopsLanguagesAndChangesTheTexts() {
		MainActivity main = AppRun.startMainLoaded();
		AppRun.clickMenu(main, main.getString(R.string.languageSelect_txt));
		Dialog dialog = AppRun.dialogWith(R.id.commonLanguageDialog_titleTv);
		// Only the shop's languages are visible: Korean and English here, with Japanese hidden.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.commonLanguageDialog_koreaLayout).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.commonLanguageDialog_englishLayout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.commonLanguageDialog_japanLayout).getVisibility());
		dialog.findViewById(R.id.commonLanguageDialog_englishLayout).performClick();
		assertEquals(main.getString(R.string.fontAwesome_selectedCheckSquare),
				((TextView) dialog.findViewById(R.id.commonLanguageDialog_usaCheck)).getText().toString());
		// Apply closes the dialog and switches the texts that getLocalizedText returns to English.
		dialog.findViewById(R.id.commonLanguageDialog_applyTv).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Close", AppUtils.getLocalizedText(main, R.string.close_txt));

		ShadowDialog.reset();
		MainActivity next = AppRun.startMainLoaded();
		AppRun.clickMenu(next, next.getString(R.string.languageSelect_txt));
		// AppUtils keeps the language dialog in a static field that freshProcess clears. This
		// checks that the dialog opened from the second MainActivity wraps that activity and not
		// the first.
		assertSame(next, ((ContextWrapper) AppRun.dialogWith(R.id.commonLanguageDialog_titleTv).getContext()).getBaseContext());
	}

	@Test
	public void dialogsShowAgainAndAPopupWithoutImageCloses() {
		MainActivity main = AppRun.startMainLoaded();
		// Each dialog is shown twice or given two messages, and the test passes only if none of
		// these calls throws.
		PushAgreeDialog agree = new PushAgreeDialog(main, LayoutInflater.from(main).inflate(R.layout.agree_dialog_new, null), null, MainActivity.mainWebView);
		agree.show();
		agree.show();
		PushAlertDialog alert = new PushAlertDialog(main, LayoutInflater.from(main).inflate(R.layout.alim_push_dialog, null), null);
		alert.showMessage("1");
		alert.showMessage("2");
		BookmarkDialog bookmark = new BookmarkDialog(main, LayoutInflater.from(main).inflate(R.layout.powerfolder_bookmark_dialog, null));
		bookmark.setBookmarkData(-1, "", "http://www.shop.example/m/", null, true);
		bookmark.show();
		bookmark.show();

		// With an empty popup image, PopupDialog closes itself within 50 ms of looper time.
		AppConfig.paramMap.put(AppConfig.popupImage, "");
		PopupDialog popup = new PopupDialog(main, null);
		popup.show();
		AppRun.idle(java.time.Duration.ofMillis(50));
		assertFalse(popup.isShowing());
	}
}
