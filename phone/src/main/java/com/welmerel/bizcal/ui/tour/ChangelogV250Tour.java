package com.welmerel.bizcal.ui.tour;

import com.welmerel.bizcal.R;

/**
 * Three pages: welcome, tasks view, and the pro page shared with NormalTour. Its resources are named by R fields: the
 * numbers it held came from an older build whose drawable/string/color type bytes clash with the other tours' pinned ones.
 */
public class ChangelogV250Tour extends Tour {

    public ChangelogV250Tour() {
        super(240, new WelcomePage(), new TasksViewPage(), new NormalTour.ProPage());
    }

    /**
     * Unlike TasksViewPage, this page also sets a text overlay and a bullet color.
     */
    public static class WelcomePage extends TourPage {

        public WelcomePage() {
            super(R.drawable.changelog_v250_header);

            textOverlay = R.string.changelog_v250_overlay;
            primaryTitle = R.string.changelog_v250_title;
            primaryText = new int[] {
                    R.string.changelog_v250_change_1,
                    R.string.changelog_v250_change_2,
                    R.string.changelog_v250_change_3,
                    R.string.changelog_v250_change_4
            };
            primaryBulletColor = R.color.tour_primary_text;
        }
    }

    public static class TasksViewPage extends TourPage {

        public TasksViewPage() {
            super(R.drawable.changelog_v250_tasks_view);

            primaryTitle = R.string.changelog_v250_tasks_view_title;
            primaryText = new int[] { R.string.changelog_v250_tasks_view_text };
        }
    }
}
