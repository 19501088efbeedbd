/*
 * Shows every stored push in a list, reloaded from PushDatabase on each resume and after a benefit
 * is received. Receiving starts PushRegisterTask, whose answer comes to ReadMarkHandler, which
 * marks the row read and reloads the list. Checking flips an in-memory flag, and sharing sends
 * title, body and page link as text. While the screen is shown, it sets the static appContext and
 * tells AppState that the history is open.
 */
package com.quavalio.powerapp.farfawnet;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppConfig;
import app.common.AppState;
import app.common.AppUtils;
import app.common.PrefStore;
import app.common.PushRegisterTask;
import com.quavalio.powerapp.farfawnet.adapter.PushAdapter;
import data.PushDatabase;
import data.PushMessage;

/**
 * The stored pushes, newest first: receive a benefit, share, open a push's link in the main screen.
 */
public class PushHistoryActivity extends Activity {

	/** The history screen while it is shown. */
	public static Context appContext;

	/**
	 * Shared with the adapter. It is cleared and refilled in place, so the adapter always sees the
	 * current rows.
	 */
	private final ArrayList<PushMessage> items = new ArrayList<>();
	private final ReadMarkHandler readMarkHandler = new ReadMarkHandler();
	private PushAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushhistory);
		TextView closeView = findViewById(R.id.pushHistoryActivity_tvClose);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new PushAdapter(this, items, new PushAdapter.PushActionListener() {
			@Override
			public void onReceiveClick(int position) {
				PushMessage push = items.get(position);
				// The task gets the coupon number, and its answer goes to readMarkHandler.
				PushRegisterTask task = new PushRegisterTask(PushHistoryActivity.this, push.getMessageId(), position);
				task.setHandler(readMarkHandler);
				task.execute(push.getCouponNum());
			}

			@Override
			public void onCheckClick(int position) {
				// Only the in-memory flag flips; nothing is written to the database.
				items.get(position).setChecked(!items.get(position).isChecked());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onShareClick(int position, View uiElement) {
				PushMessage push = items.get(position);
				// A push with link event/1 shares title, a newline, body, a newline, then siteUrl
				// + m/event/1. A push without a link shares only title and body.
				String link = push.getLinkUrl() == null || push.getLinkUrl().isEmpty() ? "" : "\n" + AppConfig.siteUrl + "m/" + push.getLinkUrl();
				AppUtils.shareText(PushHistoryActivity.this, push.getTitle() + "\n" + push.getBody() + link, push.getTitle());
			}
		});
		adapter.setClickTarget(closeView);
		adapter.setReadOnly(false);
		((ListView) findViewById(R.id.pushHistoryActivity_listView)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		appContext = this;
		AppState.getInstance().setPushHistoryOpen(true);
		loadPushes();
	}

	@Override
	protected void onPause() {
		AppState.getInstance().setPushHistoryOpen(false);
		// Cleared only while it still refers to this instance.
		if (appContext == this) appContext = null;
		super.onPause();
	}

	/** Reads every stored push, a page at a time. */
	void loadPushes() {
		items.clear();
		// Read once per load and stamped on every row.
		boolean loggedIn = !new PrefStore(this).getString("PREF_USER_ID", "").isEmpty();
		PushDatabase database = new PushDatabase(this).open();
		int read;
		do {
			read = 0;
			// The offset is the number of rows already read. A batch of exactly 10 asks for the
			// next one, so 25 rows take batches of 10, 10 and 5, and 20 rows end with an empty
			// third query.
			Cursor c = database.queryByStatus(String.valueOf(items.size()));
			try {
				while (c.moveToNext()) {
					PushMessage push = new PushMessage(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("msg")),
							c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("imgurl")),
							c.getString(c.getColumnIndexOrThrow("regdate")), c.getString(c.getColumnIndexOrThrow("key")),
							c.getString(c.getColumnIndexOrThrow("loadurl")), c.getString(c.getColumnIndexOrThrow("check_yn")),
							c.getString(c.getColumnIndexOrThrow("silent_yn")));
					push.setLoggedIn(loggedIn);
					items.add(push);
					read++;
				}
			} finally {
				// Closed even when getColumnIndexOrThrow throws for a missing column.
				c.close();
			}
		} while (read == 10);
		database.close();
		adapter.notifyDataSetChanged();
	}

	/** 0: the push (arg1, its row id) was received: it is marked and the list shows it. */
	public class ReadMarkHandler extends Handler {
		ReadMarkHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0) return;
			PushDatabase database = new PushDatabase(PushHistoryActivity.this).open();
			// Marks row arg1 as read, then reloads everything so the list shows the change.
			database.updateRead(msg.arg1, "Y");
			database.close();
			loadPushes();
		}
	}
}
