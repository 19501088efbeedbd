/*
 * Hosts the shop's site in a main WebView set up for scripts, storage and pop-up windows, with an
 * intro image above it and a drawer menu beside it. StartupTask reports through MainHandler: code
 * 1 builds the drawer, code 0 loads the start page, hides the intro and shows the start dialogs,
 * and 9999 or 8888 show error alerts. The page talks back through the "android" bridge and through
 * JavaScript alerts and confirms kept in fields. File choosers and the network error screen return
 * through onActivityResult, keyed by request code. Settings are PrefStore keys that the dialogs
 * and tasks also use.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.AgreeDialog;
import app.common.AlimPushTask;
import app.common.AppConfig;
import app.common.AppState;
import app.common.AppUtils;
import app.common.PopupDialog;
import app.common.PrefStore;
import app.common.PushAgreeDialog;
import app.common.PushAlertDialog;
import app.common.StartupTask;
import app.common.TooltipDialog;
import bookmark.BookmarkDialog;
import common.AppWebView;
import data.PushMessage;

/**
 * The main screen: the shop's site in a WebView, its pop-up windows above it, and the drawer menu.
 */
public class MainActivity extends Activity {

	public enum ViewState {FILE_UPLOAD, COMPLETE}

	public enum AlarmPopupType {ALIM_ON_ALERTPOPUP_OPEN, DEFAULT}

	/**
	 * Set to this activity in onCreate and cleared in onDestroy only while it still points here.
	 * getAlimOnState and saveAlimPopupState build their PrefStore from it, so they need a live
	 * activity.
	 */
	public static Context appContext;
	/**
	 * Static so other classes can reach the main page's WebView; it is also registered with
	 * AppState.
	 */
	public static WebView mainWebView;
	public static String alertMessage;
	/**
	 * The JavaScript alert that showOkDialog confirms when OK is tapped; alertMessage holds its
	 * text.
	 */
	public static JsResult globalJsResult;
	/**
	 * Set true when an alert, confirm or key-refused dialog opens. Only the alert's OK and the
	 * confirm's buttons set it back to false.
	 */
	public static boolean dialogShowing;
	/**
	 * Time in milliseconds that hideIntroImage counts the intro time from.
	 */
	public static long lastEventTime;

	DrawerLayout drawerLayout;
	ProgressBar progressBar;
	ImageView imageView;
	AppWebView childWebView;
	AppWebView secondChildWebView;
	String pendingMessage;
	boolean childWindowOpen;
	boolean secondChildWindowOpen;
	boolean ignoreNextLoad;
	/**
	 * Page that the network error retry loads; when null, the failed WebView reloads its current
	 * URL.
	 */
	String fallbackUrl;
	ValueCallback<String> jsCallback;
	String confirmMessage;
	/**
	 * The waiting JavaScript confirm, whose text is confirmMessage; showConfirmDialog answers it
	 * once and then drops it.
	 */
	JsResult pendingJsResult;
	/**
	 * Answered in onActivityResult for request code 10004, with null when nothing was chosen, then
	 * cleared.
	 */
	ValueCallback<Uri[]> filePathCallback;
	ValueCallback<Uri> fileUploadCallback;
	/**
	 * The file a camera shot is taken into, used when the chooser result carries no data URI.
	 */
	Uri cameraImageUri;
	ChildWebViewSetup childChromeClient;
	ChildChromeClient secondChildChromeClient;

	/**
	 * onActivityResult reloads the failed WebView whenever this screen comes back, whatever its
	 * result code.
	 */
	private static final int REQUEST_NETWORK_ERROR = 10002;
	private WebView networkErrorView;
	private Dialog languageDialog;

