package com.welmerel.bizcal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.configuration.WidgetConfigureActivity;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderDayPro;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.content.profragment.trial.TryProForFreeTourActivity;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The pro screen, a purchase through it (own subscription and Play Pass; interstitials), the pro-only Day-Pro widget, the trial on the app's clock. */
@RunWith(RobolectricTestRunner.class)
public class ProJobsTest {
    /**
     * The application for the current test, set in setUp before each test so the helpers and the
     * ProUtil calls all read the same context.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With a synchronous executor, work enqueued during a test runs on the enqueuing thread,
        // so its results are in place by the next assertion. Initialising before any activity is
        // built lets the app's WorkManager calls find a test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        PhoneStartSetup.calendarProvider();
    }

    /** A purchase the store reported: GoProActivity hands it to its package fragment, which records it in ProUtil. */
    static void buyThroughThePurchasePath(int proPackage) {
        // Builds the pro screen from its own launch intent and runs it to resumed, so its
        // fragments are attached before the result arrives.
        ActivityController<GoProActivity> pro = Robolectric.buildActivity(GoProActivity.class,
                GoProActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup();
        // Passes the package constant as the request code, with RESULT_OK and no data.
        // ProRulesTest shows that a cancelled result or an unknown code records nothing.
        pro.get().onActivityResult(proPackage, Activity.RESULT_OK, null);
        // Runs the rest of the lifecycle so the pro screen is gone before the caller builds its
        // own activities. Only the recorded purchase outlives it.
        pro.pause().stop().destroy();
    }

    /**
     * Opens the widget configuration screen for one widget id, resumed. The id travels in
     * AppWidgetManager's standard widget-id extra.
     */
    static ActivityController<WidgetConfigureActivity> configure(int widgetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup();
    }

    /** The Play Store's billing service for this test: the stand-in, bound where the billing library looks for it. */
    static com.welmerel.hosts.PlayBillingServiceStandIn playStoreBilling() {
        com.welmerel.hosts.PlayBillingServiceStandIn store = new com.welmerel.hosts.PlayBillingServiceStandIn();
        android.content.ComponentName service = new android.content.ComponentName(
                com.welmerel.hosts.PlayBillingServiceStandIn.PACKAGE, "com.android.vending.billing.InAppBillingService");
        Application app = RuntimeEnvironment.getApplication();
        // The package manager must know the service and its bind action, or resolving the billing
        // bind intent finds nothing to bind.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new android.content.IntentFilter(com.welmerel.hosts.PlayBillingServiceStandIn.BIND_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(service, store);
        return store;
    }

    @Test
    public void proScreenListsTheStorePricesAndABuyThereEndsUnpaid() throws Exception {
        com.welmerel.hosts.PlayBillingServiceStandIn store = playStoreBilling();
        // Each product gets an amount in micros, as Play Billing reports prices, together with the
        // formatted text that the screen is expected to show as it is.
        store.addOneTimeProduct("pro_package_full", "All pro features", 9_990_000L, "EUR", "€9.99");
        // Two base plans under one subscription id, with ISO-8601 periods of one month and one
        // year. Each fills its own price field on the screen.
        store.addSubscription("pro_subscription", "Pro subscription", "pro-subscription-basis", "P1M", 1_990_000L, "EUR", "€1.99");
        store.addSubscription("pro_subscription", "Pro subscription", "pro-subscription-yearly", "P1Y", 14_990_000L, "EUR", "€14.99");
        ActivityController<GoProActivity> pro = Robolectric.buildActivity(GoProActivity.class,
                GoProActivity.getLaunchIntent(app)).setup();
        android.view.View screen = pro.get().getSupportFragmentManager().findFragmentByTag("go_pro_main").getView();
        android.widget.TextView buy = screen.findViewById(com.welmerel.bizcal.R.id.fragment_go_pro_button);

        // Billing answers come through callbacks, so the buy button is checked through settle
        // rather than right after setup. Once it shows €9.99, the subscription prices are read
        // directly.
        assertTrue("prices read from the store", com.welmerel.bizcal.testing.PhoneStartSetup.settle(() -> buy.getText().toString().contains("€9.99")));
        assertEquals("€1.99", ((android.widget.TextView) screen.findViewById(com.welmerel.bizcal.R.id.fragment_go_pro_subscription_monthly_price)).getText().toString());
        assertEquals("€14.99", ((android.widget.TextView) screen.findViewById(com.welmerel.bizcal.R.id.fragment_go_pro_subscription_yearly_price)).getText().toString());

        screen.findViewById(com.welmerel.bizcal.R.id.fragment_go_pro_one_time_payment_layout).performClick();
        assertTrue("the purchase flow reached the store",
                com.welmerel.bizcal.testing.PhoneStartSetup.settle(() -> store.getBuyRequests().contains("pro_package_full")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("nothing bought", ProUtil.isAnyProFeatureEnabled(app));
        assertFalse(pro.get().isFinishing());
    }

    @Test
    public void aPurchaseTheStoreReportsOpensProWhenThePurchasesAreRead() throws Exception {
        com.welmerel.hosts.PlayBillingServiceStandIn store = playStoreBilling();
        store.addOneTimeProduct("pro_package_full", "All pro features", 9_990_000L, "EUR", "€9.99");
        // Recorded before the pro screen exists, so the purchase can reach ProUtil only through
        // the screen's read of existing purchases. The next assert checks that pro is still off at
        // this point.
        store.recordPurchase("pro_package_full"); // this test's own purchase
        assertFalse(ProUtil.isAnyProFeatureEnabled(app));

        ActivityController<GoProActivity> pro = Robolectric.buildActivity(GoProActivity.class,
                GoProActivity.getLaunchIntent(app)).setup();

        // Once the read has recorded the package, the buy button shows the already-purchased
        // string instead of a price.
        assertTrue("pro opens", com.welmerel.bizcal.testing.PhoneStartSetup.settle(() -> ProUtil.isFeatureEnabled(app, ProUtil.PACKAGE_FULL)));
        android.widget.TextView buy = pro.get().getSupportFragmentManager().findFragmentByTag("go_pro_main").getView()
                .findViewById(com.welmerel.bizcal.R.id.fragment_go_pro_button);
        assertEquals(app.getString(com.welmerel.bizcal.R.string.card_already_purchased), buy.getText().toString());
    }

    @Test
    public void withoutTheStoreTheProScreenStopsWaitingAndNothingIsBought() {
        ActivityController<GoProActivity> pro = Robolectric.buildActivity(GoProActivity.class,
                GoProActivity.getLaunchIntent(app)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(GoProActivity.BILLING_TIMEOUT_MILLIS + 1));

        assertFalse(pro.get().isFinishing());
        assertNotNull("package list", pro.get().getSupportFragmentManager().findFragmentByTag("go_pro_main"));
        assertFalse("nothing bought", ProUtil.isAnyProFeatureEnabled(app));
    }

    @Test
    public void dayProWidgetIsRefusedUnpaidAndSavedAfterThePurchase() {
        // createWidget registers a widget of the Day-Pro provider and returns its new id, which
        // both configuration rounds below use.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProviderDayPro.class,
                com.welmerel.bizcal.R.layout.appwidget_layout_initial);
        WidgetConfigureActivity unpaid = configure(widgetId).get();
        // Unpaid, choosing the Day-Pro type must start the pro screen instead of saving.
        // finish(true) must then leave no preferences stored for the id.
        unpaid.showWidgetPreviewFragment(WidgetType.DAYPRO);
        Intent opened = shadowOf(unpaid).getNextStartedActivity();
        assertNotNull("the pro screen opens", opened);
        assertEquals(GoProActivity.class.getName(), opened.getComponent().getClassName());
        unpaid.finish(true);
        assertNull("nothing saved", SettingsHelper.Widget.getWidgetPreferences(app, widgetId));

        // The same id is configured again after a purchase. Now the type is saved and the
        // activity's result is RESULT_OK.
        buyThroughThePurchasePath(ProUtil.PACKAGE_FULL);

        WidgetConfigureActivity paid = configure(widgetId).get();
        paid.showWidgetPreviewFragment(WidgetType.DAYPRO);
        paid.finish(true);
        assertEquals(WidgetType.DAYPRO, SettingsHelper.Widget.getWidgetPreferences(app, widgetId).getWidgetType());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }

    @Test
    public void trialStartedFromTheTourUnlocksProForSevenDays() {
        ActivityController<TryProForFreeTourActivity> tour = Robolectric.buildActivity(TryProForFreeTourActivity.class,
                TryProForFreeTourActivity.getIntent(app, 4)).setup();
        // Idling after setup lets the tour post its offer dialog, which getLatestDialog then
        // returns. The dialog's positive button starts the trial.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("trial offer", dialog);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ProUtil.isTrialRunning(app));
        assertTrue(ProUtil.isFeatureEnabled(app, ProUtil.PACKAGE_FULL));
        // Time left is read just after the start, so it lies within one minute below the full
        // TRIAL_DURATION_MILLIS. That minute absorbs the time the test itself takes.
        long left = ProUtil.getTrialTimeLeft(app);
        assertTrue(left > ProUtil.TRIAL_DURATION_MILLIS - 60_000L && left <= ProUtil.TRIAL_DURATION_MILLIS);
    }

    @Test
    public void trialStartedEightDaysAgoHasEndedAndItsEndPageResetsTheProSettings() {
        // Eight days is 691,200,000 ms back, one day past the seven days that the onboarding trial
        // test expects. So the trial reads as expired and not running, and the feature check
        // fails.
        SettingsHelper.ProStatus.setTryProForFreeStarted(app, System.currentTimeMillis() - 8 * 24 * 3600_000L);
        com.welmerel.bizcal.data.settings.Settings.Month.setMonthShowWeather(app, true); // chosen during the trial

        assertFalse(ProUtil.isTrialRunning(app));
        assertTrue(ProUtil.isTrialExpired(app));
        assertFalse(ProUtil.isFeatureEnabled(app, ProUtil.PACKAGE_THEME_WIDGETS));
        // checkTrialTime, run on a plain host activity, must start the tour with the mode extra 2.
        // That intent is then used to build the ending tour itself.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProUtil.checkTrialTime(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TryProForFreeTourActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("mode", 0));

        // The negative button of the ending tour's dialog must finish the tour and reset the
        // pro-only settings. The weather option chosen during the trial turning off shows the
        // reset.
        TryProForFreeTourActivity ended = Robolectric.buildActivity(TryProForFreeTourActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ended.isFinishing());
        assertFalse("pro setting back to free", com.welmerel.bizcal.data.settings.Settings.Month.getMonthShowWeather(app));
        assertFalse(ProUtil.isAnyProFeatureEnabled(app));
    }

    @Test
    public void playPassEndedDialogDowngradesToFree() {
        // InAppBilling sets this flag when Play Pass no longer grants the full package
        SettingsHelper.ProStatus.setShowPlayPassSubscriptionExpiredDialog(app, true);
        // A pro-only setting is turned on first, so the downgrade's reset has something to undo.
        com.welmerel.bizcal.data.settings.Settings.Month.setMonthShowWeather(app, true);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // showDialog returns true and starts the dialog as an activity. The started intent is
        // replayed into DialogActivity to reach the dialog's views.
        assertTrue(com.welmerel.bizcal.ui.dialogs.PlayPassSubscriptionExpiredDialog.showDialog(main));
        Intent dialogIntent = shadowOf(main).getNextStartedActivity();

        Activity dialog = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, dialogIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The free choice must finish the dialog, clear the flag so the dialog doesn't show again,
        // reset pro settings and leave no pro feature on.
        dialog.findViewById(com.welmerel.bizcal.R.id.subscription_expired_free).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isFinishing());
        assertFalse(SettingsHelper.ProStatus.getShowPlayPassSubscriptionExpiredDialog(app));
        assertFalse("pro settings reset", com.welmerel.bizcal.data.settings.Settings.Month.getMonthShowWeather(app));
        assertFalse(ProUtil.isAnyProFeatureEnabled(app));
    }

    @Test
    public void ownSubscriptionExpiredDialogGoesOnWithoutPro() {
        // InAppBilling sets this flag when a refresh no longer finds the subscription
        SettingsHelper.ProStatus.setShowOwnSubscriptionExpiredDialog(app, true);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Same path as the Play Pass dialog, driven by its own flag. The free choice clears that
        // flag and leaves pro off.
        assertTrue(com.welmerel.bizcal.ui.dialogs.OwnSubscriptionExpiredDialogFragment.showDialog(main));
        Intent dialogIntent = shadowOf(main).getNextStartedActivity();

        Activity dialog = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, dialogIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(com.welmerel.bizcal.R.id.subscription_expired_free).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isFinishing());
        assertFalse(SettingsHelper.ProStatus.getShowOwnSubscriptionExpiredDialog(app));
        assertFalse(ProUtil.isAnyProFeatureEnabled(app));
    }

