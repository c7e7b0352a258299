package com.welmerel.bizcal.util;

import android.util.Log;

/**
 * Usage events (category, action, label). They are written to the log on the device only; nothing
 * is sent.
 */
public final class FlurryUtil {

	private static final String TAG = "BC2_Events";

	private FlurryUtil() {
	}

	public static void sendEvent(String category, String action, String label) {
		Log.i(TAG, category + " | " + action + " | " + label);
	}
}
