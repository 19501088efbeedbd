package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads a value that another app of the same maker keeps in its PrefStore file; null when that app
 * is not installed or has no such value.
 */
public class CrossAppPrefs {

	public static String getString(Context context, String otherPackage, String key) {
		try {
			// A missing package and denied access both end up as null, never as an exception.
			Context other = context.createPackageContext(otherPackage, 0);
			return other.getSharedPreferences(PrefStore.FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
		} catch (PackageManager.NameNotFoundException | SecurityException e) {
			return null;
		}
	}
}