	private ViewState state;
	private ListView menuList;
	/**
	 * Index-parallel to the drawer titles: a tap runs the action at the tapped position, so
	 * refreshMenu must add a title and its action together.
	 */
	private final List<Runnable> menuActions = new ArrayList<>();
	private final MainHandler mainHandler = new MainHandler();
	private final PushStateHandler pushStateHandler = new PushStateHandler();
	private final PushMessageHandler pushMessageHandler = new PushMessageHandler();
	final UploadHandler uploadHandler = new UploadHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set before AppState and StartupTask run, so the static preference helpers work during
		// start.
		appContext = this;

		drawerLayout = findViewById(R.id.drawerLayout);
		progressBar = findViewById(R.id.progressBar);
		imageView = findViewById(R.id.imageView);
		menuList = findViewById(R.id.menuList);
		mainWebView = findViewById(R.id.mainWebView);

		AppState appState = AppState.getInstance();
		appState.setActivity(this);
		appState.setWebView(mainWebView);
		appState.setMenu(pushStateHandler);
		appState.setMenuSet(new RefreshHandler());

		WebSettings settings = mainWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// Both settings are needed for the page's window.open calls to reach the chrome client set
		// below.
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Fixed at 100 so the system font size does not scale the page.
		settings.setTextZoom(100);
		applyUserAgent(mainWebView);
		mainWebView.setWebChromeClient(new ChildWindowHandler(this, this));
		mainWebView.setWebViewClient(new WebViewClient());
		// Exposes JsInterface's annotated methods to the page as window.android.
		mainWebView.addJavascriptInterface(new JsInterface(), "android");

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawers();
				// The drawer closes first; then the action at the same index as the tapped title
				// runs.
				menuActions.get(position).run();
			}
		});

		// Loads the settings; its results arrive as MainHandler messages on the main thread.
		new StartupTask(this, imageView, mainHandler, AppConfig.startupStatus).execute();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only when no newer MainActivity has replaced it.
		if (appContext == this) appContext = null;
		super.onDestroy();
	}

	public void setState(ViewState state) {
		this.state = state;
	}

	public ViewState getState() {
		return state;
	}

	/** The user agent names the app (AppConfig.userAgent, set by IntroActivity) after the WebView's own. */
	void applyUserAgent(WebView webView) {
		WebSettings settings = webView.getSettings();
		// Appends, so the WebView's own string stays in front, followed by a space and
		// AppConfig.userAgent. A second call on the same WebView would append the token again.
		settings.setUserAgentString(settings.getUserAgentString() + " " + AppConfig.userAgent);
	}

	/** The page's JavaScript alert, in the common alert dialog. */
	void showOkDialog() {
		dialogShowing = true;
		AppUtils.showAlertDialog(this, alertMessage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the OK layout closes the dialog. Confirming the waiting result lets the
				// page's script go on past alert().
				if (v.getId() == R.id.commonAlertDialog_okLayout) {
					AppUtils.dismissAlertDialog();
					dialogShowing = false;
					if (globalJsResult != null) globalJsResult.confirm();
					globalJsResult = null;
				}
			}
		}, true).show();
	}

	/** The page's JavaScript confirm, in the common confirm dialog. */
	void showConfirmDialog() {
		dialogShowing = true;
		AppUtils.showConfirmDialog(this, confirmMessage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any button closes the dialog. OK makes the page's confirm() return true, and any
				// other view makes it return false.
				AppUtils.dismissConfirmDialog();
				dialogShowing = false;
				if (pendingJsResult == null) return;
				if (v.getId() == R.id.commonConfirmDialog_okLayout) {
					pendingJsResult.confirm();
				} else {
					pendingJsResult.cancel();
				}
				pendingJsResult = null;
			}
		}, true).show();
	}

	/** The network error screen; when it returns (retry), the WebView loads its page (fallbackUrl) again. */
	void showNetworkError(WebView view) {
		// Kept so onActivityResult knows which WebView to reload.
		networkErrorView = view;
		startActivityForResult(new Intent(this, NetworkErrorActivity.class), REQUEST_NETWORK_ERROR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10004 is the multi-file chooser. A picked file arrives as the intent's data URI; with
		// none, the camera shot at cameraImageUri is used; a cancel gives null.
		if (requestCode == 10004) {
			if (filePathCallback == null) return;
			Uri[] results = null;
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					results = new Uri[]{data.getData()};
				} else if (cameraImageUri != null) {
					results = new Uri[]{cameraImageUri};
				}
			}
			filePathCallback.onReceiveValue(results);
			filePathCallback = null;
		} else if (requestCode == 10001) {
			if (fileUploadCallback == null) return;
			// 10001 is the single-file callback: the data URI on success, otherwise null.
			fileUploadCallback.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
			fileUploadCallback = null;
		} else if (requestCode == REQUEST_NETWORK_ERROR && networkErrorView != null) {
			// Runs whatever the result code is, so leaving the error screen by back also retries.
			networkErrorView.loadUrl(fallbackUrl != null ? fallbackUrl : networkErrorView.getUrl());
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drawer, then steps back in the page history, and only then leaves
		// the screen.
		if (drawerLayout.isDrawerOpen(menuList)) {
			drawerLayout.closeDrawers();
		} else if (mainWebView.canGoBack()) {
			mainWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/** The start page: a direct link, the latest push's page after a notification tap, or the site's m/ page. */
	String startUrl() {
		// direct_link is either the flag Y or a full URL. A latest push with link event/1 opens
		// siteUrl + m/event/1, and an http(s) link opens as it is. An empty push link or a
		// non-network direct_link falls back to siteUrl + m/.
		String directLink = getIntent().getStringExtra("direct_link");
		if ("Y".equals(directLink)) {
			PushMessage latest = AppUtils.getLatestPush(this);
			if (latest != null && latest.getLinkUrl() != null && !latest.getLinkUrl().isEmpty()) {
				return URLUtil.isNetworkUrl(latest.getLinkUrl()) ? latest.getLinkUrl() : AppConfig.siteUrl + "m/" + latest.getLinkUrl();
			}
		} else if (directLink != null && URLUtil.isNetworkUrl(directLink)) {
			return directLink;
		}
		return AppConfig.siteUrl + "m/";
	}

	/** After the intro time (seconds, "use_intro_time") from when the intro image was shown, it is hidden. */
	private void hideIntroImage() {
		long introMillis = 0;
		try {
			// Seconds are turned into milliseconds. A missing or non-numeric value, or a null
			// paramMap, leaves 0.
			introMillis = Long.parseLong(AppConfig.paramMap.get(AppConfig.useIntroTime)) * 1000;
		} catch (NumberFormatException | NullPointerException e) {
			// no intro time: hide at once
		}
		// Waits for whatever is left of the intro time. With 3 seconds of intro time and 1.2 s
		// already gone, the image hides after 1800 ms; once the time has passed the delay is 0.
		long delay = Math.max(0, lastEventTime + introMillis - System.currentTimeMillis());
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.setVisibility(View.GONE);
			}
		}, delay);
	}

	/** The dialogs of the start: push consent, the shop's notice popup, the tooltip. */
	private void showStartDialogs() {
		final PrefStore prefStore = new PrefStore(this);
		// The consent dialog shows at every start until PREF_AGREE_DIALOG is true. When alert-on
		// is YES, the popup state is saved before the dialog opens.
		if (!prefStore.getBoolean("PREF_AGREE_DIALOG", false)) {
			if ("YES".equals(AppConfig.paramMap.get(AppConfig.useAlerton))) {
				saveAlimPopupState(AlarmPopupType.ALIM_ON_ALERTPOPUP_OPEN);
			}
			View content = LayoutInflater.from(this).inflate(R.layout.agree_dialog_new, null);
			new PushAgreeDialog(this, content, pushStateHandler, mainWebView).show();
		}
		// Uses the device's default time zone, unlike formatKstDate. The notice popup is skipped
		// while PREF_CHECKONEDAY_VALUE holds today in the same yyyyMMdd form.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String popupImage = AppConfig.paramMap.get(AppConfig.popupImage);
		if ("Y".equals(AppConfig.paramMap.get(AppConfig.popup)) && popupImage != null && !popupImage.isEmpty()
				&& !today.equals(prefStore.getString("PREF_CHECKONEDAY_VALUE", ""))) {
			PopupDialog popupDialog = new PopupDialog(this, new PopupDialog.PopupCallback() {
				@Override
				public void onChoice(String choice) {
					String link = AppConfig.paramMap.get(AppConfig.popupLink);
					// Only the choice Y, together with a non-empty popup link, loads a page.
					if (choice.equals("Y") && link != null && !link.isEmpty()) mainWebView.loadUrl(link);
				}
			});
			popupDialog.show();
		}
		// Shown at every start until the user swipes it, which sets PREF_TOOLTIP.
		if (!prefStore.getBoolean("PREF_TOOLTIP", false)) {
			new TooltipDialog(this, null, new TooltipDialog.SwipeListener() {
				@Override
				public void onSwipe() {
					prefStore.putBoolean("PREF_TOOLTIP", true);
				}
			}).show();
		}
	}

	/** The drawer menu: the entries whose screens the app has, with the push receipt state. */
	void refreshMenu() {
		// Rebuilt from scratch: the actions are cleared and the titles start empty, then both are
		// filled in the same order. The first label ends in ON only when PREF_ALIM_VALUE is Y; an
		// unset value counts as N.
		List<String> titles = new ArrayList<>();
		menuActions.clear();
		boolean pushOn = new PrefStore(this).getString("PREF_ALIM_VALUE", "N").equals("Y");
		titles.add(AppConfig.settingMenuTitles[0] + (pushOn ? " ON" : " OFF"));
		menuActions.add(new Runnable() {
			@Override
			public void run() {
				togglePush();
			}
		});
		titles.add(AppConfig.simpleMenuTitles[1]);
		menuActions.add(new ScreenOpener(DeliveryActivity.class));
		titles.add(AppConfig.notiMenuTitles[0]);
		menuActions.add(new ScreenOpener(PushHistoryActivity.class));
		titles.add(getString(R.string.keyword_txt));
		menuActions.add(new ScreenOpener(KeywordActivity.class));
		titles.add(getString(R.string.addBookmark_txt));
		menuActions.add(new Runnable() {
			@Override
			public void run() {
				addBookmark();
			}
		});
		// The language entry exists only when paramMap is loaded and useLang is Y. Without it, the
		// open source entry sits at position 5 instead of 6.
		if (AppConfig.paramMap != null && "Y".equals(AppConfig.paramMap.get(AppConfig.useLang))) {
			titles.add(getString(R.string.languageSelect_txt));
			menuActions.add(new Runnable() {
				@Override
				public void run() {
					chooseLanguage();
				}
			});
		}
		titles.add(getString(R.string.open_source_txt));
		menuActions.add(new ScreenOpener(OpenSourceActivity.class));
		menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
	}

	/** On: ask, then turn push off at the shop's server. Off: the consent dialog. */
	private void togglePush() {
		// Turning push off writes N locally first, then AlimPushTask sends N.
		if (new PrefStore(this).getString("PREF_ALIM_VALUE", "N").equals("Y")) {
			new AgreeDialog(this, new AgreeDialog.AgreeListener() {
				@Override
				public void onConfirm() {
					new PrefStore(MainActivity.this).putString("PREF_ALIM_VALUE", "N");
					new AlimPushTask(MainActivity.this, true, mainWebView).execute("N");
				}
			}).show();
		} else {
			View content = LayoutInflater.from(this).inflate(R.layout.agree_dialog_new, null);
			new PushAgreeDialog(this, content, pushStateHandler, mainWebView).show();
		}
	}

	private void addBookmark() {
		View content = LayoutInflater.from(this).inflate(R.layout.powerfolder_bookmark_dialog, null);
		BookmarkDialog dialog = new BookmarkDialog(this, content);
		String title = mainWebView.getTitle();
		// A page without a title is saved with an empty one.
		dialog.setBookmarkData(-1, title == null ? "" : title, mainWebView.getUrl(), null, true);
		dialog.show();
	}

	private void chooseLanguage() {
		final PrefStore prefStore = new PrefStore(this);
		// A one-element array, so the listener can change the choice. It starts from the saved
		// locale, or kr when none is saved.
		final String[] chosen = {prefStore.getString("PREF_SAVED_LOCALE", "kr")};
		View.OnClickListener switchLang = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.commonLanguageDialog_koreaLayout || id == R.id.commonLanguageDialog_koreaCheck) {
					chosen[0] = "kr";
				} else if (id == R.id.commonLanguageDialog_englishLayout || id == R.id.commonLanguageDialog_usaCheck) {
					chosen[0] = "en";
				} else if (id == R.id.commonLanguageDialog_chinaLayout || id == R.id.commonLanguageDialog_chinaCheck) {
					chosen[0] = "cn";
				} else if (id == R.id.commonLanguageDialog_japanLayout || id == R.id.commonLanguageDialog_japanCheck) {
					chosen[0] = "jp";
				} else {
					// Any other view ends the dialog, and only the apply view saves the choice, so
					// the other views discard it.
					if (id == R.id.commonLanguageDialog_applyTv) prefStore.putString("PREF_SAVED_LOCALE", chosen[0]);
					languageDialog.dismiss();
					return;
				}
				// A language tap only moves the check marks; nothing is saved until apply.
				AppUtils.updateLanguageChecks(MainActivity.this, chosen[0]);
			}
		};
		languageDialog = AppUtils.showLanguageDialog(this, switchLang);
		AppUtils.updateLanguageChecks(this, chosen[0]);
		languageDialog.show();
	}

	/** The alert-on popup state, kept across starts. */
	public static AlarmPopupType getAlimOnState() {
		// DEFAULT when unset. valueOf throws IllegalArgumentException when the stored text names
		// none of the constants.
		return AlarmPopupType.valueOf(new PrefStore(appContext).getString("ALIM_ON_ALERTPOPUP_STATE", AlarmPopupType.DEFAULT.name()));
	}

	public static void saveAlimPopupState(AlarmPopupType type) {
		new PrefStore(appContext).putString("ALIM_ON_ALERTPOPUP_STATE", type.name());
	}

	/** StartupTask and ImageDownloadTask report here: 1 settings valid, 0 ready, 9999 settings failed, 8888 key refused. */
	public class MainHandler extends Handler {
		MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The drawer stays usable only when useSlideMenu is the string true; otherwise
					// it is locked closed. The menu is built either way.
					if (!"true".equals(AppConfig.paramMap.get(AppConfig.useSlideMenu))) {
						drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
					refreshMenu();
					break;
				case 0:
					// The page starts loading before the intro image goes and before the start
					// dialogs open.
					mainWebView.loadUrl(startUrl());
					hideIntroImage();
					showStartDialogs();
					break;
				case 9999:
					AppUtils.showAlertDialog(MainActivity.this, AppUtils.getLocalizedText(MainActivity.this, R.string.setting_fail), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.commonAlertDialog_okLayout) {
								AppUtils.dismissAlertDialog();
								finish();
							}
						}
					}, true).show();
					break;
				case 8888:
					// dialogShowing is not set back here; the alert's clicks go to
					// ChromeOpenClickListener.
					dialogShowing = true;
					AppUtils.showAlertDialog(MainActivity.this, getString(R.string.auth_fail_txt), new ChromeOpenClickListener(MainActivity.this), true).show();
					break;
			}
		}
	}

	/** 0: the menu shows the current push state; 1000: the alert-on message. */
	public class PushStateHandler extends Handler {
		PushStateHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// 0 rebuilds the drawer, so its first entry shows the new push state.
			if (msg.what == 0) {
				refreshMenu();
			} else if (msg.what == 1000) {
				View content = LayoutInflater.from(MainActivity.this).inflate(R.layout.alim_push_dialog, null);
				new PushAlertDialog(MainActivity.this, content, pushMessageHandler).showMessage(AppUtils.getLocalizedText(MainActivity.this, R.string.alimOn_coupon_txt));
			}
		}
	}

	/** 2000: the alert-on page opens, and its coupon is kept for the push history. */
	public class PushMessageHandler extends Handler {
		PushMessageHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2000) {
				// Keeps the alert-on coupon number and sets the popup state back to DEFAULT, then
				// opens the alert-on page if one is configured.
				new PrefStore(MainActivity.this).putString("ALIM_ON_ALERTPOPUP_COUPONNUM", AppConfig.paramMap.get(AppConfig.alertonCouponNum));
				saveAlimPopupState(AlarmPopupType.DEFAULT);
				String page = AppConfig.paramMap.get(AppConfig.alertonPageUrl);
				if (page != null && !page.isEmpty()) mainWebView.loadUrl(page);
			}
		}
	}

	public class RefreshHandler extends Handler {
		RefreshHandler() {
			super(Looper.getMainLooper());
		}
	}

	/** 1: an upload's answer (obj) from MessageQueue, handled as BlankActivity's. */
	public class UploadHandler extends BlankActivity.UploadHandler {
	}

	/** The chrome client of the main WebView and its pop-up windows. */
	public class FullscreenChromeClient extends WebChromeClient {
		final Activity activity;

		public FullscreenChromeClient(Activity activity) {
			this.activity = activity;
		}

		/** The file chooser of WebViews before Android 5.0. */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		}
	}

	/** The page's bridge, registered as "android". */
	public class JsInterface {
		/** Closes the top pop-up window. */
		@JavascriptInterface
		public void closeWindow() {
			// Bridge methods run on a WebView thread, not the main thread, so the view work is
			// posted to the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The second pop-up closes before the first. A view without a parent counts as
					// already closed.
					if (secondChildWebView != null && secondChildWebView.getParent() != null) {
						secondChildChromeClient.onCloseWindow(secondChildWebView);
					} else if (childWebView != null && childWebView.getParent() != null) {
						childChromeClient.onCloseWindow(childWebView);
					}
				}
			});
		}

		/** The shop's page after a login (the user's id and name) or a logout (both empty). */
		@JavascriptInterface
		public void setUserInfo(String userId, String userName) {
			PrefStore prefStore = new PrefStore(MainActivity.this);
			// Stored as given; after a logout they are empty strings, which PushHistoryActivity
			// reads as logged out.
			prefStore.putString("PREF_USER_ID", userId);
			prefStore.putString("PREF_USER_NAME", userName);
		}
	}

	/** A menu entry that opens one of the app's screens. */
	private class ScreenOpener implements Runnable {
		final Class<?> screen;

		ScreenOpener(Class<?> screen) {
			this.screen = screen;
		}

		@Override
		public void run() {
			startActivity(new Intent(MainActivity.this, screen));
		}
	}

	/** The file name a download URL leads to after its redirects, from Content-Disposition; "" if none. */
	public static class RedirectFilenameTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				// HEAD with redirects followed, so the headers come from the final response and no
				// body is downloaded.
				connection.setRequestMethod("HEAD");
				connection.setInstanceFollowRedirects(true);
				connection.getResponseCode();
				String disposition = connection.getHeaderField("Content-Disposition");
				if (disposition == null || !disposition.contains("filename=")) return "";
				// For attachment; filename="report.pdf"; size=10, the text after filename= is cut
				// at the first semicolon and its quotes removed, giving report.pdf. Any exception,
				// including a missing URL argument, gives "".
				String name = disposition.substring(disposition.indexOf("filename=") + 9).trim();
				int end = name.indexOf(';');
				if (end >= 0) name = name.substring(0, end);
				return name.replace("\"", "").trim();
			} catch (Exception e) {
				return "";
			} finally {
				if (connection != null) connection.disconnect();
			}
		}
	}
}
