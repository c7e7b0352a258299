/*
 * Captures the main preferences kept by Settings as nullable public fields and puts them back.
 * loadFromPreferences reads every field through Settings' getters, and writeToPreferences writes
 * back only the non-null fields through the matching setters. getNonDefaultPreferences builds two
 * models, one over the real preferences and one over a DefaultsContext that redirects every
 * preferences file to an untouched one, then compares them field by field by reflection to list
 * the settings that were changed. The string sets are copied on the way in and on the way out, so
 * a model holds its own sets rather than the ones passed to or from Settings.
 */
package com.welmerel.bizcal.data.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A snapshot of the main user preferences of {@link Settings}, for the settings export/import
 * file and the settings statistics (Gson writes the public fields; null means "not in the
 * snapshot", and writeToPreferences leaves such preferences alone). The values are read and
 * written through Settings' getters and setters, so the keys and defaults stay there.
 */
public class SettingsModel {

    /**
     * Boxed types let each field be null; a model built by loadFromPreferences has a null only
     * where a getter returned null, while a model filled from an import may leave any field null.
     */
    public Integer language;
    public Integer weekStartDay;
    public Integer startTime;
    public Integer endTime;
    public Integer startView;
    public Boolean tasksHideCompleted;
    public Boolean tasksShowOverdueToday;
    public Integer theme;
    public Integer notificationMode;
    public Integer standardReminderTimeBirthdays;
    public Integer standardReminderTimeEvents;
    public Integer standardReminderTimeTasks;
    public String ringtone;
    /**
     * Sets of strings; getNonDefaultPreferences compares them by contents through equals, so
     * element order plays no part.
     */
    public Set<String> ongoingCalendars;
    public Set<String> ongoingTasklists;
    public String missedCallTasklist;
    public Long standardCalendar;
    public String standardTaskList;
    public Boolean weekIndicateStatus;
    public Integer createShows;
    public Integer linkContactFillIn;
    /**
     * Light and dark colour values for today and for each weekday, stored as Integer and written
     * back unchanged; the model applies no conversion.
     */
    public Integer todayColorLight;
    public Integer todayColorDark;
    public Integer mondayColorLight;
    public Integer mondayColorDark;
    public Integer tuesdayColorLight;
    public Integer tuesdayColorDark;
    public Integer wednesdayColorLight;
    public Integer wednesdayColorDark;
    public Integer thursdayColorLight;
    public Integer thursdayColorDark;
    public Integer fridayColorLight;
    public Integer fridayColorDark;
    public Integer saturdayColorLight;
    public Integer saturdayColorDark;
    public Integer sundayColorLight;
    public Integer sundayColorDark;
    /**
     * Font size settings per screen; getNonDefaultPreferences reports each one separately under
     * its field name, such as fontWeekTitle.
     */
    public Integer fontMonthText;
    public Integer fontMonthNumbers;
    public Integer fontMonthWeekNumbers;
    public Integer fontMonthPopup;
    public Integer fontWeekTime;
    public Integer fontWeekTitle;
    public Integer fontWeekLocation;
    public Integer fontAgendaTitle;
    public Integer fontAgendaExtra;
    public Integer fontEventCalendar;
    public Integer fontEventTitle;
    public Integer fontEventDate;
    public Integer fontEventZoneRepeat;
    public Integer fontEventDescription;
    public Integer fontEventLocation;

    /**
     * getNonDefaultPreferences calls this with two different contexts, so every value must be read
     * through the given context and nowhere else, or the defaults model would pick up the real
     * stored values.
     */
    public void loadFromPreferences(Context context) {
        language = Settings.LanguageAndHandling.getLanguage(context);
        weekStartDay = Settings.Time.getWeekStartDay(context);
        startTime = Settings.Time.getStartTime(context);
        endTime = Settings.Time.getEndTime(context);
        startView = Settings.Ui.getStartView(context);
        tasksHideCompleted = Settings.Ui.getTasksHideCompleted(context);
        tasksShowOverdueToday = Settings.Ui.getTasksShowOverdueToday(context);
        theme = Settings.Themecolor.getTheme(context);
        notificationMode = Settings.ReminderGeneral.getNotificationMode(context);
        standardReminderTimeBirthdays = Settings.EventDefaults.getStandardReminderTimeBirthdays(context);
        standardReminderTimeEvents = Settings.EventDefaults.getStandardReminderTimeEvents(context);
        standardReminderTimeTasks = Settings.EventDefaults.getStandardReminderTimeTasks(context);
        ringtone = Settings.ReminderGeneral.getRingtone(context);
        // copyOf turns a null result into null instead of failing, and otherwise gives the model
        // its own set, so edits to the model do not reach the set the getter returned.
        ongoingCalendars = copyOf(Settings.ReminderOngoing.getOngoingCalendars(context));
        ongoingTasklists = copyOf(Settings.ReminderOngoing.getOngoingTasklists(context));
        missedCallTasklist = Settings.ReminderCalls.getMissedCallTasklist(context);
        standardCalendar = Settings.EventDefaults.getStandardCalendar(context);
        standardTaskList = Settings.EventDefaults.getStandardTaskList(context);
        weekIndicateStatus = Settings.Week.getWeekIndicateStatus(context);
        createShows = Settings.CreateEdit.getCreateShows(context);
        linkContactFillIn = Settings.CreateEdit.getLinkContactFillIn(context);
        todayColorLight = Settings.Themecolor.getTodayColorLight(context);
        todayColorDark = Settings.Themecolor.getTodayColorDark(context);
        mondayColorLight = Settings.Themecolor.getMondayColorLight(context);
        mondayColorDark = Settings.Themecolor.getMondayColorDark(context);
        tuesdayColorLight = Settings.Themecolor.getTuesdayColorLight(context);
        tuesdayColorDark = Settings.Themecolor.getTuesdayColorDark(context);
        wednesdayColorLight = Settings.Themecolor.getWednesdayColorLight(context);
        wednesdayColorDark = Settings.Themecolor.getWednesdayColorDark(context);
        thursdayColorLight = Settings.Themecolor.getThursdayColorLight(context);
        thursdayColorDark = Settings.Themecolor.getThursdayColorDark(context);
        fridayColorLight = Settings.Themecolor.getFridayColorLight(context);
        fridayColorDark = Settings.Themecolor.getFridayColorDark(context);
        saturdayColorLight = Settings.Themecolor.getSaturdayColorLight(context);
        saturdayColorDark = Settings.Themecolor.getSaturdayColorDark(context);
        sundayColorLight = Settings.Themecolor.getSundayColorLight(context);
        sundayColorDark = Settings.Themecolor.getSundayColorDark(context);
        fontMonthText = Settings.UiFontsize.getFontMonthText(context);
        fontMonthNumbers = Settings.UiFontsize.getFontMonthNumbers(context);
        fontMonthWeekNumbers = Settings.UiFontsize.getFontMonthWeekNumbers(context);
        fontMonthPopup = Settings.UiFontsize.getFontMonthPopup(context);
        fontWeekTime = Settings.UiFontsize.getFontWeekTime(context);
        fontWeekTitle = Settings.UiFontsize.getFontWeekTitle(context);
        fontWeekLocation = Settings.UiFontsize.getFontWeekLocation(context);
        fontAgendaTitle = Settings.UiFontsize.getFontAgendaTitle(context);
        fontAgendaExtra = Settings.UiFontsize.getFontAgendaExtra(context);
        fontEventCalendar = Settings.UiFontsize.getFontEventCalendar(context);
        fontEventTitle = Settings.UiFontsize.getFontEventTitle(context);
        fontEventDate = Settings.UiFontsize.getFontEventDate(context);
        fontEventZoneRepeat = Settings.UiFontsize.getFontEventZoneRepeat(context);
        fontEventDescription = Settings.UiFontsize.getFontEventDescription(context);
        fontEventLocation = Settings.UiFontsize.getFontEventLocation(context);
    }

    /**
     * Each setter runs only for a non-null field, in field order; for an import holding just theme
     * and fontEventTitle, exactly setTheme and setFontEventTitle are called, and all other
     * preferences keep their stored values.
     */
    public void writeToPreferences(Context context) {
        if (language != null) Settings.LanguageAndHandling.setLanguage(context, language);
        if (weekStartDay != null) Settings.Time.setWeekStartDay(context, weekStartDay);
        if (startTime != null) Settings.Time.setStartTime(context, startTime);
        if (endTime != null) Settings.Time.setEndTime(context, endTime);
        if (startView != null) Settings.Ui.setStartView(context, startView);
        if (tasksHideCompleted != null) Settings.Ui.setTasksHideCompleted(context, tasksHideCompleted);
        if (tasksShowOverdueToday != null) Settings.Ui.setTasksShowOverdueToday(context, tasksShowOverdueToday);
        if (theme != null) Settings.Themecolor.setTheme(context, theme);
        if (notificationMode != null) Settings.ReminderGeneral.setNotificationMode(context, notificationMode);
        if (standardReminderTimeBirthdays != null) Settings.EventDefaults.setStandardReminderTimeBirthdays(context, standardReminderTimeBirthdays);
        if (standardReminderTimeEvents != null) Settings.EventDefaults.setStandardReminderTimeEvents(context, standardReminderTimeEvents);
        if (standardReminderTimeTasks != null) Settings.EventDefaults.setStandardReminderTimeTasks(context, standardReminderTimeTasks);
        if (ringtone != null) Settings.ReminderGeneral.setRingtone(context, ringtone);
        // A fresh HashSet goes to the setter, so the model can still change its own set after
        // writing without affecting what was handed over.
        if (ongoingCalendars != null) Settings.ReminderOngoing.setOngoingCalendars(context, new HashSet<>(ongoingCalendars));
        if (ongoingTasklists != null) Settings.ReminderOngoing.setOngoingTasklists(context, new HashSet<>(ongoingTasklists));
        if (missedCallTasklist != null) Settings.ReminderCalls.setMissedCallTasklist(context, missedCallTasklist);
        if (standardCalendar != null) Settings.EventDefaults.setStandardCalendar(context, standardCalendar);
        if (standardTaskList != null) Settings.EventDefaults.setStandardTaskList(context, standardTaskList);
        if (weekIndicateStatus != null) Settings.Week.setWeekIndicateStatus(context, weekIndicateStatus);
        if (createShows != null) Settings.CreateEdit.setCreateShows(context, createShows);
        if (linkContactFillIn != null) Settings.CreateEdit.setLinkContactFillIn(context, linkContactFillIn);
        if (todayColorLight != null) Settings.Themecolor.setTodayColorLight(context, todayColorLight);
        if (todayColorDark != null) Settings.Themecolor.setTodayColorDark(context, todayColorDark);
        if (mondayColorLight != null) Settings.Themecolor.setMondayColorLight(context, mondayColorLight);
        if (mondayColorDark != null) Settings.Themecolor.setMondayColorDark(context, mondayColorDark);
        if (tuesdayColorLight != null) Settings.Themecolor.setTuesdayColorLight(context, tuesdayColorLight);
        if (tuesdayColorDark != null) Settings.Themecolor.setTuesdayColorDark(context, tuesdayColorDark);
        if (wednesdayColorLight != null) Settings.Themecolor.setWednesdayColorLight(context, wednesdayColorLight);
        if (wednesdayColorDark != null) Settings.Themecolor.setWednesdayColorDark(context, wednesdayColorDark);
        if (thursdayColorLight != null) Settings.Themecolor.setThursdayColorLight(context, thursdayColorLight);
        if (thursdayColorDark != null) Settings.Themecolor.setThursdayColorDark(context, thursdayColorDark);
        if (fridayColorLight != null) Settings.Themecolor.setFridayColorLight(context, fridayColorLight);
        if (fridayColorDark != null) Settings.Themecolor.setFridayColorDark(context, fridayColorDark);
        if (saturdayColorLight != null) Settings.Themecolor.setSaturdayColorLight(context, saturdayColorLight);
        if (saturdayColorDark != null) Settings.Themecolor.setSaturdayColorDark(context, saturdayColorDark);
        if (sundayColorLight != null) Settings.Themecolor.setSundayColorLight(context, sundayColorLight);
        if (sundayColorDark != null) Settings.Themecolor.setSundayColorDark(context, sundayColorDark);
        if (fontMonthText != null) Settings.UiFontsize.setFontMonthText(context, fontMonthText);
        if (fontMonthNumbers != null) Settings.UiFontsize.setFontMonthNumbers(context, fontMonthNumbers);
        if (fontMonthWeekNumbers != null) Settings.UiFontsize.setFontMonthWeekNumbers(context, fontMonthWeekNumbers);
        if (fontMonthPopup != null) Settings.UiFontsize.setFontMonthPopup(context, fontMonthPopup);
        if (fontWeekTime != null) Settings.UiFontsize.setFontWeekTime(context, fontWeekTime);
        if (fontWeekTitle != null) Settings.UiFontsize.setFontWeekTitle(context, fontWeekTitle);
        if (fontWeekLocation != null) Settings.UiFontsize.setFontWeekLocation(context, fontWeekLocation);
        if (fontAgendaTitle != null) Settings.UiFontsize.setFontAgendaTitle(context, fontAgendaTitle);
        if (fontAgendaExtra != null) Settings.UiFontsize.setFontAgendaExtra(context, fontAgendaExtra);
        if (fontEventCalendar != null) Settings.UiFontsize.setFontEventCalendar(context, fontEventCalendar);
        if (fontEventTitle != null) Settings.UiFontsize.setFontEventTitle(context, fontEventTitle);
        if (fontEventDate != null) Settings.UiFontsize.setFontEventDate(context, fontEventDate);
        if (fontEventZoneRepeat != null) Settings.UiFontsize.setFontEventZoneRepeat(context, fontEventZoneRepeat);
        if (fontEventDescription != null) Settings.UiFontsize.setFontEventDescription(context, fontEventDescription);
        if (fontEventLocation != null) Settings.UiFontsize.setFontEventLocation(context, fontEventLocation);
    }

    /**
     * Names of the fields whose stored value differs from Settings' default. The defaults come
     * from reading the same getters over an empty preferences file.
     */
    public List<String> getNonDefaultPreferences(Context context) {
        SettingsModel current = new SettingsModel();
        current.loadFromPreferences(context);
        // The defaults model reads through a DefaultsContext whose preferences file holds no
        // entries, so each getter falls back to its default; both models are loaded by the same
        // method, so the two sides line up field for field.
        SettingsModel defaults = new SettingsModel();
        defaults.loadFromPreferences(new DefaultsContext(context));

        List<String> names = new ArrayList<>();
        // getFields returns the public fields, inherited ones included, in no guaranteed order, so
        // the order of the returned names is not defined and a caller that needs a stable order
        // has to sort them.
        for (Field field : SettingsModel.class.getFields()) {
            // A static field belongs to the class rather than to a snapshot and would read the
            // same from both models, so it is skipped.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // Objects.equals treats two nulls as equal and compares boxed numbers and sets by
                // value; if weekStartDay were 2 against a default of 1, "weekStartDay" would be
                // added, and an ongoingCalendars of {"5"} against an empty default set would add
                // "ongoingCalendars".
                if (!Objects.equals(field.get(current), field.get(defaults))) {
                    names.add(field.getName());
                }
            } catch (IllegalAccessException e) {
                // public fields of this class are always accessible
            }
        }
        // An empty list means every field matched its default.
        return names;
    }

    /**
     * Takes a raw Set, so the copy is made without checking element types; a non-String element
     * would only fail later, when it is read as a String.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> copyOf(Set set) {
        return set == null ? null : new HashSet<String>(set);
    }

    /**
     * Hands out a preferences file that is never written, so Settings' getters answer their
     * defaults.
     */
    private static final class DefaultsContext extends ContextWrapper {
        /**
         * Delegates everything to the base context except the two overridden methods.
         */
        DefaultsContext(Context base) {
            super(base);
        }

        /**
         * Returns itself so that code which asks this wrapper for its application context still
         * reaches the redirected preferences, not the real application context and its stored
         * values.
         */
        @Override
        public Context getApplicationContext() {
            return this;
        }

        /**
         * Every requested name is redirected in the same mode; a request for "settings" opens
         * "settings_defaults_probe", so the real file of that name is never opened through this
         * context.
         */
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return super.getSharedPreferences(name + "_defaults_probe", mode);
        }
    }
}
