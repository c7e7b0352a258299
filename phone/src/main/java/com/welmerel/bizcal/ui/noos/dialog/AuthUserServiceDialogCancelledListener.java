package com.welmerel.bizcal.ui.noos.dialog;

/** The add-account dialog was cancelled without choosing a service. */
public interface AuthUserServiceDialogCancelledListener {

    void onCancel();
}
