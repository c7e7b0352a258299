/*
 * Defines a two-page tour: a changelog welcome page followed by the pro page reused from
 * NormalTour.
 */
package com.welmerel.bizcal.ui.tour;

import com.welmerel.bizcal.R;

public class ChangelogV280Tour extends Tour {
    public ChangelogV280Tour() {
        // Page order follows the argument order, so the welcome page precedes the pro page.
        super(280, new WelcomePage(), new NormalTour.ProPage());
    }
    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.full_tour_background_4);
            this.textOverlay = R.string.tour_changelog_animation;
            this.showProButton = true;
            this.primaryTitle = R.string.tour_changelog_title;
            // The array order, not the resource numbering, sets the sequence: text 1, then 3, then
            // 2.
            this.primaryText = new int[]{R.string.tour_changelog_text_1, R.string.tour_changelog_text_3, R.string.tour_changelog_text_2};
        }
    }
}
