package com.welmerel.bizcal.ui.settings.importexport.settings;

import com.welmerel.bizcal.ui.settings.importexport.settings.export.ExportCalendar;
import com.welmerel.bizcal.ui.settings.importexport.settings.export.ExportHistoryItem;
import com.welmerel.bizcal.ui.settings.importexport.settings.export.ExportTemplateItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the lists and maps of an old (first Business Calendar) settings backup, as
 * {@link SettingsImportOldCalendar} reads them, into export items.
 */
public class SettingsExportData {

    /** History type of location entries in the backup; other types are plain history. */
    private static final int TYPE_LOCATION = 3;

    /** A calendar of this device, to be compared with the calendars of the backup. */
    public ExportCalendar newCalendar(String calName, String account, String accountType) {
        ExportCalendar calendar = new ExportCalendar();
        calendar.setName(calName);
        calendar.setAccount(account, accountType);
        return calendar;
    }

    public static ExportCalendar getExportCalendar(Map<String, ?> calendar) {
        return new ExportCalendar(calendar);
    }

    /** Entries that are no map are skipped. */
    @SuppressWarnings("unchecked")
    public static List<ExportCalendar> getExportCalendarItems(List<?> calendars) {
        List<ExportCalendar> items = new ArrayList<>();
        if (calendars != null) {
            for (Object calendar : calendars) {
                if (calendar instanceof Map) {
                    items.add(new ExportCalendar((Map<String, ?>) calendar));
                }
            }
        }
        return items;
    }

    /**
     * Always two lists: [0] history entries, [1] locations. The backup holds either two lists of
     * entries in that order, or one list of entries that carry their type (3 = location).
     */
    public ArrayList<ArrayList<ExportHistoryItem>> getHistoryItems(List<?> history) {
        ArrayList<ArrayList<ExportHistoryItem>> items = new ArrayList<>(2);
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        if (history == null) {
            return items;
        }
        for (int i = 0; i < history.size(); i++) {
            Object entry = history.get(i);
            if (entry instanceof List) {
                ArrayList<ExportHistoryItem> slot = items.get(i == 0 ? 0 : 1);
                for (Object item : (List<?>) entry) {
                    if (item instanceof Map) {
                        slot.add(new ExportHistoryItem((Map<?, ?>) item));
                    }
                }
            } else if (entry instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) entry;
                Object type = map.get("type");
                boolean location = type != null && String.valueOf(TYPE_LOCATION).equals(type.toString().trim());
                items.get(location ? 1 : 0).add(new ExportHistoryItem(map));
            }
        }
        return items;
    }

    /** Entries that are no map are skipped. */
    public List<ExportTemplateItem> getTemplateItems(List<?> templates) {
        List<ExportTemplateItem> items = new ArrayList<>();
        if (templates != null) {
            for (Object template : templates) {
                if (template instanceof Map) {
                    items.add(new ExportTemplateItem((Map<?, ?>) template));
                }
            }
        }
        return items;
    }
}
