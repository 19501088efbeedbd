/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which is not served here and needs
 * Google's servers. Only the members the app calls: a token generated once per install and kept in
 * the app's own preferences.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/** The install's token for this sender and scope; an IOException when no app is running. */
	public synchronized String getToken(String senderId, String scope) throws IOException {
		// This stub has no main-thread check; Firebase throws IOException when called on the main
		// thread.
		Application app = android.app.ActivityThread.currentApplication();
		if (app == null) throw new IOException("no application");
		SharedPreferences prefs = app.getSharedPreferences("stub_firebase_iid", 0);
		String key = senderId + "|" + scope;
		String token = prefs.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + ":" + senderId;
			prefs.edit().putString(key, token).commit();
		}
		return token;
	}
}
