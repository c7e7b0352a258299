package com.welmerel.bizcal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.ui.content.GoProDetailFragment;
import com.welmerel.bizcal.ui.content.GoProFragment;
import com.welmerel.bizcal.ui.content.profragment.GoProSinglePackageDetailFragment;
import com.welmerel.bizcal.ui.content.profragment.GoProSinglePackageFragment;
import com.welmerel.bizcal.ui.content.profragment.ProFeatureGroup;
import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType;
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature;
import com.welmerel.bizcal.ui.sale.UserActivation;
import com.welmerel.bizcal.util.ProUtil;

import java.util.List;

/**
 * The pro screen. It lists the pro feature groups with the full package and the subscription
 * (GoProSinglePackageFragment; while a sale runs, the package cards with the sale, GoProFragment),
 * opens a group's feature list or a package's details, and buys through the store's billing. What the store reports decides the pro status (ProUtil); this
 * screen only shows it.
 */
public class GoProActivity extends BaseActivity {

    public static final String EXTRA_LINK_TO_PRO_VERSION = "link_to_pro_version";
    public static final String EXTRA_FEATURE_GROUP = "pro_feature_group";
    public static final String EXTRA_FEATURE_TITLE = "pro_feature_title";

    private static final String TAG_MAIN = "go_pro_main";
    private static final String TAG_DETAIL = "go_pro_detail";

    /** The logo above the list; the package fragment may hide it. */
    public ImageView mImageViewBc2Icon;

    /** How long billing may take to answer before the screen says the prices could not be read. */
    static final long BILLING_TIMEOUT_MILLIS = 10_000L;

    private BaseInAppBilling mInAppBilling;
    private boolean mSetupCompleted;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mBillingTimeout = this::onBillingUnavailable;
    private boolean mLinkToProVersion;

    /**
     * Opens the pro screen; with a feature, the list of that feature's group is shown first.
     */
    public static Intent getIntent(Context context, @Nullable ProFeature feature) {
        Intent intent = new Intent(context, GoProActivity.class);
        if (feature != null) {
            intent.putExtra(EXTRA_FEATURE_GROUP, feature.getFeatureGroup().getTypeValue());
            intent.putExtra(EXTRA_FEATURE_TITLE, feature.getTitleRes());
        }
        return intent;
    }

    public static Intent getLaunchIntent(Context context) {
        return getIntent(context, null);
    }

