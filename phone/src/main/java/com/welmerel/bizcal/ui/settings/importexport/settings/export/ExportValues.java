package com.welmerel.bizcal.ui.settings.importexport.settings.export;

import java.util.Map;

/**
 * Reads values of the maps of an old (first Business Calendar) settings backup. The backup is a
 * serialized Java map, so a value may come as String, Integer, Long or Boolean.
 */
final class ExportValues {

    private ExportValues() {
    }

    static String string(Map<?, ?> map, String key) {
        Object value = map != null ? map.get(key) : null;
        return value != null ? value.toString() : null;
    }

    /** -1 when the key is missing or holds no number. */
    static int integer(Map<?, ?> map, String key) {
        Object value = map != null ? map.get(key) : null;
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

    static boolean bool(Map<?, ?> map, String key) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && "true".equalsIgnoreCase(value.toString());
    }
}
