package com.welmerel.bizcal.ui.changelog;

import android.content.Context;

import com.welmerel.bizcal.data.settings.SettingsHelper;

/**
 * Whether the what's-new screen of this version is still to be shown. Onboarding marks it as seen,
 * so a new install does not get it.
 */
public final class ChangelogUtil {

    /** The version the changelog content (Changelog) describes: 2.56. */
    public static final int CHANGELOG_VERSION = 2560;

    private ChangelogUtil() {
    }

    public static boolean shouldShowChangelog(Context context) {
        return context != null && SettingsHelper.Setup.getChangelogSeenVersion(context) < CHANGELOG_VERSION;
    }

    public static void markCurrentVersionAsSeen(Context context) {
        if (context != null) {
            SettingsHelper.Setup.setChangelogSeenVersion(context, CHANGELOG_VERSION);
        }
    }
}
