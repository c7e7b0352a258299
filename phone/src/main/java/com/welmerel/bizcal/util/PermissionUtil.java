/*
 * Static checks that report whether a permission group (calendar, contacts, location, phone or
 * storage) is denied for the app. Each method returns true if any listed permission is denied. It
 * returns false when every listed permission is granted, when the context is null, or when the SDK
 * is below JELLY_BEAN. Any exception thrown while checking is printed and treated as denied.
 */
package com.welmerel.bizcal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtil {

	public static boolean checkCalendarPermissionDenied(Context context) {
		try {
			// The null check sits before the permission calls, so with a null context the
			// expression short-circuits and returns false without calling ContextCompat.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_DENIED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_DENIED);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed check counts as denied rather than granted.
			return true;
		}
	}

	public static boolean checkContactsPermissionDenied(Context context) {
		try {
			// One denied permission is enough. For example, with read and write contacts granted
			// but GET_ACCOUNTS denied, the result is true.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public static boolean checkLocationPermissionDenied(Context context) {
		try {
			// Only coarse location is checked, so fine location has no effect on the result.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public static boolean checkPhonePermissionDenied(Context context) {
		try {
			// Call-log and phone-state access are checked together, and either one being denied
			// makes the group denied.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public static boolean checkStoragePermissionDenied(Context context) {
		try {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

}
