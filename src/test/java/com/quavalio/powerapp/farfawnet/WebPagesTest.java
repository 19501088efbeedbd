/*
 * Robolectric tests of how the main WebView's clients handle page requests: window.open pop-ups,
 * JS alert and confirm dialogs, file chooser results, downloads, links to other apps, and the
 * offline error screen. setUp starts a loaded MainActivity and takes the main WebView's chrome
 * client as a ChildWindowHandler. openWindow imitates the window.open handshake through a
 * WebViewTransport, so tests get the child WebView the app created. Most link and error tests open
 * a pop-up first and call its WebViewClient's onPageStarted directly, then inspect what the
 * activity started.
 */
package com.quavalio.powerapp.farfawnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main WebView's pop-up windows, JS dialogs, file chooser, downloads, app links and network error. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private MainActivity main;
	private ChildWindowHandler chrome;

	@Before
	public void setUp() throws Exception {
		// The server is started for the pages and downloads but is not kept.
		AppRun.server();
		AppRun.freshProcess("sampleshop");
		main = AppRun.startMainLoaded();
		ShadowDialog.reset();
		chrome = (ChildWindowHandler) shadowOf(MainActivity.mainWebView).getWebChromeClient();
	}

	/** What WebView does for window.open(): asks the chrome client for a window and loads into it. */
	private static WebView openWindow(WebChromeClient client, WebView opener) {
		// The chrome client is expected to put its new WebView into this transport; if it does
		// not, getWebView returns null.
		WebView.WebViewTransport transport = opener.new WebViewTransport();
		Message message = new Handler(Looper.getMainLooper()).obtainMessage();
		message.obj = transport;
		// isDialog is false and isUserGesture is true, as for a click-triggered window.open.
		client.onCreateWindow(opener, false, true, message);
		return transport.getWebView();
	}

	private void closeByBridge(WebView window) {
		((MainActivity.JsInterface) shadowOf(window).getJavascriptInterface("android")).closeWindow();
		AppRun.idle(Duration.ofMillis(50));
	}

	@Test
	public void popUpWindowsOpenAboveTheMainPageAndCloseThroughTheBridge() {
		// The first pop-up goes into this container and hides the main WebView. A pop-up opened
		// from it stacks in the same container.
		FrameLayout container = main.findViewById(R.id.fl_activity_child_container2);
		WebView first = openWindow(chrome, MainActivity.mainWebView);
		assertSame(main.childWebView, first);
		assertSame(first, container.getChildAt(0));
		assertEquals(View.GONE, MainActivity.mainWebView.getVisibility());

		WebView second = openWindow(shadowOf(first).getWebChromeClient(), first);
		assertSame(main.secondChildWebView, second);
		assertEquals(2, container.getChildCount());
		for (WebView window : new WebView[]{first, second}) {
			// Every pop-up must deny file-URL access and never allow mixed content.
			assertFalse(window.getSettings().getAllowFileAccessFromFileURLs() || window.getSettings().getAllowUniversalAccessFromFileURLs());
			assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, window.getSettings().getMixedContentMode());
		}

		// Closing goes in reverse order, and the main WebView is visible again only after the last
		// pop-up is removed.
		closeByBridge(second);
		assertEquals(1, container.getChildCount());
		closeByBridge(first);
		assertEquals(0, container.getChildCount());
		assertEquals(View.VISIBLE, MainActivity.mainWebView.getVisibility());
	}

	@Test
	public void jsAlertAndConfirmAnswerThePage() {
		// A one-element array lets the lambda record the result.
		Boolean[] answer = new Boolean[1];
		JsResult alert = new JsResult(result -> answer[0] = result.getResult());
		chrome.onJsAlert(MainActivity.mainWebView, "http://www.shop.example/m/", "장바구니에 담았습니다.", alert);
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.commonAlertDialog_title);
		assertEquals("장바구니에 담았습니다.", text.getText().toString());
		// OK on the alert dialog confirms the result, so answer[0] is true.
		ShadowDialog.getLatestDialog().findViewById(R.id.commonAlertDialog_okLayout).performClick();
		assertTrue(answer[0]);

		JsResult confirm = new JsResult(result -> answer[0] = result.getResult());
		chrome.onJsConfirm(MainActivity.mainWebView, "http://www.shop.example/m/", "삭제하시겠습니까?", confirm);
		text = ShadowDialog.getLatestDialog().findViewById(R.id.commonConfirmDialog_title);
		assertEquals("삭제하시겠습니까?", text.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.commonConfirmDialog_cancelLayout).performClick();
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	@Test
	public void chosenFileOrCameraShotReachesThePageAndCancelAnswersNull() {
		// 10004 is the request code the chooser result comes back under. A data URI is returned as
		// a one-element array.
		Uri[][] received = new Uri[1][];
		chrome.onShowFileChooser(MainActivity.mainWebView, uris -> received[0] = uris, null);
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/external/images/1");
		main.onActivityResult(10004, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, received[0]);

		chrome.onShowFileChooser(MainActivity.mainWebView, uris -> received[0] = uris, null);
		// A RESULT_OK with null data means a camera shot, and the page receives cameraImageUri.
		main.onActivityResult(10004, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[]{main.cameraImageUri}, received[0]);

		chrome.onShowFileChooser(MainActivity.mainWebView, uris -> received[0] = uris, null);
		// Cancel must still call back, with null, so the page's chooser is released.
		main.onActivityResult(10004, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}

	@Test
	public void downloadIsQueuedUnderTheNameTheServerGivesOrAGuessWhenItIsSlow() {
		openWindow(chrome, MainActivity.mainWebView);
		new DownloadStartListener(chrome).onDownloadStart("http://www.shop.example/download/7", "UA", null, "application/pdf", 0);
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals("order-20261205-0001.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle());
		assertEquals(main.getString(R.string.downloading_txt), ShadowToast.getTextOfLatestToast());

		// On the slow URL the call must return in under 4.5 s (4 500 000 000 ns), falling back to
		// URLUtil.guessFileName for the title.
		long start = System.nanoTime();
		new DownloadStartListener(chrome).onDownloadStart("http://www.shop.example/slow/7", "UA", null, "application/pdf", 0);
		assertTrue(System.nanoTime() - start < 4_500_000_000L);
		assertEquals(URLUtil.guessFileName("http://www.shop.example/slow/7", null, "application/pdf"), shadowOf(shadowOf(downloads).getRequest(1)).getTitle());
	}

	@Test
	public void otherAppsLinksGoToThoseApps() {
		WebView window = openWindow(chrome, MainActivity.mainWebView);
		WebViewClient client = shadowOf(window).getWebViewClient();
		// tel: and market: links start an activity with the same URI.
		client.onPageStarted(window, "tel:0212345678", null);
		assertEquals("tel:0212345678", shadowOf(main).getNextStartedActivity().getDataString());
		client.onPageStarted(window, "market://details?id=com.example.pay", null);
		assertEquals("market://details?id=com.example.pay", shadowOf(main).getNextStartedActivity().getDataString());

		// With checkActivities on, only intents with a registered resolver can start; here that is
		// the store's market details page.
		shadowOf(main.getApplication()).checkActivities(true);
		android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pay")), store);
		client.onPageStarted(window, "intent://pay#Intent;scheme=examplepay;package=com.example.pay;end", null);
		assertEquals("market://details?id=com.example.pay", shadowOf(main).getNextStartedActivity().getDataString());
		// With no resolver for that package's store page, the user gets the install-first toast.
		client.onPageStarted(window, "intent://send#Intent;scheme=kakaolink;package=com.kakao.talk;end", null);
		assertEquals(main.getString(R.string.launchAfterAppInstall_txt), ShadowToast.getTextOfLatestToast());
		client.onPageStarted(window, "https://www.youtube.com/watch?v=1", null);
	}

	@Test
	public void withoutNetworkTheErrorScreenShowsAndRetryLoadsThePage() {
		WebView window = openWindow(chrome, MainActivity.mainWebView);
		// No active network, default network inactive and Wi-Fi off make the page start count as
		// offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		shadowOf(window).getWebViewClient().onPageStarted(window, "http://www.shop.example/m/order.html", null);
		Intent error = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(NetworkErrorActivity.class.getName(), error.getComponent().getClassName());
		// Returning RESULT_CANCELED from the error screen reloads the URL that failed in the same
		// window.
		shadowOf(main).receiveResult(error, Activity.RESULT_CANCELED, null);
		assertEquals("http://www.shop.example/m/order.html", shadowOf(window).getLastLoadedUrl());
	}
}
