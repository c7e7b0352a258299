/*
 * Stand-in for AOSP com.android.calendarcommon2.DateException (not on Maven): thrown for a
 * recurrence that can't be expanded.
 */
package com.android.calendarcommon2;

public class DateException extends com.welmerel.eventrecurrence.DateException {

    public DateException(String message) {
        super(message);
    }
}
