/*
 * Builds the page list for a versioned tour: initTour records version 2220, then chooses pages by
 * whether the user is new and whether the current language supports voice input. Existing users
 * also get NormalTour's pro page at the end, and the voice page appears only with voice support.
 */
package com.welmerel.bizcal.ui.tour;

import com.welmerel.bizcal.R;
import com.welmerel.languageparsing.LanguageParser;

public class ChangelogV2220Tour extends Tour {
    @Override
    public void initTour(boolean newUser) {
        setTourVersion(2220);

        if(newUser) {
            if(LanguageParser.isSupportedVoiceInputLanguage()) {
                setTourPages(new WelcomePage(), new VoiceInputPage());
            } else {
                setTourPages(new WelcomePage());
            }
        } else {
            if(LanguageParser.isSupportedVoiceInputLanguage()) {
                setTourPages(new WelcomePage(), new VoiceInputPage(), new NormalTour.ProPage());
            } else {
                setTourPages(new WelcomePage(), new NormalTour.ProPage());
            }
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.background_tour_2220_1);
            extendedTextOverlay = R.string.tour_overlay_2220;
            showProButton = true;
            primaryTitle = R.string.changelog_2220_section2_title;
            // The voice bullet (bullet2) leads the list only when voice input is supported, which
            // is the same check that decides whether VoiceInputPage is shown; otherwise three
            // bullets remain, in order 4, 3, 1.
            if(LanguageParser.isSupportedVoiceInputLanguage()) {
                primaryText = new int[]{R.string.changelog_2220_section1_bullet2, R.string.changelog_2220_section1_bullet4, R.string.changelog_2220_section1_bullet3, R.string.changelog_2220_section1_bullet1};
            } else {
                primaryText = new int[]{R.string.changelog_2220_section1_bullet4, R.string.changelog_2220_section1_bullet3, R.string.changelog_2220_section1_bullet1};
            }
            primaryBulletColor = R.color.color_app_dark_25_percent;

        }
    }

    public static class VoiceInputPage extends TourPage {
        public VoiceInputPage() {
            super(R.drawable.illustration_tour_voicecommands, false);
            showProButton = true;
            // Title and body reuse the 2100 pro strings rather than 2220 ones.
            primaryTitle = R.string.tour_heading_pro_2100;
            primaryText = new int[] {R.string.nls_tour_body_pro_2100};
        }
    }
}
