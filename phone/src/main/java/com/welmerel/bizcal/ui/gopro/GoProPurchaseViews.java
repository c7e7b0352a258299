/*
 * Wraps the buy buttons of a pro screen and fills them from a BaseInAppBilling once the store has
 * answered. The constructor finds the buttons in the activity, so it must run after the content
 * view is set. It shows a loading text and hides both subscription cards. bind then either
 * switches to the bought state through showPurchased, or sets the package button's price and click
 * and shows each subscription card only when its base plan has a price. showPurchased can also be
 * called alone when a purchase completes later.
 */
package com.welmerel.bizcal.ui.gopro;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.util.ProUtil;

/**
 * The buy buttons of the newer pro screens (GoProActivityNEW, GoProSimpleActivity): the full
 * package and, when the store offers it, the monthly and yearly subscription, with the prices
 * billing read. Bought items show as bought and buy nothing.
 */
public class GoProPurchaseViews {

    /**
     * The single subscription product. The two base plan ids below select the monthly or the
     * yearly plan within it.
     */
    static final String SUBSCRIPTION_PRODUCT = "pro_subscription";
    static final String BASE_PLAN_MONTHLY = "pro-subscription-basis";
    static final String BASE_PLAN_YEARLY = "pro-subscription-yearly";

    private final Activity mActivity;
    private final TextView mGoProButton;
    /**
     * The subscription views may be absent from a layout, and every use checks them for null. The
     * layout must contain the package button.
     */
    private final @Nullable View mMonthly;
    private final @Nullable TextView mMonthlyPrice;
    private final @Nullable View mYearly;
    private final @Nullable TextView mYearlyPrice;

    /** Looks the buttons up in the activity's layout. */
    public GoProPurchaseViews(Activity activity) {
        mActivity = activity;
        mGoProButton = activity.findViewById(R.id.go_pro_button_go_pro);
        mMonthly = activity.findViewById(R.id.go_pro_group_item_monthly_card_view_outer_layout);
        mMonthlyPrice = activity.findViewById(R.id.fragment_go_pro_subscription_monthly_price);
        mYearly = activity.findViewById(R.id.go_pro_group_item_yearly_card_view_outer_layout);
        mYearlyPrice = activity.findViewById(R.id.fragment_go_pro_subscription_yearly_price);
        // Until bind runs, the package button shows a loading text and has no click action of its
        // own.
        mGoProButton.setText(R.string.dialog_loading_price);
        setVisible(mMonthly, false);
        setVisible(mYearly, false);
    }

    /** Fills prices and click actions once billing answered. */
    public void bind(BaseInAppBilling billing) {
        // Owning either the subscription or the full package, as ProUtil judges it, leads to the
        // same bought state.
        boolean purchased = billing.itemPurchased(SUBSCRIPTION_PRODUCT)
                || ProUtil.fullProPackagePurchased(billing, true, true, mActivity);
        if (purchased) {
            showPurchased();
            return;
        }
        String price = billing.getPriceForItem(ProUtil.PACKAGE_FULL);
        // A null price means the store did not deliver the item. The button then shows an error
        // and drops any earlier click action, and a later bind can restore both.
        if (price == null) {
            mGoProButton.setText(R.string.settings_error_message_download_items);
            mGoProButton.setOnClickListener(null);
        } else {
            mGoProButton.setText(mActivity.getString(R.string.card_action_text, price));
            mGoProButton.setOnClickListener(v -> billing.onProPackageSelected(ProUtil.PACKAGE_FULL));
        }
        // This value is read once and shared by both cards. When the store offers no
        // subscriptions, both cards stay hidden.
        boolean subscription = billing.isSubscriptionAvailable();
        bindSubscription(billing, subscription, BASE_PLAN_MONTHLY, mMonthly, mMonthlyPrice);
        bindSubscription(billing, subscription, BASE_PLAN_YEARLY, mYearly, mYearlyPrice);
    }

    /**
     * Shows a card only when its price is known. An unavailable subscription or a null price hides
     * the card and sets no click.
     */
    private void bindSubscription(BaseInAppBilling billing, boolean available, String basePlanId, @Nullable View layout, @Nullable TextView priceView) {
        String price = available ? billing.getPriceForSubscription(SUBSCRIPTION_PRODUCT, basePlanId, null, false) : null;
        setVisible(layout, price != null);
        if (price == null || layout == null) {
            return;
        }
        if (priceView != null) {
            priceView.setText(price);
        }
        // The trial is looked up at click time, not at bind time. An offer id is passed only when
        // a trial exists and its trial phase is still available; otherwise the offer is null.
        layout.setOnClickListener(v -> {
            String trial = billing.getTrialOfferId(SUBSCRIPTION_PRODUCT, basePlanId, false);
            String offer = trial != null && billing.isTrialPhaseAvailable(SUBSCRIPTION_PRODUCT, basePlanId, trial) ? trial : null;
            billing.onSubscriptionSelected(SUBSCRIPTION_PRODUCT, basePlanId, offer);
        });
    }

    /** The store reported the purchase: no more buy buttons. */
    public void showPurchased() {
        mGoProButton.setText(R.string.card_already_purchased);
        mGoProButton.setOnClickListener(null);
        setVisible(mMonthly, false);
        setVisible(mYearly, false);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden card takes up no space in the layout.
     */
    private static void setVisible(@Nullable View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
