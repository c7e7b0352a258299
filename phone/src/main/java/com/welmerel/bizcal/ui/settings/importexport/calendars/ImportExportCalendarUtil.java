package com.welmerel.bizcal.ui.settings.importexport.calendars;

/**
 * Helpers shared by the calendar import and export of this package.
 */
public final class ImportExportCalendarUtil {

    private ImportExportCalendarUtil() {
    }

    /**
     * Milliseconds of an RFC 5545 duration as the calendar provider stores it (e.g. "P1D",
     * "PT1H30M", "P3600S"); 0 for an empty string. The parsing is the one of the built
     * {@link com.welmerel.bizcal.ui.settings.importexport.ExportCalendars}.
     */
    public static long durationToMilli(String duration) {
        return com.welmerel.bizcal.ui.settings.importexport.ExportCalendars.durationToMilli(duration);
    }
}
