/*
 * Wraps Android's Log: debug, error and sync messages, plus exceptions and out-of-memory errors
 * logged with their stack trace.
 */
package com.welmerel.bizcal.util;

import android.util.Log;

/**
 * Central logging of the app. Messages go to logcat; exceptions are written with their stack
 * trace. Nothing leaves the device.
 */
public final class LogUtil {

	private static final String TAG = "BizCal";
	private static final String SYNC_TAG = "BizCalSync";

	private LogUtil() {
	}

	public static void log(String tag, String message) {
		// A null tag falls back to the app tag, and String.valueOf turns a null message into
		// "null".
		Log.d(tag != null ? tag : TAG, String.valueOf(message));
	}

	public static void logE(String tag, String message) {
		Log.e(tag != null ? tag : TAG, String.valueOf(message));
	}

	public static void syncLog(String message) {
		Log.i(SYNC_TAG, String.valueOf(message));
	}

	public static void logException(Throwable throwable) {
		if (throwable == null) {
			return;
		}
		Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}

	public static void logOutOfMemory(OutOfMemoryError error) {
		if (error == null) {
			return;
		}
		Runtime runtime = Runtime.getRuntime();
		// Used memory is total minus free heap, in whole KB: 3,000,000 bytes used gives 2929 KB.
		Log.e(TAG, "Out of memory (used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of "
				+ runtime.maxMemory() / 1024 + " KB)", error);
	}
}
