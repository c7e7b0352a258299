package com.welmerel.bizcal.misc;

/**
 * The wrappers over a settings export's maps, as the settings import of this package uses them:
 * the ones of {@link com.welmerel.bizcal.ui.settings.importexport.SettingsExportData} (its
 * ExportCalendar, ExportHistoryItem and ExportTemplateItem are reached through this name too).
 */
public class SettingsExportData extends com.welmerel.bizcal.ui.settings.importexport.SettingsExportData {
}
