package com.quavalio.powerapp.farfawnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The app's start on its host here: the stand-in server up, IntroActivity launched from the
 * launcher with the permission prompt answered (-Ddeny=true refuses it), MainActivity followed
 * until its tasks are done, and the screen printed. -Dshop=ID starts it for another shop.
 * Not a test: run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = AppRun.server();
		AppRun.freshProcess(System.getProperty("shop", "sampleshop"));
		// Boolean.getBoolean is true only for -Ddeny=true; without the property, or with any other
		// value, the permissions are granted.
		ActivityController<IntroActivity> intro = AppRun.launch(!Boolean.getBoolean("deny"));
		print("IntroActivity", intro.get().isFinishing() ? "closed" : "open");
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) print("toast", toast);
		android.content.Intent started = AppRun.started(intro.get(), MainActivity.class);
		// If MainActivity was never started, as when permissions are refused, the run ends after
		// the intro lines.
		if (started == null) return;

		MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, started).setup().get();
		// Waits for a page load or an alert, because a start-up that is refused shows an alert and
		// loads no page.
		AppRun.waitFor(() -> shadowOf(MainActivity.mainWebView).getLastLoadedUrl() != null || AppRun.alertShown());
		// The tokens are printed below, so wait until at least one has reached the server.
		AppRun.waitFor(() -> !server.tokens.isEmpty());
		print("activity", "MainActivity" + (main.isFinishing() ? " (closing)" : ""));
		print("loaded URL", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
		for (String text : dialogTexts()) print("dialog", text);
		print("push token at the push server", server.tokens.toString());
		print("requests", server.requests.toString());
	}

	/** The texts of the dialogs on screen. */
	static List<String> dialogTexts() {
		List<String> texts = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The shadow also lists dialogs that were dismissed, so only those still showing are
			// read; a dialog with no window has no views to walk.
			if (dialog.isShowing() && dialog.getWindow() != null) collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/**
	 * Walks the tree depth-first, so texts come out in layout order; only TextViews that are shown
	 * and non-empty count.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static void print(String what, String value) {
		System.out.println("[app] " + what + ": " + value);
	}
}
