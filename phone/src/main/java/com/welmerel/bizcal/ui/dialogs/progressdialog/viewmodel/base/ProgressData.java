package com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base;

/** The progress of a view model's operation (steps done). */
public class ProgressData {

    private volatile int mProgress;

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
