package com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one background operation for a progress dialog and survives configuration changes. Setting
 * an in-progress state starts the operation (once) on a worker thread; it reports steps through
 * updateProgress and ends in the finished state with its data, or in the cancelled state after
 * cancelOperation. The dialog observes both live data.
 */
public abstract class ProgressDialogViewModel extends AndroidViewModel implements ViewModelMethods {

    private final MutableLiveData<ViewModelViewState> mViewState =
            new MutableLiveData<>(new ViewModelViewState(false, false, false, false));
    private final ProgressData mProgressData = new ProgressData();
    private final MutableLiveData<ProgressData> mProgress = new MutableLiveData<>(mProgressData);
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean mCancelled;
    private volatile Object[] mData;
    private boolean mRunning;

    protected ProgressDialogViewModel(@NonNull Application application) {
        super(application);
    }

    /** The work itself, on a worker thread; returns the data handed to the dialog's listener. */
    protected abstract Object[] runOperation();

    /** Whether cancelOperation was called; long operations check it between steps. */
    protected boolean isCancelled() {
        return mCancelled;
    }

    public LiveData<ViewModelViewState> getViewStateLiveData() {
        return mViewState;
    }

    public ViewModelViewState getViewStateData() {
        return mViewState.getValue();
    }

    public LiveData<ProgressData> getProgressLiveData() {
        return mProgress;
    }

    public ProgressData getProgressData() {
        return mProgressData;
    }

    /** The operation's result (null before it finished). */
    public Object[] getData() {
        return mData;
    }

    /** Sets the state; an in-progress state starts the operation the first time. */
    public void setViewState(ViewModelViewState state) {
        mViewState.setValue(state);
        if (state.isInProgress() && !mRunning) {
            mRunning = true;
            mExecutor.execute(() -> {
                Object[] data = null;
                boolean failed = false;
                try {
                    data = runOperation();
                } catch (RuntimeException e) {
                    failed = true;
                }
                mData = data;
                if (!mCancelled) {
                    mViewState.postValue(new ViewModelViewState(!failed, false, false, failed));
                }
            });
        }
    }

    public void cancelOperation() {
        mCancelled = true;
        mViewState.setValue(new ViewModelViewState(false, false, true, false));
    }

    @Override
    public void updateProgress(int progress) {
        mProgressData.setProgress(progress);
        mProgress.postValue(mProgressData);
    }

    @Override
    protected void onCleared() {
        mCancelled = true;
        mExecutor.shutdownNow();
        super.onCleared();
    }
}
