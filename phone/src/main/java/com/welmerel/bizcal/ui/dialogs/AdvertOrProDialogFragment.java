package com.welmerel.bizcal.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.AdsUtil;
import com.welmerel.bizcal.util.StoreUtil;

/**
 * Tells a free user that the free version shows ads and offers the pro version instead. "I agree"
 * keeps the ads; where the store asks for it (store 7) a checkbox records consent to personalised
 * ads. Never shown to a user without ads (any pro feature, or ads switched off).
 */
public class AdvertOrProDialogFragment extends DialogFragment {

    public static final String TAG = AdvertOrProDialogFragment.class.getName();

    static final String PREFS = "advert_or_pro";
    static final String KEY_PERSONALISED_ADS = "personalised_ads_consent";

    /** Told when the user chose to keep the ads. */
    public interface OnAdvertAcceptedListener {
        void onAdvertAccepted();
    }

    private OnAdvertAcceptedListener mListener;

    /**
     * Shows the dialog when the user sees ads; true when it was shown.
     */
    public static boolean showDialog(FragmentActivity activity, @Nullable OnAdvertAcceptedListener listener) {
        if (activity == null || activity.isFinishing() || !AdsUtil.showAdsForUser(activity)) {
            return false;
        }
        AdvertOrProDialogFragment shown = (AdvertOrProDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (shown != null) {
            shown.mListener = listener;
            return true;
        }
        AdvertOrProDialogFragment fragment = new AdvertOrProDialogFragment();
        fragment.mListener = listener;
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return true;
    }

    /** The recorded consent to personalised ads (store 7); false until given. */
    public static boolean getPersonalisedAdsConsent(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PERSONALISED_ADS, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_advert_or_pro, null, false);

        boolean askConsent = StoreUtil.getActiveStore() == 7;
        View consentLayout = view.findViewById(R.id.advert_or_pro_dialog_checkbox_huawei_layout);
        CheckBox consent = view.findViewById(R.id.advert_or_pro_dialog_checkbox_huawei);
        consentLayout.setVisibility(askConsent ? View.VISIBLE : View.GONE);
        consent.setChecked(getPersonalisedAdsConsent(activity));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gopro_advert_or_pro_title)
                .setView(view)
                .create();

        view.findViewById(R.id.advert_or_pro_dialog_fab_i_aggree).setOnClickListener(v -> {
            if (askConsent) {
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putBoolean(KEY_PERSONALISED_ADS, consent.isChecked()).apply();
                StoreUtil.updateConsent(activity);
            }
            if (mListener != null) {
                mListener.onAdvertAccepted();
            }
            dismiss();
        });
        view.findViewById(R.id.advert_or_pro_dialog_fab_go_pro).setOnClickListener(v -> {
            startActivity(GoProActivity.getLaunchIntent(activity));
            dismiss();
        });
        return dialog;
    }
}
