/*
 * Builds the feature tour shown for version 2330. initTour records in a static flag whether voice
 * input can be used, then creates the pages. The welcome page reads that flag in its constructor,
 * so the flag must be set before pages are built. Users without pro also get the pro page.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.languageparsing.LanguageParser;
import com.welmerel.bizcal.util.StoreUtil;

public class ChangelogV2330Tour extends Tour {
    /**
     * Stays false until initTour runs, so a WelcomePage built earlier omits the voice input item.
     */
    private static boolean sVoiceInputAvailable = false;

    @Override
    public void initTour(boolean containsPro, Context context) {
        setTourVersion(2330);

        // Must come before the pages are created, because WelcomePage reads the flag in its
        // constructor.
        sVoiceInputAvailable = LanguageParser.isSupportedVoiceInputLanguage()
                && LanguageParser.isVoiceInputAvailable(context);

        if (containsPro) {
            setTourPages(new WelcomePage());
        } else {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.mipmap.bizcal_pro_ic_launcher);
            extendedTextOverlay = R.string.pro_features_overlay_text;

            showProButton = true;

            // With alternative update notes, the page keeps only the icon, overlay text and pro
            // button.
            if (!StoreUtil.useAlternativeUpdateNotes()) {
                primaryBulletColor = R.color.text_accent;
                primaryTitle = R.string.pro_features_title;
                primaryText = new int[]{R.string.pro_features_changelog_2330_text};

                secondaryTitle = R.string.pro_features_extra_title;
                // The voice input item sits between grouped tasks and search; otherwise the same
                // five items remain.
                if (sVoiceInputAvailable) {
                    secondaryText = new int[]{R.string.tour_tile,
                            R.string.tour_item,
                            R.string.tour_section,
                            R.string.tour_grouped_tasks,
                            R.string.tour_voice_input,
                            R.string.tour_search
                    };
                } else {
                    secondaryText = new int[]{R.string.tour_tile,
                            R.string.tour_item,
                            R.string.tour_section,
                            R.string.tour_grouped_tasks,
                            R.string.tour_search
                    };
                }
            }
        }
    }
}
