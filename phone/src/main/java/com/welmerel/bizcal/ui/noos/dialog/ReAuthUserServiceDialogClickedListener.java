package com.welmerel.bizcal.ui.noos.dialog;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

/** Choice made in ReAuthUserServiceDialogFragment. */
public interface ReAuthUserServiceDialogClickedListener {

    void onReAuthenticateClicked(User user);

    /** @param userServices the services the dialog listed for the user; may be null */
    void onRemoveAccountClicked(User user, UserService[] userServices);

    /** The dialog was dismissed without either button. */
    void onDialogClosedWithoutAction();
}
