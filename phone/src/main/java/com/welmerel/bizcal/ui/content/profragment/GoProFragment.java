/*
 * Shows the pro packages as store cards. When the full package is not owned, it also shows the
 * three single packages, a sale banner and a warning when the store could not be reached. Views
 * are bound in onCreateView and released in onDestroyView. A null mCardPackageFull means the views
 * are not bound, so init and onActivityResult skip their work. init fills the cards from the
 * activity's billing object, either straight from onActivityCreated when the "setup_completed"
 * argument is true or from a later call. onActivityResult saves a bought package and marks its
 * card as purchased.
 */
package com.welmerel.bizcal.ui.content.profragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.ui.BaseGoProFragment;
import com.welmerel.bizcal.ui.sale.UserActivation;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.view.SaleBatchTextView;
import com.welmerel.bizcal.view.component.ProFeatureCard;

/**
 * The pro packages as cards (full package, and the theme-and-widgets, tasks and create-and-edit
 * packages while the full one is not bought), with their store prices, a sale or trial banner and
 * a warning when the prices could not be read. Views are bound by GoProFragment_ViewBinding.
 */
public class GoProFragment extends BaseGoProFragment implements ProFeatureCard.ProPackageShowDetailsListener {

    ProFeatureCard mCardPackageFull;
    ProFeatureCard mCardPackageFullSupport;
    ProFeatureCard mCardPackageThemeWidgets;
    ProFeatureCard mCardPackageTasks;
    ProFeatureCard mCardPackageCreateManipulate;
    TextView mIntroductionFull;
    TextView mIntroductionPackages;
    TextView mWarningNoConnection;
    FrameLayout mSaleLayout;
    TextView mSaleText;
    SaleBatchTextView mSaleImage;
    ProgressBar mProgressBar;
    LinearLayout mTrialLayout;

    private Unbinder mUnbinder;

    /**
     * Builds the arguments for this fragment. The "setup_completed" key is the flag
     * onActivityCreated reads to decide whether to call init immediately.
     */
    public static Bundle createBundle(boolean setupCompleted) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("setup_completed", setupCompleted);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_go_pro_packages, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        mUnbinder = new GoProFragment_ViewBinding(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner text and badge are filled every time, but whether the banner is visible is
        // decided only in init.
        int salePercent = UserActivation.getInstance(mActivity, false).getPriceInPercent();
        mSaleText.setText(getString(R.string.pro_pack_sale_banner, salePercent));
        mSaleImage.setText(salePercent + "%");
        // If there are no arguments or the flag is false, the progress bar keeps spinning and the
        // cards stay unfilled until init runs.
        if (getArguments() != null && getArguments().getBoolean("setup_completed")) {
            init();
        } else {
            mProgressBar.setIndeterminate(true);
        }
    }

    @Override
    public void init() {
        // Skips the work when the fragment is detached or its views are not bound. This makes init
        // safe to call at any point in the lifecycle.
        if (!isAdded() || mCardPackageFull == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);

        // During the trial period, only the full card is hidden and the trial text is shown.
        // Because of the early return, the warning, the sale banner and the single-package cards
        // keep whatever state the layout gave them.
        if (StoreUtil.isInTrialPeriod(mActivity, false)) {
            mCardPackageFull.setVisibility(View.GONE);
            StoreUtil.showTrialPeriodText(mActivity, mIntroductionFull, mTrialLayout);
            return;
        }

        BaseInAppBilling billing = mActivity.getInAppBilling();
        // answered is false both when there is no billing object and when its last store query
        // failed. Either case shows the warning.
        boolean answered = billing != null && billing.getLastQuerySuccessful();
        mWarningNoConnection.setVisibility(answered ? View.GONE : View.VISIBLE);
        // The warning wording depends on whether the user already has any pro feature.
        mWarningNoConnection.setText(ProUtil.isAnyProFeatureEnabled(mActivity)
                ? R.string.go_pro_warning_no_connection_pro : R.string.go_pro_warning_no_connection_free);
        boolean fullEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, ProUtil.PACKAGE_FULL);
        // The sale banner needs all three conditions: the store answered, the full package is not
        // enabled, and a sale is active. If any one fails, the banner is hidden.
        mSaleLayout.setVisibility(answered && !fullEnabled && UserActivation.getInstance(mActivity, false).isSaleActive()
                ? View.VISIBLE : View.GONE);
        // Without billing, only the warning and the sale state are set. The cards stay as they
        // were.
        if (billing == null) {
            return;
        }

        mCardPackageFull.setVisibility(View.VISIBLE);
        mCardPackageFull.setItem(ProUtil.PACKAGE_FULL, false, billing, this);
        // The support card is always hidden on this screen.
        mCardPackageFullSupport.setVisibility(View.GONE);
        // Single packages are offered only while the full package is not enabled. Once it is
        // enabled, the introduction and all three cards are hidden.
        boolean showPackages = !fullEnabled;
        int packagesVisibility = showPackages ? View.VISIBLE : View.GONE;
        mIntroductionPackages.setVisibility(packagesVisibility);
        mCardPackageThemeWidgets.setVisibility(packagesVisibility);
        mCardPackageTasks.setVisibility(packagesVisibility);
        mCardPackageCreateManipulate.setVisibility(packagesVisibility);
        // setItem is called only for visible cards, so hidden cards are never filled with billing
        // data.
        if (showPackages) {
            mCardPackageThemeWidgets.setItem(ProUtil.PACKAGE_THEME_WIDGETS, false, billing, this);
            mCardPackageTasks.setItem(ProUtil.PACKAGE_TASKS, false, billing, this);
            mCardPackageCreateManipulate.setItem(ProUtil.PACKAGE_CREATION_MANIPULATION, false, billing, this);
        }
    }

    /**
     * The store reported a purchase of the package (requestCode).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed purchases are ignored, as are results that arrive after the views
        // were released.
        if (resultCode != Activity.RESULT_OK || mCardPackageFull == null) {
            return;
        }
        String purchased = getString(R.string.card_already_purchased);
        // The request code is the package id from ProUtil. The matching card is marked as
        // purchased, and any other code is ignored.
        switch (requestCode) {
            case ProUtil.PACKAGE_THEME_WIDGETS:
                // The package is saved to the feature set before the card text changes, so later
                // checks already see it as enabled.
                ProUtil.addToFeatureSetAndSave(mActivity, requestCode);
                mCardPackageThemeWidgets.setPurchaseText(purchased);
                break;
            case ProUtil.PACKAGE_TASKS:
                ProUtil.addToFeatureSetAndSave(mActivity, requestCode);
                mCardPackageTasks.setPurchaseText(purchased);
                break;
            case ProUtil.PACKAGE_CREATION_MANIPULATION:
                ProUtil.addToFeatureSetAndSave(mActivity, requestCode);
                mCardPackageCreateManipulate.setPurchaseText(purchased);
                break;
            case ProUtil.PACKAGE_FULL:
                ProUtil.addToFeatureSetAndSave(mActivity, requestCode);
                mCardPackageFull.setPurchaseText(purchased);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProPackageShowDetails(int proPackage, String feature) {
        // The activity decides how to show the package details.
        mActivity.showGoProFragment(proPackage, feature);
    }

    @Override
    public void onDestroyView() {
        // The null check and the reset make a second call harmless.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }
}
