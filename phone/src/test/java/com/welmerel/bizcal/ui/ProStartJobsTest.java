package com.welmerel.bizcal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.content.profragment.trial.TryProForFreeTourActivity;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.onboarding.OnboardingActivity;
import com.welmerel.bizcal.ui.changelog.ChangelogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.hosts.PlayBillingServiceStandIn;
import com.welmerel.providers.CalendarProviderStandIn;
import com.welmerel.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Billing read at the main screen's start, the pro screen after going back, the sale there, the trial after onboarding, the favourite bar's first set-up. */
@RunWith(RobolectricTestRunner.class)
public class ProStartJobsTest {
    /**
     * One day in milliseconds, for the seven-day trial check.
     */
    static final long DAY = 24 * 3600_000L;
    private CalendarProviderStandIn calendars;

    @Before
    public void setUp() {
        calendars = PhoneStartSetup.calendarProvider();
        PhoneStartSetup.grantCalendarPermission();
    }

    @Test
    public void thePurchasesAreReadAtTheMainScreensStartAndAnEndedPlayPassOpensItsDialog() throws Exception {
        // Onboarding and the changelog are both marked done before the launch, as a returning
        // user's start would have them.
        PhoneStartSetup.onboardingDone();
        ChangelogUtil.markCurrentVersionAsSeen(PhoneStartSetup.app());
        PlayBillingServiceStandIn store = ProJobsTest.playStoreBilling();
        // The Play Pass product at price 0 with a recorded purchase. The first start must read it
        // and enable the full package.
        store.addOneTimeProduct("premium_all_features", "Play Pass", 0L, "EUR", "€0.00");
        store.recordPurchase("premium_all_features"); // this test's own purchase
        PhoneStartSetup.launch(StartApp.launcherIntent());
        assertTrue("Play Pass read at the start",
                PhoneStartSetup.settle(() -> ProUtil.isFeatureEnabled(PhoneStartSetup.app(), ProUtil.PACKAGE_FULL)));

        ProJobsTest.playStoreBilling(); // the store no longer reports it
        Activity main = PhoneStartSetup.launch(StartApp.launcherIntent());
        assertTrue("noticed at the next start",
                PhoneStartSetup.settle(() -> SettingsHelper.ProStatus.getShowPlayPassSubscriptionExpiredDialog(PhoneStartSetup.app())));
        assertFalse(ProUtil.isAnyProFeatureEnabled(PhoneStartSetup.app()));
        // The flag is set during the start's billing read, so the dialog is checked after a pause
        // and resume of the second main screen.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue("the expired dialog opens", StartScreensJobsTest.startedAny(main, DialogActivity.class));
    }

