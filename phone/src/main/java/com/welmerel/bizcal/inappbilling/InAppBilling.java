/*
 * Connects the app's Pro purchase screens to Google Play Billing, covering one-time Pro packages,
 * a Play Pass item and an own subscription with monthly and yearly base plans. Callers first set
 * up a BillingClient, then call updateInventory, which fetches in-app purchases and then chains
 * into the subscription purchase query, optionally fetching product details at each stage; the
 * cached lists then answer itemPurchased, price and trial queries. Purchase selection either
 * reuses a ready client or builds a new one, queries details for the single product and launches
 * the Play flow. Play reports results to onPurchasesUpdated, which acknowledges purchases,
 * notifies the hosting activity and refreshes the inventory again.
 */
package com.welmerel.bizcal.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper.ProStatus;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.gopro.GoProActivityNEW;
import com.welmerel.bizcal.ui.gopro.neu.GoProSimpleActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the client's PurchasesUpdatedListener, so every flow launched by any client built here
 * reports back to onPurchasesUpdated on this instance.
 */
public class InAppBilling extends BaseInAppBilling implements PurchasesUpdatedListener {
    /**
     * Raw list of one-time ProductDetails, cast back to ProductDetails when read; it stays null
     * until the first in-app details query completes, so price lookups return null before then.
     */
    private List mProductDetails;
    private List mProductDetailsSubs;
    /**
     * Replaced as a whole on each successful INAPP purchase query; a failed query keeps the
     * previous list, and it stays null before the first success.
     */
    private List<Purchase> mPurchases; // For all kinds of in-app products
    private List<Purchase> mPurchasesSubs; // For subscription purchases
    /**
     * Rebuilt by every setup method, so an older client is simply replaced; it is null until setup
     * runs, and isNewBillingVersionSupported needs it to be non-null.
     */
    private BillingClient mBillingClient;
    /**
     * Set to true when an inventory query step finishes, whatever the details response code;
     * nothing in this class sets it back to false.
     */
    private boolean mLastQuerySuccessful;

