package com.welmerel.bizcal.permissions;

import android.app.Activity;

/**
 * Asks for PermissionGroup.LOCATION; whether it is held is decided by PermissionGroupHelper.
 */
public class LocationPermissionGroupHandler extends PermissionGroupHandler {

    public LocationPermissionGroupHandler(Activity activity, PermissionGroupHandlerCallback callback) {
        super(activity, PermissionGroup.LOCATION, callback);
    }

    @Override
    public boolean hasPermission() {
        return PermissionGroupHelper.hasLocationPermission(mActivity);
    }
}
