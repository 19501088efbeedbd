package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. The Context is only read on first use, so a
 * PrefStore can be made before an Activity has its base context.
 */
public class PrefStore {

	static final String FILE_NAME = "powerapp_pref";

	private final Context context;

	public PrefStore(Context context) {
		this.context = context;
	}

	/**
	 * Fetched on every call instead of stored, which is what lets the constructor run before the
	 * Context is usable.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void putString(String key, String value) {
		// apply() writes to disk in the background; a read right after sees the new value, but it
		// may not be on disk yet.
		prefs().edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}
}
