package common;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView of a pop-up window.
 */
public class AppWebView extends WebView {

	public AppWebView(Context context) {
		super(context);
	}

	/**
	 * Called after a URL was handed to another app: the window goes back to the page it showed.
	 */
	public void onExternalAction() {
		// Without history there is nothing to return to, so the current page stays.
		if (canGoBack()) {
			goBack();
		}
	}
}
