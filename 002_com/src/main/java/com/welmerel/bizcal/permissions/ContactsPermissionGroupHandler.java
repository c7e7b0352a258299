package com.welmerel.bizcal.permissions;

import android.app.Activity;

/**
 * Asks for PermissionGroup.CONTACTS; whether it is held is decided by PermissionGroupHelper.
 */
public class ContactsPermissionGroupHandler extends PermissionGroupHandler {

    public ContactsPermissionGroupHandler(Activity activity, PermissionGroupHandlerCallback callback) {
        super(activity, PermissionGroup.CONTACTS, callback);
    }

    @Override
    public boolean hasPermission() {
        return PermissionGroupHelper.hasContactsPermission(mActivity);
    }
}
