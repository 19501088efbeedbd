package app.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;

/**
 * The app's typefaces, loaded once from assets/fonts. TITLE_FONT is FontAwesome, whose glyphs the
 * fontAwesome_* strings hold.
 */
public class FontManager {

	public enum FontType {
		TITLE_FONT("fonts/fontawesome-webfont.ttf");

		final String path;

		FontType(String path) {
			this.path = path;
		}
	}

	private static final EnumMap<FontType, Typeface> cache = new EnumMap<>(FontType.class);

	/**
	 * Synchronized so two threads never load the same font at once; each type is read from assets
	 * at most once per process.
	 */
	public static synchronized Typeface getTypeface(Context context, FontType type) {
		Typeface typeface = cache.get(type);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), type.path);
			cache.put(type, typeface);
		}
		return typeface;
	}
}
