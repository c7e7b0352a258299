/*
 * Permission handler for the phone group: it passes the activity, PermissionGroup.PHONE and the
 * callback to the base class, and answers hasPermission by asking PermissionGroupHelper whether
 * phone permission is held.
 */
package com.welmerel.bizcal.permissions;

import android.app.Activity;

public class PhonePermissionGroupHandler extends PermissionGroupHandler {

    // ****************************** Construct ******************************

    public PhonePermissionGroupHandler(Activity activity, PermissionGroupHandlerCallback permissionGroupHandlerCallback) {
        super(activity, PermissionGroup.PHONE, permissionGroupHandlerCallback);
    }


    // ****************************** Public methods ******************************

    @Override
    public boolean hasPermission() {
        return PermissionGroupHelper.hasPhonePermission(mActivity);
    }
}
