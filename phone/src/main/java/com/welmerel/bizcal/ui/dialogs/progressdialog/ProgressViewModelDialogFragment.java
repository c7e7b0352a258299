/*
 * Shows a progress dialog whose bar and counters follow a ProgressDialogViewModel that a subclass
 * supplies through initViewModel. onCreate restores the display settings, asks the subclass for
 * the model, observes its view-state and progress LiveData, and starts the task if the model has
 * not started it yet. Every change runs updateUIFromModel. Once the state reports finished, that
 * method passes the model's data to the finish listener, clears the fragment's view models and
 * closes the dialog. Progress is shown either as a percentage or as a count scaled to B, KB or MB
 * by a shared divider.
 */
package com.welmerel.bizcal.ui.dialogs.progressdialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base.ProgressDialogViewModel;
import com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base.ViewModelViewState;

public abstract class ProgressViewModelDialogFragment extends DialogContentFragment {
    private int mMaxProgress;
    private boolean mShowProgressInPercent;
    private String mTitle;
    private String mSubTitle;
    /**
     * Scale applied to every displayed count: 1, 1024 or 1048576, as set by
     * calculateDividerAndSetMaxValue.
     */
    private float mDivider;
    /**
     * Not written to the bundle; after recreation, subclasses reattach it through
     * setBackgroundTaskFinishedListener.
     */
    private BackgroundTaskFinishedListener mBackgroundTaskFinishedListener;

    private boolean mSuccess;

    protected ProgressDialogViewModel mViewModel;

    private ProgressBar mProgressBar;
    private TextView mTextProgress;
    private TextView mTextProgressMax;
    private TextView mTextProgressUnit;

    // Required empty public constructor
    public ProgressViewModelDialogFragment() {
    }

