// Stand-in for the old Fabric Crashlytics SDK (not served): crash reporting is a remote service; this reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    public static void logException(Throwable throwable) {}
}
