/*
 * Builds the changelog tour for version 2280: a welcome page with a feature graphic and changelog
 * strings, followed by a pro upsell page only when pro features are off.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.StoreUtil;

public class ChangelogV2280Tour extends Tour {

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.app_featuregraphic_v2280);
            showProButton = true;
            extendedTextOverlay = R.string.changelog_2_28_0;
            // Title, bullet texts and bullet color are set only when alternative update notes are
            // not used; otherwise the page keeps just graphic, overlay and pro button.
            if (!StoreUtil.useAlternativeUpdateNotes()) {
                primaryTitle = R.string.changelog_2_28_0_3;
                primaryText = new int[]{R.string.changelog_2_28_0_4, R.string.changelog_2_28_0_5, R.string.changelog_2_28_0_6, R.string.changelog_2_28_0_7};
                primaryBulletColor = R.color.light_gray_1;
            }
        }
    }

    @Override
    public void initTour(boolean proFeaturesActivated, Context context) {
        setTourVersion(2280);
        // Pro users see only the welcome page; others get NormalTour.ProPage after it.
        if (proFeaturesActivated) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }
}
