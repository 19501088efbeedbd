/*
 * Stand-in for Firebase's RemoteMessage (firebase-messaging is not served here): a push as the
 * push service delivers it in an Intent's extras, "from" the sender and the rest the data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Bundle extras;

	public RemoteMessage(Bundle extras) {
		this.extras = extras;
	}

	/** The sender id of the push. */
	public String getFrom() {
		return extras.getString("from");
	}

	/** The push's data: every string extra but the sender. */
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			// This stub keeps google. and gcm. keys, which Firebase's getData leaves out.
			if (!key.equals("from") && value instanceof String) data.put(key, (String) value);
		}
		return data;
	}
}
