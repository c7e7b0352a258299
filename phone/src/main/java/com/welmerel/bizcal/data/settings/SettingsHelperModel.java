/*
 * Holds the SettingsHelper preferences that go into a settings export, as boxed public fields, and
 * moves them between those fields and SettingsHelper. loadFromPreferences fills every field from
 * the SettingsHelper getters. writeToPreferences pushes each non-null field back through the
 * matching setter, so a model read from an import with only some fields set touches only those
 * preferences. The two methods are independent: writing needs no prior load, and no state is kept
 * beyond the fields themselves.
 */
package com.welmerel.bizcal.data.settings;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The user choices kept by {@link SettingsHelper} that travel with the settings export: how
 * things look and sort, not device state (accounts, ids, timestamps). Read and written through
 * SettingsHelper; a null field is left alone on import.
 */
public class SettingsHelperModel {

    /**
     * The fields are boxed types rather than primitives so each can be null, which
     * writeToPreferences treats as absent; a primitive would always carry a value and would
     * overwrite the stored preference.
     */
    public Boolean followSystemTheme;
    public Integer followSystemThemeNextLightTheme;
    public Integer followSystemThemeNextDarkTheme;
    public Boolean calendarColorTheme;
    public Boolean showCancelledEvents;
    public Boolean monthShowColorizedDays;
    public Boolean monthBarMode;
    public Boolean datePickerBarMode;
    /**
     * Stored through SettingsHelper.Month next to the two bar-mode flags and written back exactly
     * as given; this class checks no range.
     */
    public Integer numberOfWeeksInMonth;
    public Boolean dayShowDaySlider;
    public Boolean weekShowDaySlider;
    public Integer birthdaySortOrder;
    public Integer titleHistorySort;
    public Integer locationHistorySort;
    public Integer attendeeHistorySort;
    public Integer timePickerStyle;
    /**
     * After loadFromPreferences this is a copy of the stored set, so adding or removing entries
     * here does not change the set the getter handed out.
     */
    public Set<String> shortAnswers;
    public Boolean shareDialogAddFile;
    public Boolean shareDialogShorten;
    public Integer transferToCalendarMode;
    public Boolean mapViewTrafficEnabled;

    /**
     * Reads all fields in one pass, so afterwards a field is null only if its getter returned
     * null, and writing the model straight back stores the same values it read.
     */
    public void loadFromPreferences(Context context) {
        followSystemTheme = SettingsHelper.Themecolor.getFollowSystemTheme(context);
        followSystemThemeNextLightTheme = SettingsHelper.Themecolor.getFollowSystemThemeNextLightTheme(context);
        followSystemThemeNextDarkTheme = SettingsHelper.Themecolor.getFollowSystemThemeNextDarkTheme(context);
        calendarColorTheme = SettingsHelper.UiCalendarColors.getCalendarColorTheme(context);
        showCancelledEvents = SettingsHelper.Setup.getShowCancelledEvents(context);
        monthShowColorizedDays = SettingsHelper.Month.getShowColorizedDays(context);
        monthBarMode = SettingsHelper.Month.getBarMode(context);
        datePickerBarMode = SettingsHelper.Month.getDatePickerBarMode(context);
        numberOfWeeksInMonth = SettingsHelper.Month.getNumberOfWeeksInMonth(context);
        dayShowDaySlider = SettingsHelper.Day.getShowDaySlider(context);
        weekShowDaySlider = SettingsHelper.Week.getShowDaySlider(context);
        birthdaySortOrder = SettingsHelper.Birthday.getBirthdaySortOrder(context);
        titleHistorySort = SettingsHelper.Eventdefaults.getTitleHistorySort(context);
        locationHistorySort = SettingsHelper.Eventdefaults.getLocationHistorySort(context);
        attendeeHistorySort = SettingsHelper.Eventdefaults.getAttendeeHistorySort(context);
        timePickerStyle = SettingsHelper.Eventdefaults.getTimePickerStyle(context);
        // Unlike the other results, the set is wrapped in a new HashSet so the model owns its
        // contents.
        shortAnswers = new HashSet<>(SettingsHelper.Detail.getShortAnswers(context));
        shareDialogAddFile = SettingsHelper.Detail.getShareDialogAddFile(context);
        shareDialogShorten = SettingsHelper.Detail.getShareDialogShorten(context);
        transferToCalendarMode = SettingsHelper.Detail.getTransferToCalendarMode(context);
        mapViewTrafficEnabled = SettingsHelper.Detail.getMapViewTrafficEnabled(context);
    }

    /**
     * Calls the setters one by one in field order and skips nulls; for example, a model whose only
     * non-null field is monthBarMode = true makes a single call to SettingsHelper.Month.setBarMode
     * and leaves every other preference as it was.
     */
    public void writeToPreferences(Context context) {
        if (followSystemTheme != null) SettingsHelper.Themecolor.setFollowSystemTheme(context, followSystemTheme);
        if (followSystemThemeNextLightTheme != null) SettingsHelper.Themecolor.setFollowSystemThemeNextLightTheme(context, followSystemThemeNextLightTheme);
        if (followSystemThemeNextDarkTheme != null) SettingsHelper.Themecolor.setFollowSystemThemeNextDarkTheme(context, followSystemThemeNextDarkTheme);
        if (calendarColorTheme != null) SettingsHelper.UiCalendarColors.setCalendarColorTheme(context, calendarColorTheme);
        if (showCancelledEvents != null) SettingsHelper.Setup.setShowCancelledEvents(context, showCancelledEvents);
        if (monthShowColorizedDays != null) SettingsHelper.Month.setShowColorizedDays(context, monthShowColorizedDays);
        if (monthBarMode != null) SettingsHelper.Month.setBarMode(context, monthBarMode);
        if (datePickerBarMode != null) SettingsHelper.Month.setDatePickerBarMode(context, datePickerBarMode);
        if (numberOfWeeksInMonth != null) SettingsHelper.Month.setNumberOfWeeksInMonth(context, numberOfWeeksInMonth);
        if (dayShowDaySlider != null) SettingsHelper.Day.setShowDaySlider(context, dayShowDaySlider);
        if (weekShowDaySlider != null) SettingsHelper.Week.setShowDaySlider(context, weekShowDaySlider);
        if (birthdaySortOrder != null) SettingsHelper.Birthday.setBirthdaySortOrder(context, birthdaySortOrder);
        if (titleHistorySort != null) SettingsHelper.Eventdefaults.setTitleHistorySort(context, titleHistorySort);
        if (locationHistorySort != null) SettingsHelper.Eventdefaults.setLocationHistorySort(context, locationHistorySort);
        if (attendeeHistorySort != null) SettingsHelper.Eventdefaults.setAttendeeHistorySort(context, attendeeHistorySort);
        if (timePickerStyle != null) SettingsHelper.Eventdefaults.setTimePickerStyle(context, timePickerStyle);
        if (shortAnswers != null) SettingsHelper.Detail.setShortAnswers(context, shortAnswers);
        if (shareDialogAddFile != null) SettingsHelper.Detail.setShareDialogAddFile(context, shareDialogAddFile);
        if (shareDialogShorten != null) SettingsHelper.Detail.setShareDialogShorten(context, shareDialogShorten);
        if (transferToCalendarMode != null) SettingsHelper.Detail.setTransferToCalendarMode(context, transferToCalendarMode);
        if (mapViewTrafficEnabled != null) SettingsHelper.Detail.setMapViewTrafficEnabled(context, mapViewTrafficEnabled);
    }
}
