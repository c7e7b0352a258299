/*
 * Stand-in for AOSP com.android.calendarcommon2.RecurrenceProcessor (not on Maven): expands a
 * recurrence set into occurrence start times. The expansion is the project's own
 * com.welmerel.eventrecurrence.RecurrenceProcessorNew. Only the members the project calls.
 */
package com.android.calendarcommon2;

import android.text.format.Time;

import com.welmerel.eventrecurrence.RecurrenceProcessorNew;

public class RecurrenceProcessor {

    private final RecurrenceProcessorNew mProcessor = new RecurrenceProcessorNew();

    /**
     * Occurrence starts (epoch millis, ascending) of the set that lie within
     * [rangeStartMillis, rangeEndMillis]; rangeEndMillis -1 means no end (the rules then need
     * COUNT or UNTIL).
     */
    public long[] expand(Time dtstart, RecurrenceSet recur, long rangeStartMillis, long rangeEndMillis)
            throws DateException {
        try {
            return mProcessor.expand(dtstart, recur, rangeStartMillis, rangeEndMillis);
        } catch (com.welmerel.eventrecurrence.DateException e) {
            throw new DateException(e.getMessage());
        }
    }
}
