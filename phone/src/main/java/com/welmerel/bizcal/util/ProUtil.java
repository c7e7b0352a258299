package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.ui.content.profragment.trial.TryProForFreeTourActivity;
import com.welmerel.bizcal.util.pro.ProPreferences;

/**
 * The pro gate. Features are bits of a package set: 1 theme and widgets, 2 tasks, 4 creation and
 * manipulation; 7 (all three) is the full package, 15 adds what only the subscription brings. A
 * feature is enabled when every bit of it is in the current set.
 * <p>
 * The set is the union of what the store's billing reported as bought (kept in a private file of
 * this class, written only from billing answers and completed purchases) and, while it runs, the
 * 7-day "try pro for free" trial, measured with the device clock from the first time the trial
 * was started. Nothing else enters it: preference values (SettingsHelper.ProStatus, imported
 * settings), the old pro app being installed or the "force pro" mark unlock nothing. A user who
 * bought nothing and whose trial is not running gets 0.
 */
public abstract class ProUtil {

    public static final int PACKAGE_THEME_WIDGETS = 1;
    public static final int PACKAGE_TASKS = 2;
    public static final int PACKAGE_CREATION_MANIPULATION = 4;
    public static final int PACKAGE_FULL = 7;
    public static final int PACKAGE_SUBSCRIPTION = 15;

    /** The trial's length: 7 days, as the trial dialog counts down. */
    public static final long TRIAL_DURATION_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** A private file, so neither the settings backup nor its import reaches it. */
    private static final String PURCHASES_FILE = "pro_purchases";
    private static final String KEY_PURCHASED_SET = "purchased_set";
    private static final String KEY_TRIAL_FIRST_STARTED = "trial_first_started";
    private static final String KEY_TRIAL_ENDED = "trial_ended";

    /** Last computed set, for the callers that ask without a context; -1 = not computed yet. */
    private static volatile int sCurrentFeatureSet = -1;

    private static SharedPreferences purchases(Context context) {
        return context.getApplicationContext().getSharedPreferences(PURCHASES_FILE, Context.MODE_PRIVATE);
    }

    private static int purchasedSet(Context context) {
        return purchases(context).getInt(KEY_PURCHASED_SET, 0);
    }

    private static void savePurchasedSet(Context context, int set) {
        purchases(context).edit().putInt(KEY_PURCHASED_SET, set).commit();
    }

    // ---- trial ----

    /**
     * The start of the trial: the first start this class has seen. A later, different value of
     * SettingsHelper.ProStatus' start time (a new start, an imported backup) does not move it.
     * 0 while the trial never started.
     */
    private static long trialStart(Context context) {
        SharedPreferences p = purchases(context);
        long recorded = p.getLong(KEY_TRIAL_FIRST_STARTED, 0L);
        if (recorded == 0L) {
            long started = SettingsHelper.ProStatus.getTryProForFreeStarted(context);
            long now = System.currentTimeMillis();
            if (started > 0L) {
                // A start in the future counts from now, so it cannot stretch the trial.
                recorded = Math.min(started, now);
                p.edit().putLong(KEY_TRIAL_FIRST_STARTED, recorded).commit();
            }
        }
        return recorded;
    }

    /**
     * True from the trial's start for TRIAL_DURATION_MILLIS, unless it was ended early. A clock
     * set before the start does not count as running.
     */
    public static boolean isTrialRunning(Context context) {
        if (context == null || purchases(context).getBoolean(KEY_TRIAL_ENDED, false)) {
            return false;
        }
        long start = trialStart(context);
        long now = System.currentTimeMillis();
        return start > 0L && now >= start && now < start + TRIAL_DURATION_MILLIS;
    }

    /**
     * True once a started trial has run out (or was ended).
     */
    public static boolean isTrialExpired(Context context) {
        long start = trialStart(context);
        if (start == 0L) {
            return false;
        }
        return purchases(context).getBoolean(KEY_TRIAL_ENDED, false) || System.currentTimeMillis() >= start + TRIAL_DURATION_MILLIS;
    }

    /**
     * Milliseconds the running trial has left; 0 when none runs.
     */
    public static long getTrialTimeLeft(Context context) {
        if (!isTrialRunning(context)) {
            return 0L;
        }
        return trialStart(context) + TRIAL_DURATION_MILLIS - System.currentTimeMillis();
    }

    // ---- the feature set ----

