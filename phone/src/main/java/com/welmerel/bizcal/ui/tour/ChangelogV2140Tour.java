/*
 * Builds the changelog tour for version 2140 from a welcome page and a conference-call page, and
 * appends the pro page from NormalTour only when pro features are not activated.
 */
package com.welmerel.bizcal.ui.tour;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.UpdateUtil;

public class ChangelogV2140Tour extends Tour {

    public static class WelcomePage extends TourPage {

        public WelcomePage() {
            super(R.drawable.header);

            extendedTextOverlay = R.string.welcome_tour_overlay;
            showProButton = true;

            primaryTitle = R.string.whats_new_title;
            primaryText = new int[]{R.string.bizcal_pro_1, R.string.bizcal_pro_2};
            primaryBulletColor = R.color.blue_product;
        }
    }

    public static class ConferenceCallPage extends TourPage {

        public ConferenceCallPage() {
            super(R.drawable.changelog_final, false);

            showProButton = true;

            primaryTitle = R.string.changes_2_137_3;
            int textID;
            // The text variant is chosen once, when the page is built, so a later change in
            // UpdateUtil's answer does not affect a page that already exists, and the title stays
            // the same for both variants.
            if(UpdateUtil.useAlternativeTextForConferenceCalls()) {
                textID = R.string.changes_2_137_3_text_alt;
            } else {
                textID = R.string.changes_2_137_3_text;
            }
            primaryText = new int[]{textID};
        }
    }

    @Override
    public void initTour(boolean proFeaturesActivated) {
        setTourVersion(2140);

        // With pro features activated, the pro upsell page is left out, so the tour has two pages
        // instead of three.
        if(proFeaturesActivated) {
            setTourPages(new WelcomePage(), new ConferenceCallPage());
        } else {
            setTourPages(new WelcomePage(), new ConferenceCallPage(), new NormalTour.ProPage());
        }
    }
}
