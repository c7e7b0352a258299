/*
 * Builds the tour for version 2260: a welcome page, followed by NormalTour's pro page only when
 * pro features are not active.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2260Tour extends Tour {
    @Override
    public void initTour(boolean proFeaturesActivated, Context context) {
        setTourVersion(2260);
        if (proFeaturesActivated) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.changelog_welcome);
            extendedTextOverlay = R.string.changelog_pro_extended_1;
            showProButton = true;
            primaryTitle = R.string.changelog_2_2_6_0_title;
            // The text resources are listed in the order 1, 3, 2, 4, not by their number suffix.
            primaryText = new int[]{R.string.changelog_2_2_6_0_text_1, R.string.changelog_2_2_6_0_text_3, R.string.changelog_2_2_6_0_text_2, R.string.changelog_2_2_6_0_text_4};
            primaryBulletColor = R.color.main_foreground;
        }
    }
}
