/*
 * Builds the changelog tour for version 2440: a welcome page listing one pro highlight and three
 * normal changes, followed by the pro page only when the user has no pro license.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2440Tour extends Tour {
    @Override
    public void initTour(boolean hasProLicense, Context context) {
        setTourVersion(2440);

        // Licensed users skip the pro page, so their tour is the welcome page alone.
        if (hasProLicense) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {
        WelcomePage() {
            super(R.drawable.ill_tour_welcome);
            extendedTextOverlay = R.string.changelog_v2440_version_number;
            // This is set on every instance, so it does not depend on the license branch in
            // initTour.
            showProButton = true;

            primaryBulletColor = R.color.color_pro;
            primaryTitle = R.string.changelog_pro;
            primaryText = new int[]{
                    R.string.changelog_v2440_highlight_one
            };

            secondaryTitle = R.string.changelog_normal;
            secondaryText = new int[]{
                    R.string.changelog_v2440_normal_one,
                    R.string.changelog_v2440_normal_two,
                    R.string.changelog_v2440_normal_three
            };
        }
    }
}
