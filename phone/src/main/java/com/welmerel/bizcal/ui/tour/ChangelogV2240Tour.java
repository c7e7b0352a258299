/*
 * Builds the changelog tour for version 2240. initTour records the version, stores whether voice
 * input is available in a static flag, and chooses pages by pro status. WelcomePage reads that
 * flag in its constructor, so initTour must run before a WelcomePage is built; otherwise the flag
 * keeps its false default and the first text entry is left out.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.languageparsing.LanguageParser;

public class ChangelogV2240Tour  extends Tour {
    /**
     * Static, so it is shared with WelcomePage, which has no context of its own; initTour
     * overwrites it on each call.
     */
    private static boolean sVoiceInputAvailable = false;

    @Override
    public void initTour(boolean proFeaturesActivated, Context context) {
        setTourVersion(2240);

        sVoiceInputAvailable = LanguageParser.isVoiceInputAvailable(context);
        // Users without pro features get the pro page after the welcome page, while pro users see
        // only the welcome page.
        if(!proFeaturesActivated) {
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
        } else {
            setTourPages(new WelcomePage());
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.tour_img_colorpicker);
            extendedTextOverlay = R.string.tour_ext_text_material_design_1;
            showProButton = true;
            primaryTitle = R.string.tour_title_material_design_2;
            // The voice input entry is only listed when voice input can actually be used
            if(LanguageParser.isSupportedVoiceInputLanguage() && sVoiceInputAvailable) {
                primaryText = new int[] {
                        R.string.tour_text_material_design_3,
                        R.string.tour_details_material_design_2,
                        R.string.tour_details_material_design_1,
                        R.string.tour_details_tour_release,
                        R.string.tour_details_material_design_3
                };
            } else {
                // The same entries in the same order, minus the first one.
                primaryText = new int[] {
                        R.string.tour_details_material_design_2,
                        R.string.tour_details_material_design_1,
                        R.string.tour_details_tour_release,
                        R.string.tour_details_material_design_3
                };
            }
            primaryBulletColor = R.color.palette_current_3;
        }
    }
}
