/*
 * Builds the changelog tour for version 2410. initTour sets the tour version and the page order,
 * which is a welcome page listing pro and normal highlights and then a multi-selection page. Each
 * page fills its inherited drawable, title, text and button fields in its constructor.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2410Tour extends Tour {

    @Override
    public void initTour(boolean isPro, Context context) {
		setTourVersion(2410);
		
		// The only difference between the branches is that non-pro users also get
		// NormalTour.ProPage as the last page.
		if(isPro) {
			setTourPages(
					new WelcomePage(),
					new MultiSelectionPage());
		} else {
			setTourPages(
					new WelcomePage(),
					new MultiSelectionPage(),
					new NormalTour.ProPage());
		}
    }

    public static class WelcomePage extends TourPage {

		WelcomePage() {
			super(R.drawable.ill_tour_welcome);
			extendedTextOverlay = R.string.changelog_v2410_version_number;
			showProButton = true;
			primaryBulletColor = R.color.color_pro;
			primaryTitle = R.string.changelog_pro;
			// Four highlights go under the pro title and three under the normal title.
			primaryText = new int[] {
					R.string.changelog_v2410_highlight_one,
					R.string.changelog_v2410_highlight_two,
					R.string.changelog_v2410_highlight_three,
					R.string.changelog_v2410_highlight_four
			};
			secondaryTitle = R.string.changelog_normal;
			secondaryText = new int[] {
					R.string.changelog_v2410_normal_one,
					R.string.changelog_v2410_normal_two,
					R.string.changelog_v2410_normal_three
			};
		}
	}
	
	public static class MultiSelectionPage extends TourPage {

		MultiSelectionPage() {
			super(R.drawable.ill_tour_multiselection, false);
			showProButton = true;
			primaryTitle = R.string.changelog_v2410_multi_selection_title;
			// The array holds a single entry. The trailing comma is allowed by Java and adds no
			// element.
			primaryText = new int[] {
					R.string.changelog_v2410_multi_selection_text,
			};
		}
	}
}
