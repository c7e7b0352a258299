package com.welmerel.bizcal.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Text helpers for translated strings.
 */
public final class LocalizationUtil {

	private LocalizationUtil() {
	}

	/** The text with the first occurrence of the substring (ignoring case) in bold. */
	public static CharSequence getStringWithBoldSubstring(String text, String boldPart) {
		if (text == null) {
			return "";
		}
		SpannableString result = new SpannableString(text);
		if (boldPart != null && !boldPart.isEmpty()) {
			int start = text.toLowerCase().indexOf(boldPart.toLowerCase());
			if (start >= 0) {
				result.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
