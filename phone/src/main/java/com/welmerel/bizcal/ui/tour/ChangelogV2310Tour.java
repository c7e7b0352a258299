/*
 * Builds the changelog tour for version 2310. The pro flag picks the page set: one welcome page,
 * or that page followed by NormalTour.ProPage. WelcomePage fixes its title and text resources when
 * it is constructed, based on store and pro-feature state.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;

public class ChangelogV2310Tour extends Tour {

    @Override
    public void initTour(boolean isPro, Context context) {
        // Tags this tour with version 2310 before its pages are assigned.
        setTourVersion(2310);
        if (isPro) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {

        public WelcomePage() {
            super(R.drawable.tour_welcome);

            extendedTextOverlay = R.string.changelog_popup_subtitle;
            showProButton = true;

            // With alternative update notes, this constructor leaves primaryTitle and primaryText
            // unassigned.
            if (!StoreUtil.useAlternativeUpdateNotes()) {
                primaryTitle = R.string.changelog_v2310_popup_title;
                // This checks whether any pro feature is enabled, not the isPro argument of
                // initTour, so the two can differ.
                if (ProUtil.isAnyProFeatureEnabled()) {
                    primaryText = new int[] {
                            R.string.changelog_v2310_popup_text,
                            R.string.changelog_v2310_popup_granularnotification,
                            R.string.changelog_v2310_popup_security,
                            R.string.changelog_v2310_popup_themes,
                            R.string.changelog_v2310_popup_mercurysupport
                    };
                } else {
                    // The free variant lists pro-only features between the general entries, ending
                    // with a "more" entry.
                    primaryText = new int[] {
                            R.string.changelog_v2310_popup_free_features,
                            R.string.changelog_v2310_popup_pro_features_groupevents,
                            R.string.changelog_v2310_popup_pro_features_weeknumbers,
                            R.string.changelog_v2310_popup_text,
                            R.string.changelog_v2310_popup_pro_features_more
                    };
                }
            }
        }
    }

}
