package com.welmerel.bizcal.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welmerel.bizcal.data.settings.SettingsHelper;

/**
 * When ads show. Never to a user with any pro feature (bought or in the trial); otherwise only
 * where the remote config enables them (or the store flavor always shows them). Interstitials
 * additionally wait out the ad-free days after the first install and the configured hours between
 * two of them.
 */
public final class AdsUtil {

    private AdsUtil() {
    }

    /**
     * Whether the remote config turns ads on (SettingsHelper.Setup's value, written by the remote
     * config download).
     */
    public static boolean showAdsAccordingToFirebase(Context context) {
        return StoreUtil.alwaysShowAds() || SettingsHelper.Setup.getShowAds(context);
    }

    public static boolean showAdsForUser(Context context) {
        return context != null && !ProUtil.isAnyProFeatureEnabled(context) && showAdsAccordingToFirebase(context);
    }

    /**
     * Whether an interstitial may show now: ads are on for the user, the ad-free time after the
     * first install is over, and the configured number of hours passed since the last one. With
     * no hours configured (0), no interstitial shows.
     */
    public static boolean showInterstitialAdNow(Context context) {
        if (!showAdsForUser(context)) {
            return false;
        }
        int hours = SettingsHelper.Setup.getFullscreenBannerAdsHours(context);
        if (hours <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        long firstInstall = firstInstallTime(context);
        if (firstInstall <= 0L || now < firstInstall + StoreUtil.getAdFreeTimeInMillis()) {
            return false;
        }
        long lastShown = SettingsHelper.Setup.getInterstitialLastShown(context);
        return now < lastShown || now - lastShown >= hours * 60L * 60 * 1000;
    }

    /**
     * Bookkeeping after an interstitial was shown: the count of days without one starts again.
     */
    public static void interstitialAdShown(Context context) {
        SettingsHelper.Setup.setDaysWithoutInterstitialShown(context, 0);
    }

    private static long firstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
