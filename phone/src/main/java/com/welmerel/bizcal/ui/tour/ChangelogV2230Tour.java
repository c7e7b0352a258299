/*
 * Builds the page list for the tour numbered 2230. It always has a welcome page and a multi-copy
 * page, and adds the pro page from NormalTour only when the tour is not shown on the purchase
 * activity.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2230Tour extends Tour {

	@Override
	public void initTour(boolean onPurchaseActivity, Context context) {
		setTourVersion(2230);

		// On the purchase activity the pro page is left out, so the tour has two pages instead of
		// three.
		if (onPurchaseActivity) {
			setTourPages(new WelcomePage(), new MultiCopyPage());

		} else {
			setTourPages(new WelcomePage(), new MultiCopyPage(), new NormalTour.ProPage());
		}
	}

	public static class WelcomePage extends TourPage {

		public WelcomePage() {
			super(R.drawable.tour_v2230_welcome);
			extendedTextOverlay = R.string.tour_label_overlay;
			showProButton = true;
			primaryTitle = R.string.tour_label_welcome_v2230;
			primaryText = new int[]{R.string.tour_text_welcome_v2230_1, R.string.tour_text_welcome_v2230_2};
			primaryBulletColor = R.color.bulletpoint_green;
			secondaryTitle = R.string.tour_label_welcome_subtitle_v2230;
			secondaryText = new int[]{R.string.tour_text_changelog_v2230_1, R.string.tour_text_welcome_v2230_3};
		}
	}

	public static class MultiCopyPage extends TourPage {

		public MultiCopyPage() {
			// Unlike WelcomePage, this page passes a second constructor argument of false.
			super(R.drawable.tour_v2230_multi_copy, false);
			showProButton = true;
			primaryTitle = R.string.tour_label_multi_copy;
			primaryText = new int[]{R.string.tour_text_multi_copy};
		}
	}
}
