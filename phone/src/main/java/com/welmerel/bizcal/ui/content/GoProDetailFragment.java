/*
 * Shows the detail page for one pro package: an image and a feature text picked by the package
 * number, plus a buy button that shows the price or the purchase state. createBundle builds the
 * arguments, and onCreateView reads them into the fields that every later step uses.
 * onActivityCreated runs init only when setup is completed or the page links to the pro version.
 * init then wires the button either to in-app billing or to a store link. onActivityResult saves a
 * finished purchase into the feature set and marks the price text as bought.
 */
package com.welmerel.bizcal.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.welmerel.bizcal.ui.BaseGoProFragment;
import com.welmerel.bizcal.ui.dialogs.GoProDialogFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;

public class GoProDetailFragment extends BaseGoProFragment {

    /**
     * These are filled by ButterKnife.bind in onCreateView and stay null before it, so init and
     * onActivityResult must not run earlier.
     */
    @BindView(R.id.go_pro_details_image) ImageView mDetailsImage;
    @BindView(R.id.go_pro_details_text_container) LinearLayout mDetailsTextContainer;
    @BindView(R.id.go_pro_details_buy_button) FrameLayout mDetailsPurchaseLayout;
    @BindView(R.id.go_pro_details_purchase_price) TextView mDetailsPrice;
    @BindView(R.id.go_pro_details_purchase_icon) ImageView mDetailsIcon;

    /**
     * Read only when package 7 is already enabled, where it replaces the package number for price,
     * purchase state and purchase.
     */
    private String mItemSkuForUpgradePackages;
    /**
     * The package number drives image, text layout, icon and colours; 1, 2, 4 and 7 are handled,
     * and getDetailsTextView throws for any other value.
     */
    private int mProPackage;
    private GoProDialogFragment.DialogType mType;
    private boolean mTypeRandomSelected = false;
    private String mOrigin;
    private boolean mLinkToProVersion;

    /**
     * The dialog type is stored by its ordinal. When type is null, neither the ordinal nor the
     * random flag is written, so onCreateView reads -1, mType stays null and the button sends no
     * statistics.
     */
    public static Bundle createBundle(int package_type, boolean setup_completed, String item_sku_upgrade, GoProDialogFragment.DialogType type, boolean typeRandomSelected, String origin) {
        Bundle bundle = new Bundle();
        bundle.putInt("feature_package", package_type);
        bundle.putString("item_sku_upgrade", item_sku_upgrade);
        bundle.putBoolean("setup_completed", setup_completed);
        if (type != null) {
            bundle.putInt("dialog_type_ordinal", type.ordinal());
            bundle.putBoolean("dialog_type_random_selected", typeRandomSelected);
        }
        bundle.putString("dialog_type_origin", origin);
        return bundle;
    }

    /**
     * Without this overload the link flag is absent and onCreateView reads it as false.
     */
    public static Bundle createBundle(int package_type, boolean setup_completed, String item_sku_upgrade, GoProDialogFragment.DialogType type, boolean typeRandomSelected, String origin, boolean link_to_pro_version) {
        Bundle bundle = createBundle(package_type, setup_completed, item_sku_upgrade, type, typeRandomSelected, origin);
        bundle.putBoolean("link_to_pro_version", link_to_pro_version);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_view_pro, container, false);
        // Binding must come before the field uses below, and the arguments must be read before
        // getDetailsImage and getDetailsTextView, which switch on mProPackage.
        ButterKnife.bind(this, view);

        // get arguments
        mLinkToProVersion = getArguments().getBoolean("link_to_pro_version", false);
        // A missing package argument falls back to 7.
        mProPackage = getArguments().getInt("feature_package", 7);
        mItemSkuForUpgradePackages = getArguments().getString("item_sku_upgrade");

        mDetailsImage.setImageDrawable(getDetailsImage());
        // The feature text layout is added to the container before the findViewById lookups below,
        // which search it for the feature title, subtitle and icon ids.
        mDetailsTextContainer.addView(getDetailsTextView(inflater));

