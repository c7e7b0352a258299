package com.welmerel.bizcal.ui.noos.authlistener;

/**
 * Answer to BaseAuthActivity.showDeleteAccountDialog: the account was removed, or the user kept it.
 */
public interface OnAccountRevokedListener {

    void onAccountRevoked(String userId);

    void onAccountRevokedCancelled(String userId);
}
