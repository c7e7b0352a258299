/*
 * Answers this store flavor's fixed switches and runs the interstitial ad flow on the FairBid SDK.
 * initializeMobileAds starts the SDK with auto-requesting off, so ads are fetched only through
 * preloadInterstitialAd, which is throttled to one request per 30 minutes. That method registers a
 * listener whose counts of shown and clicked ads from one demand source feed getFyberPlacementId's
 * choice between two placements. showInterstitialAd shows a ready ad or falls back to preloading,
 * and destroyInterstitialAd drops the listener when the registering activity goes. The trial
 * methods all derive from getTrialTimeLeftInMillis, which yields 0 while STORE_TRIAL_DAYS is 0.
 */
package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.welmerel.WeatherResponse;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseContentWeatherFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.user.UserInfo;

import java.lang.ref.WeakReference;

public abstract class StoreUtil {
    /**
     * Set in onShow from the shown ad's demand source and read in onClick, so a click is only
     * counted when the most recently shown ad came from the tracked source.
     */
    private static boolean sInterstitialIsFacebookAd;
    /**
     * Remembers which activity registered the current listener, weakly so that this static field
     * does not keep that activity alive.
     */
    private static WeakReference<Activity> sInterstitialListenerActivity;

    public static int getActiveStore() {
        return 1;
    }

    public static boolean removeWeatherReport(Context context) {
        return false;
    }

    public static String getLinkToStore() {
        return "https://play.google.com/store/apps/details?id=com.welmerel.bizcal";
    }

    public static String getLinkToProVersion() {
        return "https://play.google.com/store/apps/details?id=com.welmerel.bizcal.pro";
    }

    public static boolean isBC2ProFlavor() {
        return false;
    }

    public static boolean isCalendarPermissionMandatory() {
        return true;
    }

    public static boolean alwaysShowAds() {
        return false;
    }

    public static boolean hideNotActivatedProFeatures() {
        return false;
    }

    public static boolean showViewInStoreMenuItem() {
        return true;
    }

    public static boolean showChangelogAsMenuItem() {
        return true;
    }

    public static boolean showRateUsDialog() {
        return true;
    }

    public static void initializeMobileAds(Activity activity) {
        UserInfo.setGdprConsent(true, activity);
        FairBid.Settings.setMuted(true);
        // Disabling auto-requesting means the SDK fetches interstitials only when
        // preloadInterstitialAd calls Interstitial.request.
        FairBid.configureForAppId(activity.getString(R.string.fyber_app_id)).disableAutoRequesting().start(activity);
    }

    public static void preloadInterstitialAd(final Activity activity) {
        if(!AdsUtil.showAdsForUser(activity)) {
            return;
        }
        if(!SettingsHelper.Setup.getUserAgreedToSeeAds(activity)) {
            return;
        }

        // The same user and timing checks as showInterstitialAd come first, plus the stored
        // agreement to see ads.
        if(!AdsUtil.showInterstitialAdNow(activity)) {
            return;
        }

        String placementId = getFyberPlacementId(activity);
        // An ad already ready at the chosen placement needs no new request and does not touch the
        // throttle.
        if(Interstitial.isAvailable(placementId)) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // A request is allowed at most once per 1000 * 60 * 30 = 1,800,000 ms; for example, if the
        // last request was at 10:00, a call at 10:20 returns here. The time is stored before
        // requesting, so a request that fails is throttled too.
        long elapsedTimeSinceLastFailedTime = currentTime - SettingsHelper.Setup.getLastTimeInterstitialAdRequested(activity);
        if(elapsedTimeSinceLastFailedTime < 1000 * 60 * 30) {
            return;
        }
        SettingsHelper.Setup.setLastTimeInterstitialAdRequested(activity, currentTime);

        // Only the first request on a new Julian day raises the days-without-interstitial counter.
        // The stored day is updated right after, so later requests on the same day leave the
        // counter unchanged.
        int currentJulian = SharedDateTimeUtil.getJulianDay(currentTime, 0);
        if(SettingsHelper.Setup.getLastJulianDayInterstitialRequested(activity) != currentJulian) {
            SettingsHelper.Setup.setDaysWithoutInterstitialShown(activity, SettingsHelper.Setup.getDaysWithoutInterstitialShown(activity) + 1);
        }
        SettingsHelper.Setup.setLastJulianDayInterstitialRequested(activity, currentJulian);

        // Only onShow and onClick act; they keep the per-source shown and clicked counters that
        // getFyberPlacementId reads.
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAvailable(String creativeId) {
                // do nothing
            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                // do nothing
            }

            @Override
            public void onShow(String placementId, ImpressionData data) {
                // A null demand source counts as not from the tracked source.
                sInterstitialIsFacebookAd = data.getDemandSource() != null && data.getDemandSource().contains("Facebook");
                if(sInterstitialIsFacebookAd) {
                    SettingsHelper.Setup.incFacebookInterstitialsShownCount(activity);
                }
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData data) {
                // do nothing
            }

            @Override
            public void onClick(String creativeId) {
                if(sInterstitialIsFacebookAd) {
                    SettingsHelper.Setup.incFacebookInterstitialsClickedCount(activity);
                }
            }

            @Override
            public void onHide(String placementId) {
                // do nothing
            }

            @Override
            public void onUnavailable(String placementId) {
                // do nothing
            }
        };
        // The activity is recorded along with the listener so that a destroyInterstitialAd from a
        // different activity leaves this registration in place.
        Interstitial.setInterstitialListener(listener);
        sInterstitialListenerActivity = new WeakReference<>(activity);

