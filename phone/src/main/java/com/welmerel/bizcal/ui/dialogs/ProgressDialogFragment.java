/*
 * Shows a modal dialog with a progress bar and numeric progress, either as a percentage or as a
 * byte count scaled to B, KB or MB. The maximum and mode come from arguments built by getExtras
 * and are read in onCreate, before getContentView finds the views and draws the initial state.
 * Callers then push values through updateProgress. The positive button is disabled in onStart, and
 * cancelDialog forwards a cancel to the listener only while that button is still disabled.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseAndroidDialogFragment;

public class ProgressDialogFragment extends BaseAndroidDialogFragment {

    private String mSubTitle;
    private int mMaxProgress;
    /**
     * Scale applied to byte values before display. It is set only by
     * calculateDividerAndSetMaxValue.
     */
    private float mDivider;
    private ProgressBar mProgressBar;
    private TextView mTextProgress;
    private TextView mTextProgressMax;
    private TextView mTextProgressUnit;
    private boolean mShowProgressInPercent;

    public ProgressDialogFragment(String title, int positiveButtonTextResId,
                                  int negativeButtonTextResId, OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                  DialogInterface.OnCancelListener onCancelListener) {
        super(title, positiveButtonTextResId, negativeButtonTextResId,
                onPositiveButtonClickedListener, onCancelListener);
    }

    /**
     * Picks the unit from the maximum. Example: a maximum of 5,242,880 gives a divider of
     * 1,048,576, the unit "MB" and a maximum text of "5". A maximum of 1,500 gives "KB" and a
     * maximum text of "1".
     */
    private void calculateDividerAndSetMaxValue() {
        mDivider = 1F;
        String unit = "B";

        if (mMaxProgress >= 1024*1024) {
            mDivider = 1024F * 1024F;
            unit = "MB";
        }
        else if (mMaxProgress >= 1024) {
            mDivider = 1024F;
            unit = "KB";
        }
        // The text views may not be inflated yet, so each one is written only if it exists.
        if (mTextProgressMax != null) {
            mTextProgressMax.setText(getProgressInReadableForm(mMaxProgress));
        }
        if (mTextProgressUnit != null) {
            mTextProgressUnit.setText(unit);
        }
    }

    /**
     * These keys match the ones onCreate reads back.
     */
    public static Bundle getExtras(int maxProgress, boolean showProgressInPercent) {
        Bundle extras = new Bundle();
        extras.putInt("bundle.extras.maximum.progress", maxProgress);
        extras.putBoolean("bundle.extras.show.progress.in.percent", showProgressInPercent);
        return extras;
    }

    private String getProgressInReadableForm(int progress) {
        // Rounds to the nearest whole unit. For example, 1,536 bytes with a 1,024 divider shows as
        // "2".
        return String.valueOf(Math.round(progress/mDivider));
    }

    @Override
    public void cancelDialog(DialogInterface dialogInterface) {
        // Once the positive button has been enabled, a cancel is not forwarded. When there is no
        // dialog, the cancel is always forwarded.
        if (mOnCancelListener != null){
            // Only notify the listener while the positive button is still disabled
            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog != null) {
                Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
                if (!button.isEnabled()) {
                    mOnCancelListener.onCancel(dialogInterface);
                }
            }
            else {
                mOnCancelListener.onCancel(dialogInterface);
            }
        }
    }

    @Override
    protected View getContentView(Context context, Bundle instanceState) {
        View view = super.inflateThemedView(R.layout.dialog_progress);

        TextView subtitle = (TextView) view.findViewById(R.id.dialog_progress_subtitle);

        mProgressBar = (ProgressBar) view.findViewById(R.id.dialog_progress_bar);

        mTextProgress = (TextView) view.findViewById(R.id.dialog_progress_text_progress);
        mTextProgressMax = (TextView) view.findViewById(R.id.dialog_progress_text_max);
        mTextProgressUnit = (TextView) view.findViewById(R.id.dialog_progress_text_unit);

        // The views must be looked up first, because this call writes to the bar and to the
        // progress text.
        updateProgress(0, mMaxProgress, mTitle);
        if (mSubTitle != null) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(mSubTitle);
        }
        else {
            subtitle.setVisibility(View.GONE);
        }

        // Percent mode only shows "%". Byte mode computes the unit and maximum text here when the
        // maximum is already known.
        if (mShowProgressInPercent) {
            mTextProgressUnit.setText("%");
        }
        else {
            if (mMaxProgress > 0) {
                calculateDividerAndSetMaxValue();
            }
        }

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mMaxProgress = arguments.getInt("bundle.extras.maximum.progress");
            mShowProgressInPercent = arguments.getBoolean("bundle.extras.show.progress.in.percent");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //positive button default disabled
        AlertDialog dialog = (AlertDialog) getDialog();
        // Runs on every start, so the positive button is disabled again each time the dialog is
        // shown.
        if(dialog != null) {
            Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
            button.setEnabled(false);
        }
    }

    /**
     * This dialog returns no values.
     * @return null
     */
    @Override
    protected Bundle returnValues() {
        return null;
    }

    public void updateProgress(int progress, int maximumProgress) {
        if (mShowProgressInPercent) {
            // Widening to long keeps progress times 100 from overflowing an int. Example: 50 of
            // 200 gives 25.
            int p = (int) ((long) progress * 100 / maximumProgress);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(p);
            mTextProgress.setText(String.valueOf(p));
        }
        else {
            // With no maximum from the arguments, the first reported maximum is adopted and fixes
            // the unit. Later maxima change only the bar's range.
            if (mMaxProgress == 0) {
                mMaxProgress = maximumProgress;
                calculateDividerAndSetMaxValue();
            }

            mProgressBar.setMax(maximumProgress);
            mProgressBar.setProgress(progress);

            mTextProgress.setText(getProgressInReadableForm(progress));
        }
    }

    public void updateProgress(int progress, int maximumProgress, String title) {
        // The title is changed only when one is given and the dialog exists, and the progress
        // update happens either way.
        if (title != null) {
            Dialog dialog = getDialog();

            if (dialog != null) {
                dialog.setTitle(title);
            }
        }
        updateProgress(progress, maximumProgress);
    }
}
