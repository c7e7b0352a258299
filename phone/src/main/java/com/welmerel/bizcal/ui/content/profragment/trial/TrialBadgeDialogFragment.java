/*
 * Shows the dialog that opens the tour activity; an integer mode picks its title, message, buttons
 * and side effects. showDialog reuses an instance already added under TAG, otherwise it creates
 * and shows a new one. onCreate keeps the host activity and an inflater, and onCreateDialog uses
 * both to build an AlertDialog around a custom layout. Modes 2 and 5 write pro-status settings
 * while the dialog is being built, and a countdown then runs toward seven days after the stored
 * start time. Button handlers finish the activity with a result, open GoProActivity, or call back
 * into the activity's startTour, which dismisses this dialog.
 */
package com.welmerel.bizcal.ui.content.profragment.trial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.content.profragment.GoProSinglePackageBaseFragment;
import com.welmerel.bizcal.util.LocalizationUtil;
import com.welmerel.bizcal.util.ProUtil;

public class TrialBadgeDialogFragment extends DialogFragment {

    /**
     * Tag used both when showing and when looking up an existing instance, here and in the
     * activity's restore path.
     */
    public static final String TAG = TrialBadgeDialogFragment.class.getName();

    private LayoutInflater mInflater;

    /**
     * Set only by the constructor. Modes 1 to 5 have their own branches; any other value keeps the
     * layout's texts, uses the permission_goto_app and tour labels, and acts like mode 1 on both
     * buttons.
     */
    private final int mMode;
    private TryProForFreeTourActivity mActivity;

    /**
     * Returns the attached instance if one is already added, so a second call with a different
     * mode does not replace it.
     */
    public static TrialBadgeDialogFragment showDialog(TryProForFreeTourActivity activity, int mode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        TrialBadgeDialogFragment frag = (TrialBadgeDialogFragment) fm.findFragmentByTag(TAG);

        if(frag != null && frag.isAdded()) {
            return frag;
        }
        frag = new TrialBadgeDialogFragment(mode);
        frag.show(fm, TAG);
        return frag;
    }