    /**
     * With linkToProVersion the buy buttons lead to the store page of the pro app instead of
     * billing.
     */
    public static Intent getLaunchIntent(Context context, boolean linkToProVersion) {
        Intent intent = getIntent(context, null);
        intent.putExtra(EXTRA_LINK_TO_PRO_VERSION, linkToProVersion);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.go_pro);
        }

        mImageViewBc2Icon = findViewById(R.id.go_pro_fragment_icon);
        mLinkToProVersion = getIntent().getBooleanExtra(EXTRA_LINK_TO_PRO_VERSION, false);

        if (savedInstanceState == null) {
            Fragment fragment;
            if (!mLinkToProVersion && UserActivation.getInstance(this, false).showSaleDrawerEntry(this)) {
                // while a sale runs: the package cards with the sale's badge and banner
                fragment = new GoProFragment();
                fragment.setArguments(GoProFragment.createBundle(false));
            } else {
                fragment = new GoProSinglePackageFragment();
                // linking to the pro app needs no billing, so that screen is complete at once
                fragment.setArguments(GoProSinglePackageFragment.createBundle(mLinkToProVersion, mLinkToProVersion, null));
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.go_pro_fragment_container, fragment, TAG_MAIN)
                    .commitNow();

            int groupValue = getIntent().getIntExtra(EXTRA_FEATURE_GROUP, -1);
            if (groupValue >= 0) {
                ProFeatureGroup group = findGroup(ProFeatureGroupType.Companion.fromTypeValue(groupValue));
                if (group != null) {
                    showGoProFragment(findFeatureRow(group, getIntent().getIntExtra(EXTRA_FEATURE_TITLE, 0)), group, null);
                }
            }
        }

        mInAppBilling = new InAppBilling(this);
        if (!mLinkToProVersion) {
            mInAppBilling.setupInAppBilling(() -> mInAppBilling.updateInventory(true, () -> runOnUiThread(this::onInventoryLoaded)));
            // Billing answers only when the store's service is there; without it the screen must
            // not wait for ever.
            mHandler.postDelayed(mBillingTimeout, BILLING_TIMEOUT_MILLIS);
        }
    }

    /**
     * The group of the shown list for the type; the smartwatch group is not listed, so it is
     * built here.
     */
    private @Nullable ProFeatureGroup findGroup(ProFeatureGroupType type) {
        @SuppressWarnings("unchecked")
        List<ProFeatureGroup> groups = ProFeatureGroup.getAllProFeatureGroups(this);
        for (ProFeatureGroup group : groups) {
            if (group.getType() == type) {
                return group;
            }
        }
        if (type == ProFeatureGroupType.SMARTWATCH_ASSISTANT) {
            return ProFeatureGroup.getProFeatureGroup(type, R.drawable.ic_pro_group_3_colored_36dp,
                    getString(R.string.gopro_smartwatch_assistant), null, true, 0);
        }
        return null;
    }

    /**
     * The row of the group's feature list whose headline is the feature's title; 0 (the header)
     * when none matches.
     */
    private int findFeatureRow(ProFeatureGroup group, int titleRes) {
        if (titleRes == 0) {
            return 0;
        }
        String title = getString(titleRes);
        String[] titles = ProFeatureGroup.getGroupTitles(this, group.getType(), group.getTitle());
        if (titles != null) {
            for (int i = 1; i < titles.length; i++) {
                if (title.equals(titles[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Billing has read the store's products and purchases: takes over the pro status it reports
     * and lets the shown fragments fill in prices.
     */
    private void onInventoryLoaded() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mHandler.removeCallbacks(mBillingTimeout);
        mSetupCompleted = true;
        ProUtil.updateProStatus(this, mInAppBilling);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseGoProFragment && fragment.isAdded()) {
                ((BaseGoProFragment) fragment).init();
            }
        }
    }

    /**
     * Billing did not answer in time (no store on the device): the fragments show that the prices
     * could not be read; nothing is bought and the pro status stays as it is.
     */
    private void onBillingUnavailable() {
        if (isFinishing() || isDestroyed() || mSetupCompleted) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseGoProFragment && fragment.isAdded()) {
                ((BaseGoProFragment) fragment).init();
            }
        }
    }

    public BaseInAppBilling getInAppBilling() {
        return mInAppBilling;
    }

    /** True once billing answered. */
    public boolean isSetupCompleted() {
        return mSetupCompleted;
    }

    /**
     * Shows the details of one package (1, 2, 4 or 7) with its buy button.
     */
    public void showGoProFragment(int proPackage, String feature) {
        GoProDetailFragment fragment = new GoProDetailFragment();
        fragment.setArguments(GoProDetailFragment.createBundle(proPackage, mSetupCompleted,
                mInAppBilling != null ? mInAppBilling.getItemSkuForUpgradePackage() : null, null, false, feature, mLinkToProVersion));
        showDetail(fragment);
    }

    /**
     * Shows the features of one group, scrolled to the given row.
     */
    public void showGoProFragment(int position, ProFeatureGroup group, @Nullable String productIdOffer) {
        showDetail(GoProSinglePackageDetailFragment.newInstance(group, position, productIdOffer));
    }

    private void showDetail(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.go_pro_fragment_container, fragment, TAG_DETAIL)
                .addToBackStack(TAG_DETAIL)
                .commit();
    }

    /**
     * Also called by InAppBilling with the package the store reported as bought (requestCode) and
     * RESULT_OK; the shown fragments then mark it as purchased.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseGoProFragment && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mBillingTimeout);
        if (mInAppBilling != null) {
            mInAppBilling.finish();
        }
        super.onDestroy();
    }
}
