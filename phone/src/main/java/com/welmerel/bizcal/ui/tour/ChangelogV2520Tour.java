/*
 * Builds the changelog tour for version 252000: a welcome page listing pro and normal changes,
 * then a CalDAV sync page, and for users without pro a third upsell page. The pro flag also
 * decides whether the CalDAV page gets an activate-feature label and icon.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2520Tour extends Tour {

	@Override
	public void initTour(boolean hasPro, Context context) {
		setTourVersion(252000);

		if(hasPro) {
			setTourPages(
					new WelcomePage(),
					new CalDavPage(true)
			);
		} else {
			setTourPages(
					new WelcomePage(),
					new CalDavPage(false),
					new NormalTour.ProPage()

			);
		}
	}

	public static class WelcomePage extends TourPage {
		WelcomePage() {
			super(R.drawable.ill_tour_welcome, false);
			extendedTextOverlay = R.string.changelog_v2520_version_number;
			showProButton = true;

			// Only the primary (pro) list sets a bullet color; the secondary list keeps the
			// TourPage default.
			primaryBulletColor = R.color.color_pro;
			primaryTitle = R.string.changelog_pro;
			primaryText = new int[] {
					R.string.changelog_v2520_pro_one,
					R.string.changelog_v2520_pro_two,
					R.string.changelog_v2520_pro_three
			};

			secondaryTitle = R.string.changelog_normal;
			secondaryText = new int[] {
					R.string.changelog_v2520_normal_one,
					R.string.changelog_v2520_normal_two
			};
		}
	}

	public static class CalDavPage extends TourPage {
		CalDavPage(boolean hasPro) {
			super(R.drawable.ill_tour_caldav_sync, false, true);
			showProButton = true;

			primaryTitle = R.string.changelog_v2520_cal_dav_title;
			primaryText = new int[] {
					R.string.changelog_v2520_cal_dav_text
			};

			// Without pro, the activate label and icon keep their TourPage defaults.
			if (hasPro) {
				activateFeatureLabel = R.string.changelog_v2520_cal_dav_activate_feature_button_text;
				activateFeatureIcon = R.drawable.ic_cal_dav_sync_colored_24dp;
			}
		}
	}
}
