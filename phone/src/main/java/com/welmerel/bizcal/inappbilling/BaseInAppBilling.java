/*
 * Declares what the screens can ask of billing, and a subclass supplies each abstract method. The
 * only concrete members are shorthands that forward to those abstract methods: overloads that fill
 * in default arguments, and getItemSku aliases that return the matching product-id getter's
 * result.
 */
package com.welmerel.bizcal.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the screens ask of the store's billing. Package ids: 1 theme and widgets, 2 tasks,
 * 4 creation and manipulation, 7 full package, 15 the app's own subscription. A billing that has
 * not (yet) read the purchases answers "not purchased" to every item.
 */
public abstract class BaseInAppBilling {

    /**
     * Nothing in this class assigns it, so a subclass must set it before relying on it.
     */
    protected Activity mActivity;

    public abstract void setupInAppBilling(@Nullable InAppBillingSetupCompletedListener onSetupCompletedListener, boolean showPendingConsentsDialog);

    /**
     * Shorthand that passes false for showPendingConsentsDialog, so callers using it never ask for
     * that dialog.
     */
    public void setupInAppBilling(@Nullable InAppBillingSetupCompletedListener onSetupCompletedListener) {
        setupInAppBilling(onSetupCompletedListener, false);
    }

    /**
     * The int form takes one of the package ids listed in the class comment; the String overload
     * below takes a product id, which may be null.
     */
    public abstract boolean itemPurchased(int packageId);

    public abstract boolean itemPurchased(@Nullable String productId);

    public abstract boolean isSubscriptionAutoRenewing(@NonNull String productId);

    public abstract boolean isSubscriptionInTrialPhase(@NonNull String productId, @NonNull Context context);

    public abstract @Nullable String getTrialOfferId(@NonNull String productId, @NonNull String basePlanId, boolean checkImmediateSaleEligibility);

    public abstract @Nullable String getSaleOfferIdWithoutTrial(@NonNull String basePlanId);

    public abstract boolean isTrialPhaseAvailable(@NonNull String productId, @NonNull String basePlanId, @NonNull String offerId);

    public abstract @Nullable String getPriceForSubscription(@NonNull String productId, @NonNull String basePlanId, @Nullable String offerId, boolean getMicros);

    public abstract boolean isSubscriptionAvailable();

    public abstract @Nullable String getPriceForItem(int packageId);

    public abstract @Nullable String getPriceForItem(@Nullable String productId);

    public abstract void updateInventory(boolean querySku, @Nullable BaseQueryInventoryFinishedListener listener);

    public abstract void refreshPurchases(@Nullable BaseQueryInventoryFinishedListener playPassListener, @Nullable BaseQueryInventoryFinishedListener subscriptionListener);

    /**
     * Passes null for both listeners, so the caller gets no notice when either query finishes.
     */
    public void refreshPurchases() {
        refreshPurchases(null, null);
    }

    public abstract void finish();

    public abstract @Nullable String getProductIdForUpgradePackage();

    public abstract @Nullable String getProductIdForUpgradePackageSupport();

    public abstract @Nullable String getProductIdForSpecialOffer();

    public abstract @Nullable String getProductIdForPremiumAllFeatures();

    public abstract @Nullable String getProductIdForSubscription();

    /**
     * Returns getProductIdForUpgradePackage's result unchanged, null included; the two getItemSku
     * methods below do the same with their own product-id getters.
     */
    public @Nullable String getItemSkuForUpgradePackage() {
        return getProductIdForUpgradePackage();
    }

    public @Nullable String getItemSkuForUpgradePackageSupport() {
        return getProductIdForUpgradePackageSupport();
    }

    public @Nullable String getItemSkuForPremiumAllFeatures() {
        return getProductIdForPremiumAllFeatures();
    }

    /**
     * True once a query of the store answered; until then itemPurchased knows nothing.
     */
    public abstract boolean getLastQuerySuccessful();

    /**
     * As with itemPurchased, this overload takes a package id and the next one takes a nullable
     * product id.
     */
    public abstract void onProPackageSelected(int packageId);

    public abstract void onProPackageSelected(@Nullable String productId);

    public abstract void onSubscriptionSelected(@NonNull String productId, @NonNull String basePlanId, @Nullable String offerId);

    public abstract boolean handlePurchaseResult(int requestCode, int resultCode, @Nullable Intent data);
}
