package com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base;

/**
 * The state of a progress view model's operation: not started (all false), in progress, finished
 * or cancelled. Immutable.
 */
public class ViewModelViewState {

    private final boolean mFinished;
    private final boolean mInProgress;
    private final boolean mCancelled;
    private final boolean mFailed;

    public ViewModelViewState(boolean finished, boolean inProgress, boolean cancelled, boolean failed) {
        mFinished = finished;
        mInProgress = inProgress;
        mCancelled = cancelled;
        mFailed = failed;
    }

    /** The operation was started (it may have ended since). */
    public boolean isStarted() {
        return mInProgress || mFinished || mCancelled || mFailed;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    /** Ended with a result (a failed operation also ends, with no data). */
    public boolean isFinished() {
        return mFinished || mFailed;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isFailed() {
        return mFailed;
    }
}
