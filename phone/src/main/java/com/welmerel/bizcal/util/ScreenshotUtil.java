package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;

import com.welmerel.bizcal.permissions.PermissionGroupHelper;

import java.util.Calendar;

/**
 * Screenshot mode of the debug screen: the views show a fixed "now" (today 10:30), so pictures of
 * the day and week views look the same whenever they are taken.
 */
public final class ScreenshotUtil {

	private static final int SCREENSHOT_HOUR = 10;
	private static final int SCREENSHOT_MINUTE = 30;

	private ScreenshotUtil() {
	}

	/** The "now" of screenshot mode: today at 10:30 in the device's zone. */
	public static long getScreenshotModeTimeInMillis(Context context) {
		Calendar calendar = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());
		calendar.set(Calendar.HOUR_OF_DAY, SCREENSHOT_HOUR);
		calendar.set(Calendar.MINUTE, SCREENSHOT_MINUTE);
		return calendar.getTimeInMillis();
	}

	/** Prepares the calendars for screenshots: every calendar is shown. */
	public static void prepareCollections(Activity activity) {
		if (activity == null || !PermissionGroupHelper.hasCalendarPermission(activity)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		try {
			activity.getContentResolver().update(CalendarContract.Calendars.CONTENT_URI, values,
					CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"0"});
		} catch (RuntimeException e) {
			LogUtil.logException(e);
		}
	}
}
