/*
 * Builds a changelog tour whose pages depend on whether the pro version is active. Both variants
 * show a welcome page and a sync page, and the non-pro variant adds a third page from NormalTour.
 * initTour sets the tour version and the page list.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2530Tour extends Tour {

    @Override
    public void initTour(boolean isProVersion, Context context) {
        setTourVersion(-1);

        // Pro users get the sync page with its activate-feature button; others get it without the
        // button, followed by a pro page.
        if (isProVersion) {
            setTourPages(new WelcomePage(), new CalDavPage(true));
        } else {
            setTourPages(new WelcomePage(), new CalDavPage(false), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {
        WelcomePage() {
            super(R.drawable.ill_tour_welcome, false);

            // The overlay uses the v2530 version string, while the bullet texts below use
            // v2520-named resources.
            extendedTextOverlay = R.string.changelog_v2530_version_number;

            showProButton = true;

            primaryBulletColor = R.color.color_pro;
            primaryTitle = R.string.changelog_pro;
            primaryText = new int[]{R.string.changelog_v2520_pro_one,
                    R.string.changelog_v2520_pro_two, R.string.changelog_v2520_pro_three};

            secondaryTitle = R.string.changelog_normal;
            secondaryText = new int[]{R.string.changelog_v2520_normal_one,
                    R.string.changelog_v2520_normal_two};
        }
    }

    public static class CalDavPage extends TourPage {
        CalDavPage(boolean showActivateFeature) {
            super(R.drawable.ill_tour_caldav_sync, false, true);

            showProButton = true;

            primaryTitle = R.string.changelog_v2520_cal_dav_title;
            primaryText = new int[]{R.string.changelog_v2520_cal_dav_text};

            // When the flag is false, label and icon are not assigned here, so the page keeps
            // whatever TourPage provides.
            if (showActivateFeature) {
                activateFeatureLabel = R.string.changelog_v2520_cal_dav_activate_feature_button_text;

                activateFeatureIcon = R.drawable.ic_cal_dav_sync_colored_24dp;
            }
        }
    }
}
