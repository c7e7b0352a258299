/*
 * Defines the changelog tour for version 2200: a welcome page and a month weather page, followed
 * by the shared pro page only when pro features are not activated. Each page sets its drawable,
 * titles and text as resource IDs in its constructor.
 */
package com.welmerel.bizcal.ui.tour;

import com.welmerel.bizcal.R;

public class ChangelogV2200Tour extends Tour {

    public ChangelogV2200Tour() {

    }

    @Override
    public void initTour(boolean proFeaturesActivated) {
        // The version is set before the pages, whichever branch is taken.
        setTourVersion(2200);
        if(proFeaturesActivated) {
            setTourPages(
                    new WelcomePage(),
                    new MonthWeatherPage()
                    );
        } else {
            setTourPages(
                    new WelcomePage(),
                    new MonthWeatherPage(),
                    new NormalTour.ProPage()
                    );
        }
    }

    public static class MonthWeatherPage extends TourPage {
        public MonthWeatherPage() {
            super(R.drawable.illu_month_weather, false);
            showProButton = true;
            primaryTitle = R.string.tour_v2200_2_title;
            primaryText = new int[] { R.string.tour_v2200_2_text };
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.background_welcome);
            extendedTextOverlay = R.string.tour_v2200_1_title;
            showProButton = true;
            primaryTitle = R.string.tour_v2200_1_text_title;
            // Eight text resources, shown in this order on the welcome page.
            primaryText = new int[] { R.string.tour_v2200_1_text_1, R.string.tour_v2200_1_text_2, R.string.tour_v2200_1_text_3, R.string.tour_v2200_1_text_4, R.string.tour_v2200_1_text_5, R.string.tour_v2200_1_text_6, R.string.tour_v2200_1_text_7, R.string.tour_v2200_1_text_8 };
            primaryBulletColor = R.color.accent_material_dark;
        }
    }
}
