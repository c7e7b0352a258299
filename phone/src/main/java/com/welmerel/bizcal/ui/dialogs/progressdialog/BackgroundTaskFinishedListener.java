package com.welmerel.bizcal.ui.dialogs.progressdialog;

/** A progress dialog's background task has finished; the arguments are its result data. */
public interface BackgroundTaskFinishedListener {

    void onTaskFinished(Object... result);
}
