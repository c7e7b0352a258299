package com.welmerel.bizcal.ui.noos.authlistener;

import com.dorderex.noos.auth.User;

/**
 * Outcome of BaseAuthActivity.showReAuthenticateUserServiceDialog: the user signed in again,
 * failed to, removed the account instead, or closed the dialog.
 */
public interface OnAccountReAuthenticatedListener {

    void onUserReAuthenticatedSuccess(User user);

    void onUserReAuthenticatedFailure();

    void onUserDidNothing();

    void onAccountDeleted(User user);
}
