/*
 * Builds the tour shown for version 2250: a welcome page with its own background, overlay text and
 * four text lines, followed by the pro page only for users without pro.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2250Tour extends Tour {

    @Override
    public void initTour(boolean isProEnabled, Context context) {
        setTourVersion(2250);

        // Users with pro enabled see only the welcome page; everyone else also gets the shared pro
        // page from NormalTour.
        if(isProEnabled) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.tour_background_2250);
            extendedTextOverlay = R.string.tour_change_WelcomePage_extended_text_2250;
            // Set unconditionally, so the welcome page carries this flag whether or not pro is
            // enabled.
            showProButton = true;

            primaryTitle = R.string.tour_change_WelcomePage_primary_title_2250;
            // The lines appear in array order, with the first entry as the lead text.
            primaryText = new int[] {R.string.tour_change_WelcomePage_primary_text_2250,
                    R.string.tour_change_WelcomePage_primary_text_1_2250,
                    R.string.tour_change_WelcomePage_primary_text_2_2250,
                    R.string.tour_change_WelcomePage_primary_text_3_2250};

            primaryBulletColor = R.color.bizcal_dark_green;
        }

    }
}