        // -1 marks a missing type. Otherwise the ordinal indexes DialogType.values(); for example
        // ordinal 2 gives the third constant.
        int dialogTypeOrdinal = getArguments().getInt("dialog_type_ordinal", -1);
        if (dialogTypeOrdinal >= 0) {
            mType = GoProDialogFragment.DialogType.values()[dialogTypeOrdinal];
        }
        mTypeRandomSelected = getArguments().getBoolean("dialog_type_random_selected", false);
        mOrigin = getArguments().getString("dialog_type_origin");

        // Adaptions for Kindle Fire
        if (mProPackage == 1 && Util.isKindleFireDevice()) {
            ((TextView) mDetailsTextContainer.findViewById(R.id.go_pro_details_title_feature_1)).setText(getString(R.string.features_4_bullet_1));
            ((TextView) mDetailsTextContainer.findViewById(R.id.go_pro_details_title_feature_2)).setText(getString(R.string.features_4_bullet_2));

            // Under the device check, package 1 gets replacement titles for features 1 and 2 and
            // hides the subtitle and icon of features 3 and 4.
            mDetailsTextContainer.findViewById(R.id.go_pro_details_subtitle_feature_3).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(R.id.go_pro_details_icon_feature_3).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(R.id.go_pro_details_subtitle_feature_4).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(R.id.go_pro_details_icon_feature_4).setVisibility(View.GONE);
        }

        // Adaptions for Kindle Fire
        if (mProPackage == 7 && Util.isKindleFireDevice()) {
            // Package 7 under the same check only hides features 3 and 4. Title texts are kept.
            mDetailsTextContainer.findViewById(R.id.go_pro_details_subtitle_feature_3).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(R.id.go_pro_details_icon_feature_3).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(R.id.go_pro_details_subtitle_feature_4).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(R.id.go_pro_details_icon_feature_4).setVisibility(View.GONE);
        }

        // Hide the weather report feature where that setting is removed
        if (mProPackage == 7 && WeatherUtil.removeWeatherReportSetting(getActivity())) {
            // Package 7 hides the subtitle and icon of feature 1 when WeatherUtil reports the
            // setting removed. This is independent of the device check, so both blocks may apply
            // together.
            mDetailsTextContainer.findViewById(R.id.go_pro_details_subtitle_feature_1).setVisibility(View.GONE);
            mDetailsTextContainer.findViewById(R.id.go_pro_details_icon_feature_1).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without either flag, init is not called: the price text, icon and button keep their
        // layout state and get no click listener.
        if (getArguments().getBoolean("setup_completed") || mLinkToProVersion) {
            init();
        }
    }

    /**
     * Any package but 1, 2 and 4, package 7 included, gets the celebration image.
     */
    public Drawable getDetailsImage() {
        switch (mProPackage) {
            case 1:
                return getResources().getDrawable(R.drawable.ic_widget_card);
            case 2:
                return getResources().getDrawable(R.drawable.ic_task_card);
            case 4:
                return getResources().getDrawable(R.drawable.ic_create_edit_card);
            default:
                return getResources().getDrawable(R.drawable.ic_celebration);
        }
    }

