package com.welmerel.bizcal.ui.settings.importexport.settings.export;

import java.util.HashMap;
import java.util.Map;

/**
 * One history or location entry of an old settings backup (keys content, count, timestamp).
 */
public class ExportHistoryItem {

    private final Map<?, ?> mItem;

    public ExportHistoryItem(Map<?, ?> item) {
        mItem = item != null ? item : new HashMap<>();
    }

    public String getContent() {
        return ExportValues.string(mItem, "content");
    }

    /** The use count as text ("0" when missing), as the import parses it. */
    public String getCount() {
        String count = ExportValues.string(mItem, "count");
        return count != null ? count : "0";
    }

    /** The time of last use in milliseconds as text ("0" when missing). */
    public String getTimestamp() {
        String timestamp = ExportValues.string(mItem, "timestamp");
        return timestamp != null ? timestamp : "0";
    }
}
