package com.welmerel.bizcal.ui.tour;

/**
 * Three pages: welcome, tasks view, and the pro page shared with NormalTour.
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
            super(2130837746);

            textOverlay = 2131297211;
            primaryTitle = 2131297186;
            primaryText = new int[] {
                    2131297188,
                    2131297190,
                    2131297189,
                    2131297187
            };
            primaryBulletColor = 2131623997;
        }
    }

    public static class TasksViewPage extends TourPage {

        public TasksViewPage() {
            super(2130837725);

            primaryTitle = 2131297192;
            primaryText = new int[] { 2131297191 };
        }
    }
}
