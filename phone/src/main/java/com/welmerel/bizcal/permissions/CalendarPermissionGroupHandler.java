package com.welmerel.bizcal.permissions;

import android.app.Activity;

/**
 * Asks for PermissionGroup.CALENDAR; whether it is held is decided by PermissionGroupHelper.
 */
public class CalendarPermissionGroupHandler extends PermissionGroupHandler {

    public CalendarPermissionGroupHandler(Activity activity, PermissionGroupHandlerCallback callback) {
        super(activity, PermissionGroup.CALENDAR, callback);
    }

    @Override
    public boolean hasPermission() {
        return PermissionGroupHelper.hasCalendarPermission(mActivity);
    }
}
