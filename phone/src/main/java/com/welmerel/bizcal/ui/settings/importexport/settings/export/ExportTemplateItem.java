package com.welmerel.bizcal.ui.settings.importexport.settings.export;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One event template of an old settings backup. Keys: name, eventTitle, calendar (a calendar
 * map), time, duration, location, description, reminder, guests, showMeAs, privacy, rrule,
 * linkedContact.
 */
public class ExportTemplateItem {

    private final Map<?, ?> mTemplate;

    public ExportTemplateItem(Map<?, ?> template) {
        mTemplate = template != null ? template : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public ExportCalendar getCalendar() {
        Object calendar = mTemplate.get("calendar");
        return calendar instanceof Map ? new ExportCalendar((Map<String, ?>) calendar) : null;
    }

    public String getName() {
        return ExportValues.string(mTemplate, "name");
    }

    public String getEventTitle() {
        return ExportValues.string(mTemplate, "eventTitle");
    }

    /** The start time as stored; null or "-1" when the template has none. */
    public String getTime() {
        return ExportValues.string(mTemplate, "time");
    }

    /** The duration as stored; null when there is none. */
    public Integer getDuration() {
        if (mTemplate.get("duration") == null) {
            return null;
        }
        int duration = ExportValues.integer(mTemplate, "duration");
        return duration == -1 ? null : duration;
    }

    public String getLocation() {
        return ExportValues.string(mTemplate, "location");
    }

    public String getDescription() {
        return ExportValues.string(mTemplate, "description");
    }

    /**
     * Reminder minutes, comma separated. The backup writes "minutes:method" pairs ("10:1,30:1"),
     * of which the minutes are kept ("10,30").
     */
    public String getReminder() {
        String reminder = ExportValues.string(mTemplate, "reminder");
        if (reminder == null || !reminder.contains(":")) {
            return reminder;
        }
        StringBuilder minutes = new StringBuilder();
        for (String part : reminder.split(",")) {
            if (part.isEmpty()) {
                continue;
            }
            int colon = part.indexOf(':');
            if (minutes.length() > 0) {
                minutes.append(',');
            }
            minutes.append(colon >= 0 ? part.substring(0, colon) : part);
        }
        return minutes.toString();
    }

    public String getGuests() {
        return ExportValues.string(mTemplate, "guests");
    }

    /** -1 when not stored. */
    public int getShowMeAs() {
        return ExportValues.integer(mTemplate, "showMeAs");
    }

    /** -1 when not stored; 1 private, 2 public. */
    public int getPrivacy() {
        return ExportValues.integer(mTemplate, "privacy");
    }

    public String getRrule() {
        return ExportValues.string(mTemplate, "rrule");
    }

    /** Name, contact id, photo uri and lookup key of the linked contact; null when none. */
    public String[] getLinkedContact() {
        Object value = mTemplate.get("linkedContact");
        String[] contact = null;
        if (value instanceof String[]) {
            contact = (String[]) value;
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            contact = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                contact[i] = array[i] != null ? array[i].toString() : null;
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            contact = new String[list.size()];
            for (int i = 0; i < contact.length; i++) {
                contact[i] = list.get(i) != null ? list.get(i).toString() : null;
            }
        }
        // The import reads four fields
        if (contact == null || contact.length < 4) {
            return null;
        }
        return contact;
    }
}
