/*
 * Shows the detail page of one pro feature package: a picture, a feature description, an icon and
 * a purchase button whose label and action follow the billing state. onCreateView reads the
 * arguments (package, link flag, upgrade item, statistics data) and builds the picture and text,
 * hiding some rows on some devices. init fills in the price, colours and click action;
 * onActivityCreated runs it only when setup is completed or the page links to the pro version. A
 * click either starts a purchase through the activity's billing object or opens the store link,
 * and onActivityResult saves a successful purchase into the feature set and marks the button as
 * purchased.
 */
package com.welmerel.bizcal.ui.content.profragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.ui.dialogs.GoProDialogFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;

public class GoProDetailFragment extends BaseGoProFragment {

    @BindView(R.id.dialog_pro_details_image)
    ImageView mDetailsImage;
    @BindView(R.id.dialog_pro_details_text_container)
    LinearLayout mDetailsTextContainer;
    @BindView(R.id.dialog_pro_details_purchase_layout)
    FrameLayout mDetailsPurchaseLayout;
    @BindView(R.id.dialog_pro_details_price)
    TextView mDetailsPrice;
    @BindView(R.id.dialog_pro_details_icon)
    ImageView mDetailsIcon;

    /**
     * When true, the button opens the pro version's store page instead of billing, and purchase
     * results are not recorded.
     */
    private boolean mLinkToProVersion;
    /**
     * Package number from the arguments, 7 when the argument is absent; 1, 2, 4 and 7 are the
     * packages with their own icon, picture and text.
     */
    private int mProPackage;
    /**
     * Purchasable item used instead of the package number, but only by the package 7 upgrade case
     * in init.
     */
    private String mItemSkuForUpgradePackages;
    /**
     * Stays null when no type ordinal was passed, which turns off the price-button statistics.
     */
    private GoProDialogFragment.DialogType mType;
    private boolean mTypeRandomSelected;
    private String mOrigin;

    /**
     * Packages other than 1, 2, 4 and 7 get null here, so the icon view is left without an image.
     */
    private Drawable getIconForPackage() {
        Drawable icon = null;
        switch (mProPackage) {
            case 1:
                icon = mActivity.getResources().getDrawable(R.drawable.ic_widgets_black_24dp);
                break;
            case 2:
                icon = mActivity.getResources().getDrawable(R.drawable.ic_format_paint_black_24dp);
                break;
            case 4:
                icon = mActivity.getResources().getDrawable(2131231750);
                break;
            case 7:
                icon = mActivity.getResources().getDrawable(R.drawable.ic_all_inclusive_black_24dp);
                break;
        }
        return icon;
    }

    /**
     * Unlike the icon and the text, an unknown package falls back to the full package's picture.
     */
    public Drawable getDetailsImage() {
        switch (mProPackage) {
            case 1:
                return getResources().getDrawable(R.drawable.dialog_pro_widget);
            case 2:
                return getResources().getDrawable(R.drawable.dialog_pro_theme);
            case 4:
                return getResources().getDrawable(2131231794);
            case 7:
            default:
                return getResources().getDrawable(R.drawable.dialog_pro_all);
        }
    }

