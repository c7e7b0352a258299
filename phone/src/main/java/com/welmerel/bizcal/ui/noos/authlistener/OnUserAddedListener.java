package com.welmerel.bizcal.ui.noos.authlistener;

import com.dorderex.noos.auth.User;

/**
 * Outcome of BaseAuthActivity.addNewUser: the sign-in screen came back with a result, and then
 * the user was stored (or not).
 */
public interface OnUserAddedListener {

    /** The sign-in screen returned RESULT_OK; the user is being stored now. */
    void onUserAddedActivityResultOk();

    void onUserAddedSuccess(User user);

    void onUserAddedFailure();
}
