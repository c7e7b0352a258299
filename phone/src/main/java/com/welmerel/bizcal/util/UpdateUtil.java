package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.Intent;

import com.welmerel.bizcal.BuildConfig;

/**
 * Helpers for the what's-new pages after an update.
 */
public final class UpdateUtil {

	/** Result extra: the label of the feature the user wants to switch on. */
	public static final String EXTRA_ACTIVATE_FEATURE_LABEL = "extra_activate_feature_label";

	private UpdateUtil() {
	}

	/**
	 * The "switch it on" button of a new feature: the changelog closes and hands the feature (its
	 * button label) back to the screen that opened it.
	 */
	public static void activateFeature(Activity activity, int labelRes) {
		if (activity == null) {
			return;
		}
		Intent result = new Intent();
		result.putExtra(EXTRA_ACTIVATE_FEATURE_LABEL, labelRes);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}

	/**
	 * The conference call text names Google Meet only in the Play Store build; other builds get the
	 * neutral text.
	 */
	public static boolean useAlternativeTextForConferenceCalls() {
		return !"playstore".equals(BuildConfig.FLAVOR);
	}
}
