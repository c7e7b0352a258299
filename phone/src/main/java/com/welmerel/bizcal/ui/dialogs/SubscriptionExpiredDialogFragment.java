/*
 * Shows a full-screen subscription-expired notice inside DialogActivity, but only while the stored
 * show flag is set. The user can open the Play Store web page, open the pro purchase screen, or
 * give up pro, which clears the stored pro flags and finishes the host. Back press is disabled, so
 * the dialog closes only through that last button or through a detected purchase. On every resume
 * the fragment asks in-app billing again and closes itself once a full pro package or the
 * premium-all-features item is found.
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
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.ProUtil;

public class SubscriptionExpiredDialogFragment extends BaseDialogFragment {

    private DialogActivity mActivity;

    /**
     * Returns false and starts nothing when the flag is off. Otherwise it starts DialogActivity
     * hosting this fragment and returns true. SINGLE_TOP keeps a repeated call from stacking a
     * second copy while the dialog is already on top.
     */
    public static boolean showDialog(Activity activity) {
        if (!SettingsHelper.ProStatus.getShowSubscriptionExpiredDialog(activity)) {
            return false;
        }

        Intent intent = DialogActivity.getIntent(activity, SubscriptionExpiredDialogFragment.class, new Bundle());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        return true;
    }

    @Override
    public void callFinish() {
        // Relies on mActivity having been set in onCreate.
        mActivity.finish(Activity.RESULT_OK, null);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subscription_expired, container, false);

        Button playStoreBtn = view.findViewById(R.id.subscription_expired_play_store);
        playStoreBtn.setOnClickListener(view1 -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com"))));

        Button proScreenBtn = view.findViewById(R.id.subscription_expired_pro_screen);
        // Does not finish the dialog; onResume rechecks billing when the user comes back from the
        // purchase screen.
        proScreenBtn.setOnClickListener(view1 -> startActivity(GoProActivity.getLaunchIntent(mActivity)));

        Button removePro = view.findViewById(R.id.subscription_expired_free);
        removePro.setOnClickListener(view1 -> {
            // Clearing the show flag as well makes later showDialog calls return false.
            SettingsHelper.ProStatus.setPremiumAllFeaturesActive(mActivity, false);
            SettingsHelper.ProStatus.setShowSubscriptionExpiredDialog(mActivity, false);
            SettingsHelper.ProStatus.setCompleteProStatus(mActivity, false);

            // Pro settings are reset only when the separate pro app package is not installed on
            // the device.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DialogActivity, or this cast fails.
        mActivity = (DialogActivity) getActivity();
        if (mActivity != null) {
            // Back press is off, so the dialog can only be left through the free button or a found
            // purchase.
            mActivity.disableBackPress();
            mActivity.setTheme(R.style.Theme_BizCal);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            //Remove the dialog background for this dialog
            ViewGroup dialogContent = view.findViewById(R.id.dialog_content);
            dialogContent.setBackground(null);
        }

        // The toolbar is hidden too; getTitle returns null, so there is no title to show.
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a purchase made on the pro screen or in the store dismisses the
        // dialog on return.
        checkForProPurchase();
    }

    private void checkForProPurchase() {
        InAppBilling billing = new InAppBilling(mActivity);
        // The checks run in the callback, only after billing setup has finished.
        billing.setupInAppBilling(() -> {
            billing.refreshPurchases();

            String sku = billing.getItemSkuForPremiumAllFeatures();
            // A null SKU counts as not purchased.
            boolean granted = (sku != null && billing.itemPurchased(sku));
            if (ProUtil.fullProPackagePurchased(billing, false, true, mActivity) || granted) {
                // Clearing the flag stops the dialog from being shown again for this purchase.
                SettingsHelper.ProStatus.setShowSubscriptionExpiredDialog(mActivity, false);
                callFinish();
            }
        });
    }

}
