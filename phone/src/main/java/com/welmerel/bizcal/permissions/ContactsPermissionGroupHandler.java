package com.welmerel.bizcal.permissions;

import android.app.Activity;

import com.welmerel.bizcal.permissions.datasecurity.PrivacyHelper;

/**
 * Asks for PermissionGroup.CONTACTS; whether it is held is decided by PermissionGroupHelper.
 * The education shown before the request explains how the app uses the contacts, so it counts
 * as the linked-contact privacy declaration.
 */
public class ContactsPermissionGroupHandler extends PermissionGroupHandler {

    public ContactsPermissionGroupHandler(Activity activity, PermissionGroupHandlerCallback callback) {
        super(activity, PermissionGroup.CONTACTS, callback);
    }

    @Override
    public boolean hasPermission() {
        return PermissionGroupHelper.hasContactsPermission(mActivity);
    }

    @Override
    public void requestPermissionAfterEducation() {
        PrivacyHelper.setPrivacyDeclarationShown(mActivity, PrivacyHelper.DeclarationType.LINKED_CONTACT, true);
        super.requestPermissionAfterEducation();
    }
}
