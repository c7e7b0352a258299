package com.welmerel.bizcal.ui.tour;

import android.content.Context;

import com.welmerel.bizcal.R;

/**
 * The app tour offered after onboarding and from the drawer: the views, the favourite bar, quick
 * creation and, for users without pro, what pro adds. Its {@link ProPage} and
 * {@link ContentStorePage} also close the "what's new" tours.
 */
public class NormalTour extends Tour {

    @Override
    public void initTour(boolean proFeaturesActivated, Context context) {
        setTourVersion(0);
        if (proFeaturesActivated) {
            setTourPages(new WelcomePage(), new ViewsPage(), new FavoriteBarPage(), new CreatePage());
        } else {
            setTourPages(new WelcomePage(), new ViewsPage(), new FavoriteBarPage(), new CreatePage(), new ProPage());
        }
    }

    public static class WelcomePage extends TourPage {
        public WelcomePage() {
            super(0, false);
            extendedTextOverlay = R.string.uibase_tour_welcome_overlay;
            primaryTitle = R.string.uibase_tour_welcome_title;
            primaryText = new int[]{R.string.uibase_tour_welcome_text};
        }
    }

    public static class ViewsPage extends TourPage {
        public ViewsPage() {
            super(0, false);
            primaryTitle = R.string.uibase_tour_views_title;
            primaryText = new int[]{R.string.uibase_tour_views_text_one, R.string.uibase_tour_views_text_two,
                    R.string.uibase_tour_views_text_three};
        }
    }

    public static class FavoriteBarPage extends TourPage {
        public FavoriteBarPage() {
            super(0, false);
            primaryTitle = R.string.uibase_tour_favorite_bar_title;
            primaryText = new int[]{R.string.uibase_tour_favorite_bar_text_one, R.string.uibase_tour_favorite_bar_text_two};
        }
    }

    public static class CreatePage extends TourPage {
        public CreatePage() {
            super(0, false);
            primaryTitle = R.string.uibase_tour_create_title;
            primaryText = new int[]{R.string.uibase_tour_create_text_one, R.string.uibase_tour_create_text_two};
            showRateUs = true;
        }
    }

    /** Last page for users without pro: what pro adds, with the button to the pro screen. */
    public static class ProPage extends TourPage {
        public ProPage() {
            super(0, false);
            showProButton = true;
            primaryTitle = R.string.uibase_tour_pro_title;
            primaryText = new int[]{R.string.uibase_tour_pro_text_one, R.string.uibase_tour_pro_text_two,
                    R.string.uibase_tour_pro_text_three};
        }
    }

    /** Advertises the calendar store (holiday, sport and other calendars to subscribe to). */
    public static class ContentStorePage extends TourPage {

        /**
         * Start and end (epoch millis, end exclusive) of the store's event advert campaign. No
         * campaign is scheduled in this build, so the advert page is not shown.
         */
        static final long EVENT_ADVERT_START_MILLIS = 0L;
        static final long EVENT_ADVERT_END_MILLIS = 0L;

        public ContentStorePage() {
            super(0, false);
            showCalendarStore = true;
            primaryTitle = R.string.uibase_tour_calendar_store_title;
            primaryText = new int[]{R.string.uibase_tour_calendar_store_text};
        }

        /** Whether the store's event advert campaign is running now. */
        public static boolean isItTimeToShowContentStoreEventAdvert() {
            long now = System.currentTimeMillis();
            return now >= EVENT_ADVERT_START_MILLIS && now < EVENT_ADVERT_END_MILLIS;
        }
    }
}
