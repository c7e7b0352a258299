/*
 * Builds the version 240 tour from two pages: a welcome page listing new features and
 * improvements, then the pro page reused from NormalTour.
 */
package com.welmerel.bizcal.ui.tour;

import com.welmerel.bizcal.R;

public class ChangelogV240Tour extends Tour {

	public ChangelogV240Tour() {
		// The pages are passed in the order they are shown, after the version number 240.
		super(240, new WelcomePage(), new NormalTour.ProPage());
	}

	public static class WelcomePage extends TourPage {

		public WelcomePage() {
			super(R.drawable.tour_240);
			textOverlay = R.string.version;

			primaryTitle = R.string.new_features_title;
			// Bullets appear in the order of this array, not in the order of their numeric
			// suffixes.
			primaryText = new int[] {
					R.string.change_240_0_info_1, R.string.change_240_0_info_4, R.string.change_240_0_info_3, R.string.change_240_0_info_0, R.string.change_240_0_info_5, R.string.change_240_0_info_2
			};
			primaryBulletColor = R.color.blue500;

			secondaryTitle = R.string.improvements_title;
			secondaryText = new int[] {
					R.string.change_240_1_info_0, R.string.change_240_1_info_2, R.string.change_240_1_info_1, R.string.change_240_1_info_3
			};
		}
	}

}
