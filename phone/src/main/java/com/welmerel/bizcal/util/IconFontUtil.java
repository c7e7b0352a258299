package com.welmerel.bizcal.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Small icons drawn as text (e.g. the arrow between start and end of a time range). The glyphs
 * are single Unicode characters (callers span the last character); the icon font (assets/fonts/bc2_icons.ttf, when the app ships one) draws
 * them in the app's style, otherwise the system fonts draw them.
 */
public final class IconFontUtil {

	public enum ICONS {
		ARROW_FORWARD("\u2192"),
		SEARCH("\u2315"),
		REPEAT_ARROWS("\u21BB"),
		NOTIFICATION_BELL("\u237E"),
		DESCRIPTION("\u2261"),
		EMAIL("\u2709"),
		PHONE("\u260E"),
		GLOBE("\u25CE"),
		LOCATION_MARKER("\u2316"),
		UMBRELLA("\u2602");

		private final String mGlyph;

		ICONS(String glyph) {
			mGlyph = glyph;
		}

		public String getGlyph() {
			return mGlyph;
		}
	}

	private static final String FONT_ASSET = "fonts/bc2_icons.ttf";
	private static Typeface sIconFont;

	private IconFontUtil() {
	}

	/** The icon font, loaded once; the default typeface when the app has none. */
	public static synchronized Typeface getBC2IconFont(Context context) {
		if (sIconFont == null) {
			try {
				sIconFont = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
			} catch (RuntimeException noFont) {
				sIconFont = Typeface.DEFAULT;
			}
		}
		return sIconFont;
	}

	/** The text of an icon, to be set in the icon font (see CalligraphyTypefaceSpan). */
	public static CharSequence getIconSpannable(ICONS icon) {
		return icon.getGlyph();
	}
}