    /** With pro (feature 4, read from billing at the start) the toolbar's show/hide cancelled events drops a cancelled event from the loaded items and brings it back. */
    @Test
    public void toolbarHidesAndShowsACancelledEvent() throws Exception {
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        PhoneStartSetup.forgetEventLoader();
        PhoneStartSetup.playServicesVersionEntry();
        PlayBillingServiceStandIn store = ProJobsTest.playStoreBilling();
        store.addOneTimeProduct("pro_package_full", "All pro features", 9_990_000L, "EUR", "€9.99");
        store.recordPurchase("pro_package_full"); // this test's own purchase
        long calendar = calendars.addCalendar("local", "My calendar", 0xFF3F51B5);
        long now = System.currentTimeMillis();
        // Both events sit in the same hour from now, so the only difference between them is the
        // cancelled marker.
        calendars.addEvent(calendar, "Standup", now + 3600_000L, now + 7200_000L);
        long offsite = calendars.addEvent(calendar, "Offsite", now + 3600_000L, now + 7200_000L);
        android.content.ContentValues cancelled = new android.content.ContentValues(); // as the app marks a cancelled event
        cancelled.put(android.provider.CalendarContract.Events.DESCRIPTION, com.welmerel.bizcal.util.EventUtil.EVENT_CANCELLED_MARKER);
        PhoneStartSetup.app().getContentResolver().update(android.content.ContentUris.withAppendedId(
                android.provider.CalendarContract.Events.CONTENT_URI, offsite), cancelled, null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toggle is expected only with pro, so its showing proves the purchase was read at the
        // start. Both events must load before any click.
        assertTrue("the purchase read at the start puts the toggle on the toolbar", PhoneStartSetup.settle(() ->
                main.getToolbar().getMenu().findItem(R.id.main_show_hide_cancelled_events).isVisible()));
        assertTrue("both shown", PhoneStartSetup.settle(() -> shown(main).containsAll(java.util.List.of("Standup", "Offsite"))));

        // Each click flips the filter. The first keeps Standup and drops Offsite; the second
        // brings Offsite back.
        shadowOf(main).clickMenuItem(R.id.main_show_hide_cancelled_events);
        assertTrue("cancelled hidden", PhoneStartSetup.settle(() -> shown(main).contains("Standup") && !shown(main).contains("Offsite")));
        shadowOf(main).clickMenuItem(R.id.main_show_hide_cancelled_events);
        assertTrue("shown again", PhoneStartSetup.settle(() -> shown(main).contains("Offsite")));
    }

    /**
     * Wraps PhoneStartSetup.shownTitles and turns its ReflectiveOperationException into an
     * AssertionError, so it can be called inside settle's lambdas.
     */
    static java.util.List<String> shown(MainActivity main) {
        try {
            return PhoneStartSetup.shownTitles(main.mContentFragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backFromAGroupsDetailsThePackagesBuyButtonStillBuys() throws Exception {
        PlayBillingServiceStandIn store = ProJobsTest.playStoreBilling();
        store.addOneTimeProduct("pro_package_full", "All pro features", 9_990_000L, "EUR", "€9.99");
        ActivityController<GoProActivity> pro = Robolectric.buildActivity(GoProActivity.class,
                GoProActivity.getLaunchIntent(PhoneStartSetup.app())).setup();
        assertTrue("prices read", PhoneStartSetup.settle(() -> buyButton(pro.get()).getText().toString().contains("€9.99")));

        ViewGroup groups = pro.get().findViewById(R.id.fragment_go_pro_feature_pack_viewholder);
        // Clicks the clickable children of the feature groups in turn, idling after each so a
        // fragment transaction commits. The loop stops at the first click that pushes a details
        // entry onto the back stack.
        for (int i = 0; i < groups.getChildCount() && pro.get().getSupportFragmentManager().getBackStackEntryCount() == 0; i++) {
            if (groups.getChildAt(i).isClickable()) groups.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one entry, the details page over the package list. Going back must return to a
        // buy button that still shows the price and still reaches the store.
        assertEquals("a group's details", 1, pro.get().getSupportFragmentManager().getBackStackEntryCount());
        pro.get().getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(buyButton(pro.get()).getText().toString().contains("€9.99"));
        pro.get().findViewById(R.id.fragment_go_pro_one_time_payment_layout).performClick();
        assertTrue("the purchase flow reached the store",
                PhoneStartSetup.settle(() -> store.getBuyRequests().contains("pro_package_full")));
    }

    /**
     * Finds the buy button inside the fragment tagged go_pro_main, the tag these tests use to find
     * the pro screen's package list.
     */
    static TextView buyButton(GoProActivity pro) {
        return pro.getSupportFragmentManager().findFragmentByTag("go_pro_main").getView().findViewById(R.id.fragment_go_pro_button);
    }

    @Test
    public void aRunningSaleShowsItsPercentAndTheRegularPriceOnTheProScreen() throws Exception {
        PlayBillingServiceStandIn store = ProJobsTest.playStoreBilling();
        store.addOneTimeProduct("pro_package_full", "All pro features", 4_160_000L, "EUR", "€4,16");
        // Today's Julian day on the UTC calendar. The sale runs from yesterday to two days ahead,
        // so today lies inside it.
        int today = com.welmerel.bizcal.util.SharedDateTimeUtil.getJulianDay(com.welmerel.bizcal.ui.sale.UserActivation.getCalendarUTCInstance());
        SettingsHelper.Setup.setSaleDataJulianDayStart(PhoneStartSetup.app(), today - 1); // as the remote config stores it
        SettingsHelper.Setup.setSaleDataJulianDayEnd(PhoneStartSetup.app(), today + 2);
        SettingsHelper.Setup.setSaleDataPriceInPercent(PhoneStartSetup.app(), 30);
        com.welmerel.bizcal.ui.sale.UserActivation.getInstance(PhoneStartSetup.app(), true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // showSaleDialog returns true and starts the pro screen. That started intent is built into
        // the GoProActivity below.
        assertTrue(com.welmerel.bizcal.ui.sale.UserActivation.getInstance(host, false).showSaleDialog(host, false));

        GoProActivity pro = Robolectric.buildActivity(GoProActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View sale = pro.findViewById(R.id.sale_layout);
        assertTrue("the sale banner", PhoneStartSetup.settle(() -> sale.getVisibility() == View.VISIBLE));
        assertEquals("30%", ((TextView) pro.findViewById(R.id.sale_image)).getText().toString());
        String banner = ((TextView) pro.findViewById(R.id.sale_text)).getText().toString();
        // The banner must carry the percent and a regular price of €5,95, above the €4,16 the
        // store reports for the product.
        assertTrue(banner, banner.contains("30") && banner.contains("€5,95"));
    }

    @Test
    public void theFirstStartAfterOnboardingOffersTheTrialWhichUnlocksProForSevenDays() throws Exception {
        PhoneStartSetup.onboardingDone();
        Activity main = PhoneStartSetup.launch(OnboardingActivity.getMainActivityIntent(PhoneStartSetup.app(), null));
        ShadowActivity.IntentForResult offer = null;
        // Drains every activity started for result and keeps the tour's intent, skipping any other
        // screens started by the same launch.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (TryProForFreeTourActivity.class.getName().equals(next.intent.getComponent().getClassName())) offer = next;
        }
        assertNotNull("the trial is offered", offer);
        // The request code is pinned because receiveResult below hands the tour's result back
        // under the offer's intent.
        assertEquals(555, offer.requestCode);
        TryProForFreeTourActivity tour = Robolectric.buildActivity(TryProForFreeTourActivity.class, offer.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tour.isFinishing());
        // Delivers the tour's result code to the main screen as an activity result. The main
        // screen must then start the tour activity again.
        shadowOf(main).receiveResult(offer.intent, shadowOf(tour).getResultCode(), null);

        assertTrue("its tour opens", StartScreensJobsTest.startedAny(main, TryProForFreeTourActivity.class));
        assertTrue(ProUtil.isFeatureEnabled(PhoneStartSetup.app(), ProUtil.PACKAGE_FULL));
        long left = ProUtil.getTrialTimeLeft(PhoneStartSetup.app()); // its end: ProJobsTest#trialStartedEightDaysAgo...
        // The trial has just begun, so time left lies within a minute below seven days,
        // 604,800,000 ms.
        assertTrue("seven days", left > 7 * DAY - 60_000L && left <= 7 * DAY);
    }

    @Test
    public void onboardingEndsInTheMainScreenWithTheFavouriteBarFilled() throws Exception {
        calendars.addCalendar("local", "My calendar", 0xFF3F51B5);
        SettingsHelper.Setup.setOnboardingPosition(PhoneStartSetup.app(), 1000); // the swipe onboarding's end; the bar is not set up yet
        Activity main = PhoneStartSetup.launch(OnboardingActivity.getMainActivityIntent(PhoneStartSetup.app(), null));

        View progress = main.findViewById(R.id.main_favoritebar_progressbar);
        FavoriteBarFragment bar = (FavoriteBarFragment) ((androidx.fragment.app.FragmentActivity) main)
                .getSupportFragmentManager().findFragmentById(R.id.main_favoritebar);
        // The bar's progress view turning GONE marks its set-up as done. The calendar added above
        // must then be among the favourites.
        assertTrue("set up, progress hidden", PhoneStartSetup.settle(() -> progress.getVisibility() == View.GONE));
        assertTrue("the calendar is a favourite", bar.getFavoriteBarAdapter().getCount() > 0);
        assertFalse(main.isFinishing());
    }
}
