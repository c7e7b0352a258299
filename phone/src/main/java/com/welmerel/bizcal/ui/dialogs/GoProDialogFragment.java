/*
 * Shows an upsell dialog for one paid package, presented either by the single feature or by the
 * whole package, with that choice drawn once and saved in setup settings. onCreate reads the
 * arguments and the type and reports "shown". getContentView fills the texts, starts billing setup
 * and arms a ten-second timeout. onPricesLoaded cancels the timeout and sets mPricesLoaded, so a
 * late timeout changes nothing, while a price arriving after the timeout still replaces its
 * warning. A purchase reported to onActivityResult, or closing the dialog, finishes the host
 * activity with a result, and onDestroy cancels the timeout and releases billing.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesBusinessFeaturesKt;
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature;
import com.welmerel.bizcal.util.ProFeatureSet;
import com.welmerel.bizcal.util.ProUtil;

import java.util.Random;

/**
 * "This is a pro feature" dialog, hosted in DialogActivity: names the feature the user tried
 * (ProFeatureSet) and offers the package that holds it (ProUtil package bits) with its store price.
 * A purchase the store reports reaches it through DialogActivity.onActivityResult.
 */
public class GoProDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys written by createBundle and read back in onCreate.
     */
    private static final String ARG_PACKAGE = "feature_package";
    private static final String ARG_FEATURE_SET = "feature_set";
    private static final String ARG_ORIGIN = "dialog_type_origin";

    /**
     * How the offer is presented: the single feature first, or the whole package. A user keeps the
     * type picked for them the first time (SettingsHelper.Setup dialog go-pro type).
     */
    public enum DialogType {
        FEATURE,
        PACKAGE
    }

    /**
     * Used as a bit mask in onActivityResult as well as a billing item id.
     */
    private int mPackage;
    private int mFeatureSet;
    private String mOrigin;
    private DialogType mType;
    /**
     * True only when the type was drawn during this onCreate, which adds " (random)" to the
     * statistics label.
     */
    private boolean mTypeRandomSelected;

    private InAppBilling mBilling;
    private ProgressBar mProgressBar;
    private TextView mWarningNoConnection;
    private TextView mPrice;
    private View mPurchaseLayout;
    /**
     * Set by onActivityResult; it makes callFinish report RESULT_OK and onPricesLoaded show the
     * already-purchased text.
     */
    private boolean mPurchased;
    private boolean mPricesLoaded;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where the views it changes
     * live.
     */
    private final android.os.Handler mHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /** Billing answers only when the store's service is there; the dialog does not wait for ever. */
    private final Runnable mBillingTimeout = this::onBillingUnavailable;

    public static Bundle createBundle(int proPackage, int featureSet) {
        return createBundle(proPackage, featureSet, null);
    }

    /**
     * A null origin is allowed and is then left out of the statistics label.
     */
    public static Bundle createBundle(int proPackage, int featureSet, @Nullable String origin) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PACKAGE, proPackage);
        bundle.putInt(ARG_FEATURE_SET, featureSet);
        bundle.putString(ARG_ORIGIN, origin);
        return bundle;
    }

    /**
     * Counts a user action in the go-pro dialog (screen analytics).
     */
    public static void sendStatistics(Activity activity, String action, long value, DialogType type, boolean typeRandomSelected, @Nullable String origin) {
        // Events are dropped without error when the application is not a BizCalApplication.
        if (activity == null || type == null || !(activity.getApplication() instanceof BizCalApplication)) {
            return;
        }
        // For example PACKAGE, drawn at random, with origin "menu" gives the label "PACKAGE
        // (random) menu".
        String label = type.name() + (typeRandomSelected ? " (random)" : "") + (origin != null ? " " + origin : "");
        ((BizCalApplication) activity.getApplication()).sendEvent("go pro dialog", action, label, value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the dialog falls back to the full package and no feature set.
        mPackage = args != null ? args.getInt(ARG_PACKAGE, ProUtil.PACKAGE_FULL) : ProUtil.PACKAGE_FULL;
        mFeatureSet = args != null ? args.getInt(ARG_FEATURE_SET, ProFeatureSet.FEATURE_SET_NONE) : ProFeatureSet.FEATURE_SET_NONE;
        mOrigin = args != null ? args.getString(ARG_ORIGIN) : null;

        // A stored ordinal of 0 or 1 is reused; any other value, such as a negative default,
        // triggers a random draw that is saved, so later dialogs reuse it without the random flag.
        int stored = SettingsHelper.Setup.getDialogGoProType(mActivity);
        if (stored >= 0 && stored < DialogType.values().length) {
            mType = DialogType.values()[stored];
        } else {
            mType = DialogType.values()[new Random().nextInt(DialogType.values().length)];
            mTypeRandomSelected = true;
            SettingsHelper.Setup.setDialogGoProType(mActivity, mType.ordinal());
        }
        sendStatistics(mActivity, "shown", 1L, mType, mTypeRandomSelected, mOrigin);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_go_pro, container, false);

        TextView headline = view.findViewById(R.id.pro_feature_card_headline);
        TextView description = view.findViewById(R.id.pro_feature_card_description);
        View moreDetails = view.findViewById(R.id.pro_feature_card_more_details);
        mPrice = view.findViewById(R.id.pro_feature_card_price);
        mPurchaseLayout = view.findViewById(R.id.pro_feature_card_purchase_layout);
        mProgressBar = view.findViewById(R.id.dialog_go_pro_progress_bar);
        mWarningNoConnection = view.findViewById(R.id.dialog_go_pro_warning_no_connection);

        ProFeature feature = getFeature();
        // The FEATURE type still shows package texts when the feature set maps to no ProFeature in
        // getFeature.
        if (mType == DialogType.FEATURE && feature != null) {
            headline.setText(feature.getTitleRes());
            description.setText(feature.getDescriptionRes());
        } else {
            headline.setText(getPackageTitle());
            description.setText(getPackageDescription());
        }

        moreDetails.setOnClickListener(v -> {
            sendStatistics(mActivity, "button more details", 1L, mType, mTypeRandomSelected, mOrigin);
            // feature may be null here when the feature set is not one of the two handled cases.
            startActivity(GoProActivity.getIntent(mActivity, feature));
        });

        // Buying stays disabled until onPricesLoaded finds a price.
        mPurchaseLayout.setEnabled(false);
        mPrice.setText(R.string.dialog_loading_price);
        setNegativeButton(R.string.not_now, v -> callFinish());

        mBilling = new InAppBilling(mActivity);
        // Inventory is refreshed once setup completes, and the result is moved to the UI thread
        // with runOnUiThread before any view is touched.
        mBilling.setupInAppBilling(() -> mBilling.updateInventory(true, () -> mActivity.runOnUiThread(this::onPricesLoaded)));
        // If billing has not answered after ten seconds, onBillingUnavailable shows the
        // no-connection state.
        mHandler.postDelayed(mBillingTimeout, 10_000L);
        return view;
    }

    private @Nullable ProFeature getFeature() {
        switch (mFeatureSet) {
            case ProFeatureSet.FEATURE_SET_MULTI_SELECT:
                return ProFeaturesBusinessFeaturesKt.getProFeature_Multiselect();
            case ProFeatureSet.FEATURE_SET_DRAG_N_DROP:
                return ProFeaturesBusinessFeaturesKt.getProFeature_DragNDrop();
            default:
                return null;
        }
    }

    private int getPackageTitle() {
        switch (mPackage) {
            case ProUtil.PACKAGE_THEME_WIDGETS:
                return R.string.pro_feature_group_text_5;
            case ProUtil.PACKAGE_TASKS:
                return R.string.pro_feature_group_text_6;
            case ProUtil.PACKAGE_CREATION_MANIPULATION:
                return R.string.pro_feature_group_text_3;
            default:
                return R.string.go_pro;
        }
    }

    /**
     * Unknown packages, including the full one, share the creation-and-manipulation description
     * while their title is the generic go-pro text.
     */
    private int getPackageDescription() {
        switch (mPackage) {
            case ProUtil.PACKAGE_THEME_WIDGETS:
                return R.string.pro_feature_group_text_5_description;
            case ProUtil.PACKAGE_TASKS:
                return R.string.pro_feature_group_text_6_description;
            case ProUtil.PACKAGE_CREATION_MANIPULATION:
                return R.string.pro_feature_group_text_3_description;
            default:
                return R.string.pro_feature_group_text_3_description;
        }
    }

    /** Billing answered: shows the package's price, or that it is already bought. */
    private void onPricesLoaded() {
        // The callback can arrive after the fragment is detached or before its views exist, so
        // nothing is touched then.
        if (!isAdded() || mPrice == null) {
            return;
        }
        mHandler.removeCallbacks(mBillingTimeout);
        mPricesLoaded = true;
        mProgressBar.setVisibility(View.GONE);
        // Pro status is saved from the fresh inventory before the purchase checks below read it.
        ProUtil.updateProStatus(mActivity, mBilling);

        // Any of the three checks counts as owned: a purchase reported in this dialog, the item
        // itself, or the full pro package.
        if (mPurchased || mBilling.itemPurchased(mPackage) || ProUtil.fullProPackagePurchased(mBilling, true, true, mActivity)) {
            mPrice.setText(R.string.card_already_purchased);
            mPurchaseLayout.setEnabled(false);
            return;
        }
        String price = mBilling.getPriceForItem(mPackage);
        // A null price means the store returned no details for the item, which is shown like a
        // failed connection.
        if (price == null) {
            mWarningNoConnection.setVisibility(View.VISIBLE);
            mPrice.setText(R.string.settings_error_message_download_items);
            mPurchaseLayout.setEnabled(false);
        } else {
            mWarningNoConnection.setVisibility(View.GONE);
            mPrice.setText(getString(R.string.card_action_text, price));
            mPurchaseLayout.setEnabled(true);
            mPurchaseLayout.setOnClickListener(v -> {
                sendStatistics(mActivity, "button price", 1L, mType, mTypeRandomSelected, mOrigin);
                mBilling.onProPackageSelected(mPackage);
            });
        }
    }

    /** No answer from billing: the price could not be read, nothing can be bought here. */
    private void onBillingUnavailable() {
        // mPricesLoaded stops a timeout that slipped past removeCallbacks from hiding a price
        // already shown.
        if (!isAdded() || mPricesLoaded || mPrice == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mWarningNoConnection.setVisibility(View.VISIBLE);
        mPrice.setText(R.string.settings_error_message_download_items);
        mPurchaseLayout.setEnabled(false);
    }

    /**
     * The store reported a purchase of the package (requestCode) through DialogActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode carries package bits; with mPackage 4, a requestCode of 6 gives 6 & 4 = 4
        // and matches, while 2 gives 0 and is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode > 0 && (requestCode & mPackage) == mPackage) {
            mPurchased = true;
            // The purchased bits are added to the saved feature set before the activity closes.
            ProUtil.addToFeatureSetAndSave(mActivity, requestCode);
            sendStatistics(mActivity, "purchased", 1L, mType, mTypeRandomSelected, mOrigin);
            mActivity.finish(Activity.RESULT_OK, null);
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.go_pro);
    }

    @Override
    public void callFinish() {
        // The result is RESULT_OK only after a purchase was reported here, otherwise
        // RESULT_CANCELED with no data.
        mActivity.finish(mPurchased ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onDestroy() {
        // Removing the timeout first keeps it from running against a destroyed fragment.
        mHandler.removeCallbacks(mBillingTimeout);
        if (mBilling != null) {
            mBilling.finish();
        }
        super.onDestroy();
    }
}
