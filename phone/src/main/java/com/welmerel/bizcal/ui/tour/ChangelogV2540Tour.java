/*
 * Builds a changelog tour whose pages depend on the pro flag passed to initTour. Both variants
 * show a welcome page and a CalDAV sync page, and each page fills resource ids into fields it
 * inherits from TourPage.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2540Tour extends Tour {

	@Override
	public void initTour(boolean pro, Context context) {
		setTourVersion(-1);
		if (pro) {
			setTourPages(new WelcomePage(), new CalDavPage(true));
		} else {
			// Non-pro users get a third page, reused from NormalTour, and their CalDAV page is
			// built without the feature-activation label and icon.
			setTourPages(new WelcomePage(), new CalDavPage(false), new NormalTour.ProPage());
		}
	}

	public static class WelcomePage extends TourPage {

		WelcomePage() {
			super(R.drawable.ill_tour_welcome, false);
			extendedTextOverlay = R.string.changelog_v2540_version_number;
			showProButton = true;
			primaryBulletColor = R.color.color_pro;
			primaryTitle = R.string.changelog_pro;
			primaryText = new int[] {R.string.changelog_v2520_pro_one, R.string.changelog_v2520_pro_two,
					R.string.changelog_v2520_pro_three};
			secondaryTitle = R.string.changelog_normal;
			secondaryText = new int[] {R.string.changelog_v2520_normal_one, R.string.changelog_v2520_normal_two};
		}
	}

	public static class CalDavPage extends TourPage {

		CalDavPage(boolean pro) {
			super(R.drawable.ill_tour_caldav_sync, false, true);
			showProButton = true;
			primaryTitle = R.string.changelog_v2520_cal_dav_title;
			primaryText = new int[]{R.string.changelog_v2520_cal_dav_text};
			// Label and icon are set only for pro users; otherwise they keep whatever defaults
			// TourPage gives them.
			if (pro) {
				activateFeatureLabel = R.string.changelog_v2520_cal_dav_activate_feature_button_text;
				activateFeatureIcon = R.drawable.ic_cal_dav_sync_colored_24dp;
			}
		}
	}
}
