/*
 * Defines the 2300 changelog tour by setting its version and choosing its pages: every user sees a
 * welcome page and an auto-completion page, and non-pro users also get the pro page from
 * NormalTour. The welcome page fills in new-feature and bug-fix bullet lists only when StoreUtil
 * does not ask for alternative update notes; otherwise it shows just the image, overlay text and
 * pro button.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.StoreUtil;

public class ChangelogV2300Tour extends Tour {

    @Override
    public void initTour(boolean isPro, Context context) {
        setTourVersion(2300);

        if (isPro) {
            // Pro users skip the trailing pro page.
            setTourPages(new WelcomePage(), new AutoCompletionPage());
        } else {
            setTourPages(new WelcomePage(), new AutoCompletionPage(), new NormalTour.ProPage());
        }
    }

    public static class WelcomePage extends TourPage {

        public WelcomePage() {
            super(R.drawable.changelog_welcome);
            extendedTextOverlay = R.string.changelog_2300_description;
            showProButton = true;

            if (!StoreUtil.useAlternativeUpdateNotes()) {
                primaryTitle = R.string.changelog_new_features;
                // Three change strings pair with three fix strings; bullets use the green text
                // color.
                primaryText = new int[] {R.string.changelog_2300_change_1, R.string.changelog_2300_change_2,
                        R.string.changelog_2300_change_3};
                primaryBulletColor = R.color.material_green_text;
                secondaryTitle = R.string.changelog_bug_fixes;
                secondaryText = new int[] {R.string.changelog_2300_fix_1, R.string.changelog_2300_fix_2,
                        R.string.changelog_2300_fix_3};
            }
        }

    }

    public static class AutoCompletionPage extends TourPage {

        public AutoCompletionPage() {
            super(R.drawable.changelog_2300_autocompletion, false);
            showProButton = true;
            primaryTitle = R.string.auto_completion;
            primaryText = new int[] {R.string.auto_completion_description};
        }

    }
}
