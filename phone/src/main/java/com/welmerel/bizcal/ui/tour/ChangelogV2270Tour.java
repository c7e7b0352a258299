/*
 * Builds the page sequence for the changelog tour of version 2270. The welcome page always comes
 * first. A content store page is added only when its event advert is due and the premium calendar
 * store is published in the country. A pro page is added last only when pro features are not
 * activated.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.Util;

public class ChangelogV2270Tour extends Tour {

    @Override
    public void initTour(boolean proFeaturesActivated, Context context) {
        setTourVersion(2270);

        // Both checks must pass. If the advert is due but the store is unpublished here, the tour
        // falls to the shorter branch.
        if (NormalTour.ContentStorePage.isItTimeToShowContentStoreEventAdvert() && Util.premiumCalendarStoreIsPublishedInCountry()) {
            if (proFeaturesActivated) {
                setTourPages(
                        new WelcomePage(),
                        new NormalTour.ContentStorePage()
                );
            } else {
                setTourPages(
                        new WelcomePage(),
                        new NormalTour.ContentStorePage(),
                        new NormalTour.ProPage());
            }
        } else {
            if (proFeaturesActivated) {
                setTourPages(
                        new WelcomePage()
                );
            } else {
                setTourPages(
                        new WelcomePage(),
                        new NormalTour.ProPage());
            }
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.ic_premium_white_42dp);
            extendedTextOverlay = R.string.text_overlay_changelog;
            // Set even though pro users get this page too.
            showProButton = true;
            primaryTitle = R.string.title_changelog;
            // The bullet items are shown in this array's order.
            primaryText = new int[]{R.string.benefit_scroll_to_date, R.string.benefit_komoot_new, R.string.benefit_week_numbers_new};
            primaryBulletColor = R.color.tour_primary_text;
        }
    }


}
