package com.welmerel.bizcal.util;

import android.graphics.Color;

/**
 * Colour helpers used by both the phone app and the watch app: contrast decisions (WCAG relative
 * luminance and contrast ratio) and darker/lighter shades of calendar colours.
 */
public final class SharedColorUtil {

	/** Contrast ratio a text colour should reach on plain white or black backgrounds. */
	private static final double READABLE_CONTRAST = 3.0;
	/** Factor on the HSV value of a calendar colour for its darker shade. */
	private static final float DARKER_CALENDAR_VALUE_FACTOR = 0.8f;

	private SharedColorUtil() {
	}

	/** WCAG relative luminance, 0 (black) .. 1 (white). Alpha is ignored. */
	private static double luminance(int color) {
		return 0.2126 * channel(Color.red(color)) + 0.7152 * channel(Color.green(color)) + 0.0722 * channel(Color.blue(color));
	}

	private static double channel(int value) {
		double c = value / 255.0;
		return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}

	private static double contrast(int first, int second) {
		double l1 = luminance(first);
		double l2 = luminance(second);
		return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
	}

	/** True when white text reads better on the colour than black text. */
	public static boolean isColorDark(int color) {
		return contrast(color, Color.WHITE) > contrast(color, Color.BLACK);
	}

	/** True when black text reads better than white text on the given background colour. */
	public static boolean isTextColorOnColoredBgBlack(int backgroundColor) {
		return contrast(backgroundColor, Color.BLACK) >= contrast(backgroundColor, Color.WHITE);
	}

	/** Black or white, whichever reads better on the background. */
	public static int getTextColorForBackground(int backgroundColor) {
		return isTextColorOnColoredBgBlack(backgroundColor) ? Color.BLACK : Color.WHITE;
	}

	/**
	 * Colour of the status bar icons for a status bar colour: {@link Color#BLACK} (dark icons) on a
	 * light bar, {@link Color#WHITE} otherwise.
	 */
	public static int getStatusbarIconColor(int statusbarColor) {
		return getTextColorForBackground(statusbarColor);
	}

	/** Each RGB channel scaled by amount/255 (255 keeps the colour); alpha is kept. */
	public static int getDarkerColor(int color, int amount) {
		float factor = Math.max(0, Math.min(255, amount)) / 255f;
		return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
				Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
	}

	/** The darker shade of a calendar colour shown for it in lists and pickers. */
	public static int getDarkerCalendarColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= DARKER_CALENDAR_VALUE_FACTOR;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/** The colour mixed with white: fraction 0 keeps it, 1 gives white. Alpha is kept. */
	public static int getLighterCalendarColor(int color, float fraction) {
		float f = Math.max(0f, Math.min(1f, fraction));
		return Color.argb(Color.alpha(color),
				Math.round(Color.red(color) + (255 - Color.red(color)) * f),
				Math.round(Color.green(color) + (255 - Color.green(color)) * f),
				Math.round(Color.blue(color) + (255 - Color.blue(color)) * f));
	}

	/** Darkens the colour step by step until it reads on a white background. */
	public static int getReadableColorOnWhiteBG(int color) {
		return makeReadable(color, Color.WHITE, READABLE_CONTRAST);
	}

	/** Lightens the colour step by step until it reads on a black background. */
	public static int getReadableColorOnBlackBG(int color) {
		return makeReadable(color, Color.BLACK, READABLE_CONTRAST);
	}

	/**
	 * A colour to draw on a colorized day: the colour itself when it reaches the wanted contrast on
	 * the day's colour, otherwise a darker or lighter shade of it that does.
	 *
	 * @param dayColor      the colour of the day (an Integer); null when the day has none
	 * @param color         colour to draw
	 * @param minContrast   contrast ratio wanted (1 = any)
	 * @param themeInverted the colour was chosen for the other (light/dark) theme; when the day has
	 *                      no colour it is then made readable on that theme's background
	 */
	public static int getReadableColorOnColorizedDay(Object dayColor, int color, float minContrast, boolean themeInverted) {
		if (!(dayColor instanceof Integer)) {
			if (!themeInverted) {
				return color;
			}
			// A colour meant for a light background is shown on a dark one, and the other way round.
			return isColorDark(color) ? getReadableColorOnBlackBG(color) : getReadableColorOnWhiteBG(color);
		}
		return makeReadable(color, (Integer) dayColor, Math.max(1f, minContrast));
	}

	private static int makeReadable(int color, int background, double minContrast) {
		if (contrast(color, background) >= minContrast) {
			return color;
		}
		boolean darken = !isColorDark(background);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		int alpha = Color.alpha(color);
		int result = color;
		for (int i = 0; i < 20 && contrast(result, background) < minContrast; i++) {
			if (darken) {
				hsv[2] = Math.max(0f, hsv[2] - 0.05f);
			} else {
				hsv[2] = Math.min(1f, hsv[2] + 0.05f);
				hsv[1] = Math.max(0f, hsv[1] - 0.05f);
			}
			result = Color.HSVToColor(alpha, hsv);
		}
		return result;
	}
}
