package com.welmerel.bizcal.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.Arrays;

/**
 * Asks for one group of runtime permissions and reports the outcome to its callback.
 * <p>
 * The request goes out with {@link #REQUEST_CODE}; the activity hands the answer to
 * {@link #onRequestPermissionsResult(int, String[], int[])}. Every permission asked is remembered,
 * so a later denial without rationale can be told apart from "never asked" (then only the system
 * settings can grant it).
 */
public abstract class PermissionGroupHandler {

    public static final int REQUEST_CODE = 135;

    private static final String PREF_REQUESTED_PREFIX = "permission_requested_";

    protected final Activity mActivity;
    protected final String[] mPermissions;
    protected final PermissionGroupHandlerCallback mCallback;

    public PermissionGroupHandler(Activity activity, String[] permissions, PermissionGroupHandlerCallback callback) {
        mActivity = activity;
        mPermissions = permissions;
        mCallback = callback;
    }

    public abstract boolean hasPermission();

    public String[] getPermissions() {
        return mPermissions;
    }

    /** True when the system wants the app to explain the group before asking again. */
    public boolean shouldShowPermissionRationale() {
        for (String permission : mPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called once the user has seen why the group is needed: reports a granted group at once,
     * asks for the rationale to be shown, points to the system settings after "never ask again",
     * or asks the system.
     */
    public void requestPermissionAfterEducation() {
        if (hasPermission()) {
            if (mCallback != null) {
                mCallback.permissionGranted(mPermissions);
            }
        } else if (shouldShowPermissionRationale()) {
            if (mCallback != null) {
                mCallback.showRationaleMessage(mPermissions);
            }
        } else if (isPermanentlyDenied(mActivity, mPermissions)) {
            if (mCallback != null) {
                mCallback.showSystemSettingsMessage(mPermissions, PermissionGroupHelper.getAppSettingsIntent(mActivity));
            }
        } else {
            requestPermission();
        }
    }

    /** Called after the rationale was shown and accepted: asks the system directly. */
    public void requestPermissionFromRationale() {
        requestPermission();
    }

    protected void requestPermission() {
        markRequested(mActivity, mPermissions);
        ActivityCompat.requestPermissions(mActivity, mPermissions, REQUEST_CODE);
    }

    /**
     * Answer of the system to a request.
     *
     * @return true when the answer belonged to this handler's group
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || !Arrays.equals(permissions, mPermissions)) {
            return false;
        }
        if (mCallback == null) {
            return true;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            mCallback.permissionGranted(mPermissions);
        } else {
            // An empty answer means the dialog was interrupted; that is no permanent denial.
            boolean permanentlyDenied = grantResults != null && grantResults.length > 0 && !shouldShowPermissionRationale();
            mCallback.permissionNotGranted(mPermissions, permanentlyDenied);
        }
        return true;
    }

    /**
     * True when some permission of the app's groups was asked before, is still denied and the
     * system will not ask for it again: only the system settings can grant it now.
     */
    public static boolean neverAskAgainSoGoToSystemSettings(Activity activity) {
        return isPermanentlyDenied(activity, PermissionGroup.CALENDAR)
                || isPermanentlyDenied(activity, PermissionGroup.CONTACTS)
                || isPermanentlyDenied(activity, PermissionGroup.LOCATION)
                || isPermanentlyDenied(activity, PermissionGroup.PHONE)
                || isPermanentlyDenied(activity, PermissionGroup.STORAGE);
    }

    static boolean isPermanentlyDenied(Activity activity, String[] permissions) {
        if (activity == null || permissions == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && prefs.getBoolean(PREF_REQUESTED_PREFIX + permission, false)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    static void markRequested(Context context, String[] permissions) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String permission : permissions) {
            editor.putBoolean(PREF_REQUESTED_PREFIX + permission, true);
        }
        editor.apply();
    }
}
