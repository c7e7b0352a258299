package com.welmerel.bizcal.ui.noos.dialog;

/** The add-account dialog was left with its Skip button (shown only when this listener is set). */
public interface AuthUserServiceDialogSkippedListener {

    void onSkip();
}