        Interstitial.request(placementId);
    }

    private static String getFyberPlacementId(Activity activity) {
        String placementId;
        // The placement including the tracked source is only considered when the setting does not
        // exclude it and the app was installed from the store; otherwise the placement without it
        // is used.
        if(!SettingsHelper.Setup.getExcludeFacebookAdsFromFyber(activity) && SettingsHelper.Setup.getInstalledFromPlayStore(activity)) {
            int facebookClicked = SettingsHelper.Setup.getAdsFacebookInterstitialsClickedCount(activity);
            int facebookShown = SettingsHelper.Setup.getAdsFacebookInterstitialsShownCount(activity);
            int minimumClickedThreshold = SettingsHelper.Setup.getExcludeUserFromFacebookAdsMinimumClicks(activity);
            // Both counts must reach the minimum before the click rate is judged. For example,
            // with a minimum of 5, 6 clicks out of 20 shown gives 0.30, which exceeds a stored
            // rate of 25 (percent, so 0.25), and the user gets the placement without that source.
            if(facebookClicked >= minimumClickedThreshold
                    && facebookShown >= minimumClickedThreshold && ((float) facebookClicked / (float) facebookShown) > ((float) SettingsHelper.Setup.getExcludeUserFromFacebookAdsClickRate(activity)/100)) {
                placementId = activity.getString(R.string.fyber_placement_interstitials_fyber_only);
            } else {
                placementId = activity.getString(R.string.fyber_placement_interstitials_with_facebook);
            }
        } else {
            placementId = activity.getString(R.string.fyber_placement_interstitials_fyber_only);
        }
        return placementId;
    }

    public static boolean showInterstitialAd(Activity activity, String closeButtonString) {
        boolean adWasShown = false;

        if(!AdsUtil.showAdsForUser(activity)) {
            return false;
        }

        if(!AdsUtil.showInterstitialAdNow(activity)) {
            return false;
        }

        String placementId = getFyberPlacementId(activity);
        if(Interstitial.isAvailable(placementId)) {
            // The bookkeeping runs before show, so the ad counts as shown and its time is stored
            // even if the SDK later reports a show failure.
            adWasShown = true;
            AdsUtil.interstitialAdShown(activity);
            SettingsHelper.Setup.setInterstitialLastShown(activity, System.currentTimeMillis());

            Interstitial.show(placementId, activity);
        } else {
            // With no ad ready, a request is made for a later call, subject to
            // preloadInterstitialAd's checks and throttle, and this call returns false.
            preloadInterstitialAd(activity);
        }

        return adWasShown;
    }

    static long getAdFreeTimeInMillis() {
        // Ten days is 1000 * 60 * 60 * 24 * 10 = 864,000,000 ms, computed in long arithmetic
        // because of 1000L.
        return 1000L * 60 * 60 * 24 * 10;
    }

    public static void pauseAds(Activity activity) {
    }

    public static void resumeAds(Activity activity) {
    }

    public static void destroyInterstitialAd(MainActivity mainActivity) {
        // The listener is only cleared when this activity is the same instance that registered it;
        // a newer registration by another activity survives.
        if(sInterstitialListenerActivity != null && sInterstitialListenerActivity.get() == mainActivity) {
            Interstitial.setInterstitialListener(null);
            sInterstitialListenerActivity = null;
        }
    }

    public static WeatherResponse queryWeatherResponse(Context context, BaseContentWeatherFragment fragment, String latLong) {
        return WeatherUtil.getWeatherResponse(context, fragment, latLong);
    }

    public static void setStoreSpecificDefValues(Context context) {
    }

    public static void executeAdditionalSetup(Context context) {

    }

    public static void updateConsent(Context context) {

    }

    public static boolean showPushNotifications() {
        return true;
    }

    /**
     * Days of the store trial of this flavor, counted from the first install. The Play Store
     * flavor sells the pro packages in the app and has no store trial; its in-app "try pro for
     * free" trial is ProUtil's.
     */
    static final int STORE_TRIAL_DAYS = 0;

    /**
     * STORE_TRIAL_DAYS is 0, so this returns false and every trial method below reports no trial.
     */
    public static boolean hasTrialPeriod() {
        return STORE_TRIAL_DAYS > 0;
    }

    /**
     * Milliseconds left of the store trial, by the device clock from the app's first install; 0
     * when the flavor has none, it is over, or the install time is unknown.
     */
    static long getTrialTimeLeftInMillis(Context context) {
        if (!hasTrialPeriod() || context == null) {
            return 0L;
        }
        long firstInstall;
        try {
            // The trial is measured from the package's first install time, which survives app
            // updates.
            firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
        long now = System.currentTimeMillis();
        // 24L keeps the product in long arithmetic; for instance, 7 days would add 604,800,000 ms
        // to the install time.
        long end = firstInstall + STORE_TRIAL_DAYS * 24L * 60 * 60 * 1000;
        // A device clock set before the install time, or past the end, gives 0 rather than a
        // negative or oversized remainder.
        return now >= firstInstall && now < end ? end - now : 0L;
    }

    /**
     * Whether the store trial runs. includeSalePeriod also counts its last days, in which the
     * sale is offered.
     */
    public static boolean isInTrialPeriod(Context context, boolean includeSalePeriod) {
        return getTrialTimeLeftInMillis(context) > 0L;
    }

    /**
     * The last 3 days of a running store trial offer the pro package at a sale price.
     */
    public static boolean isInSalePeriodOfTrial(Context context) {
        long left = getTrialTimeLeftInMillis(context);
        // The sale covers the last 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms of a running trial,
        // and only for users without the full package.
        return left > 0L && left <= 3L * 24 * 60 * 60 * 1000 && !ProUtil.isFeatureEnabled(context, ProUtil.PACKAGE_FULL);
    }

    /**
     * Whole days left of the store trial (rounded down).
     */
    public static int getDaysLeftInTrialPeriod(Context context, boolean salePeriod) {
        // Integer division rounds down: 2.9 days left gives 2, and anything under a day gives 0.
        return (int) (getTrialTimeLeftInMillis(context) / (24L * 60 * 60 * 1000));
    }

    /**
     * Hours left of the store trial, at least 1 while it runs.
     */
    public static int getHoursLeftInTrialPeriod(Context context, boolean salePeriod) {
        long left = getTrialTimeLeftInMillis(context);
        // A running trial with under an hour left reports 1, so the text never says 0 hours while
        // the trial lasts.
        return left <= 0L ? 0 : (int) Math.max(1L, left / (60L * 60 * 1000));
    }

    /**
     * Shows the running store trial's remaining days in place of the purchase cards.
     */
    public static void showTrialPeriodText(Activity activity, TextView textView, View trialLayout) {
        int days = getDaysLeftInTrialPeriod(activity, false);
        // With less than a whole day left, days is 0 and the remaining hours are shown instead.
        textView.setText(days > 0
                ? activity.getString(R.string.pro_pack_sale_rest_days, days)
                : activity.getString(R.string.pro_pack_sale_rest_hours, getHoursLeftInTrialPeriod(activity, false)));
        // The trial layout is hidden unless a trial is running.
        trialLayout.setVisibility(hasTrialPeriod() && isInTrialPeriod(activity, false) ? View.VISIBLE : View.GONE);
    }

    /**
     * The Play Store flavor shows the regular update notes.
     */
    public static boolean useAlternativeUpdateNotes() {
        return false;
    }
}
