/*
 * Builds the screen that offers the paid packages, using the store data and the trial and sale
 * state. onCreateView binds the views. onActivityCreated sets the sale banner, then either runs
 * init at once or leaves an indeterminate progress bar when setup is not complete and no trial is
 * running. init picks the cards and intro text from the trial state, whether the billing query
 * succeeded, and the packages already enabled or bought. showRegularPrice appends a struck-through
 * regular price to the sale banner, and onActivityResult marks a card as bought when a purchase
 * with a matching request code returns RESULT_OK.
 */
package com.welmerel.bizcal.ui.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.ui.BaseGoProFragment;
import com.welmerel.bizcal.ui.sale.SalePrices30;
import com.welmerel.bizcal.ui.sale.SalePrices50;
import com.welmerel.bizcal.ui.sale.UserActivation;
import com.welmerel.bizcal.util.AdsUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.view.SaleBatchTextView;
import com.welmerel.bizcal.view.component.ProFeatureCard;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Also receives the cards' "show details" callbacks, which are passed to the activity.
 */
public class GoProFragment extends BaseGoProFragment implements ProFeatureCard.ProPackageShowDetailsListener {

    /**
     * ButterKnife fills these fields in onCreateView, so every later method needs onCreateView to
     * have run first.
     */
    @BindView(R.id.trial_layout) LinearLayout mTrialLayout;
    @BindView(R.id.warning_no_connection) TextView mWarningNoConnection;
    @BindView(R.id.go_pro_progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.intro_pro_full) TextView mIntroductionFull;
    @BindView(R.id.intro_pro_packages) TextView mIntroductionPackages;
    @BindView(R.id.pro_package_full) ProFeatureCard mCardPackageFull;
    @BindView(R.id.pro_package_theme_and_widgets) ProFeatureCard mCardPackageThemeWidgets;
    @BindView(R.id.pro_package_task_list) ProFeatureCard mCardPackageTasks;
    @BindView(R.id.pro_package_create_edit) ProFeatureCard mCardPackageCreateManipulate;
    @BindView(R.id.pro_package_full_support) ProFeatureCard mCardPackageFullSupport;
    @BindView(R.id.sale_badge_layout) FrameLayout mSaleLayout;
    @BindView(R.id.badge_text) SaleBatchTextView mSaleImage;
    @BindView(R.id.banner_text_2) TextView mSaleText;

