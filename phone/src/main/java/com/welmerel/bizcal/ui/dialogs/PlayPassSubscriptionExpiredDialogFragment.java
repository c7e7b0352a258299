/*
 * Shows a full-screen dialog, hosted in DialogActivity, only while the stored ProStatus flag asks
 * for it. The dialog offers three buttons: open a web page, open the pro screen, or switch to the
 * free state. On each resume it builds a new InAppBilling, refreshes purchases once setup ends,
 * and gets the result in onQueryInventoryFinished. If a qualifying purchase is found there, it
 * clears the flag and closes. mActivity is set in onCreate and later used by the buttons, the
 * billing code and callFinish.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper.ProStatus;
import com.welmerel.bizcal.inappbilling.BaseQueryInventoryFinishedListener;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.ProUtil;

public class PlayPassSubscriptionExpiredDialogFragment extends BaseDialogFragment implements BaseQueryInventoryFinishedListener {

    private InAppBilling mBilling;
    private DialogActivity mActivity;

    /**
     * Purchases are refreshed only inside the setup callback, so the refresh runs after billing is
     * ready; this fragment is passed as the listener that receives the result.
     */
    private void checkForProPurchase() {
        mBilling = new InAppBilling(mActivity);
        mBilling.setupInAppBilling(() -> mBilling.refreshPurchases(this, null));
    }

    /**
     * Returns false and starts nothing while the flag is off; SINGLE_TOP reuses a DialogActivity
     * already on top instead of stacking another.
     */
    public static boolean showDialog(Activity activity) {
        if (!ProStatus.getShowPlayPassSubscriptionExpiredDialog(activity)) {
            return false;
        }

        Intent intent = DialogActivity.getIntent(activity, PlayPassSubscriptionExpiredDialogFragment.class, new Bundle());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DialogActivity) getActivity();

        if (mActivity != null) {
            // Because back press is disabled, the dialog closes through callFinish, reached from
            // the downgrade button or from a found purchase.
            mActivity.disableBackPress();
            mActivity.setTheme(R.style.Theme_BizCal);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v != null) {
            ((ViewGroup) v.findViewById(R.id.dialog_content)).setBackground(null);
        }

        // mToolbar comes from the base class; hiding it fits getTitle returning null below.
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_subscription_expired, container, false);

        Button buttonPlayStore = view.findViewById(R.id.subscription_expired_play_store);
        buttonPlayStore.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com"))));

        Button buttonProScreen = view.findViewById(R.id.subscription_expired_pro_screen);
        buttonProScreen.setOnClickListener(v -> startActivity(GoProActivity.getLaunchIntent(mActivity)));

        Button buttonDowngrade = view.findViewById(R.id.subscription_expired_free);
        // Clearing the show flag makes later showDialog calls return false. Pro settings are reset
        // only when ProUtil.isProAppInstalled reports false for the given name.
        buttonDowngrade.setOnClickListener(v -> {
            SettingsHelper.ProStatus.setPremiumAllFeaturesActive(mActivity, false);
            SettingsHelper.ProStatus.setShowPlayPassSubscriptionExpiredDialog(mActivity, false);
            SettingsHelper.ProStatus.setCompleteProStatus(mActivity, false);

            if (!ProUtil.isProAppInstalled(mActivity, "mikado.bizcalpro")) {
                ProUtil.resetProSettings(mActivity);
            }

            callFinish();
        });

        return view;
    }

    @Override
    public String getTitle(Resources res) {
        return null;
    }

    @Override
    public void onQueryInventoryFinished() {
        String premiumAllFeaturesSKU = mBilling.getProductIdForPremiumAllFeatures();
        boolean premiumAllFeaturesPurchased = false;

        // If the product id is null, only fullProPackagePurchased decides whether the dialog
        // closes.
        if (premiumAllFeaturesSKU != null && mBilling.itemPurchased(premiumAllFeaturesSKU)) {
            premiumAllFeaturesPurchased = true;
        }

        if (ProUtil.fullProPackagePurchased(mBilling, false, true, mActivity) || premiumAllFeaturesPurchased) {
            // If no purchase is found, nothing happens and the dialog stays open until the next
            // resume checks again.
            SettingsHelper.ProStatus.setShowPlayPassSubscriptionExpiredDialog(mActivity, false);
            callFinish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so coming back from the web page or the pro screen
        // checks again.
        checkForProPurchase();
    }

    @Override
    public void callFinish() {
        // Closes the host with -1 and no data; mActivity must already be set by onCreate.
        mActivity.finish(-1, null);
    }
}
