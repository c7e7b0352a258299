/*
 * Builds a changelog tour tagged 2390 whose page list depends on the fullVersion flag; the nested
 * WelcomePage fills its inherited display fields in its constructor.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

public class ChangelogV2390Tour extends Tour {

    @Override
    public void initTour(boolean fullVersion, Context context) {
        setTourVersion(2390);

        if (fullVersion) {
            setTourPages(new WelcomePage());
        } else {
            // When fullVersion is false, a ProPage follows the welcome page, giving two pages
            // instead of one.
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {

        WelcomePage() {
            super(2131231899);

            extendedTextOverlay = 2131755271;
            showProButton = true;
            primaryBulletColor = 2131099797;
            primaryTitle = 2131755272;
            // The array order sets the order of the entries.
            primaryText = new int[]{ 2131755267,
                    2131755270,
                    2131755269,
                    2131755266,
                    2131755265,
                    2131755268 };
        }
    }
}
