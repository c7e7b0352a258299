/*
 * Builds the version 2290 changelog tour: a welcome page summarising fixes and improvements, plus
 * a pro-upgrade page for non-pro users. The welcome page's title and bullet list depend on the
 * store and the device ROM.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.StoreUtil;

public class ChangelogV2290Tour extends Tour {
    @Override
    public void initTour(boolean pro, Context context) {
        setTourVersion(2290);
        if(pro)
            setTourPages(new WelcomePage());
        else
            setTourPages(new WelcomePage(), new NormalTour.ProPage());
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(R.drawable.new_in_this_version);
            extendedTextOverlay = R.string.tour_v2290;
            showProButton = true;
            // With alternative update notes, the title, bullets and bullet colour are not assigned
            // here, so the page relies on its image, overlay text and pro button.
            if(!StoreUtil.useAlternativeUpdateNotes()) {
                primaryTitle = R.string.text_fixes_and_improvements;
                // EMUI devices get an extra widget bullet between notifications and home screen
                // widgets.
                if (EventUtil.deviceHasEmuiRom())
                    primaryText = new int[]{R.string.drawer_changelog, R.string.notifications, R.string.tour_v2290_emui_widget, R.string.home_screen_widgets};
                else
                    primaryText = new int[]{R.string.drawer_changelog, R.string.notifications, R.string.home_screen_widgets};
                primaryBulletColor = R.color.purple;
            }
        }
    }
}
