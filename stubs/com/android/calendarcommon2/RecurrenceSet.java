/*
 * Stand-in for AOSP's com.android.calendarcommon2.RecurrenceSet (frameworks/opt/calendar), which no
 * Maven artifact serves: the recurrence of an event as parsed RRULEs and EXRULEs (RDATE/EXDATE kept
 * as text). Only the members the project's callers use.
 */
package com.android.calendarcommon2;

public class RecurrenceSet {

    public EventRecurrence[] rrules;
    public EventRecurrence[] exrules;
    public String rdate;
    public String exdate;

    /** Each rule argument may hold several rules separated by new lines; null means none. */
    public RecurrenceSet(String rruleStr, String rdateStr, String exruleStr, String exdateStr) {
        rrules = parseRules(rruleStr);
        exrules = parseRules(exruleStr);
        rdate = rdateStr;
        exdate = exdateStr;
    }

    public boolean hasRecurrence() {
        return rrules.length > 0 || (rdate != null && !rdate.isEmpty());
    }

    private static EventRecurrence[] parseRules(String text) {
        if (text == null || text.trim().isEmpty()) return new EventRecurrence[0];
        String[] lines = text.split("\n");
        EventRecurrence[] rules = new EventRecurrence[lines.length];
        for (int i = 0; i < lines.length; i++) {
            rules[i] = new EventRecurrence();
            rules[i].parse(lines[i]);
        }
        return rules;
    }
}
