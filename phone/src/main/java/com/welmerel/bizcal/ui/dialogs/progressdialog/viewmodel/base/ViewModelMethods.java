package com.welmerel.bizcal.ui.dialogs.progressdialog.viewmodel.base;

/** What a background operation reports to the view model that runs it. */
public interface ViewModelMethods {

    /** The operation reached this step (0 = first). Safe to call from any thread. */
    void updateProgress(int progress);
}
