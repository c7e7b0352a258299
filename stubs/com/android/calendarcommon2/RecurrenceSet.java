/*
 * Stand-in for AOSP com.android.calendarcommon2.RecurrenceSet (not on Maven): the RRULE, RDATE,
 * EXRULE and EXDATE values of an event. Parsing comes from the project's own
 * com.welmerel.eventrecurrence.RecurrenceSetNew. Only the members the project calls.
 */
package com.android.calendarcommon2;

import com.welmerel.eventrecurrence.RecurrenceSetNew;

public class RecurrenceSet extends RecurrenceSetNew {

    /**
     * @param rruleStr   RRULE values, several separated by newlines (may be null)
     * @param rdateStr   RDATE values (may be null)
     * @param exruleStr  EXRULE values (may be null)
     * @param exdateStr  EXDATE values (may be null)
     * @throws EventRecurrence.InvalidFormatException for a rule that isn't valid RRULE text
     */
    public RecurrenceSet(String rruleStr, String rdateStr, String exruleStr, String exdateStr) {
        super(rruleStr, rdateStr, exruleStr, exdateStr);
    }
}
