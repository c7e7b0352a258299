/*
 * Wraps decoded maps from a settings export in typed views for calendars, templates and history
 * entries, without copying the maps. The outer class turns lists of maps into lists of wrappers.
 * Each wrapper keeps the map it was given and reads keys on demand, so a missing key yields null,
 * false or -1 depending on the getter. The wrappers are inner classes, so each needs an outer
 * instance, and template items use it to wrap their nested calendar map.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SettingsExportData {

    /**
     * Builds a calendar whose map holds only calName, account and account_type, so hasAccount is
     * true for it even when the account values are null.
     */
    public ExportCalendar newCalendar(String calName, String account, String accountType) {
        ExportCalendar calendar = new ExportCalendar();
        calendar.setName(calName);
        calendar.setAccount(account, accountType);
        return calendar;
    }

    /**
     * Wraps each map in order, so the result has the same size and order as the input, and an
     * empty input gives an empty list.
     */
    public List<ExportCalendar> getExportCalendarItems(List<Map> json_data) {
        List<ExportCalendar> tmpItems = new ArrayList<>();
        for (Map calendar : json_data) {
            ExportCalendar newCalendar = new ExportCalendar();
            newCalendar.setExportCalendar(calendar);
            tmpItems.add(newCalendar);
        }
        return tmpItems;
    }

    public ExportCalendar getExportCalendar(Map calendar) {
        ExportCalendar newCalendar = new ExportCalendar();
        newCalendar.setExportCalendar(calendar);

        return newCalendar;
    }

    /**
     * Keeps the nesting of the input: slot i of the returned array holds the wrapped items of
     * json_data.get(i), so a group with no entries gives an empty list rather than null.
     */
    public List<ExportHistoryItem>[] getHistoryItems(List<List<Map>> json_data) {
        List<ExportHistoryItem>[] tmpItems = new ArrayList[json_data.size()];
        List<Map> historyItems;

        for (int i = 0; i < json_data.size(); i++) {
            tmpItems[i] = new ArrayList<>();
            historyItems = json_data.get(i);

            for (Map historyItem : historyItems) {
                ExportHistoryItem newItem = new ExportHistoryItem();
                newItem.setExportHistoryItem(historyItem);
                tmpItems[i].add(newItem);
            }
        }

        return tmpItems;
    }

    public class ExportHistoryItem {
        /**
         * Replaced wholesale by setExportHistoryItem; the getters read this map by key and return
         * null for absent keys.
         */
        private Map<String, String> history = new HashMap<>();

        public String getContent() {
            return history.get("content");
        }

        public String getCount() {
            return history.get("count");
        }

        public String getTimestamp() {
            return history.get("timestamp");
        }

        public void setExportHistoryItem(Map<String, String> item) {
            history = item;
        }
    }

    public List<ExportTemplateItem> getTemplateItems(List<Map> json_data) {
        List<ExportTemplateItem> tmpItems = new ArrayList<>();
        for (Map template : json_data) {
            ExportTemplateItem newTemplate = new ExportTemplateItem();
            newTemplate.setExportTemplate(template);
            tmpItems.add(newTemplate);
        }
        return tmpItems;
    }

    public class ExportTemplateItem {
        /**
         * Raw map from the export; values are cast in the getters, so each key must hold the type
         * its getter expects (String, Integer, String[] or a nested Map).
         */
        private Map template = new HashMap();

        public ExportCalendar getCalendar() {
            // Delegates to the outer getExportCalendar, so the nested calendar map is shared with
            // the returned wrapper rather than copied.
            return (template.containsKey("calendar")) ? getExportCalendar((Map) template.get("calendar")) : null;
        }

        public String getDescription() {
            return (template.containsKey("description")) ? (String) template.get("description") : null;
        }

        public String getEventTitle() {
            return (String) template.get("eventTitle");
        }

        public String[] getLinkedContact() {
            return (template.containsKey("linkedContact")) ? (String[]) template.get("linkedContact") : null;
        }

        public String getGuests() {
            return (template.containsKey("guests")) ? (String) template.get("guests") : null;
        }

        public String getLocation() {
            return (template.containsKey("location")) ? (String) template.get("location") : null;
        }

        public String getName() {
            return (template.containsKey("name")) ? (String) template.get("name") : null;
        }

        public int getPrivacy() {
            // A missing numeric key maps to -1, here and in getShowMeAs and getDuration, so
            // absence can be told apart from a stored 0.
            return (template.containsKey("privacy")) ? (int) template.get("privacy") : -1;
        }

        public String getReminder() {
            if (!template.containsKey("reminder")) return null;
            String reminder = (String) template.get("reminder");

            // Null and colon-free values pass through unchanged.
            if (reminder == null || !reminder.contains(":")) return reminder;

            // Keep the part before each ':' (skipping ':' and the two characters after it), joined by commas
            int pos = 0;
            String newReminder = "";
            // Example: "10:ab20:cd" appends "10" and moves pos to 5, adds a comma, appends "20"
            // and moves pos to 10, which equals the length, giving "10,20".
            while (true) {
                int start = pos;
                pos = reminder.indexOf(":", start);
                newReminder += reminder.substring(start, pos);
                pos += 3;
                if (pos >= reminder.length()) return newReminder;
                newReminder += ",";
            }
        }

        public String getRrule() {
            return (template.containsKey("rrule")) ? (String) template.get("rrule") : null;
        }

        public int getShowMeAs() {
            return (template.containsKey("showMeAs")) ? (int) template.get("showMeAs") : -1;
        }

        public int getDuration() {
            return (template.containsKey("duration")) ? (int) template.get("duration") : -1;
        }

        public String getTime() {
            return (template.containsKey("time")) ? (String) template.get("time") : null;
        }

        public void setExportTemplate(Map templateItem) {
            this.template = templateItem;
        }
    }

    public class ExportCalendar {
        /**
         * Held outside the map, so this class never reads it from or writes it to the exported
         * data.
         */
        public String id;
        private Map calendar = new HashMap();

        public boolean sameCalendar(ExportCalendar exportCalendar) {
            // When both sides carry account and account_type keys, the name, account and account
            // type must all match; otherwise only calName is compared, so a calendar without
            // account info matches any calendar with the same name.
            return (this.hasAccount() && exportCalendar.hasAccount()) ? (this.getName().equals(exportCalendar.getName()) && Objects.equals(this.getAccount(), exportCalendar.getAccount()) && Objects.equals(this.getAccountType(), exportCalendar.getAccountType())) : this.getName().equals(exportCalendar.getName());
        }

        public boolean hasAccount() { return calendar.containsKey("account") && calendar.containsKey("account_type"); }

        public boolean hasColor() { return calendar.containsKey("color"); }

        public boolean hasNewName() { return calendar.containsKey("newName"); }

        public boolean hasRingtone() { return calendar.containsKey("ringtone"); }

        /**
         * An absent key reads as false; a present key must hold a Boolean.
         */
        public boolean isFavourite() { return calendar.containsKey("favourite") && (boolean) calendar.get("favourite"); }

        public boolean isSelected() { return calendar.containsKey("selected") && (boolean) calendar.get("selected"); }

        public String getAccount() { return (String) calendar.get("account"); }

        public String getAccountType() { return (String) calendar.get("account_type"); }

        /**
         * Unlike the template getters this has no default for a missing key; hasColor reports
         * whether one is present.
         */
        public int getColor() {  return (int) calendar.get("color"); }

        public String getName() {  return (String) calendar.get("calName"); }

        public String getNewName() { return (String) calendar.get("newName"); }

        public String getRingtone() { return (String) calendar.get("ringtone"); }

        public void setAccount(String account, String accountType) {
            calendar.put("account", account);
            calendar.put("account_type", accountType);
        }

        public void setExportCalendar(Map calendar) {
            // Replaces the whole map, dropping any name or account set earlier.
            this.calendar = calendar;
        }

        public void setName(String calName) {
            calendar.put("calName", calName);
        }
    }
}