    /**
     * The view is inflated unattached, so onCreateView must add it to the container before the row
     * lookups there can find anything.
     */
    public View getDetailsTextView(LayoutInflater inflater) {
        switch (mProPackage) {
            case 1:
                return inflater.inflate(R.layout.layout_dialog_pro_widgets, mDetailsTextContainer, false);
            case 2:
                return inflater.inflate(R.layout.layout_dialog_pro_themes, mDetailsTextContainer, false);
            case 4:
                return inflater.inflate(2131427681, mDetailsTextContainer, false);
            case 7:
                return inflater.inflate(R.layout.layout_dialog_pro_full, mDetailsTextContainer, false);
            default:
                throw new IllegalStateException("Illegal ProPackage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro_detail, container, false);
        ButterKnife.bind(this, rootView);

        // Without arguments mProPackage stays 0, no picture or text is added, and none of the
        // row-hiding blocks below apply because they need package 1 or 7.
        if (getArguments() != null) {
            mLinkToProVersion = getArguments().getBoolean("link_to_pro_version", false);
            mProPackage = getArguments().getInt("feature_package", 7);
            mItemSkuForUpgradePackages = getArguments().getString("item_sku_upgrade");

            mDetailsImage.setImageDrawable(getDetailsImage());
            mDetailsTextContainer.addView(getDetailsTextView(inflater));

            // The ordinal indexes DialogType.values(); -1, the default, means no type was passed.
            int typeOrdinal = getArguments().getInt("dialog_type_ordinal", -1);
            if (typeOrdinal >= 0) {
                mType = GoProDialogFragment.DialogType.values()[typeOrdinal];
            }
            mTypeRandomSelected = getArguments().getBoolean("dialog_type_random_selected", false);
            mOrigin = getArguments().getString("dialog_type_origin");
        }

        // For package 1 on a Kindle Fire device, the second widget row gets the floating-widget
        // title and text, and four other rows are hidden.
        if (mProPackage == 1 && Util.isKindleFireDevice()) {
            ((TextView)mDetailsTextContainer.findViewById(R.id.widget_title_2)).setText(getString(R.string.dialog_pro_widgets_float_title));
            ((TextView)mDetailsTextContainer.findViewById(R.id.widget_text_2)).setText(getString(R.string.dialog_pro_widgets_float_text));
            mDetailsTextContainer.findViewById(2131297348).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(2131297347).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(2131297344).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(2131297343).setVisibility(View.GONE);
        }

        // Package 7 on a Kindle Fire device hides the same four rows as the package 1 case above.
        if (mProPackage == 7 && Util.isKindleFireDevice()) {
            mDetailsTextContainer.findViewById(2131297348).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(2131297347).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(2131297344).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(2131297343).setVisibility(View.GONE);
        }

        // Two more rows of the full package text are hidden when Util.removeWeatherReportSetting()
        // is true.
        if (mProPackage == 7 && Util.removeWeatherReportSetting()) {
            mDetailsTextContainer.findViewById(2131297346).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(2131297345).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the setup_completed argument or the link flag, init is not run here, so the
        // price, icon and click action stay unset.
        if ((getArguments() != null && getArguments().getBoolean("setup_completed")) || mLinkToProVersion) {
            init();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity gets every result code, whether or not a purchase succeeded.
        mActivity.setResult(resultCode);
        if (resultCode == Activity.RESULT_OK && !mLinkToProVersion) {
            // The request code is used as the feature number: a successful request 2 saves feature
            // 2, while requests 42 and 44 save feature 7.
            int feature = requestCode;
            // both upgrade purchases unlock the full feature package
            if (requestCode == 42 || requestCode == 44) {
                feature = 7;
            }
            ProUtil.addToFeatureSetAndSave(mActivity, feature);
            mDetailsPrice.setText(getString(R.string.dialog_purchased_title));
        }
    }

    @Override
    public void init() {
        if (!mLinkToProVersion) {
            final BaseInAppBilling billing = mActivity.getInAppBilling();
            boolean isUpgradeFromOldBC;
            String itemPrice;
            boolean alreadyPurchased;

            // upgrade to the full feature package via the given upgrade item
            if (mProPackage == 7 &&
                    ProUtil.isFeatureEnabled(mActivity, mActivity, 7) &&
                    mItemSkuForUpgradePackages != null) {
                // This upgrade path needs package 7, feature 7 already enabled and an upgrade
                // item; for example, package 1 always takes the else branch and is priced by its
                // number.
                isUpgradeFromOldBC = true;
                itemPrice = billing.getPriceForItem(mItemSkuForUpgradePackages);
                alreadyPurchased = billing.itemPurchased(mItemSkuForUpgradePackages);
            } else {
                isUpgradeFromOldBC = false;
                itemPrice = billing.getPriceForItem(mProPackage);
                alreadyPurchased = billing.itemPurchased(mProPackage);
            }

            // A purchased item shows the purchased label at the single-line size, whatever its
            // price.
            if (alreadyPurchased) {
                mDetailsPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pro_price_size_single_line));
                mDetailsPrice.setText(R.string.dialog_purchased_title);
            } else {
                // A null price means billing has no price yet, so a loading label is shown at the
                // single-line size.
                if (itemPrice == null) {
                    mDetailsPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pro_price_size_single_line));
                    mDetailsPrice.setText(R.string.dialog_loading_price);
                } else {
                    // A known price goes into the buy-now string; the text size is left as the
                    // layout sets it.
                    mDetailsPrice.setText(getString(R.string.dialog_buy_now, itemPrice));
                }
            }

            mDetailsIcon.setImageDrawable(getIconForPackage());

            // The full package gets the red background and all_features colour; every other
            // package gets blue and the accent colour.
            if (mProPackage == 7) {
                mDetailsPurchaseLayout.setBackground(getResources().getDrawable(R.drawable.rounded_background_red));
                mDetailsIcon.setBackgroundColor(getResources().getColor(R.color.all_features));
            } else {
                mDetailsPurchaseLayout.setBackground(getResources().getDrawable(R.drawable.rounded_background_blue));
                mDetailsIcon.setBackgroundColor(getResources().getColor(R.color.accent));
            }

            // isUpgradeFromOldBC is fixed when init runs, so the click buys the same item whose
            // price the label shows.
            mDetailsPurchaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isUpgradeFromOldBC) {
                        billing.onProPackageSelected(mItemSkuForUpgradePackages);
                    } else {
                        billing.onProPackageSelected(mProPackage);
                    }
                    // Statistics are sent only when both the activity and the dialog type are
                    // present.
                    if (mActivity != null && mType != null) {
                        GoProDialogFragment.sendStatistics(mActivity, "button price", 1L, mType, mTypeRandomSelected, mOrigin);
                    }
                }
            });

        } else {
            // In link mode every package uses the full package's red background and colours.
            mDetailsIcon.setImageDrawable(getIconForPackage());

            mDetailsPurchaseLayout.setBackground(getResources().getDrawable(R.drawable.rounded_background_red));
            mDetailsIcon.setBackgroundColor(getResources().getColor(R.color.all_features));

            mDetailsPrice.setText(R.string.dialog_get_pro);

            mDetailsPurchaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link from StoreUtil with ACTION_VIEW, so any app that handles the
                    // link can show it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtil.getLinkToProVersion())));
                }
            });

        }

    }

}
