package com.welmerel.eventrecurrence;

import java.util.ArrayList;
import java.util.List;

/**
 * The recurrence of an event: its rules (RRULE, several separated by newlines), extra dates
 * (RDATE), exception rules (EXRULE) and exception dates (EXDATE), each as the text of the
 * property values. Dates are comma-separated "YYYYMMDD" or "YYYYMMDDTHHMMSS[Z]" values, optionally
 * with a "TZID;" prefix as in the calendar provider.
 */
public class RecurrenceSetNew {

    public final EventRecurrence[] rrules;
    public final String[] rdates;
    public final EventRecurrence[] exrules;
    public final String[] exdates;

    public RecurrenceSetNew(String rruleStr, String rdateStr, String exruleStr, String exdateStr) {
        rrules = parseRules(rruleStr);
        rdates = parseDates(rdateStr);
        exrules = parseRules(exruleStr);
        exdates = parseDates(exdateStr);
    }

    public boolean hasRecurrence() {
        return rrules.length > 0 || rdates.length > 0;
    }

    private static EventRecurrence[] parseRules(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new EventRecurrence[0];
        }
        List<EventRecurrence> rules = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                EventRecurrence rule = new EventRecurrence();
                rule.parse(line.trim());
                rules.add(rule);
            }
        }
        return rules.toArray(new EventRecurrence[0]);
    }

    private static String[] parseDates(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new String[0];
        }
        List<String> dates = new ArrayList<>();
        for (String line : text.split("\n")) {
            String value = line.trim();
            int semicolon = value.indexOf(';');
            if (semicolon >= 0) {
                // "Europe/Berlin;20250101T100000,..." - keep the zone with each date.
                String zone = value.substring(0, semicolon);
                for (String d : value.substring(semicolon + 1).split(",")) {
                    if (!d.trim().isEmpty()) {
                        dates.add(zone + ";" + d.trim());
                    }
                }
            } else {
                for (String d : value.split(",")) {
                    if (!d.trim().isEmpty()) {
                        dates.add(d.trim());
                    }
                }
            }
        }
        return dates.toArray(new String[0]);
    }
}
