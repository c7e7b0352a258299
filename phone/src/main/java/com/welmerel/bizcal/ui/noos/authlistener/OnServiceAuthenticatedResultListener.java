package com.welmerel.bizcal.ui.noos.authlistener;

import com.dorderex.noos.auth.User;
import com.google.android.gms.tasks.Task;

/**
 * Second step of BaseAuthActivity.authenticateAccountService, when a sign-in screen was needed:
 * the result of that screen was stored, or storing it failed.
 */
public interface OnServiceAuthenticatedResultListener {

    void onServiceAuthenticatedResultSuccess(Task token, User user);

    void onServiceAuthenticatedResultFailure(Task token);
}
