/*
 * Builds the changelog tour for version 2360: initTour records the version and picks the pages,
 * adding the pro upsell page only for unpaid users. Each nested page fills inherited TourPage
 * fields with resource ids for its image, titles and bullet texts.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

public class ChangelogV2360Tour extends Tour {

    @Override
    public void initTour(boolean payed, Context context) {
        setTourVersion(2360);

        // Paid users see two pages; everyone else also gets NormalTour.ProPage last.
        if (payed) {
            setTourPages(new WelcomePage(),
                    new AttachmentsPage()
            );
        } else {
            setTourPages(new WelcomePage(),
                    new AttachmentsPage(),
                    new NormalTour.ProPage()
            );
        }
    }

    public static class WelcomePage extends TourPage {
        WelcomePage() {
            super(R.drawable.ill_tour_welcome);
            extendedTextOverlay = R.string.changelog_v2360_version_number;
            showProButton = true;

            // Primary bullets, in the pro color, list three pro highlights; the secondary list
            // holds two normal changes.
            primaryBulletColor = R.color.color_pro;
            primaryTitle = R.string.changelog_pro;
            primaryText = new int[]{
                    R.string.changelog_v2360_highlight_one,
                    R.string.changelog_v2360_highlight_two,
                    R.string.changelog_v2360_highlight_three
            };

            secondaryTitle = R.string.changelog_normal;
            secondaryText = new int[]{
                    R.string.changelog_v2360_normal_one,
                    R.string.changelog_v2360_normal_two
            };
        }
    }

    public static class AttachmentsPage extends TourPage {
        AttachmentsPage() {
            super(R.drawable.ill_attachments, false);
            // Pages never receive payed, so this button is set even on the paid tour.
            showProButton = true;

            primaryTitle = R.string.changelog_v2360_attachments_title;
            primaryText = new int[] {
                    R.string.changelog_v2360_attachments_text
            };
        }
    }
}