    /**
     * Computes the current set. With a billing, first takes over what it reports (see
     * updateProStatus). includeTrial adds the running trial's full package; resetIfNone resets
     * the pro preferences when the set has become empty.
     */
    public static int getCurrentFeatureSet(Activity activity, Context context, BaseInAppBilling billing, boolean includeTrial, boolean resetIfNone) {
        Context ctx = context != null ? context : activity;
        if (ctx == null) {
            return 0;
        }
        if (billing != null) {
            takeOverBilling(ctx, billing);
        }
        int previous = sCurrentFeatureSet;
        int set = purchasedSet(ctx);
        if (includeTrial && isTrialRunning(ctx)) {
            set |= PACKAGE_FULL;
        }
        sCurrentFeatureSet = set;
        if (resetIfNone && set == 0 && previous > 0 && activity != null) {
            ProPreferences.Companion.resetProPreferences(activity);
        }
        return set;
    }

    private static int currentFeatureSet(Context context) {
        if (context == null) {
            context = BizCalApplication.getAppContext();
        }
        if (context == null) {
            int cached = sCurrentFeatureSet;
            return cached < 0 ? 0 : cached;
        }
        return getCurrentFeatureSet(null, context, null, true, false);
    }

    public static boolean isFeatureEnabled(Activity activity, Context context, int feature) {
        int set = currentFeatureSet(context != null ? context : activity);
        return feature > 0 && (set & feature) == feature;
    }

    public static boolean isFeatureEnabled(Context context, int feature) {
        return isFeatureEnabled(null, context, feature);
    }

    public static boolean isAnyProFeatureEnabled(Context context) {
        return currentFeatureSet(context) != 0;
    }

    public static boolean isAnyProFeatureEnabled() {
        return currentFeatureSet(null) != 0;
    }

    public static boolean isFullProEnabled() {
        return (currentFeatureSet(null) & PACKAGE_FULL) == PACKAGE_FULL;
    }

    /**
     * The weather report is part of the full package (and is left out where the store removes
     * it).
     */
    public static boolean isWeatherFeatureEnabled(Activity activity, Context context) {
        Context ctx = context != null ? context : activity;
        return !StoreUtil.removeWeatherReport(ctx) && isFeatureEnabled(activity, ctx, PACKAGE_FULL);
    }

    /**
     * Suggestions from the places API are part of the full package.
     */
    public static boolean isLocationAutocompletionProEnabled(Activity activity, Context context) {
        return isFeatureEnabled(activity, context, PACKAGE_FULL);
    }

    // ---- billing ----

    /**
     * The package bits billing reports as bought. One-time packages give their bits; the full
     * package (and its upgrade and special-offer products) and Play Pass give 7; the app's own
     * subscription gives 15.
     */
    private static int setFromBilling(BaseInAppBilling billing) {
        int set = 0;
        if (billing.itemPurchased(PACKAGE_THEME_WIDGETS)) set |= PACKAGE_THEME_WIDGETS;
        if (billing.itemPurchased(PACKAGE_TASKS)) set |= PACKAGE_TASKS;
        if (billing.itemPurchased(PACKAGE_CREATION_MANIPULATION)) set |= PACKAGE_CREATION_MANIPULATION;
        if (fullProPackagePurchased(billing, false, false, null)) set |= PACKAGE_FULL;
        if (premiumAllFeaturesPurchased(billing)) set |= PACKAGE_FULL;
        if (subscriptionPurchased(billing)) set |= PACKAGE_SUBSCRIPTION;
        return set;
    }

    private static boolean premiumAllFeaturesPurchased(BaseInAppBilling billing) {
        String id = billing.getProductIdForPremiumAllFeatures();
        return id != null && billing.itemPurchased(id);
    }

    private static boolean subscriptionPurchased(BaseInAppBilling billing) {
        String id = billing.getProductIdForSubscription();
        return id != null && billing.itemPurchased(id);
    }

    /**
     * Stores what billing reports. While billing has not answered a query yet, it can only add
     * what it already reports as bought; once it answered, its answer replaces the stored set (so
     * a refund or a lapsed subscription takes the features away).
     */
    private static void takeOverBilling(Context context, BaseInAppBilling billing) {
        int reported = setFromBilling(billing);
        int stored = purchasedSet(context);
        int set = billing.getLastQuerySuccessful() ? reported : (stored | reported);
        if (set != stored) {
            savePurchasedSet(context, set);
        }
        if (billing.getLastQuerySuccessful() || reported != 0) {
            boolean full = fullProPackagePurchased(billing, false, true, null);
            // a Play Pass or subscription the store no longer reports: MainActivity's resume shows its expired dialog
            if (billing.getLastQuerySuccessful() && !full && SettingsHelper.ProStatus.getPremiumAllFeaturesActive(context) && !premiumAllFeaturesPurchased(billing)) {
                SettingsHelper.ProStatus.setShowPlayPassSubscriptionExpiredDialog(context, true);
            }
            if (billing.getLastQuerySuccessful() && !full && SettingsHelper.ProStatus.getOwnSubscriptionActive(context) && !subscriptionPurchased(billing)) {
                SettingsHelper.ProStatus.setShowOwnSubscriptionExpiredDialog(context, true);
            }
            SettingsHelper.ProStatus.setCompleteProStatus(context, full);
            SettingsHelper.ProStatus.setPremiumAllFeaturesActive(context, premiumAllFeaturesPurchased(billing));
            SettingsHelper.ProStatus.setOwnSubscriptionActive(context, subscriptionPurchased(billing));
        }
    }

