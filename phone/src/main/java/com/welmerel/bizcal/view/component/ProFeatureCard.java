package com.welmerel.bizcal.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;

/**
 * A card of the "go pro" screen for one pro package: headline and description (android:title
 * and android:summary in the layout), the price as a buy button and a "more details" link. The
 * buy button hands the package to the in-app billing, which runs the purchase; a bought package
 * shows "already purchased" and no buy button.
 */
public class ProFeatureCard extends FrameLayout {

    /**
     * Opens the details page of a package; feature names one feature to scroll to, or null.
     */
    public interface ProPackageShowDetailsListener {
        void onProPackageShowDetails(int proPackage, String feature);
    }

    /** Package number of the full (all features) package. */
    private static final int PACKAGE_FULL = 7;

    private final TextView mHeadline;
    private final TextView mDescription;
    private final TextView mPrice;
    private final View mPurchaseLayout;
    private final View mMoreDetails;

    public ProFeatureCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.comp_pro_feature_card, this, true);
        mHeadline = findViewById(R.id.pro_feature_card_headline);
        mDescription = findViewById(R.id.pro_feature_card_description);
        mPrice = findViewById(R.id.pro_feature_card_price);
        mPurchaseLayout = findViewById(R.id.pro_feature_card_purchase_layout);
        mMoreDetails = findViewById(R.id.pro_feature_card_more_details);

        if (attrs != null) {
            // Sorted by attribute id, as obtainStyledAttributes requires.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title, android.R.attr.summary});
            CharSequence title = a.getText(0);
            CharSequence summary = a.getText(1);
            a.recycle();
            if (title != null) {
                mHeadline.setText(title);
            }
            if (summary != null) {
                mDescription.setText(summary);
            }
        }
    }

    /**
     * Fills the card for a package number (1 themes and widgets, 2 tasks, 4 create and edit,
     * 7 all features).
     *
     * @param hideMoreDetails true where the card is itself shown on a details page
     */
    public void setItem(final int proPackage, boolean hideMoreDetails, final BaseInAppBilling billing,
                        final ProPackageShowDetailsListener listener) {
        boolean purchased = billing != null && billing.itemPurchased(proPackage);
        String price = billing != null ? billing.getPriceForItem(proPackage) : null;
        bind(purchased, price, hideMoreDetails, listener, proPackage,
                v -> billing.onProPackageSelected(proPackage));
    }

    /**
     * Fills the card for an upgrade product (its store id), which unlocks the full package.
     */
    public void setItem(final String productId, boolean hideMoreDetails, final BaseInAppBilling billing,
                        final ProPackageShowDetailsListener listener) {
        boolean purchased = billing != null && productId != null && billing.itemPurchased(productId);
        String price = billing != null && productId != null ? billing.getPriceForItem(productId) : null;
        bind(purchased, price, hideMoreDetails, listener, PACKAGE_FULL,
                v -> billing.onProPackageSelected(productId));
    }

    /**
     * Shows text in place of the price and turns the buy button off (e.g. after a purchase).
     */
    public void setPurchaseText(String text) {
        mPrice.setText(text);
        mPurchaseLayout.setOnClickListener(null);
        mPurchaseLayout.setClickable(false);
    }

    private void bind(boolean purchased, String price, boolean hideMoreDetails,
                      final ProPackageShowDetailsListener listener, final int detailsPackage,
                      OnClickListener buyListener) {
        if (purchased) {
            setPurchaseText(getContext().getString(R.string.card_already_purchased));
        } else {
            if (price == null) {
                mPrice.setText(R.string.dialog_loading_price);
            } else {
                mPrice.setText(getContext().getString(R.string.dialog_buy_now, price));
            }
            mPurchaseLayout.setOnClickListener(buyListener);
        }

        if (mMoreDetails != null) {
            if (hideMoreDetails || listener == null) {
                mMoreDetails.setVisibility(GONE);
                mMoreDetails.setOnClickListener(null);
            } else {
                mMoreDetails.setVisibility(VISIBLE);
                mMoreDetails.setOnClickListener(v -> listener.onProPackageShowDetails(detailsPackage, null));
            }
        }
    }
}
