/*
 * Builds the purchase part of the single-package pro screen. A subclass inflates its layout,
 * passes it to getContentView, and then calls init. init picks one state in turn: a plain download
 * link to the pro app, nothing while billing is missing, a disabled "already purchased" button, or
 * live buy buttons. The live buttons are a one-time price (for the full package or an offered
 * product) plus monthly and yearly subscription plans when the store has them. A successful
 * purchase result saves the package and runs init again, so the buttons are redrawn from the new
 * state.
 */
package com.welmerel.bizcal.ui.content.profragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.ui.BaseGoProFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;

/**
 * The purchase part of the single-package pro screen: the one-time full package and the
 * subscription (monthly, yearly) with the prices billing read from the store. A subclass inflates
 * the layout and hands it to getContentView; init fills it once billing answered.
 */
public abstract class GoProSinglePackageBaseFragment extends BaseGoProFragment {

    /**
     * These are the product and base-plan ids passed to billing for price lookups and purchase
     * flows. BASE_PLAN_MONTHLY and BASE_PLAN_YEARLY each fill one subscription row.
     */
    static final String SUBSCRIPTION_PRODUCT = "pro_subscription";
    static final String BASE_PLAN_MONTHLY = "pro-subscription-basis";
    static final String BASE_PLAN_YEARLY = "pro-subscription-yearly";

    /** A product offered instead of the full package (e.g. a special offer); null for the package. */
    protected String mProductIdOffer;
    /**
     * When true, init turns the one-time button into a link that opens the pro version in the
     * store, and it never touches billing.
     */
    protected boolean mLinkToProVersion;

    private ProgressBar mProgressBar;
    private TextView mWarningNoConnection;
    private TextView mTrialRunningHint;
    private View mOneTimePaymentLayout;
    private TextView mOneTimePaymentButton;
    private View mSubscriptionLayout;
    private View mSubscriptionMonthlyLayout;
    private TextView mSubscriptionMonthlyPrice;
    private View mSubscriptionYearlyLayout;
    private TextView mSubscriptionYearlyPrice;
    private TextView mSubscriptionActiveText;

