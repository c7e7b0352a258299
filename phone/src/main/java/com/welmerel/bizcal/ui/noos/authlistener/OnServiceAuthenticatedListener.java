package com.welmerel.bizcal.ui.noos.authlistener;

import com.dorderex.noos.auth.User;
import com.google.android.gms.tasks.Task;

/**
 * First step of BaseAuthActivity.authenticateAccountService: the services were authenticated
 * without a sign-in screen, or the attempt failed (the task holds the exception).
 */
public interface OnServiceAuthenticatedListener {

    void onServiceAuthenticatedSuccess(Task token, User user);

    void onServiceAuthenticatedFailure(Task token, User user);
}
