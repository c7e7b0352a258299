/*
 * Builds the changelog tour for version 2380, which shows a welcome page with two titled groups of
 * three texts each, followed by the shared pro-upgrade page from NormalTour only for users who are
 * not pro.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

public class ChangelogV2380Tour extends Tour {

    @Override
    public void initTour(boolean isProUser, Context context) {
        setTourVersion(2380);
        if (isProUser) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {
        WelcomePage() {
            super(2131231921);
            extendedTextOverlay = 2131755282;
            // The pro button is enabled here regardless of whether the user is pro.
            showProButton = true;
            primaryBulletColor = 2131099797;
            primaryTitle = 2131755262;
            primaryText = new int[]{2131755276, 2131755278, 2131755277};
            secondaryTitle = 2131755261;
            secondaryText = new int[]{2131755279, 2131755281, 2131755280};
        }
    }
}
