package com.welmerel.bizcal.data.ops;

import android.provider.CalendarContract;

/**
 * What the calendar provider lets the app change on the calendars of an account. Where a change is
 * not possible, the app keeps its own value in shared preferences (see CalendarModel and
 * Event.fromCursor).
 * <ul>
 * <li>Local calendars (LOCAL, HTC) and the app's own sync accounts: everything.</li>
 * <li>Google: colours (with or without colour key); the display name comes back from the server
 * with the next sync, so it is kept locally.</li>
 * <li>Other accounts (Exchange and other sync adapters): neither, their adapters overwrite both.</li>
 * </ul>
 */
public final class CalendarFeatures {

    private static final String TYPE_OWN = "com.welmerel.bizcal";
    private static final String TYPE_GOOGLE = "com.google";
    private static final String TYPE_HTC = "com.htc.pcsc";

    private CalendarFeatures() {
    }

    private static boolean isLocalOrOwn(String accountType) {
        return CalendarContract.ACCOUNT_TYPE_LOCAL.equals(accountType) || TYPE_HTC.equals(accountType) || TYPE_OWN.equals(accountType);
    }

    private static boolean supportsColors(String accountType) {
        return isLocalOrOwn(accountType) || TYPE_GOOGLE.equals(accountType);
    }

    public static boolean canUpdateDisplayName(String accountName, String accountType) {
        return isLocalOrOwn(accountType);
    }

    public static boolean canInsertColorId(String accountName, String accountType) {
        return supportsColors(accountType);
    }

    public static boolean canInsertColorWithoutId(String accountName, String accountType) {
        return supportsColors(accountType);
    }

    public static boolean canUpdateColorId(String accountName, String accountType) {
        return supportsColors(accountType);
    }

    public static boolean canUpdateColorWithoutId(String accountName, String accountType) {
        return supportsColors(accountType);
    }
}