    /**
     * "2d 5h 3m" style time for the countdown text resId (one %1$s argument). Hours and minutes
     * are shown while less than a day is left; negative times count as 0.
     */
    public static String getCounterFormatArgs(Context context, int resId, long millisLeft) {
        // Converts to whole minutes first, so seconds are dropped and a negative value becomes 0.
        // For example, 190,980,000 ms is 3183 minutes, which gives days 2, hours 53 % 24 = 5 and
        // mins 3, and the result is "2d 5h". 90 minutes gives "1h 30m", and 59,999 ms gives "0m".
        long minutes = Math.max(0L, millisLeft) / 60000L;
        long days = minutes / (24 * 60);
        long hours = (minutes / 60) % 24;
        long mins = minutes % 60;
        String time;
        if (days > 0) {
            time = days + "d " + hours + "h";
        } else if (hours > 0) {
            time = hours + "h " + mins + "m";
        } else {
            time = mins + "m";
        }
        return context.getString(resId, time);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are optional. Without them, the offer stays null (meaning the full
        // package) and link mode stays off.
        if (getArguments() != null) {
            mProductIdOffer = getArguments().getString("product_id_offer");
            mLinkToProVersion = getArguments().getBoolean("link_to_pro_version", false);
        }
    }

    /**
     * Looks up the purchase views of the inflated layout.
     */
    protected void getContentView(View contentView) {
        // findViewById returns null for ids missing from the inflated layout. init null-checks
        // most of these views. It gives up entirely when the one-time button is missing, so
        // getContentView must run before init.
        mProgressBar = contentView.findViewById(R.id.go_pro_single_progress_bar);
        mWarningNoConnection = contentView.findViewById(R.id.dialog_go_pro_warning_no_connection);
        mTrialRunningHint = contentView.findViewById(R.id.fragment_go_pro_trial_running_hint);
        mOneTimePaymentLayout = contentView.findViewById(R.id.fragment_go_pro_one_time_payment_layout);
        mOneTimePaymentButton = contentView.findViewById(R.id.fragment_go_pro_button);
        mSubscriptionLayout = contentView.findViewById(R.id.fragment_go_pro_subscription_layout);
        mSubscriptionMonthlyLayout = contentView.findViewById(R.id.fragment_go_pro_subscription_monthly_layout);
        mSubscriptionMonthlyPrice = contentView.findViewById(R.id.fragment_go_pro_subscription_monthly_price);
        mSubscriptionYearlyLayout = contentView.findViewById(R.id.fragment_go_pro_subscription_yearly_layout);
        mSubscriptionYearlyPrice = contentView.findViewById(R.id.fragment_go_pro_subscription_yearly_price);
        mSubscriptionActiveText = contentView.findViewById(R.id.fragment_go_pro_subscription_active_text);
    }

    /**
     * Fills the prices and buy buttons from billing. Runs after billing answered (or at once when
     * the buttons only link to the pro app).
     */
    @Override
    public void init() {
        // A missing activity or unbound views end init early, so it can be called again safely
        // once they are ready.
        if (!isAdded() || mActivity == null || mOneTimePaymentButton == null) {
            return;
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        // trialRunning is read once and used twice: for the countdown hint, and in fullPurchased,
        // where a full feature enabled during a trial does not count as bought.
        boolean trialRunning = ProUtil.isTrialRunning(mActivity);
        if (mTrialRunningHint != null) {
            if (trialRunning) {
                // The countdown text is built by getCounterFormatArgs from the time left in the
                // trial.
                mTrialRunningHint.setText(getCounterFormatArgs(mActivity, R.string.try_pro_for_free_time_left, ProUtil.getTrialTimeLeft(mActivity)));
                mTrialRunningHint.setVisibility(View.VISIBLE);
            } else {
                mTrialRunningHint.setVisibility(View.GONE);
            }
        }

        // In link mode, the subscription block is hidden and the one-time layout becomes a store
        // link. init returns before reading billing.
        if (mLinkToProVersion) {
            setSubscriptionVisible(false);
            mOneTimePaymentLayout.setVisibility(View.VISIBLE);
            mOneTimePaymentButton.setText(R.string.download_complete_version);
            // The click opens the pro version's store link through a view intent.
            mOneTimePaymentLayout.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtil.getLinkToProVersion()))));
            return;
        }

        final BaseInAppBilling billing = mActivity.getInAppBilling();
        // Without billing, no prices or listeners are set, and the buttons keep the state the
        // layout gave them.
        if (billing == null) {
            return;
        }

        // The warning is shown only when the last store query failed. Its wording depends on
        // whether any pro feature is already enabled.
        boolean querySuccessful = billing.getLastQuerySuccessful();
        if (mWarningNoConnection != null) {
            mWarningNoConnection.setVisibility(querySuccessful ? View.GONE : View.VISIBLE);
            mWarningNoConnection.setText(ProUtil.isAnyProFeatureEnabled(mActivity)
                    ? R.string.go_pro_warning_no_connection_pro : R.string.go_pro_warning_no_connection_free);
        }

        // the bought full package (or a subscription) needs no buy buttons
        boolean subscriptionActive = billing.itemPurchased(SUBSCRIPTION_PRODUCT);
        // Any one of three things counts as owning the full package: an active subscription, a
        // full package purchase known to billing, or the full feature enabled outside a trial. For
        // example, if a trial is running and the full feature is enabled but nothing was bought,
        // the buy buttons are still shown.
        boolean fullPurchased = subscriptionActive || ProUtil.fullProPackagePurchased(billing, true, true, mActivity)
                || (!trialRunning && ProUtil.isFeatureEnabled(mActivity, mActivity, ProUtil.PACKAGE_FULL));

        if (fullPurchased) {
            mOneTimePaymentLayout.setVisibility(View.VISIBLE);
            mOneTimePaymentButton.setText(R.string.card_already_purchased);
            // Both the listener and clickability are removed, so the "already purchased" row
            // ignores taps.
            mOneTimePaymentLayout.setOnClickListener(null);
            mOneTimePaymentLayout.setClickable(false);
            setSubscriptionVisible(false);
            if (mSubscriptionActiveText != null) {
                // The active-subscription text appears only when a subscription, rather than a
                // one-time purchase, is what unlocked pro.
                mSubscriptionActiveText.setVisibility(subscriptionActive ? View.VISIBLE : View.GONE);
            }
            return;
        }
        if (mSubscriptionActiveText != null) {
            mSubscriptionActiveText.setVisibility(View.GONE);
        }

        // one-time full package (or the offered product)
        final String offer = mProductIdOffer;
        // The offer is copied into a final local so the click lambda below can capture it. The
        // price lookup and the purchase use the same product, either the offer or the full
        // package.
        String price = offer != null ? billing.getPriceForItem(offer) : billing.getPriceForItem(ProUtil.PACKAGE_FULL);
        mOneTimePaymentLayout.setVisibility(View.VISIBLE);
        // If no price is known, an error text is shown and the listener is removed, so tapping
        // starts no purchase.
        if (price == null) {
            mOneTimePaymentButton.setText(R.string.settings_error_message_download_items);
            mOneTimePaymentLayout.setOnClickListener(null);
        } else {
            mOneTimePaymentButton.setText(getString(R.string.card_action_text, price));
            mOneTimePaymentLayout.setOnClickListener(v -> {
                if (offer != null) {
                    billing.onProPackageSelected(offer);
                } else {
                    billing.onProPackageSelected(ProUtil.PACKAGE_FULL);
                }
            });
        }

        // subscription, when the store offers it
        if (billing.isSubscriptionAvailable()) {
            // The container is shown first. Each plan row is then shown or hidden on its own in
            // bindSubscription, depending on whether it has a price.
            setSubscriptionVisible(true);
            bindSubscription(billing, BASE_PLAN_MONTHLY, mSubscriptionMonthlyLayout, mSubscriptionMonthlyPrice);
            bindSubscription(billing, BASE_PLAN_YEARLY, mSubscriptionYearlyLayout, mSubscriptionYearlyPrice);
        } else {
            setSubscriptionVisible(false);
        }
    }

    /**
     * Shows one subscription plan with its price and starts that plan's purchase on click. A
     * missing row is skipped, and a plan without a price is hidden.
     */
    private void bindSubscription(BaseInAppBilling billing, String basePlanId, @Nullable View layout, @Nullable TextView priceView) {
        if (layout == null) {
            return;
        }
        String price = billing.getPriceForSubscription(SUBSCRIPTION_PRODUCT, basePlanId, null, false);
        if (price == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        if (priceView != null) {
            priceView.setText(price);
        }
        layout.setOnClickListener(v -> {
            String trialOffer = billing.getTrialOfferId(SUBSCRIPTION_PRODUCT, basePlanId, false);
            // The trial offer is used only when billing both names one and says its trial phase is
            // available. Otherwise offerId is null and the plain base plan is bought.
            String offerId = trialOffer != null && billing.isTrialPhaseAvailable(SUBSCRIPTION_PRODUCT, basePlanId, trialOffer) ? trialOffer : null;
            billing.onSubscriptionSelected(SUBSCRIPTION_PRODUCT, basePlanId, offerId);
        });
    }

    /**
     * Affects only the outer subscription container. The per-plan rows keep their own visibility.
     */
    private void setSubscriptionVisible(boolean visible) {
        if (mSubscriptionLayout != null) {
            mSubscriptionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The store reported a purchase of the package (requestCode): it is added to the pro status
     * and the buttons are refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only full-package and subscription results are handled, and only outside link mode. The
        // package is saved first, so the re-run of init sees it.
        if (resultCode == Activity.RESULT_OK && mActivity != null && !mLinkToProVersion
                && (requestCode == ProUtil.PACKAGE_FULL || requestCode == ProUtil.PACKAGE_SUBSCRIPTION)) {
            ProUtil.addToFeatureSetAndSave(mActivity, requestCode);
            init();
        }
    }
}
