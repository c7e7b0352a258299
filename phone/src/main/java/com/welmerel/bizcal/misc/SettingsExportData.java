/*
 * Typed readers over raw backup maps, where each getter looks up a fixed key and converts the
 * value through the shared string and integer helpers. The list builders make one wrapper per map,
 * in input order. All three item classes are inner classes, so each needs an enclosing
 * SettingsExportData instance; getCalendar reaches getExportCalendar through it. ExportCalendar
 * wraps both backup calendars and device calendars built by newCalendar, so sameCalendar can
 * compare the two kinds.
 */
package com.welmerel.bizcal.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrappers over the maps of an old settings backup (the first Business Calendar's), as the settings
 * import of this package reads them. Each keeps the map it is given.
 */
public class SettingsExportData {

    /**
     * Both account keys are always put, even when their values are null. The id field is left
     * unset for the caller to fill.
     */
    public ExportCalendar newCalendar(String calName, String account, String accountType) {
        ExportCalendar calendar = new ExportCalendar();
        calendar.setName(calName);
        calendar.setAccount(account, accountType);
        return calendar;
    }

    /**
     * The wrapper takes the given map itself, so later setName or setAccount calls write into the
     * caller's map.
     */
    public ExportCalendar getExportCalendar(Map calendar) {
        ExportCalendar exportCalendar = new ExportCalendar();
        exportCalendar.setExportCalendar(calendar);
        return exportCalendar;
    }

    public List<ExportCalendar> getExportCalendarItems(List<Map> calendars) {
        List<ExportCalendar> items = new ArrayList<>();
        // A null list throws NullPointerException here.
        for (Map calendar : calendars) {
            items.add(getExportCalendar(calendar));
        }
        return items;
    }

    /** Slot i holds the items of list i of the backup. */
    @SuppressWarnings("unchecked")
    public List<ExportHistoryItem>[] getHistoryItems(List<List<Map>> lists) {
        // Java cannot create an array of a generic type, so a raw ArrayList array is made; slot
        // count equals the number of inner lists.
        List<ExportHistoryItem>[] items = new ArrayList[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            items[i] = new ArrayList<>();
            for (Map entry : lists.get(i)) {
                ExportHistoryItem item = new ExportHistoryItem();
                // The enclosing class may assign the inner class's private field directly.
                item.history = entry;
                items[i].add(item);
            }
        }
        return items;
    }

    public List<ExportTemplateItem> getTemplateItems(List<Map> templates) {
        List<ExportTemplateItem> items = new ArrayList<>();
        for (Map template : templates) {
            ExportTemplateItem item = new ExportTemplateItem();
            item.template = template;
            items.add(item);
        }
        return items;
    }

    /**
     * Any non-null value becomes its toString, so a stored number 5 gives "5"; a missing key or
     * null value gives null.
     */
    private static String string(Map map, String key) {
        Object value = map.get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * A Double 12.7 gives 12 by truncation, " 42 " gives 42 after trimming, and "abc" or a Boolean
     * gives -1, so a stored -1 cannot be told apart from an unusable value.
     */
    private static int integer(Map map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    public class ExportHistoryItem {
        private Map history = new HashMap();

        public String getContent() {
            return string(history, "content");
        }

        public String getCount() {
            return string(history, "count");
        }

        public String getTimestamp() {
            return string(history, "timestamp");
        }
    }

    public class ExportTemplateItem {
        private Map template = new HashMap();

        public ExportCalendar getCalendar() {
            Object calendar = template.get("calendar");
            // Only a nested Map becomes a calendar; any other type, or a missing key, gives null.
            return calendar instanceof Map ? getExportCalendar((Map) calendar) : null;
        }

        public String getName() {
            return string(template, "name");
        }

        public String getEventTitle() {
            return string(template, "eventTitle");
        }

        public String getTime() {
            return string(template, "time");
        }

        /** The duration as the backup stores it (key "duration"); null when there is none. */
        public Integer getDurationDays() {
            // A present key with a null or non-numeric value gives -1, not null.
            return template.containsKey("duration") ? integer(template, "duration") : null;
        }

        public String getLocation() {
            return string(template, "location");
        }

        public String getDescription() {
            return string(template, "description");
        }

        /** Reminder minutes, comma separated (the backup writes "minutes:method" pairs). */
        public String getReminder() {
            String reminder = string(template, "reminder");
            // A string with no colon at all is returned unchanged.
            if (reminder == null || !reminder.contains(":")) {
                return reminder;
            }
            StringBuilder minutes = new StringBuilder();
            // Text before each colon is kept and a part without a colon is kept whole, so
            // "10:1,30:2" gives "10,30" and "10:1,30" gives "10,30".
            for (String part : reminder.split(",")) {
                int colon = part.indexOf(':');
                if (minutes.length() > 0) {
                    minutes.append(',');
                }
                minutes.append(colon >= 0 ? part.substring(0, colon) : part);
            }
            return minutes.toString();
        }

        public String getGuests() {
            return string(template, "guests");
        }

        /** -1 when not stored. */
        public int getShowMeAs() {
            return integer(template, "showMeAs");
        }

        /** -1 when not stored. */
        public int getPrivacy() {
            return integer(template, "privacy");
        }

        public String getRrule() {
            return string(template, "rrule");
        }

        /** Name, contact id, photo uri and lookup key of the linked contact, or null. */
        public String[] getLinkedContact() {
            Object value = template.get("linkedContact");
            // A String array is returned as stored; a List is converted element by element, with
            // null elements kept as null.
            if (value instanceof String[]) {
                return (String[]) value;
            }
            if (value instanceof List) {
                List list = (List) value;
                String[] result = new String[list.size()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = list.get(i) != null ? list.get(i).toString() : null;
                }
                return result;
            }
            return null;
        }
    }

    public class ExportCalendar {
        public String id;
        private Map calendar = new HashMap();

        /** Same account and name when both have an account, else the same name. */
        public boolean sameCalendar(ExportCalendar other) {
            // An account comparison needs both sides to have account keys; otherwise the names
            // alone decide, so a backup calendar "Work" without an account matches every device
            // calendar named "Work".
            if (hasAccount() && other.hasAccount()) {
                return eq(getName(), other.getName()) && eq(getAccount(), other.getAccount()) && eq(getAccountType(), other.getAccountType());
            }
            return eq(getName(), other.getName());
        }

        private boolean eq(String a, String b) {
            // Two nulls count as equal.
            return a == null ? b == null : a.equals(b);
        }

        public boolean hasAccount() {
            // Only the keys are checked, so calendars from newCalendar always count as having an
            // account, even with null account values.
            return calendar.containsKey("account") && calendar.containsKey("account_type");
        }

        public boolean hasColor() {
            return calendar.containsKey("color");
        }

        public boolean hasNewName() {
            return calendar.containsKey("newName");
        }

        public boolean hasRingtone() {
            return calendar.containsKey("ringtone");
        }

        public boolean isFavourite() {
            // Only a stored Boolean true counts; a string "true" gives false.
            return Boolean.TRUE.equals(calendar.get("favourite"));
        }

        public boolean isSelected() {
            return Boolean.TRUE.equals(calendar.get("selected"));
        }

        public String getAccount() {
            return string(calendar, "account");
        }

        public String getAccountType() {
            return string(calendar, "account_type");
        }

        /** Only when hasColor(). */
        public int getColor() {
            // Gives -1 when the stored value is neither a number nor a numeric string.
            return integer(calendar, "color");
        }

        public String getName() {
            return string(calendar, "calName");
        }

        public String getNewName() {
            return string(calendar, "newName");
        }

        public String getRingtone() {
            return string(calendar, "ringtone");
        }

        @SuppressWarnings("unchecked")
        public void setAccount(String account, String accountType) {
            calendar.put("account", account);
            calendar.put("account_type", accountType);
        }

        public void setExportCalendar(Map calendar) {
            // The reference is kept, not copied, replacing the empty default map.
            this.calendar = calendar;
        }

        @SuppressWarnings("unchecked")
        public void setName(String calName) {
            calendar.put("calName", calName);
        }
    }
}
