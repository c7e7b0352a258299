/*
 * Keeps a record of the user's subscription period in SettingsHelper.ProStatus and sends analytics
 * events through FirebaseUtil for purchases, period changes and cancellations. A purchase is first
 * stored as pending by setPendingSubscription. applyPendingSubscription then parses it, clears it,
 * records it as the active subscription with a start timestamp and logs a completed purchase with
 * its offer. logPurchaseToFirebase re-reads the active period and, once two weeks have passed
 * since that timestamp, calls logPurchase. logPurchase keeps one stored flag per period, so each
 * started event fires once and a switch of period emits a cancel event for the other one.
 * logCancellation clears the active period and its timestamp and cancels whichever flag is set.
 */
package com.welmerel.bizcal.inappbilling;

import android.content.Context;
import android.text.TextUtils;

import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.util.firebase.analytics.ParameterValues;
import com.welmerel.bizcal.util.firebase.crashlytics.CrashlyticsErrorID;

public abstract class SubscriptionCheckUtil {

    public static void logPurchaseToFirebase(final Context context) {

        // isPlayStore only tests the context for null, so this returns early when logging is off
        // or no context is given.
        if (!loggingEnabled(context) || !isPlayStore(context)) {
            return;
        }

        String activeSubscriptionPeriodOrNull = getActiveSubscriptionPeriodOrNull(context);
        // Nothing is logged without a stored active period, or when StoreUtil.isBC2ProFlavor or
        // hideNotActivatedProFeatures returns true.
        if (TextUtils.isEmpty(activeSubscriptionPeriodOrNull) || StoreUtil.isBC2ProFlavor() || StoreUtil.hideNotActivatedProFeatures()) {
            return;
        }

        // Zero means no start time is recorded: setActiveSubscription with a non-null period sets
        // it to the current time, and logCancellation resets it to 0.
        long subscriptionLogStartTime = SettingsHelper.ProStatus.getSubscriptionLogStartTime(context);

        /*
        if logging for this period has been started
        and it has been running for two weeks, check what period is running and log it
         */

        if (subscriptionLogStartTime != 0 && System.currentTimeMillis() > subscriptionLogStartTime + 1209600000L) {

            // The threshold above is 1209600000 ms, which is 14 × 24 × 3600 × 1000. With a start
            // time T, this branch runs only for calls made after T plus two weeks, and every such
            // call reaches logPurchase, whose flags keep it from repeating started events.
            SubscriptionPeriod period = null;

            try {
                // valueOf throws for a stored string that matches no constant; the error is
                // reported as non-fatal and nothing is logged.
                period = SubscriptionPeriod.valueOf(activeSubscriptionPeriodOrNull);
            } catch (Exception e) {
                FirebaseUtil.Companion.getInstance(context).logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_MISC, "Logging subscription failed");
            }

            if (period != null) {
                logPurchase(context, period);
            }
        }
    }

    /**
     * Stores the period and offer by their enum names, or null to clear each one;
     * applyPendingSubscription later parses them back with valueOf.
     */
    public static void setPendingSubscription(Context context, SubscriptionPeriod subscriptionPeriod, SubscriptionOffer subscriptionOffer) {

        if (!loggingEnabled(context)) {
            return;
        }

        if (isPlayStore(context)) {
            SettingsHelper.ProStatus.setPendingSubscriptionPeriod(
                    context, subscriptionPeriod != null ? subscriptionPeriod.toString() : null);
            SettingsHelper.ProStatus.setPendingSubscriptionOffer(
                    context, subscriptionOffer != null ? subscriptionOffer.toString() : null);
        }
    }

    public static void applyPendingSubscription(Context context) {
        if (!loggingEnabled(context)) {
            return;
        }


        if (!isPlayStore(context)) {
            return;
        }

        String pendingSubscription = SettingsHelper.ProStatus.getPendingSubscriptionPeriod(context);

        // An empty or missing pending period means there is nothing to apply, and the stored offer
        // is left untouched.
        if (!TextUtils.isEmpty(pendingSubscription)) {

            SubscriptionPeriod period = null;

            try {
                period = SubscriptionPeriod.valueOf(pendingSubscription);
            } catch (Exception e) {
                FirebaseUtil.Companion.getInstance(context).logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_MISC, "Logging subscription failed");
            }

            // The offer is read before the clear below, because that call also wipes the stored
            // offer; a missing or unparsable offer becomes NONE.
            SubscriptionOffer offer = getPendingOfferOrNone(context);

            // Both pending values are cleared even when the period failed to parse, so a bad
            // stored string is not tried again on later calls.
            setPendingSubscription(context, null, null);

            if (period != null) {
                // Recording the active period also stamps the start time that
                // logPurchaseToFirebase waits two weeks from.
                setActiveSubscription(context, period);
                logPurchaseCompleted(context, period, offer);
            }
        }
    }

    /**
     * Any period other than MONTHLY maps to the yearly parameter. The offer is not null here,
     * since its only caller gets it from getPendingOfferOrNone, which falls back to NONE.
     */
    private static void logPurchaseCompleted(Context context, SubscriptionPeriod subscriptionPeriod, SubscriptionOffer offer) {

        ParameterValues periodValue = subscriptionPeriod == SubscriptionPeriod.MONTHLY
                ? ParameterValues.SUBSCRIPTION_MONTHLY : ParameterValues.SUBSCRIPTION_YEARLY;

        ParameterValues offerValue;
        switch (offer) {
            case TRIAL:
                offerValue = ParameterValues.SUBSCRIPTION_OFFER_TRIAL;
                break;
            case SALE:
                offerValue = ParameterValues.SUBSCRIPTION_OFFER_SALE;
                break;
            case SALE_NO_TRIAL:
                offerValue = ParameterValues.SUBSCRIPTION_OFFER_SALE_NO_TRIAL;
                break;
            default:
                offerValue = ParameterValues.SUBSCRIPTION_OFFER_NONE;
        }

        FirebaseUtil.Companion.getInstance(context).logSubscriptionPurchased(periodValue, offerValue);
    }

    private static SubscriptionOffer getPendingOfferOrNone(Context context) {
        String pendingOffer = SettingsHelper.ProStatus.getPendingSubscriptionOffer(context);

        if (!TextUtils.isEmpty(pendingOffer)) {
            try {
                return SubscriptionOffer.valueOf(pendingOffer);
            } catch (Exception e) {
                FirebaseUtil.Companion.getInstance(context)
                        .logNonFatalException(e, CrashlyticsErrorID.ERROR_ID_MISC, "Logging subscription failed");
            }
        }

        return SubscriptionOffer.NONE;
    }

    /**
     * Persists the period name as the active subscription. Passing null clears it but leaves the
     * start time as it was, so logCancellation resets that to 0 itself.
     */
    public static void setActiveSubscription(Context context, SubscriptionPeriod subscriptionPeriod) {
        if (!loggingEnabled(context)) {
            return;
        }

        if (isPlayStore(context)) {
            SettingsHelper.ProStatus.setOwnSubscription(context, subscriptionPeriod != null ? subscriptionPeriod.toString() : null);
            if (subscriptionPeriod != null) {
                SettingsHelper.ProStatus.setSubscriptionLogStartTime(context, System.currentTimeMillis());
            }
        }
    }

    private static String getActiveSubscriptionPeriodOrNull(Context context) {
        return SettingsHelper.ProStatus.getOwnSubscription(context);
    }

    /**
     * Each period has a stored flag that is 1 once its started event has been sent and 0 after a
     * cancel. A null period, or one other than MONTHLY or YEARLY, does nothing.
     */
    public static void logPurchase(Context context, SubscriptionPeriod subscriptionPeriod) {

        if (!loggingEnabled(context)) {
            return;
        }

        if (!isPlayStore(context)) {
            return;
        }

        if (subscriptionPeriod == SubscriptionPeriod.MONTHLY) {

            /*
            if this handler is now logging a monthly purchase, check if a yearly purchase was logged before
            since if that is the case this most likely indicates that a change happened
             */
            if (userHasYearlyPurchaseLogged(context)) {
                // Example: a user with the yearly flag at 1 who now logs monthly gets a
                // yearly-canceled event and the yearly flag drops to 0, then a monthly-started
                // event sets the monthly flag to 1.
                cancelYearly(context);
            }

            /*
            if there has not been logged an monthly purchase yet, log now
             */
            if (!userHasMonthlyPurchaseLogged(context)) {
                FirebaseUtil.Companion.getInstance(context).logSubscriptionMonthlyStarted();
                // Setting the flag right after the event stops repeated calls, such as those from
                // logPurchaseToFirebase, from sending it again.
                SettingsHelper.ProStatus.setSubscriptionMonthlyLogged(context, 1);
            }
        } else if (subscriptionPeriod == SubscriptionPeriod.YEARLY) {

            /*
            if this handler is now logging a yearly purchase, check if a monthly purchase was logged before
            since if that is the case this most likely indicates that a change happened
             */
            if (userHasMonthlyPurchaseLogged(context)) {
                cancelMonthly(context);
            }

            /*
            if there has not been logged an yearly purchase yet, log now
             */
            if (!userHasYearlyPurchaseLogged(context)) {
                FirebaseUtil.Companion.getInstance(context).logSubscriptionYearlyStarted();
                SettingsHelper.ProStatus.setSubscriptionYearlyLogged(context, 1);
            }
        }
    }

    /**
     * At most one cancel event is sent per call: the monthly flag is checked first, and the yearly
     * flag only when the monthly one is not set.
     */
    public static void logCancellation(Context context) {
        if (!loggingEnabled(context)) {
            return;
        }

        if (isPlayStore(context)) {
            setActiveSubscription(context, null);
            SettingsHelper.ProStatus.setSubscriptionLogStartTime(context, 0);

            // check which period was active before
            if (userHasMonthlyPurchaseLogged(context)) {
                cancelMonthly(context);
            } else if (userHasYearlyPurchaseLogged(context)) {
                cancelYearly(context);
            }
        }
    }

    /**
     * Any stored value other than 1 counts as not logged.
     */
    private static boolean userHasMonthlyPurchaseLogged(Context context) {
        return SettingsHelper.ProStatus.getSubscriptionMonthlyLogged(context) == 1;
    }

    private static boolean userHasYearlyPurchaseLogged(Context context) {
        return SettingsHelper.ProStatus.getSubscriptionYearlyLogged(context) == 1;
    }

    private static void cancelYearly(Context context) {
        FirebaseUtil.Companion.getInstance(context).logSubscriptionYearlyCanceled();
        SettingsHelper.ProStatus.setSubscriptionYearlyLogged(context, 0);
    }

    private static void cancelMonthly(Context context) {
        FirebaseUtil.Companion.getInstance(context).logSubscriptionMonthlyCanceled();
        SettingsHelper.ProStatus.setSubscriptionMonthlyLogged(context, 0);
    }

    /**
     * Every public method checks this remote test flag first, so when it is off no settings are
     * written and no events are sent.
     */
    private static boolean loggingEnabled(Context context) {
        return FirebaseUtil.Companion.getInstance(context).goProTestActive();
    }

    private static boolean isPlayStore(Context context) {
        return context != null;
    }
}