    /**
     * Only stores the activity; no billing client exists until setupInAppBilling or a purchase
     * selection builds one.
     */
    public InAppBilling(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setupInAppBilling(InAppBillingSetupCompletedListener onSetupCompletedListener, boolean showPendingConsentsDialog) {
        // Connection setup only; the inventory is not queried here, so callers normally call
        // updateInventory from the completion listener.
        setupBillingClient(onSetupCompletedListener);
    }

    /**
     * The listener is called only when setup returns OK; on any other response code, or on a later
     * disconnect, no callback reaches the caller.
     */
    private void setupBillingClient(final @Nullable InAppBillingSetupCompletedListener setupListener) {
        // Pending one-time purchases are enabled, so purchases can arrive in a non-PURCHASED
        // state; every check in this class filters on PURCHASED for that reason.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (setupListener != null) {
                        setupListener.onInAppBillingSetupCompleted();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Connection to GooglePlay disconnected
            }
        });
    }

    /**
     * Used when a one-time package is selected before any client is ready; after a successful
     * connection it goes straight on to the details query and the purchase flow for productId.
     */
    private void setupBillingClientAndLaunchBillingFlow(final @NonNull String productId) {
        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Runs only after the connection is OK, because the details query and
                    // launchBillingFlow both need a connected client.
                    queryProductDetailsAndLaunchBillingFlow(productId);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Connection to GooglePlay disconnected
            }
        });
    }

    /**
     * Subscription counterpart of the method above; the base plan and offer ids are kept so that
     * the same offer is launched once the connection is OK.
     */
    private void setupBillingClientAndLaunchBillingFlowForSubscription(final @NonNull String productId, final @NonNull String basePlanId, final @Nullable String offerId) {
        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySubscriptionDetailsAndLaunchBillingFlow(productId, basePlanId, offerId);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Connection to GooglePlay disconnected
            }
        });
    }

    /**
     * Every one-time product whose details are fetched in updateInventory; the upgrade, support,
     * special offer and premium ids are all reverse-mapped to package 7 by getPackageForProductId.
     */
    private List<String> getAllOneTimePaymentProducts() {
        List<String> products = new ArrayList<>();
        products.add("pro_package_full");
        products.add("pro_package_create_manipulate");
        products.add("pro_package_theme_widgets");
        products.add("pro_package_tasks");
        products.add("pro_package_full_upgrade_from_old_bc_pro");
        products.add("pro_package_full_upgrade_support");
        products.add("pro_package_full_special_offer");
        products.add("premium_all_features");
        return products;
    }

    /**
     * Subscription products whose details are fetched in querySubscriptions; the price and
     * availability lookups search only this list.
     */
    private List<String> getAllSubscriptionProducts() {
        List<String> products = new ArrayList<>();
        products.add("pro_subscription");
        return products;
    }

    /**
     * Maps a package number to its product id, with 15 mapped to the subscription. Unknown numbers
     * give null, so itemPurchased(int) returns false and getPriceForItem(int) returns null for
     * them.
     */
    private @Nullable String getProductIdForPackage(final int packageId) {
        String productId;
        switch(packageId) {
            case 7:
                productId = "pro_package_full";
                break;
            case 4:
                productId = "pro_package_create_manipulate";
                break;
            case 1:
                productId = "pro_package_theme_widgets";
                break;
            case 2:
                productId = "pro_package_tasks";
                break;
            case 15:
                productId = "pro_subscription";
                break;
            default:
                productId = null;
        }
        return productId;
    }

    // Returns package id corresponding to the product id
    public int getPackageForProductId(@NonNull String productId) {
        switch(productId) {
            case "pro_package_full":
            case "premium_all_features":
            case "pro_package_full_upgrade_from_old_bc_pro":
            case "pro_package_full_upgrade_support":
            case "pro_package_full_special_offer":
                return 7;
            case "pro_package_theme_widgets":
                return 1;
            case "pro_package_tasks":
                return 2;
            case "pro_package_create_manipulate":
                return 4;
            case "pro_subscription":
                return 15;
            default:
                return 0;
        }
    }

    @Override
    public boolean itemPurchased(final int packageId) {
        // Checks only the single id from getProductIdForPackage; for example, package 7 checks
        // "pro_package_full" alone, not the upgrade or offer variants that also map to 7.
        String productId = getProductIdForPackage(packageId);

        return itemPurchased(productId);
    }

    @Override
    public boolean itemPurchased(final @Nullable String productId) {
        // Searches the cached in-app list and then the subscription list; pending purchases are
        // skipped, and a null id or empty caches give false.
        if (productId != null) {
            // Check one-time purchases
            if (mPurchases != null) {
                for (Purchase purchase : mPurchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        for (String oneProduct : purchase.getProducts()) {
                            if (oneProduct.equals(productId)) {
                                return true;
                            }
                        }
                    }
                }
            }

            // Check subscription purchases
            if (mPurchasesSubs != null) {
                for (Purchase purchase : mPurchasesSubs) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        for (String oneProduct : purchase.getProducts()) {
                            if (oneProduct.equals(productId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // Returns if subscription is auto renewing
    @Override
    public boolean isSubscriptionAutoRenewing(final @NonNull String productId) {
        // Check subscription purchases
        if (mPurchasesSubs != null) {
            // The first PURCHASED subscription that contains productId decides the result; without
            // cached subscriptions the result is false.
            for (Purchase purchase : mPurchasesSubs) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    for (String oneProduct : purchase.getProducts()) {
                        if (oneProduct.equals(productId)) {
                            return purchase.isAutoRenewing();
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isSubscriptionInTrialPhase(final @NonNull String productId, final @NonNull Context context) {
        // Check subscription purchases
        if (mPurchasesSubs != null) {
            for (Purchase purchase : mPurchasesSubs) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    for (String oneProduct : purchase.getProducts()) {
                        if (oneProduct.equals(productId)) {
                            // The start time is stored when a flow with a free-trial offer is
                            // launched. The trial counts as running for 7 calendar days from then:
                            // a start at day 0, 10:00 ends at day 7, 10:00, and true is returned
                            // until that moment. A stored 0 means no trial.
                            long trialStartTime = ProStatus.getOwnSubscriptionTrialStartTime(context);
                            if (trialStartTime != 0) {
                                Calendar calTrialEnd = Calendar.getInstance();
                                calTrialEnd.setTimeInMillis(trialStartTime);
                                calTrialEnd.add(Calendar.DATE, 7);

                                if (calTrialEnd.getTimeInMillis() > System.currentTimeMillis()) {
                                    return true;
                                }
                            }

                            // Returns false as soon as the matching purchase is found but is not
                            // in trial, without looking at any further purchases.
                            return false;
                        }
                    }
                }
            }
        }

        return false;
    }

    // Returns the trial offer id
    @Override
    public @Nullable String getTrialOfferId(final @NonNull String productId, final @NonNull String basePlanId, final boolean checkImmediateSaleEligibility) {
        // Any base plan other than "pro-subscription-basis" gets the yearly offer ids; when
        // checkImmediateSaleEligibility is set, the sale-50 offer is returned in place of the
        // trial offer.
        if (basePlanId.equals("pro-subscription-basis")) {
            return checkImmediateSaleEligibility ? "pro-subscription-sale-50" : "pro-subscription-trial";
        } else {
            return checkImmediateSaleEligibility ? "pro-subscription-yearly-sale-50" : "pro-subscription-yearly-trial";
        }
    }

    // Returns the sale offer id without trial
    @Override
    public @Nullable String getSaleOfferIdWithoutTrial(final @NonNull String basePlanId) {
        // Only the two known base plans have a sale offer without a trial; any other plan gives
        // null.
        if (basePlanId.equals("pro-subscription-basis")) {
            return "pro-subscription-sale-50-no-trial";
        } else if (basePlanId.equals("pro-subscription-yearly")) {
            return "pro-subscription-yearly-sale-50-no-trial";
        } else {
            return null;
        }
    }

    /**
     * Classifies an offer id for the pending subscription record; null and unknown ids both give
     * NONE, which is also the case when the base offer is bought.
     */
    private SubscriptionOffer getSubscriptionOffer(final @Nullable String offerId) {
        if ("pro-subscription-trial".equals(offerId) || "pro-subscription-yearly-trial".equals(offerId)) {
            return SubscriptionOffer.TRIAL;
        } else if ("pro-subscription-sale-50".equals(offerId) || "pro-subscription-yearly-sale-50".equals(offerId)) {
            return SubscriptionOffer.SALE;
        } else if ("pro-subscription-sale-50-no-trial".equals(offerId) || "pro-subscription-yearly-sale-50-no-trial".equals(offerId)) {
            return SubscriptionOffer.SALE_NO_TRIAL;
        } else {
            return SubscriptionOffer.NONE;
        }
    }

    @Override
    public boolean isTrialPhaseAvailable(final @NonNull String productId, final @NonNull String basePlanId, final @NonNull String offerId) {
        // True only when the cached details hold an offer that matches both base plan and offer id
        // exactly and that offer has a zero-price phase. Before subscription details have been
        // loaded the result is false.
        if (mProductDetailsSubs != null) {
            // Try finding free trial offer
            for (Object productDetailsObj : mProductDetailsSubs) {
                ProductDetails productDetails = (ProductDetails) productDetailsObj;
                String prodIdDetails = productDetails.getProductId();
                if (prodIdDetails.equals(productId)) {
                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                    if (offerDetailsList != null) {
                        for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                            // There may be multiple offers, so use the correct one
                            if (offerDetails.getBasePlanId().equals(basePlanId)) {
                                // Base plan offers have a null offer id, so they never match here;
                                // only named offers can report a trial.
                                if (offerDetails.getOfferId() != null && offerDetails.getOfferId().equals(offerId)) {
                                    if (hasFreeTrialPhase(offerDetails)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Any phase priced at 0 micros counts as a free trial, whichever position it holds in the
     * phase list.
     */
    private static boolean hasFreeTrialPhase(final @NonNull ProductDetails.SubscriptionOfferDetails offerDetails) {
        ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
        for (ProductDetails.PricingPhase phase : pricingPhases.getPricingPhaseList()) {
            if (phase.getPriceAmountMicros() == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public @Nullable String getPriceForSubscription(final @NonNull String productId, final @NonNull String basePlanId, final @Nullable String offerId, final boolean getMicros) {
        // Also guards every later call; if the client is null this check throws, so setup must
        // have run before any price lookup.
        if (!isNewBillingVersionSupported()) {
            return null;
        }

        if (mProductDetailsSubs != null) {
            for (Object productDetailsObj : mProductDetailsSubs) {
                ProductDetails productDetails = (ProductDetails) productDetailsObj;
                String prodIdDetails = productDetails.getProductId();
                if (prodIdDetails.equals(productId)) {
                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                    if (offerDetailsList != null) {
                        for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                            if (offerDetails.getBasePlanId().equals(basePlanId)) {
                                // A null offerId matches only the base plan's own offer, whose
                                // offer id is null; a named offerId must match exactly.
                                if ((offerId == null && offerDetails.getOfferId() == null)
                                        || (offerId != null && offerId.equals(offerDetails.getOfferId()))) {
                                    // Use pricing phase without free trial
                                    ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
                                    for (ProductDetails.PricingPhase phase : pricingPhases.getPricingPhaseList()) {
                                        // Skips free phases and returns the first paid one. For
                                        // example, phases [0, 4990000] micros give "4990000" with
                                        // getMicros, or that phase's formatted price otherwise;
                                        // for a sale offer this is the discounted first phase.
                                        if (phase.getPriceAmountMicros() != 0) {
                                            if (getMicros) {
                                                return String.valueOf(phase.getPriceAmountMicros());
                                            } else {
                                                return phase.getFormattedPrice();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean isSubscriptionAvailable() {
        // The subscription counts as available only when both base plans (used elsewhere as
        // monthly and yearly) have a priced base offer in the cached details.
        return getPriceForSubscription("pro_subscription", "pro-subscription-basis", null, false) != null
                && getPriceForSubscription("pro_subscription", "pro-subscription-yearly", null, false) != null;
    }

    public boolean isSaleForSubscriptionAvailable() {
        // Requires both sale-50 offers to be present; if either is missing, no sale is shown.
        return getPriceForSubscription("pro_subscription", "pro-subscription-basis", "pro-subscription-sale-50", false) != null
                && getPriceForSubscription("pro_subscription", "pro-subscription-yearly", "pro-subscription-yearly-sale-50", false) != null;
    }

    @Override
    public @Nullable String getPriceForItem(final int packageId) {
        // For an unknown package the id is null, and the lookup below then matches nothing and
        // returns null.
        String productId = getProductIdForPackage(packageId);

        return getPriceForItem(productId);
    }

    @Override
    public @Nullable String getPriceForItem(final @Nullable String productId) {
        // A null result here is the same as an unknown product, so callers cannot tell an
        // unsupported client from missing details.
        if (!isNewBillingVersionSupported()) {
            return null;
        }

        if (mProductDetails != null) {
            for (Object productDetailsObj : mProductDetails) {
                ProductDetails productDetails = (ProductDetails) productDetailsObj;
                String prodIdDetails = productDetails.getProductId();
                if (prodIdDetails.equals(productId)) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if (offerDetails != null) {
                        // Only a matching product that has one-time offer details gives a price;
                        // otherwise the search goes on and ends in null.
                        return offerDetails.getFormattedPrice();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Second stage of the inventory refresh: it reloads subscription purchases, acknowledges any
     * open ones, optionally reloads subscription details, and only then calls the listener. When
     * the feature check fails, the listener is called at once and no cached state changes.
     */
    private void querySubscriptions(final boolean querySku, @Nullable final BaseQueryInventoryFinishedListener listener) {
        if (!isNewBillingVersionSupported()) {
            if (listener != null) {
                listener.onQueryInventoryFinished();
            }
            return;
        }

        // This chain is the only path in updateInventory that calls the listener, apart from the
        // early returns, so the listener's timing follows the subscription queries.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, list) -> {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // A failed query keeps the previous subscription list, and the code below
                        // still goes on to the details query and the listener.
                        mPurchasesSubs = list;
                        for(Purchase purchase : list) {
                            // acknowledgePurchase checks the state again, so pending subscriptions
                            // are left unacknowledged here.
                            if (purchase != null && !purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            }
                        }
                    }

                    if (querySku) {
                        // Query Subscription Product Details
                        List<QueryProductDetailsParams.Product> skuListSub = new ArrayList<>();

                        for (String prodId : getAllSubscriptionProducts()) {
                            skuListSub.add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(prodId)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
                        }

                        QueryProductDetailsParams queryProductDetailsParamsSub = QueryProductDetailsParams.newBuilder()
                                .setProductList(skuListSub)
                                .build();

                        // The details response code is not checked; the cached list is replaced by
                        // whatever list comes back, and availability flags derived from it are
                        // then saved to settings.
                        mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsSub, (detailsResult, skuDetailsList) -> {
                            mLastQuerySuccessful = true;
                            mProductDetailsSubs = skuDetailsList.getProductDetailsList();
                            // Must come after the list is assigned, because both availability
                            // checks read mProductDetailsSubs.
                            ProStatus.setOwnSubscriptionAvailable(mActivity, isSubscriptionAvailable());
                            ProStatus.setSaleForSubscriptionAvailable(mActivity, isSaleForSubscriptionAvailable());
                            if (listener != null) {
                                listener.onQueryInventoryFinished();
                            }
                        });
                    } else {
                        // Without a details query, the query counts as successful once purchases
                        // have been reloaded.
                        mLastQuerySuccessful = true;
                        if (listener != null) {
                            listener.onQueryInventoryFinished();
                        }
                    }
                }
        );
    }

    @Override
    public void updateInventory(final boolean querySku, @Nullable final BaseQueryInventoryFinishedListener listener) {
        if (mBillingClient != null) {
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    (billingResult, list) -> {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A failed query keeps the previous one-time list, and the chain still
                            // continues to the subscription stage.
                            mPurchases = list;
                        }

                        if (querySku) {
                            // This early return also skips querySubscriptions, so subscription
                            // purchases are not reloaded when the feature check fails with
                            // querySku set.
                            if (!isNewBillingVersionSupported()) {
                                if (listener != null) {
                                    listener.onQueryInventoryFinished();
                                }
                                return;
                            }

                            // Query One-time Product Details
                            List<QueryProductDetailsParams.Product> skuListInApp = new ArrayList<>();

                            for (String prodId : getAllOneTimePaymentProducts()) {
                                skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(prodId)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build());
                            }

                            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                    .setProductList(skuListInApp)
                                    .build();

                            // Not awaited: querySubscriptions starts right after, so the listener
                            // may be called before mProductDetails has been replaced.
                            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (detailsResult, skuDetailsList) -> {
                                mLastQuerySuccessful = true;
                                mProductDetails = skuDetailsList.getProductDetailsList();
                            });
                        } else {
                            mLastQuerySuccessful = true;
                        }

                        // Runs after every in-app purchase result, so subscriptions are refreshed
                        // even when the in-app query failed.
                        querySubscriptions(querySku, listener);
                    }
            );
        }
    }

    // Re-check the PlayPass and subscription purchases.
    @Override
    public void refreshPurchases(@Nullable final BaseQueryInventoryFinishedListener playPassListener, @Nullable final BaseQueryInventoryFinishedListener subscriptionListener) {
        // Needs a connected client; when it is not ready, neither listener is called.
        if (mBillingClient != null && mBillingClient.isReady()) {
            checkPlayPassAndSubscriptions(playPassListener, subscriptionListener);
        }
    }

    private void checkPlayPassAndSubscriptions(@Nullable final BaseQueryInventoryFinishedListener playPassListener, @Nullable final BaseQueryInventoryFinishedListener subscriptionListener) {
        // Only check if complete Pro is inactive or only by PlayPass or subscription
        if (ProStatus.getCompleteProStatus(mActivity) && !ProStatus.getPremiumAllFeaturesActive(mActivity) && !ProStatus.getOwnSubscriptionActive(mActivity)) {
            return;
        }

        // Check PlayPass
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, list) -> {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mPurchases = list;
                        // Play Pass access is represented by the "premium_all_features" in-app
                        // item.
                        boolean playPassActiveNew = itemPurchased("premium_all_features");
                        // Acts only on changes: newly active while full Pro is off, or no longer
                        // present while the stored flag still says active. An expiry dialog is
                        // flagged only when no full package was bought, and the Pro status is then
                        // recalculated.
                        if (playPassActiveNew && !ProUtil.isFullProEnabled()) {
                            // PlayPass has been activated recently
                            ProUtil.updateProStatus(mActivity, this);
                        } else if (!playPassActiveNew && ProStatus.getPremiumAllFeaturesActive(mActivity)) {
                            // PlayPass has been deactivated recently
                            if (!ProUtil.fullProPackagePurchased(this, false, true, mActivity)) {
                                ProStatus.setShowPlayPassSubscriptionExpiredDialog(mActivity, true);
                            }
                            ProUtil.updateProStatus(mActivity, this);
                        }
                    }

                    if (playPassListener != null) {
                        playPassListener.onQueryInventoryFinished();
                    }
                }
        );

        // Check subscriptions
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, list) -> {
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mPurchasesSubs = list;
                        // The subscription is treated as active when a PURCHASED purchase of
                        // "pro_subscription" is in the fresh list.
                        boolean ownSubscriptionActiveNew = itemPurchased("pro_subscription");
                        if (ownSubscriptionActiveNew) {
                            // Subscription purchase has been done, so apply a pending subscription if there is one
                            SubscriptionCheckUtil.applyPendingSubscription(mActivity);
                        }
                        // Same change detection as for Play Pass, using the stored
                        // own-subscription flag to see that an expiry has happened.
                        if (ownSubscriptionActiveNew && !ProUtil.isFullProEnabled()) {
                            // Subscription has been activated recently
                            ProUtil.updateProStatus(mActivity, this);
                        } else if (!ownSubscriptionActiveNew && ProStatus.getOwnSubscriptionActive(mActivity)) {
                            // Subscription has been deactivated recently
                            if (!ProUtil.fullProPackagePurchased(this, false, true, mActivity)) {
                                ProStatus.setShowOwnSubscriptionExpiredDialog(mActivity, true);
                            }
                            ProUtil.updateProStatus(mActivity, this);
                        }
                    }

                    if (subscriptionListener != null) {
                        subscriptionListener.onQueryInventoryFinished();
                    }
                }
        );
    }

    @Override
    public void finish() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Like getProductIdForPackage but without the subscription case; unknown package numbers fall
     * back to a fixed id, not null. Only onProPackageSelected(int) uses it.
     */
    private String getProductId(final int packageId) {
        String productID;
        switch(packageId) {
            case 7:
                productID = "pro_package_full";
                break;
            case 4:
                productID = "pro_package_create_manipulate";
                break;
            case 1:
                productID = "pro_package_theme_widgets";
                break;
            case 2:
                productID = "pro_package_tasks";
                break;
            default:
                productID = "android.test.purchased";
        }
        return productID;
    }

    @Override
    public @Nullable String getProductIdForUpgradePackage() {
        // Upgrade product id; getPackageForProductId maps it to package 7.
        return "pro_package_full_upgrade_from_old_bc_pro";
    }

    @Override
    public @Nullable String getProductIdForUpgradePackageSupport() {
        return "pro_package_full_upgrade_support";
    }

    @Override
    public @Nullable String getProductIdForSpecialOffer() {
        return "pro_package_full_special_offer";
    }

    @Override
    public @Nullable String getProductIdForPremiumAllFeatures() {
        return "premium_all_features";
    }

    @Override
    public @Nullable String getProductIdForSubscription() {
        return "pro_subscription";
    }

    @Override
    public boolean getLastQuerySuccessful() {
        // Read by callers to tell whether an inventory refresh has finished at least once.
        return mLastQuerySuccessful;
    }

    @Override
    public void onProPackageSelected(final int packageId) {
        // Without an activity there is nothing to launch a flow from, so the selection is dropped
        // silently.
        if (mActivity != null) {
            String productId = getProductId(packageId);
            onProPackageSelected(productId);
        }
    }

    @Override
    public void onProPackageSelected(final @Nullable String productId) {
        if(mActivity != null) {
            // The already-purchased check uses the cached purchases, so before the first inventory
            // refresh every product counts as not purchased.
            if (!itemPurchased(productId)) {
                // Reuses a connected client; otherwise a new client is built and the flow starts
                // after its connection succeeds.
                boolean alreadyInitialized = mBillingClient != null && mBillingClient.isReady();
                if (alreadyInitialized) {
                    queryProductDetailsAndLaunchBillingFlow(productId);
                } else {
                    setupBillingClientAndLaunchBillingFlow(productId);
                }
            } else {
                Toast.makeText(mActivity, R.string.already_purchased, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSubscriptionSelected(final @NonNull String productId, final @NonNull String basePlanId, final @Nullable String offerId) {
        if(mActivity != null) {
            // Checks ownership by product id, so any active purchase of the subscription blocks a
            // new flow, whichever base plan was chosen.
            if (!itemPurchased(productId)) {
                boolean alreadyInitialized = mBillingClient != null && mBillingClient.isReady();
                if (alreadyInitialized) {
                    querySubscriptionDetailsAndLaunchBillingFlow(productId, basePlanId, offerId);
                } else {
                    setupBillingClientAndLaunchBillingFlowForSubscription(productId, basePlanId, offerId);
                }
            } else {
                Toast.makeText(mActivity, R.string.already_purchased, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries details for this subscription alone and launches the flow for the offer matching the
     * base plan and offer id. Before launching it records the trial start time and the pending
     * plan, which isSubscriptionInTrialPhase and applyPendingSubscription read back later. When
     * nothing matches, or the response is not OK, nothing happens.
     */
    private void querySubscriptionDetailsAndLaunchBillingFlow(final @NonNull String productId, final @NonNull String basePlanId, final @Nullable String offerId) {
        if (!isNewBillingVersionSupported()) {
            return;
        }

        // Query subscription
        String productType = BillingClient.ProductType.SUBS;
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams
                .newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Object productDetailsObj : productDetailsResult.getProductDetailsList()) {
                    ProductDetails productDetails = (ProductDetails) productDetailsObj;

                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                    if (offerDetailsList != null) {
                        for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                            if (offerDetails.getBasePlanId().equals(basePlanId)) {
                                // A null offerId selects the base plan offer, whose offer id is
                                // null; otherwise the ids must be equal.
                                if ((offerId == null && offerDetails.getOfferId() == null)
                                        || (offerDetails.getOfferId() != null && offerDetails.getOfferId().equals(offerId))) {
                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
                                    // The offer token is required for subscriptions, because it
                                    // tells Play which base plan and offer to charge.
                                    productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(offerDetails.getOfferToken())
                                            .build());

                                    // Save trial start date if trial is included, otherwise reset it
                                    if (hasFreeTrialPhase(offerDetails)) {
                                        ProStatus.setOwnSubscriptionTrialStartTime(mActivity, System.currentTimeMillis());
                                    } else {
                                        ProStatus.setOwnSubscriptionTrialStartTime(mActivity, 0);
                                    }

                                    // Set the pending subscription
                                    SubscriptionOffer offer = getSubscriptionOffer(offerId);
                                    // Any other base plan leaves the stored pending subscription
                                    // unchanged.
                                    if (basePlanId.equals("pro-subscription-basis")) {
                                        SubscriptionCheckUtil.setPendingSubscription(mActivity, SubscriptionPeriod.MONTHLY, offer);
                                    } else if (basePlanId.equals("pro-subscription-yearly")) {
                                        SubscriptionCheckUtil.setPendingSubscription(mActivity, SubscriptionPeriod.YEARLY, offer);
                                    }

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                                    // The result arrives asynchronously in onPurchasesUpdated, not
                                    // here.
                                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the client whether the given feature string is supported; every query, price lookup and
     * launch method here returns early when this is false. A null client makes it throw.
     */
    private boolean isNewBillingVersionSupported() {
        return (mBillingClient.isFeatureSupported("fff").getResponseCode()) == BillingClient.BillingResponseCode.OK;
    }

    /**
     * In-app counterpart: queries details for the single product and launches the flow for the
     * matching entry; it does nothing on a non-OK response or an unsupported client.
     */
    private void queryProductDetailsAndLaunchBillingFlow(final @NonNull String productId) {
        if (!isNewBillingVersionSupported()) {
            return;
        }

        // Query in-app
        String productType = BillingClient.ProductType.INAPP;
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams
                .newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Object productDetailsObj : productDetailsResult.getProductDetailsList()) {
                    ProductDetails productDetails = (ProductDetails) productDetailsObj;

                    String prodIdDetails = productDetails.getProductId();
                    if (prodIdDetails.equals(productId)) {
                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // One-time products need no offer token; their details alone identify what
                        // to charge.
                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Check received purchases
            for(Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    // Play refunds purchases that are not acknowledged in time, so each completed
                    // purchase is acknowledged first.
                    acknowledgePurchase(purchase);

                    // Determine the purchased package from all products
                    int resultingPackage = 0;
                    // Only full packages and the subscription end up reported. For example,
                    // ["pro_package_tasks"] maps to 2 and leaves the result at 0, while
                    // ["pro_package_full_special_offer"] gives 7; "pro_subscription" gives 15 and
                    // stops the scan.
                    for (String productId : purchase.getProducts()) {
                        int currentPackage = getPackageForProductId(productId);
                        if (currentPackage == 7) {
                            // Take this
                            resultingPackage = currentPackage;
                        }

                        if(productId.equals("pro_subscription")) {
                            // For own subscription, only this package matters
                            resultingPackage = 15;
                            break;
                        }
                    }

                    if(resultingPackage == 15) {
                        // Subscription purchase has finished, so apply a pending subscription if there is one
                        SubscriptionCheckUtil.applyPendingSubscription(mActivity);
                    }

                    // If there has been a purchase, notify the GoProActivity
                    if (resultingPackage != 0) {
                        // Notifies only the first matching activity type; the break then stops
                        // processing further purchases in the same update, and those remain
                        // unacknowledged until the next inventory query.
                        if(mActivity instanceof GoProActivity) {
                            ((GoProActivity) mActivity).onActivityResult(resultingPackage, Activity.RESULT_OK, null);
                        } else if(mActivity instanceof DialogActivity){
                            ((DialogActivity) mActivity).onActivityResult(resultingPackage, Activity.RESULT_OK, null);
                        } else if(mActivity instanceof GoProActivityNEW){
                            ((GoProActivityNEW) mActivity).onPurchaseCompleted(resultingPackage);
                        } else if(mActivity instanceof GoProSimpleActivity){
                            ((GoProSimpleActivity) mActivity).onPurchaseCompleted(resultingPackage);
                        }
                        break;
                    }
                }
            }
        }

        // Update inventory (also for Play Pass)
        updateInventory(true, null);
    }

    /**
     * Acknowledges only completed purchases that are not yet acknowledged; the result is ignored,
     * so a failure is only retried by the next subscription query.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            mBillingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    billingResult -> {
                        // Result is not evaluated
                    }
            );
        }
    }

    // Returns true if the activity result is okay.
    @Override
    public boolean handlePurchaseResult(int requestCode, int resultCode, final @Nullable Intent data) {
        // Request code and intent are ignored; only RESULT_OK counts as success.
        return resultCode == Activity.RESULT_OK;
    }
}
