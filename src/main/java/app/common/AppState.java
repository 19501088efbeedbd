/*
 * Holds process-wide UI state in one instance that is created eagerly and reached through
 * getInstance: the current page, URL and title, a map of path indexes, loading, agreed and
 * push-history flags, the current Activity and WebView, and two MainActivity handlers. Setters
 * store what they are given without checks, and getters hand back the stored values. getTitle and
 * getUrl are the exceptions, turning null or empty into "". Fields that are never set stay null or
 * false.
 */
package app.common;

import android.app.Activity;
import android.webkit.WebView;

import com.quavalio.powerapp.farfawnet.MainActivity;

import java.util.Map;

public class AppState {
	/**
	 * Built when the class is first loaded; the private constructor keeps other code from making a
	 * second instance.
	 */
	private static AppState instance = new AppState();

	private Page page;
	private String deviceId;
	private String token;
	private String url;
	private String title;
	private Map<String, Integer> pathIndexes;
	private boolean loading;
	private boolean agreed;
	private boolean pushHistoryOpen;
	private Activity activity;
	private WebView webView;

	private MainActivity.PushStateHandler menu;
	private MainActivity.RefreshHandler menuSet;

	private AppState() {

	}

	public enum Page {
		MAIN, DELIVERY, PUSH, INVITE, MORE, NONE, QNA, REVIEW
	}

	public static AppState getInstance() {
		return instance;
	}

	public Page getPage() {
		return page;
	}

	/**
	 * Returns "" rather than null when no title is set or it is empty, so callers can concatenate
	 * or compare without a null check.
	 */
	public String getTitle() {
		if (title != null && title.length() != 0) {
			return title;
		} else {
			return "";
		}
	}

	public Map<String, Integer> getPathIndexes() {
		return pathIndexes;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isAgreed() {
		return agreed;
	}

	public boolean isPushHistoryOpen() {
		return pushHistoryOpen;
	}

	public String getUrl() {
		// Same rule as getTitle: null or empty becomes "", and any other URL is returned as
		// stored.
		if (url != null && url.length() != 0) {
			return url;
		} else {
			return "";
		}
	}

	public MainActivity.PushStateHandler getMenu() {
		return menu;
	}

	public MainActivity.RefreshHandler getMenuSet() {
		return menuSet;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setPage(Page page) {
		// Logs each page change at ERROR level; "" + page gives the text "null" when page is null.
		AppUtils.log(AppUtils.LogLevel.ERROR, "" + page);
		this.page = page;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Keeps the caller's map reference as given, so later changes to that map show through
	 * getPathIndexes.
	 */
	public void setPathIndexes(Map<String, Integer> pathIndexes) {
		this.pathIndexes = pathIndexes;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}

	public void setPushHistoryOpen(boolean pushHistoryOpen) {
		this.pushHistoryOpen = pushHistoryOpen;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMenu(MainActivity.PushStateHandler menu) {
		this.menu = menu;
	}

	public void setMenuSet(MainActivity.RefreshHandler menuSet) {
		this.menuSet = menuSet;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}
}
