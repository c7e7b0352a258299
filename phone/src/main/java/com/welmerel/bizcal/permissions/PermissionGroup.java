package com.welmerel.bizcal.permissions;

import android.Manifest;

/**
 * The runtime permissions the app asks for, grouped as they are asked together. Callers compare a
 * result's permission array with these by content (Arrays.equals); STORAGE is the very array
 * {@link PermissionGroupHelper#getStoragePermissionArray(int)} returns for flag 0.
 */
public final class PermissionGroup {

    public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    public static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

    public static final String[] STORAGE = PermissionGroupHelper.getStoragePermissionArray(PermissionGroupHelper.STORAGE_ALL);

    private PermissionGroup() {
    }
}
