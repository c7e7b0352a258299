/*
 * Builds a changelog tour whose page list depends on whether the pro version is installed.
 * initTour sets the tour version and picks the pages. Each page fills inherited TourPage fields
 * with resource ids in its constructor, and MicrosoftPage gets the pro flag so it can add an
 * activation button.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2510Tour extends Tour {
    @Override
    public void initTour(boolean isProInstalled, Context context) {
        super.setTourVersion(-1);

        // Pro users get two pages, with activation on the Microsoft page. Others get three pages
        // ending with NormalTour.ProPage, and the Microsoft page has no activation.
        if (isProInstalled) {
            setTourPages(new WelcomePage(), new MicrosoftPage(true));
        } else {
            setTourPages(new WelcomePage(), new MicrosoftPage(false), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {

        WelcomePage() {
            super(R.drawable.ill_tour_welcome, false);

            // The overlay shows the v2510 number, while the bullet lists reuse v2500 strings: four
            // pro items and two normal items.
            extendedTextOverlay = R.string.changelog_v2510_version_number;

            showProButton = true;

            primaryBulletColor = R.color.color_pro;
            primaryTitle = R.string.changelog_pro;
            primaryText = new int[] {R.string.changelog_v2500_pro_one, R.string.changelog_v2500_pro_two,
                    R.string.changelog_v2500_pro_three, R.string.changelog_v2500_pro_four};

            secondaryTitle = R.string.changelog_normal;
            secondaryText = new int[] {R.string.changelog_v2500_normal_one, R.string.changelog_v2500_normal_two};
        }
    }

    public static class MicrosoftPage extends TourPage {
        MicrosoftPage(boolean isProInstalled) {
            super(R.drawable.tryproforfree_image_microsoft, false, true);

            showProButton = true;

            primaryTitle = R.string.changelog_v2500_microsoft_title;
            primaryText = new int[] {R.string.changelog_v2500_microsoft_text};

            // Without pro, the activation label and icon keep the defaults that TourPage gives
            // them.
            if (isProInstalled) {
                activateFeatureLabel = R.string.changelog_v2500_microsoft_activate_feature_button_text;
                activateFeatureIcon = R.drawable.ic_logo_microsoft_colored_24dp;
            }
        }
    }
}
