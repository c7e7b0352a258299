/*
 * Wires the storage permission group into the shared permission handler, passing the storage
 * permission array to the base class and answering hasPermission with a fresh check against the
 * activity.
 */
package com.welmerel.bizcal.permissions;

import android.app.Activity;

public class StoragePermissionGroupHandler extends PermissionGroupHandler {
    public StoragePermissionGroupHandler(Activity activity, PermissionGroupHandlerCallback resultCallback) {
        super(activity, PermissionGroupHelper.getStoragePermissionArray(activity), resultCallback);
    }

    @Override
    public boolean hasPermission() {
        return PermissionGroupHelper.hasStoragePermission(mActivity);
    }
}
