package com.welmerel.bizcal.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Checks of the app's permission groups. A group counts as held only when every permission of it
 * is granted; a null context holds nothing.
 * <p>
 * Storage flags: {@link #STORAGE_ALL} (all media / external storage), {@link #STORAGE_IMAGES},
 * {@link #STORAGE_VIDEO}, {@link #STORAGE_AUDIO}. From Android 13 on each maps to the matching
 * READ_MEDIA_* permission(s); before, all of them mean read and write external storage.
 */
public final class PermissionGroupHelper {

    public static final int STORAGE_ALL = 0;
    public static final int STORAGE_IMAGES = 1;
    public static final int STORAGE_VIDEO = 2;
    public static final int STORAGE_AUDIO = 3;

    private static final String[] STORAGE_LEGACY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STORAGE_MEDIA_ALL = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
    private static final String[] STORAGE_MEDIA_IMAGES = {"android.permission.READ_MEDIA_IMAGES"};
    private static final String[] STORAGE_MEDIA_VIDEO = {"android.permission.READ_MEDIA_VIDEO"};
    private static final String[] STORAGE_MEDIA_AUDIO = {"android.permission.READ_MEDIA_AUDIO"};
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    private static final int TIRAMISU = 33;

    private PermissionGroupHelper() {
    }

    private static boolean hasAll(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCalendarPermission(Context context) {
        return hasAll(context, PermissionGroup.CALENDAR);
    }

    public static boolean hasContactsPermission(Context context) {
        return hasAll(context, PermissionGroup.CONTACTS);
    }

    /** Coarse location is enough: the app needs the area, not the exact position. */
    public static boolean hasLocationPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhonePermission(Context context) {
        return hasAll(context, PermissionGroup.PHONE);
    }

    /** The permissions without which the app cannot show anything: the calendar group. */
    public static boolean hasMandatoryPermissions(Context context) {
        return hasCalendarPermission(context);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasStoragePermission(context, STORAGE_ALL);
    }

    public static boolean hasStoragePermission(Context context, int storageFlag) {
        return hasAll(context, getStoragePermissionArray(storageFlag));
    }

    /** Always the same array instance for the same flag on this device. */
    public static String[] getStoragePermissionArray(int storageFlag) {
        if (Build.VERSION.SDK_INT < TIRAMISU) {
            return STORAGE_LEGACY;
        }
        switch (storageFlag) {
            case STORAGE_IMAGES:
                return STORAGE_MEDIA_IMAGES;
            case STORAGE_VIDEO:
                return STORAGE_MEDIA_VIDEO;
            case STORAGE_AUDIO:
                return STORAGE_MEDIA_AUDIO;
            default:
                return STORAGE_MEDIA_ALL;
        }
    }

    public static String[] getStoragePermissionArray(Activity activity) {
        return getStoragePermissionArray(STORAGE_ALL);
    }

    /** Notifications need no runtime permission before Android 13. */
    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < TIRAMISU) {
            return true;
        }
        return context != null && ContextCompat.checkSelfPermission(context, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Intent to the system's detail page of this app, where permissions can be granted. */
    public static Intent getAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void openAppSettings(Context context) {
        if (context != null) {
            context.startActivity(getAppSettingsIntent(context));
        }
    }
}
