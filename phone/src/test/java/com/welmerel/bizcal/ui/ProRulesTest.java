package com.welmerel.bizcal.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The pro gate's rules: only the store's purchase path and the one 7-day trial open pro features. */
@RunWith(RobolectricTestRunner.class)
public class ProRulesTest {
    /**
     * One day in milliseconds, 86,400,000, used to place trial starts relative to now.
     */
    static final long DAY = 24 * 3600_000L;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        PhoneStartSetup.calendarProvider();
    }

    @Test
    public void proStatusPreferencesUnlockNothing() {
        // Writing the status flags straight into preferences must leave both the any-feature check
        // and the single-feature check false.
        SettingsHelper.ProStatus.setCompleteProStatus(app, true);
        SettingsHelper.ProStatus.setOwnSubscriptionActive(app, true);
        SettingsHelper.ProStatus.setPremiumAllFeaturesActive(app, true);

        assertFalse(ProUtil.isAnyProFeatureEnabled(app));
        assertFalse(ProUtil.isFeatureEnabled(app, ProUtil.PACKAGE_THEME_WIDGETS));
    }

    @Test
    public void aCancelledOrUnknownPurchaseResultRecordsNothing() {
        ActivityController<GoProActivity> pro = Robolectric.buildActivity(GoProActivity.class,
                GoProActivity.getLaunchIntent(app)).setup();
        // A cancelled result for the full package, then RESULT_OK under the literal request code
        // 4711. Neither call may record a purchase.
        pro.get().onActivityResult(ProUtil.PACKAGE_FULL, Activity.RESULT_CANCELED, null);
        pro.get().onActivityResult(4711, Activity.RESULT_OK, null);

        assertFalse(ProUtil.isAnyProFeatureEnabled(app));
    }

    @Test
    public void anEndedTrialDoesNotStartAgainWithANewStartTime() {
        // An expired start is written first, so the later, fresh start time written over it must
        // not open a second trial.
        SettingsHelper.ProStatus.setTryProForFreeStarted(app, System.currentTimeMillis() - 8 * DAY);
        assertTrue(ProUtil.isTrialExpired(app));

        // a later start written over the first (a second start, an imported backup)
        SettingsHelper.ProStatus.setTryProForFreeStarted(app, System.currentTimeMillis());

        assertFalse(ProUtil.isTrialRunning(app));
        assertFalse(ProUtil.isFeatureEnabled(app, ProUtil.PACKAGE_FULL));
    }

    @Test
    public void aTrialStartInTheFutureDoesNotStretchTheTrial() {
        // A start thirty days ahead must not add those days to the trial. Time left stays at most
        // the full duration.
        SettingsHelper.ProStatus.setTryProForFreeStarted(app, System.currentTimeMillis() + 30 * DAY);

        assertTrue(ProUtil.getTrialTimeLeft(app) <= ProUtil.TRIAL_DURATION_MILLIS);
    }

    @Test
    public void endingTheTrialEarlyTurnsProOffForGood() {
        SettingsHelper.ProStatus.setTryProForFreeStarted(app, System.currentTimeMillis());
        assertTrue(ProUtil.isTrialRunning(app));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Ending early must both stop the running trial and mark it expired, so it cannot run
        // again.
        ProUtil.endTrialAndResetProSettings(host);

        assertFalse(ProUtil.isTrialRunning(app));
        assertFalse(ProUtil.isAnyProFeatureEnabled(app));
        assertTrue(ProUtil.isTrialExpired(app));
    }
}
