package com.welmerel.bizcal.ui.noos.dialog.caldav;

import android.content.Intent;

/**
 * Host of CalDavBasicAuthDialogFragment: receives the log-in data (server, user name, password)
 * the dialog collected, as the intent AndroidUserManager.addBasicAuthUser takes.
 */
public interface CalDavAuthUserServiceDialogLoginListener {

    void onCalDavLogin(Intent logInData);
}
