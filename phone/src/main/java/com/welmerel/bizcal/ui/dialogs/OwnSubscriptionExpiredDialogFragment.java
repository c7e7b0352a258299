package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper.ProStatus;
import com.welmerel.bizcal.inappbilling.BaseQueryInventoryFinishedListener;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.ProUtil;

/**
 * Shown after the app's own subscription lapsed (InAppBilling sets the flag when a refresh no
 * longer finds it and no other full package was bought). The user renews in the store, opens the
 * pro screen, or goes on without pro; the dialog closes by itself once billing finds a purchase.
 */
public class OwnSubscriptionExpiredDialogFragment extends BaseDialogFragment implements BaseQueryInventoryFinishedListener {

    static final String SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";

    private InAppBilling mBilling;

    /**
     * False, launching nothing, unless the own-subscription-expired flag is set.
     */
    public static boolean showDialog(Activity activity) {
        if (!ProStatus.getShowOwnSubscriptionExpiredDialog(activity)) {
            return false;
        }
        Intent intent = DialogActivity.getIntent(activity, OwnSubscriptionExpiredDialogFragment.class, new Bundle());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only the buttons (or a found purchase) close it
        mActivity.disableBackPress();
        mActivity.setTheme(R.style.Theme_BizCal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            view.findViewById(R.id.dialog_content).setBackground(null);
        }
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subscription_expired, container, false);

        ((TextView) view.findViewById(R.id.subscription_expired_text_one)).setText(R.string.gopro_own_subscription_expired_text_one);
        ((TextView) view.findViewById(R.id.subscription_expired_text_two)).setText(R.string.gopro_own_subscription_expired_text_two);

        Button playStore = view.findViewById(R.id.subscription_expired_play_store);
        playStore.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTIONS_URL)));
            } catch (ActivityNotFoundException ignored) {
                // no browser or store app
            }
        });

        Button proScreen = view.findViewById(R.id.subscription_expired_pro_screen);
        proScreen.setOnClickListener(v -> startActivity(GoProActivity.getLaunchIntent(mActivity)));

        Button free = view.findViewById(R.id.subscription_expired_free);
        free.setOnClickListener(v -> {
            // go on without pro: the subscription's features end now
            ProStatus.setShowOwnSubscriptionExpiredDialog(mActivity, false);
            ProStatus.setOwnSubscriptionActive(mActivity, false);
            ProUtil.resetProSettings(mActivity);
            callFinish();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the store or the pro screen: a new purchase closes the dialog
        mBilling = new InAppBilling(mActivity);
        mBilling.setupInAppBilling(() -> mBilling.refreshPurchases(null, this));
    }

    @Override
    public void onQueryInventoryFinished() {
        if (mBilling == null || mActivity == null) {
            return;
        }
        if (mBilling.itemPurchased("pro_subscription") || ProUtil.fullProPackagePurchased(mBilling, true, true, mActivity)) {
            mActivity.runOnUiThread(() -> {
                ProStatus.setShowOwnSubscriptionExpiredDialog(mActivity, false);
                ProUtil.updateProStatus(mActivity, mBilling);
                callFinish();
            });
        }
    }

    @Override
    public void onPause() {
        if (mBilling != null) {
            mBilling.finish();
            mBilling = null;
        }
        super.onPause();
    }

    @Override
    public String getTitle(Resources resources) {
        return null;
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_OK, null);
    }
}