    /**
     * Inflated without attaching; onCreateView adds the result to mDetailsTextContainer itself.
     */
    public View getDetailsTextView(LayoutInflater inflater) {
        switch (mProPackage) {
            case 1:
                return inflater.inflate(R.layout.widget_content_pro_details_widgets, mDetailsTextContainer, false);
            case 2:
                return inflater.inflate(R.layout.widget_content_pro_details_tasks, mDetailsTextContainer, false);
            case 4:
                return inflater.inflate(R.layout.widget_content_pro_details_create_edit, mDetailsTextContainer, false);
            case 7:
                return inflater.inflate(R.layout.widget_content_pro_details_complete, mDetailsTextContainer, false);
            default:
                throw new IllegalStateException("Illegal ProPackage");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is handed to the hosting activity whatever it is.
        getActivity().setResult(resultCode);
        if (resultCode == Activity.RESULT_OK && !mLinkToProVersion) {
            // request codes 42 and 44 unlock the full package
            int feature = requestCode;
            if (requestCode == 42 ||
                    requestCode == 44) {
                feature = 7;
            }
            ProUtil.addToFeatureSetAndSave(mActivity, feature);

            // Unlike init, the text size is left unchanged here.
            mDetailsPrice.setText(getString(R.string.card_already_purchased));
        }
    }

    @Override
    public void init() {
        // when linking to the pro version, in-app billing isn't needed
        if (!mLinkToProVersion) {
            final BaseInAppBilling billing = mActivity.getInAppBilling();

            // the upgrade SKU is used when the full package is already enabled and an upgrade SKU was given
            final boolean inPlaceUpgrade = mProPackage == 7 && ProUtil.isFeatureEnabled(mActivity, mActivity, 7)
                    && mItemSkuForUpgradePackages != null;

            String price;
            boolean purchased;

            if (inPlaceUpgrade) {
                price = billing.getPriceForItem(mItemSkuForUpgradePackages);
                purchased = billing.itemPurchased(mItemSkuForUpgradePackages);
            } else {
                price = billing.getPriceForItem(mProPackage);
                purchased = billing.itemPurchased(mProPackage);
            }
            // A purchased item wins over a missing price, so the bought text shows even when the
            // price lookup returned null.
            if (purchased) {
                // Both non-price messages get a fixed pixel size from the dimension resource; the
                // normal price keeps the layout size.
                mDetailsPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.card_detail_price_all_in_one_offer_size));
                mDetailsPrice.setText(R.string.card_already_purchased);

            } else if (price == null) {
                // if items to buy weren't downloaded correctly, display a warning text
                mDetailsPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.card_detail_price_all_in_one_offer_size));
                mDetailsPrice.setText(R.string.settings_error_message_download_items);

            } else {
                // The price string is formatted into the card action text.
                mDetailsPrice.setText(getString(R.string.card_action_text, price));
            }

            mDetailsIcon.setImageDrawable(getIconForPackage());
            // Package 7 uses green for the ripple and icon background; every other package uses
            // the main colour and dark blue.
            if (mProPackage == 7) {
                mDetailsPurchaseLayout.setBackground(getResources().getDrawable(R.drawable.ripple_green));
                mDetailsIcon.setBackgroundColor(getResources().getColor(R.color.green_dark));
            } else {
                mDetailsPurchaseLayout.setBackground(getResources().getDrawable(R.drawable.ripple_main_color));
                mDetailsIcon.setBackgroundColor(getResources().getColor(R.color.blue_dark));
            }

            // Copied to a final local so the anonymous listener captures the decision made when
            // init ran, not a later recomputation.
            final boolean isUpgradeFromOldBC = inPlaceUpgrade;
            mDetailsPurchaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUpgradeFromOldBC) {
                        billing.onProPackageSelected(mItemSkuForUpgradePackages);
                    } else {
                        billing.onProPackageSelected(mProPackage);
                    }

                    // Statistics are sent only when the activity is still set and a dialog type
                    // was passed in the arguments.
                    if (mActivity != null && mType != null) {
                        GoProDialogFragment.sendStatistics(mActivity, "button price", 1L, mType, mTypeRandomSelected, mOrigin);
                    }
                }
            });

        } else {
            // In link mode, billing is never touched: the look is always green and the text asks
            // to download the complete version.
            mDetailsIcon.setImageDrawable(getIconForPackage());
            mDetailsPurchaseLayout.setBackground(getResources().getDrawable(R.drawable.ripple_green));
            mDetailsIcon.setBackgroundColor(getResources().getColor(R.color.green_dark));
            mDetailsPrice.setText(R.string.download_complete_version);
            mDetailsPurchaseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store link for the pro version with a plain view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtil.getLinkToProVersion())));
                }
            });
        }
    }

    /**
     * Returns null for packages outside 1, 2, 4 and 7, which leaves the purchase icon empty.
     */
    private Drawable getIconForPackage() {
        switch (mProPackage) {
            case 1:
                return mActivity.getResources().getDrawable(R.drawable.ic_theme_and_widget_icon_white_24px);
            case 2:
                return mActivity.getResources().getDrawable(R.drawable.ic_task_list_icon_white_24px);
            case 4:
                return mActivity.getResources().getDrawable(R.drawable.ic_ab_fill_white_24px);
            case 7:
                return mActivity.getResources().getDrawable(R.drawable.ic_lock_unlocked_white_24px);
            default:
                return null;
        }
    }
}
