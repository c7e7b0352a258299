package com.welmerel.bizcal.permissions;

import android.content.Intent;

/**
 * Receives the outcome of a {@link PermissionGroupHandler}'s request. The permission array is the
 * handler's group (compare with {@link PermissionGroup} constants by content).
 */
public interface PermissionGroupHandlerCallback {

    void permissionGranted(String[] permissions);

    /**
     * @param permanentlyDenied the user chose "don't ask again": the system will not show the
     *                          request dialog any more
     */
    default void permissionNotGranted(String[] permissions, boolean permanentlyDenied) {
    }

    /** The user should be told why the permissions are needed before they are asked again. */
    default void showRationaleMessage(String[] permissions) {
    }

    /** The permissions can only be granted in the system settings, which the intent opens. */
    default void showSystemSettingsMessage(String[] permissions, Intent intent) {
    }
}