    /**
     * The "setup_completed" flag is read in onActivityCreated, where either this flag or the
     * activity's own setup state lets init run at once.
     */
    public static Bundle createBundle(boolean setup_completed) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("setup_completed", setup_completed);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_go_pro, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIntroductionFull.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "Roboto-Medium.ttf"));
        mIntroductionPackages.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "Roboto-Medium.ttf"));

        // This intro text can be replaced later by the sale title here or by init's trial or
        // package texts.
        if (AdsUtil.showAdsForUser(mActivity)) {
            mIntroductionFull.setText(R.string.drawer_text_to_show_prices);
        }

        // Inside the trial's sale period the badge is fixed at 30%. Otherwise the percent comes
        // from UserActivation.
        if (StoreUtil.isInSalePeriodOfTrial(mActivity)) {
            mSaleLayout.setVisibility(View.VISIBLE);
            int daysLeftInTrialPeriod = StoreUtil.getDaysLeftInTrialPeriod(mActivity, true);
            // When zero whole days are left, the count falls back to hours, so 0 days and 5 hours
            // shows the hours string with 5.
            if (daysLeftInTrialPeriod == 0) {
                int hoursLeftInTrialPeriod = StoreUtil.getHoursLeftInTrialPeriod(mActivity, true);
                mSaleText.setText(getString(R.string.pro_pack_sale_rest_hours, hoursLeftInTrialPeriod));
            } else {
                mSaleText.setText(getString(R.string.pro_pack_sale_rest_days, daysLeftInTrialPeriod));
            }
            mSaleImage.setText("30%");

            mIntroductionFull.setText(getString(R.string.pro_pack_sale_title));
        } else {
            int salePercent = UserActivation.getInstance(mActivity, false).getPriceInPercent();
            mSaleText.setText(getString(R.string.pro_pack_sale_banner, salePercent));
            mSaleImage.setText(salePercent + "%");
        }

        // Without completed setup and outside the trial, init is not called from here, and the
        // progress bar keeps spinning until init runs and hides it.
        boolean setupCompleted = getArguments().getBoolean("setup_completed") || mActivity.isSetupCompleted();
        if (!setupCompleted && !StoreUtil.isInTrialPeriod(mActivity, false)) {
            mProgressBar.setIndeterminate(true);
        } else {
            init();
        }
    }

    @Override
    public void init() {
        // init can run after the fragment is detached, and then it must not touch views or call
        // getString.
        if (!isAdded()) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);

        // A running trial replaces the whole package list with the trial text.
        if (StoreUtil.isInTrialPeriod(mActivity, false)) {
            showTrialPeriodText();
        } else {
            final BaseInAppBilling billing = mActivity.getInAppBilling();

            // show a warning if the in-app items couldn't be queried and pro status isn't forced
            if (!billing.getLastQuerySuccessful() && !SettingsHelper.ProStatus.getForceProStatus(mActivity)) {
                // The warning wording depends on whether any pro feature is already enabled.
                if (ProUtil.isAnyProFeatureEnabled()) {
                    mWarningNoConnection.setText(getString(R.string.go_pro_warning_no_connection_pro));
                } else {
                    mWarningNoConnection.setText(getString(R.string.go_pro_warning_no_connection_free));
                }

                mSaleLayout.setVisibility(View.GONE);
                mWarningNoConnection.setVisibility(View.VISIBLE);
            } else {

                // The banner is shown during an active sale for users without item 7, or in the
                // trial's sale period. It takes item 7's store price as the sale price.
                if ((UserActivation.getInstance(mActivity, false).isSaleActive() && !ProUtil.isFeatureEnabled(mActivity, mActivity, 7))
                        || StoreUtil.isInSalePeriodOfTrial(mActivity)) {
                    mSaleLayout.setVisibility(View.VISIBLE);
                    showRegularPrice(billing.getPriceForItem(7));
                } else {
                    mSaleLayout.setVisibility(View.GONE);
                }
                mWarningNoConnection.setVisibility(View.GONE);
            }

            // The full package card starts visible, and the branches below may hide it again or
            // point it at an upgrade item.
            mCardPackageFull.setVisibility(View.VISIBLE);

            // full package enabled: hide the sub package cards and offer the upgrade packages
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 7) && !StoreUtil.isInSalePeriodOfTrial(mActivity)) {
                mIntroductionPackages.setVisibility(View.GONE);

                mCardPackageThemeWidgets.setVisibility(View.GONE);
                mCardPackageTasks.setVisibility(View.GONE);
                mCardPackageCreateManipulate.setVisibility(View.GONE);

                // A forced pro status replaces the cards with the "forever" text.
                if (SettingsHelper.ProStatus.getForceProStatus(mActivity)) {
                    mCardPackageFull.setVisibility(View.GONE);
                    mIntroductionFull.setText(R.string.pro_package_full_pro_forever_text);
                } else if (!billing.itemPurchased(7) && !allSubPackagesPurchased(billing)) {
                    // When one upgrade is already bought, only that card is shown, bound to the
                    // bought item.
                    if (billing.itemPurchased(billing.getItemSkuForUpgradePackage())) {
                        mCardPackageFull.setItem(billing.getItemSkuForUpgradePackage(), false, billing, this);
                        mCardPackageFullSupport.setVisibility(View.GONE);
                    } else if (billing.itemPurchased(billing.getItemSkuForUpgradePackageSupport())) {
                        mCardPackageFullSupport.setItem(billing.getItemSkuForUpgradePackageSupport(), false, billing, this);

                        mCardPackageFullSupport.setVisibility(View.VISIBLE);
                        mCardPackageFull.setVisibility(View.GONE);
                    } else {    // no upgrade purchased yet: show upgrade and support upgrade cards
                        mCardPackageFull.setItem(billing.getItemSkuForUpgradePackage(), false, billing, this);
                        mCardPackageFullSupport.setItem(billing.getItemSkuForUpgradePackageSupport(), false, billing, this);
                        mCardPackageFullSupport.setVisibility(View.VISIBLE);
                    }

                    mIntroductionFull.setText(R.string.pro_package_upgrade_text);
                } else if (allSubPackagesPurchased(billing)) {
                    mCardPackageFull.setVisibility(View.GONE);

                    mIntroductionFull.setText(R.string.pro_package_full_already_owned_text);
                } else {
                    // This is reached when item 7 itself was bought, so the card shows item 7 as
                    // it is.
                    mCardPackageFull.setItem(7, false, billing, this);
                }
            } else {    // we're either on no (free) or any subpackage version
                mCardPackageFull.setItem(7, false, billing, this);
                mCardPackageThemeWidgets.setItem(1, false, billing, this);
                mCardPackageTasks.setItem(2, false, billing, this);
                mCardPackageCreateManipulate.setItem(4, false, billing, this);

                // we explicitly show sub 3 cards
                mCardPackageThemeWidgets.setVisibility(View.VISIBLE);
                mCardPackageTasks.setVisibility(View.VISIBLE);
                mCardPackageCreateManipulate.setVisibility(View.VISIBLE);
                mCardPackageFullSupport.setVisibility(View.GONE);

                mIntroductionPackages.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The store's price of the full package is the sale price: the banner adds the regular one
     * (SalePrices30/50 by the sale's percent), struck through. A price not listed adds nothing.
     */
    private void showRegularPrice(String salePrice) {
        // The percent follows the same choice as the banner in onActivityCreated, so the regular
        // price matches the shown discount.
        int percent = StoreUtil.isInSalePeriodOfTrial(mActivity) ? 30 : UserActivation.getInstance(mActivity, false).getPriceInPercent();
        // Only 30 and 50 have price tables. Any other percent gives an empty list, so nothing is
        // appended.
        List<Map<String, String>> prices = percent == 30 ? Arrays.asList(SalePrices30.getPRICE_MAP_US_30(), SalePrices30.getPRICE_MAP_EU_30(), SalePrices30.getPRICE_MAP_NATIVE_30())
                : percent == 50 ? Arrays.asList(SalePrices50.getPRICE_MAP_US_50(), SalePrices50.getPRICE_MAP_EU_50(), SalePrices50.getPRICE_MAP_NATIVE_50())
                : Collections.emptyList();
        // The maps are searched in order (US, EU, native), and the first one holding the sale
        // price string as a key wins. A null price matches none.
        for (Map<String, String> regularPrices : prices) {
            if (salePrice != null && regularPrices.containsKey(salePrice)) {
                SpannableString regular = new SpannableString(regularPrices.get(salePrice));
                regular.setSpan(new StrikethroughSpan(), 0, regular.length(), 0);
                // The regular price is appended after two spaces to the banner text set earlier,
                // so the banner reads as sale text followed by the crossed-out price.
                mSaleText.append("  ");
                mSaleText.append(regular);
                return;
            }
        }
    }

    private void showTrialPeriodText() {
        // The full card is hidden during the trial, and StoreUtil fills the intro text and the
        // trial layout.
        mCardPackageFull.setVisibility(View.GONE);
        StoreUtil.showTrialPeriodText(mActivity, mIntroductionFull, mTrialLayout);
    }

    private boolean allSubPackagesPurchased(BaseInAppBilling billing) {
        // Sub packages are items 1, 2 and 4, and all three must be bought.
        return billing.itemPurchased(1) && billing.itemPurchased(4) && billing.itemPurchased(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts. A cancelled or failed purchase leaves the feature set and the
        // cards unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                ProUtil.addToFeatureSetAndSave(mActivity, 4);
                mCardPackageCreateManipulate.setPurchaseText(getString(R.string.card_already_purchased));
            }
            if (requestCode == 1) {
                ProUtil.addToFeatureSetAndSave(mActivity, 1);
                mCardPackageThemeWidgets.setPurchaseText(getString(R.string.card_already_purchased));
            }
            if (requestCode == 2) {
                ProUtil.addToFeatureSetAndSave(mActivity, 2);
                mCardPackageTasks.setPurchaseText(getString(R.string.card_already_purchased));
            }
            // Request codes 42 and 44 are handled like 7: they enable feature 7 and mark the full
            // card as bought.
            if (requestCode == 7
                    || requestCode == 42
                    || requestCode == 44) {
                ProUtil.addToFeatureSetAndSave(mActivity, 7);
                mCardPackageFull.setPurchaseText(getString(R.string.card_already_purchased));
            }
        }
    }

    @Override
    public void onProPackageShowDetails(int proPackage, String feature) {
        // The details request is handed to the activity, which opens the screen for that package
        // and feature.
        mActivity.showGoProFragment(proPackage, feature);
    }
}