    public TrialBadgeDialogFragment(int mode) {
        // Retaining the instance keeps mMode and mActivity across configuration changes instead of
        // rebuilding the fragment from arguments.
        setRetainInstance(true);
        mMode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TryProForFreeTourActivity; any other activity fails this cast.
        mActivity = (TryProForFreeTourActivity) getActivity();
        mInflater = LayoutInflater.from(mActivity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout parent = (LinearLayout) mInflater.inflate(R.layout.dialog_trial_badge, null, false);
        TextView countdown = parent.findViewById(R.id.dialog_trial_badge_counter);
        TextView message = parent.findViewById(R.id.dialog_trial_badge_message);
        TextView title = parent.findViewById(R.id.dialog_trial_badge_title);

        // Mode 1 is the only mode that leaves the countdown view visible.
        if(mMode == 1) {
            title.setText(R.string.trial_running);
            message.setText(R.string.trial_running_message);
        } else if(mMode == 2) {
            countdown.setVisibility(View.GONE);
            title.setText(R.string.trial_after_onboarding_ended);
            message.setText(R.string.trial_after_onboarding_ended_message);
            // Back and outside taps cannot dismiss mode 2, so the user must pick one of its two
            // buttons; the shown flag and time are stored as the dialog is built.
            setCancelable(false);

            SettingsHelper.ProStatus.setTrialExpiredDialogShown(mActivity, true);
            SettingsHelper.ProStatus.setTrialExpiredDialogShownTime(mActivity, System.currentTimeMillis());
        } else if(mMode == 3) {
            countdown.setVisibility(View.GONE);
            title.setText(R.string.pro_unlocked);
            message.setText(R.string.pro_unlocked_message);
        } else if(mMode == 4) {
            // adjust text size of title
            if(mActivity.getString(R.string.try_pro_for_free).length() >= 24) {
                // For example, a 30-character title is drawn at 24sp, while a 20-character one
                // keeps the layout's size.
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
            countdown.setVisibility(View.GONE);
            title.setText(R.string.try_pro_for_free);
            message.setText(LocalizationUtil.getStringWithBoldSubstring(mActivity.getString(R.string.try_pro_for_free_explanation), mActivity.getString(R.string.try_pro_for_free_explanation_bold_without_any_charge)));
        } else if(mMode == 5) {
            countdown.setVisibility(View.GONE);
            title.setText(R.string.pro_features_unlocked);
            message.setText(R.string.pro_features_unlocked_after_onboarding);

            // Stores the start time before the countdown below reads it, so mode 5 counts down
            // from a full seven days.
            SettingsHelper.ProStatus.setTryProForFreeStarted(mActivity, System.currentTimeMillis());
            ProUtil.getCurrentFeatureSet(mActivity, mActivity, null, true, false);
        }

        long now = System.currentTimeMillis();
        // Seven days is 604,800,000 ms, which still fits in an int before it is added to the long.
        // If the start was stored one day ago, end minus now is six days.
        long end = SettingsHelper.ProStatus.getTryProForFreeStarted(mActivity) + (7 * 24 * 60 * 60 * 1000);
        // One extra minute is added to the remaining time. When the start is more than seven days
        // and one minute old, the value is zero or negative and CountDownTimer calls onFinish at
        // once without any tick.
        long countDown = end - now + 60000;

        // The timer is started in every mode, even when the countdown view is hidden.
        startTryProForFreeCountdown(countdown, countDown);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, mMode == 2 ? R.style.alert_dialog_button_color_red: R.style.alert_dialog_button_color_red_arrow))
                .setTitle(null)
                .setView(parent)
                .setNegativeButton(mMode == 2 ? R.string.no_pro_features : mMode == 4 ? R.string.not_now : mMode == 5 ? R.string.ok :  R.string.permission_goto_app, (dialog, which) -> {
                    // Every mode's negative button finishes the activity with RESULT_CANCELED;
                    // mode 2 first ends the trial and resets pro settings.
                    if(mMode == 2) {
                        ProUtil.endTrialAndResetProSettings(mActivity);
                    }

                    mActivity.setResult(Activity.RESULT_CANCELED);
                    mActivity.finish();
                });

        // Mode 5 gets only the negative button, labelled ok.
        if(mMode != 5) {
            // A space is appended to the label text.
            builder.setPositiveButton(getString(mMode == 2 ? R.string.go_pro_now : mMode == 4 ? R.string.start_trial : R.string.tour) + " ", (dialog, which) -> {
                if(mMode == 2) {
                    startActivity(GoProActivity.getIntent(mActivity, null));
                    mActivity.finish();
                } else if(mMode == 4) {
                    // Starting the trial from mode 4 writes the same start time and feature-set
                    // update that mode 5 does on open.
                    SettingsHelper.ProStatus.setTryProForFreeStarted(mActivity, System.currentTimeMillis());
                    ProUtil.getCurrentFeatureSet(mActivity, mActivity, null, true, false);

                    // no tour

                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                } else {
                    // Modes 1 and 3 and any unhandled mode reach this branch.
                    mActivity.startTour();
                }
            });
        }

        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            // Skipped when the dialog has no window yet.
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_trial_background);
        }
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Only cancelable modes reach this, so back or an outside tap also closes the activity.
        mActivity.finish();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For the retained instance, clearing the dismiss message stops the dialog's dismissal
        // from being reported to the fragment when its view is torn down, for example on rotation.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void startTryProForFreeCountdown(TextView countdown, long timeInFuture) {
        // Ticks once a minute with the remaining milliseconds; onFinish does nothing, so the view
        // keeps the last text shown.
        CountDownTimer timer = new CountDownTimer(timeInFuture, 60000) {

            @Override
            public void onTick(long l) {
                countdown.setText(GoProSinglePackageBaseFragment.getCounterFormatArgs(mActivity, R.string.try_pro_for_free_time_left, l));
            }

            @Override
            public void onFinish() {
            }

        };
        timer.start();
    }
}
