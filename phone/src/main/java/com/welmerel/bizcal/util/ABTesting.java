package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;

import java.util.Random;

/**
 * The app's A/B tests, decided on the device. A test's variant (0 = control, 1 = test) is drawn
 * once for a new user and kept in SettingsHelper.ABTesting; progress 0 means not started,
 * 1 running, 2 result logged. Users who had the app before a test began stay on the control.
 */
public final class ABTesting {

	public static final String TEST_BLUE_DIAMOND_THEME = "blue_diamond_theme";
	public static final String TEST_SNOW_WHITE_THEME = "snow_white_theme";
	public static final String TEST_ROUND_CORNERS = "round_corners";
	public static final String TEST_NOTIFICATION_PERMISSION_DIALOG = "notification_permission_dialog";

	private static final String[] TESTS = {TEST_BLUE_DIAMOND_THEME, TEST_SNOW_WHITE_THEME, TEST_ROUND_CORNERS, TEST_NOTIFICATION_PERMISSION_DIALOG};
	private static final Random RANDOM = new Random();

	private ABTesting() {
	}

	/** A new user: each test not started yet gets a random variant. */
	public static void startABTests(Activity activity) {
		for (String test : TESTS) {
			if (SettingsHelper.ABTesting.getTestProgressForABTest(activity, test) == 0) {
				int variant = RANDOM.nextInt(2);
				// only one of the two theme tests can set the default theme
				if (TEST_SNOW_WHITE_THEME.equals(test) && variant == 1 && isBlueDiamondThemeSetAsDefault(activity)) {
					variant = 0;
				}
				SettingsHelper.ABTesting.setTestValueForABTest(activity, test, variant);
				SettingsHelper.ABTesting.setTestProgressForABTest(activity, test, 1);
			}
		}
	}

	/** An existing user: tests not started yet keep the control variant. */
	public static void updateABTests(Activity activity) {
		for (String test : TESTS) {
			if (SettingsHelper.ABTesting.getTestProgressForABTest(activity, test) == 0) {
				SettingsHelper.ABTesting.setTestValueForABTest(activity, test, 0);
				SettingsHelper.ABTesting.setTestProgressForABTest(activity, test, 1);
			}
		}
	}

	private static boolean isTestVariant(Context context, String test) {
		return context != null && SettingsHelper.ABTesting.getTestProgressForABTest(context, test) > 0
				&& SettingsHelper.ABTesting.getTestValueForABTest(context, test) == 1;
	}

	public static boolean isBlueDiamondThemeSetAsDefault(Activity activity) {
		return isTestVariant(activity, TEST_BLUE_DIAMOND_THEME);
	}

	public static boolean isSnowWhiteThemeSetAsDefault(Activity activity) {
		return isTestVariant(activity, TEST_SNOW_WHITE_THEME);
	}

	public static boolean drawRoundCornersABTest(Context context) {
		return isTestVariant(context, TEST_ROUND_CORNERS);
	}

	/**
	 * Whether the detail view and the editor ask for the notification permission (Android 13 on,
	 * test variant).
	 */
	public static boolean showNotificationPermissionDialogInDetailViewAndEditActivity(Activity activity) {
		return Build.VERSION.SDK_INT >= 33 && isTestVariant(activity, TEST_NOTIFICATION_PERMISSION_DIALOG);
	}

	/** Notes the answer to the notification permission question (once per test). */
	public static void logNotificationPermissionDialogResult(Context context, boolean granted) {
		if (context == null || SettingsHelper.ABTesting.getTestProgressForABTest(context, TEST_NOTIFICATION_PERMISSION_DIALOG) == 2) {
			return;
		}
		SettingsHelper.ABTesting.setTestProgressForABTest(context, TEST_NOTIFICATION_PERMISSION_DIALOG, 2);
		if (Settings.Privacy.getAnalyticsOptIn(context)) {
			LogUtil.log("BC2_ABTesting", TEST_NOTIFICATION_PERMISSION_DIALOG + " variant "
					+ SettingsHelper.ABTesting.getTestValueForABTest(context, TEST_NOTIFICATION_PERMISSION_DIALOG)
					+ ": permission " + (granted ? "granted" : "denied"));
		}
	}
}
