/*
 * Defines the changelog tour that is tagged with version 2350. It shows a welcome page that lists
 * the highlights for pro users next to the normal changes. Users without pro also get the standard
 * pro sales page after it.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2350Tour extends Tour {

    @Override
    public void initTour(boolean isPro, Context context) {
        setTourVersion(2350);
        // Pro users see one page; everyone else gets the ProPage from NormalTour appended as a
        // second page.
        if (isPro) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {

        /**
         * Fills the inherited TourPage fields with resource ids. The pro section uses the pro
         * bullet colour and three highlight strings. The normal section uses the non-pro colour
         * and three strings of its own.
         */
        WelcomePage() {
            super(R.drawable.ill_tour_welcome);
            extendedTextOverlay = R.string.changelog_v2350_version_number;
            showProButton = true;
            primaryBulletColor = R.color.color_pro;
            primaryTitle = R.string.changelog_pro;
            primaryText = new int[]{
                    R.string.changelog_v2350_highlight_one,
                    R.string.changelog_v2350_highlight_two,
                    R.string.changelog_v2350_highlight_three
            };
            secondaryBulletColor = R.color.tour_bulletpoint_not_pro_color;
            secondaryTitle = R.string.changelog_normal;
            secondaryText = new int[]{
                    R.string.changelog_v2350_normal_one,
                    R.string.changelog_v2350_normal_two,
                    R.string.changelog_v2350_normal_three
            };
        }
    }
}