    public ProgressViewModelDialogFragment(int posBtnRes, int negBtnRes, Fragment callerFragment, OnPositiveButtonClickedListener posListener, OnNegativeButtonClickedListener negListener, OnCancelledListener cancelListener, OnDialogFinishedListener finishListener, Object... args) {
        super(posBtnRes, negBtnRes, callerFragment, posListener, negListener, cancelListener, finishListener);

        // With fewer than three arguments none of them is read, even ones that are present; the
        // listener at index 3 is optional.
        if (args == null || args.length < 3) return;

        if (args[0] != null && args[0] instanceof Integer) {
            mMaxProgress = (int) args[0];
        }
        if (args[1] != null && args[1] instanceof Boolean) {
            mShowProgressInPercent = (boolean) args[1];
        }
        if (args[2] != null && args[2] instanceof String) {
            mTitle = (String) args[2];
        }
        if (args.length >= 4 && args[3] != null && args[3] instanceof BackgroundTaskFinishedListener) {
            mBackgroundTaskFinishedListener = (BackgroundTaskFinishedListener) args[3];
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSuccess = false;
        if (savedInstanceState != null) {
            // Restored values replace the defaults left by the empty constructor, which is how a
            // recreated dialog regains its maximum, percent mode and title.
            mMaxProgress = savedInstanceState.getInt("key.extra.maximum.progress");
            mShowProgressInPercent = savedInstanceState.getBoolean("key.extra.show.progress.in.percent");
            mTitle = savedInstanceState.getString("key.extra.title");
        }
        // The model must exist before the observers below are attached; if a subclass leaves
        // mViewModel null, nothing is observed and no task starts.
        initViewModel();
        if (mViewModel != null) {
            // Both observers are tied to this fragment's lifecycle and go to the same handler, so
            // a state change and a progress change are handled alike.
            mViewModel.getViewStateLiveData().observe(this, state -> updateUIFromModel());
            mViewModel.getProgressLiveData().observe(this, state -> updateUIFromModel());
            startProgress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the positive button stays disabled while the task runs; cancel
        // relies on this to decide whether cancelling is allowed.
        enablePositiveButton(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Save dialog state for orientation change
        outState.putInt("key.extra.maximum.progress", mMaxProgress);
        outState.putBoolean("key.extra.show.progress.in.percent", mShowProgressInPercent);
        outState.putString("key.extra.title", mTitle);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View v = inflateThemedView(mActivity, R.layout.dialog_progress);

        TextView textSubTitle = v.findViewById(R.id.dialog_progress_subtitle);
        mProgressBar = v.findViewById(R.id.dialog_progress_bar);

        mTextProgress = v.findViewById(R.id.dialog_progress_text_progress);
        mTextProgressMax = v.findViewById(R.id.dialog_progress_text_max);
        mTextProgressUnit = v.findViewById(R.id.dialog_progress_text_unit);

        if (mSubTitle != null) {
            textSubTitle.setVisibility(View.VISIBLE);
            textSubTitle.setText(mSubTitle);
        } else {
            textSubTitle.setVisibility(View.GONE);
        }

        // Percent mode uses a fixed unit. Otherwise the unit and maximum text are computed now
        // when the maximum is known, and deferred to the first progress update when it is 0.
        if (mShowProgressInPercent) {
            mTextProgressUnit.setText("%");
        } else {
            if (mMaxProgress > 0) {
                calculateDividerAndSetMaxValue();
            }
        }

        return v;
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    protected void startProgress() {
        // The guard keeps a retained model from being reset after recreation: only a model that
        // has not started gets progress 0 and a fresh view state.
        if (!mViewModel.getViewStateData().isStarted()) {
            mViewModel.getProgressData().setProgress(0);
            mViewModel.setViewState(new ViewModelViewState(false, true, false, false));
        }
    }

    protected void cancelProgress() {
        // The model is told to cancel only while it is both started and in progress.
        if (mViewModel.getViewStateData().isStarted() && mViewModel.getViewStateData().isInProgress()) {
            mViewModel.cancelOperation();
        }
    }

    protected abstract void initViewModel();

    private void updateUIFromModel() {

        // A finished state delivers the model's data to the listener before the dialog closes,
        // while the model still exists. The progress update below still runs afterwards unless the
        // state is cancelled.
        if (mViewModel.getViewStateData().isFinished()) {
            if (mBackgroundTaskFinishedListener != null) {
                mBackgroundTaskFinishedListener.onTaskFinished(mViewModel.getData());
            }
            finishDialogAndPopFragment(true);
        }

        if (!mViewModel.getViewStateData().isCancelled()) {
            updateProgress(mViewModel.getProgressData().getProgress(), mMaxProgress);
        }
    }


    @Override
    public void cancel() {
        // Does nothing without a cancel listener or once the positive button is enabled; otherwise
        // the running task is cancelled before the listener is told.
        if (mOnCancelListener != null && !isPositiveButtonEnabled()) {
            cancelProgress();
            mOnCancelListener.onCancel();
        }
    }

    /**
     * Method clears the view models of this fragment and removes the dialog fragment from the fragment manager
     *
     * @param afterOperation Tells if the dialog has been closed because the background task is done
     */
    @Override
    protected void finishDialogAndPopFragment(boolean afterOperation) {
        if (mViewModel != null) {
            // Clearing the store calls clear on each view model it holds, so their onCleared runs
            // before the dialog is popped.
            getViewModelStore().clear();
        }
        super.finishDialogAndPopFragment(afterOperation);
    }

    /**
     * Set the current progress stored in the ProgressDialogViewModel object
     *
     * @param progress Current progress
     * @param maxValue Maximum progress
     */
    public void updateProgress(int progress, int maxValue) {
        if (mShowProgressInPercent) {
            // The product is taken as a long so large counts do not overflow int before the
            // division. For example, progress 50 of 200 gives 5000 / 200 = 25. maxValue must be
            // non-zero on this path.
            int progressPercent = (int) ((long) progress * 100 / maxValue);

            mProgressBar.setMax(100);
            mProgressBar.setProgress(progressPercent);

            mTextProgress.setText(String.valueOf(progressPercent));
        } else {

            // If maximum progress was not set, take the maximum passed with the first progress event
            if (mMaxProgress == 0) {
                mMaxProgress = maxValue;
                calculateDividerAndSetMaxValue();
            }

            // The bar works in raw units; only the text is scaled by the divider.
            mProgressBar.setMax(maxValue);
            mProgressBar.setProgress(progress);

            mTextProgress.setText(getProgressInReadableForm(progress));
        }
    }

    private void calculateDividerAndSetMaxValue() {
        String unit;
        mDivider = 1;
        // Thresholds use binary units. A maximum of 3,000,000 is at least 1,048,576, so it gets
        // divider 1048576 and "MB" and shows as round(2.86) = 3. A maximum of 5000 gives "KB" and
        // 5, and 800 stays in "B".
        if (mMaxProgress >= 1024 * 1024) {
            mDivider = 1024 * 1024;
            unit = "MB";
        } else if (mMaxProgress >= 1024) {
            mDivider = 1024;
            unit = "KB";
        } else {
            unit = "B";
        }

        // The text views are only touched when present, since this can run from updateProgress as
        // well as from getContentView.
        if (mTextProgressMax != null) {
            mTextProgressMax.setText(getProgressInReadableForm(mMaxProgress));
        }

        if (mTextProgressUnit != null) {
            mTextProgressUnit.setText(unit);
        }
    }

    /**
     * Format a progress value according to the divider that is used for calculating the unit (B, KB or MB)
     *
     * @param progress Progress value that will be formatted
     * @return Formatted String of the progress value that is calculated in the best readable unit (B, KB or MB)
     */
    private String getProgressInReadableForm(int progress) {
        // Float division, then rounding to the nearest whole number: 1536 with divider 1024 is 1.5
        // and shows as 2.
        return String.valueOf(Math.round((float) progress / mDivider));
    }

    /**
     * Lets subclasses rebind the listener after recreation, when the constructor arguments that
     * carried it are no longer available.
     */
    public void setBackgroundTaskFinishedListener(BackgroundTaskFinishedListener listener) {
        this.mBackgroundTaskFinishedListener = listener;
    }
}