    @Test
    public void aFreeUserGetsAnInterstitialRequestThatTheAdStandInLeavesEmptyAndABuyerNone() {
        // remote config turned interstitials on (one an hour); installed eleven days ago, past the ad-free days
        SettingsHelper.Setup.setShowAds(app, true);
        SettingsHelper.Setup.setFullscreenBannerAdsHours(app, 1);
        SettingsHelper.Setup.setUserAgreedToSeeAds(app, true);
        // Eleven days is 950,400,000 ms. It is written into the package's first install time, the
        // point that the ad-free days count from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 11 * 24 * 3600_000L;
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();

        // showInterstitialAd returns false because nothing is shown. After the looper runs, a
        // request time has been stored, and no activity was started.
        assertFalse("nothing shown", com.welmerel.bizcal.util.StoreUtil.showInterstitialAd(main, "MainActivity resume"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an ad was asked for", SettingsHelper.Setup.getLastTimeInterstitialAdRequested(app) > 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Zeroing the request time means any new request would show as a nonzero value. After the
        // purchase it stays 0, so a buyer's call asks for no ad.
        SettingsHelper.Setup.setLastTimeInterstitialAdRequested(app, 0L);
        buyThroughThePurchasePath(ProUtil.PACKAGE_FULL);
        assertFalse(com.welmerel.bizcal.util.StoreUtil.showInterstitialAd(main, "MainActivity resume"));
        assertEquals("no ads for a buyer", 0L, SettingsHelper.Setup.getLastTimeInterstitialAdRequested(app));
    }
}