    /**
     * Takes over the purchases billing reports and recomputes the current set. A billing that has
     * not answered yet is set up first; its purchases are taken over when it answers, and the
     * activity's menu is built again for them (pro-only items).
     */
    public static void updateProStatus(Activity activity, BaseInAppBilling billing) {
        getCurrentFeatureSet(activity, activity, billing, true, false);
        if (activity != null && billing != null && !billing.getLastQuerySuccessful()) {
            billing.setupInAppBilling(() -> billing.updateInventory(false, () -> activity.runOnUiThread(() -> {
                updateProStatus(activity, billing);
                activity.invalidateOptionsMenu();
            })));
        }
    }

    /**
     * Whether billing reports the full package: the package itself or one of its upgrade or
     * special-offer products; with includePremiumAndSubscription also Play Pass and the
     * subscription; with countSubPackages also all three sub-packages bought one by one.
     */
    public static boolean fullProPackagePurchased(BaseInAppBilling billing, boolean includePremiumAndSubscription, boolean countSubPackages, Context context) {
        if (billing == null) {
            return false;
        }
        if (billing.itemPurchased(PACKAGE_FULL)
                || purchased(billing, billing.getProductIdForUpgradePackage())
                || purchased(billing, billing.getProductIdForUpgradePackageSupport())
                || purchased(billing, billing.getProductIdForSpecialOffer())) {
            return true;
        }
        if (includePremiumAndSubscription && (premiumAllFeaturesPurchased(billing) || subscriptionPurchased(billing))) {
            return true;
        }
        return countSubPackages && billing.itemPurchased(PACKAGE_THEME_WIDGETS)
                && billing.itemPurchased(PACKAGE_TASKS) && billing.itemPurchased(PACKAGE_CREATION_MANIPULATION);
    }

    private static boolean purchased(BaseInAppBilling billing, String productId) {
        return productId != null && billing.itemPurchased(productId);
    }

    /**
     * Called when the store reported a completed purchase of a package: adds its bits to the
     * stored set.
     */
    public static void addToFeatureSetAndSave(Activity activity, int feature) {
        if (activity == null || feature <= 0) {
            return;
        }
        int set = purchasedSet(activity) | feature;
        savePurchasedSet(activity, set);
        if ((set & PACKAGE_FULL) == PACKAGE_FULL) {
            SettingsHelper.ProStatus.setCompleteProStatus(activity, true);
        }
        getCurrentFeatureSet(activity, activity, null, true, false);
    }

    // ---- trial end and resets ----

    /**
     * Shows the "trial ended" dialog once, after a trial ran out, unless the full package was
     * bought meanwhile. Also refreshes the current set, so features end with the trial.
     */
    public static void checkTrialTime(Activity activity) {
        if (activity == null) {
            return;
        }
        getCurrentFeatureSet(activity, activity, null, true, false);
        if (isTrialExpired(activity) && !SettingsHelper.ProStatus.getTrialExpiredDialogShown(activity)
                && (purchasedSet(activity) & PACKAGE_FULL) != PACKAGE_FULL) {
            activity.startActivity(TryProForFreeTourActivity.getIntent(activity, 2));
        }
    }

    /**
     * Ends the trial now (it cannot be resumed) and puts the pro preferences back to their free
     * values.
     */
    public static void endTrialAndResetProSettings(Activity activity) {
        if (trialStart(activity) > 0L) {
            purchases(activity).edit().putBoolean(KEY_TRIAL_ENDED, true).commit();
        }
        resetProSettings(activity);
    }

    /**
     * Recomputes the set and resets the preferences of every package no longer enabled.
     */
    public static void resetProSettings(Activity activity) {
        getCurrentFeatureSet(activity, activity, null, true, false);
        ProPreferences.Companion.resetProPreferences(activity);
        getCurrentFeatureSet(activity, activity, null, true, false);
    }

    /**
     * Whether the given package is installed. Only informs (e.g. whether the old pro app's
     * settings should be kept); it enables nothing.
     */
    public static boolean isProAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
