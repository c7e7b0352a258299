package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.Set;

/**
 * Nested preference groups for year view, week view, emoticons, floating action button,
 * font sizes and general UI, with getters and setters that read and write them through
 * the default shared preferences.
 */
public abstract class Settings {

    /**
     * Year view preferences. Each key string appears twice, in the getter and in the setter.
     * Renaming only one makes the getter return its default forever and leaves the old value
     * stranded in the file. Defaults live only in the getters, so changing one affects only users
     * who never stored that key.
     */
    public static class Year {
        /**
         * Any Context of the app reaches the same default preferences file, so an Activity and an
         * Application context read the same value. The key is stored as an int. If it was ever
         * written with another type, getInt throws ClassCastException instead of returning the
         * default, so a key must keep one type for its whole life.
         */
        public static int getYearViewColorBasedOnEventLength(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_color_based_on_event_length", 0);
        }
        /**
         * apply() updates the in-memory preferences at once and writes the file in the background.
         * A read right after this call sees the new value, but a process kill before the write
         * ends can lose it. No range check is made; any int is stored as given.
         */
        public static void setYearViewColorBasedOnEventLength(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_color_based_on_event_length", value).apply();
        }

        /**
         * The int keys of this group that default to 0 cannot tell a stored 0 apart from a key
         * that was never written.
         */
        public static int getYearViewAlldayEventsMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_allday_events_minutes", 0);
        }
        public static void setYearViewAlldayEventsMinutes(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_allday_events_minutes", value).apply();
        }

        public static int getYearViewTaskMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_task_minutes", 0);
        }
        public static void setYearViewTaskMinutes(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_task_minutes", value).apply();
        }

        /**
         * Unlike the keys above, this default is nonzero (6). A stored 0 is a real choice here and
         * is not read back as 6.
         */
        public static int getYearViewColorLevels(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_color_levels", 6);
        }
        public static void setYearViewColorLevels(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_color_levels", value).apply();
        }

        /**
         * Defaults to 2 when never stored. A stored 0 differs from the unset state.
         */
        public static int getYearViewHeatMapTheme(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_heat_map_theme", 2);
        }
        public static void setYearViewHeatMapTheme(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_heat_map_theme", value).apply();
        }

        /**
         * Defaults to true, so removing the key turns this back on, not off.
         */
        public static boolean getYearViewShowWeekNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("year_view_show_week_numbers", true);
        }
        public static void setYearViewShowWeekNumbers(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("year_view_show_week_numbers", value).apply();
        }

        public static boolean getYearViewOnlyShowUpcomingMonths(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("year_view_only_show_upcoming_months", false);
        }
        public static void setYearViewOnlyShowUpcomingMonths(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("year_view_only_show_upcoming_months", value).apply();
        }
    }

    /**
     * Week view preferences, kept under the same rules as Year: one key string shared by getter
     * and setter, and the default only in the getter. Each setter applies on its own. Setting
     * several values in a row is not atomic, and a reader on another thread can see some of them
     * updated and others not.
     */
    public static class Week {
        /**
         * Defaults to 7 when never stored. Values are kept as given, with no clamp to a day range.
         */
        public static int getWeekViewStartupDays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_startup_days", 7);
        }
        public static void setWeekViewStartupDays(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_startup_days", value).apply();
        }

        /**
         * Defaults to 1, not 0, so a stored 0 is kept apart from the unset state.
         */
        public static int getWeekViewStartsAt(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_starts_at", 1);
        }
        public static void setWeekViewStartsAt(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_starts_at", value).apply();
        }

        public static int getWeekViewAllDayLines(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_all_day_lines", 2);
        }
        public static void setWeekViewAllDayLines(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_all_day_lines", value).apply();
        }

        public static int getWeekViewOverlappingEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_overlapping_events", 0);
        }
        public static void setWeekViewOverlappingEvents(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_overlapping_events", value).apply();
        }

        public static boolean getWeekDirectEditing(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_direct_editing", false);
        }
        public static void setWeekDirectEditing(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_direct_editing", value).apply();
        }

        public static boolean getWeekShowEventTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_show_event_time", true);
        }
        public static void setWeekShowEventTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_show_event_time", value).apply();
        }

        public static boolean getWeekIndicateStatus(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_indicate_status", false);
        }
        public static void setWeekIndicateStatus(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_indicate_status", value).apply();
        }

        /**
         * One of the few Week flags that default to true. Removing the key enables it.
         */
        public static boolean getWeekOutOfSightEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_out_of_sight_events", true);
        }
        public static void setWeekOutOfSightEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_out_of_sight_events", value).apply();
        }

        public static boolean getWeekShowWeekNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_show_week_numbers", true);
        }
        public static void setWeekShowWeekNumbers(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_show_week_numbers", value).apply();
        }

        /**
         * Shares the 0 default with the drag interval below. A stored 0 and a missing key read the
         * same.
         */
        public static int getWeekLongPress(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_long_press", 0);
        }
        public static void setWeekLongPress(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_long_press", value).apply();
        }

        public static int getWeekDragAndDropInterval(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_drag_and_drop_interval", 0);
        }
        public static void setWeekDragAndDropInterval(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_drag_and_drop_interval", value).apply();
        }

        public static boolean getWeekCopyIncludesAttendees(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_copy_includes_attendees", true);
        }
        public static void setWeekCopyIncludesAttendees(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_copy_includes_attendees", value).apply();
        }

        public static boolean getWeekActivateCombineEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_activate_combine_events", false);
        }
        public static void setWeekActivateCombineEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_activate_combine_events", value).apply();
        }

        public static boolean getWeekActivateDetachInstance(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_activate_detach_instance", false);
        }
        public static void setWeekActivateDetachInstance(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_activate_detach_instance", value).apply();
        }
    }
    
    /**
     * Emoticon preferences. The master switch and the per-view flags are separate keys. None of
     * the getters here consults getEmoticonsEnabled, so callers must combine them.
     */
    public static class UiEmoticons {
        /**
         * The default is null, not an empty set. getEmoticonViews returns null until a set has
         * been stored, so callers must check for null before iterating.
         */
        public static final Set DEF_EMOTICON_VIEWS = null;

        public static boolean getEmoticonsEnabled(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_enabled", false);
        }
        public static void setEmoticonsEnabled(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_enabled", value).apply();
        }

        /**
         * Returns the stored set of strings, or null when the key is absent. SharedPreferences
         * does not allow the returned instance to be modified. Copy it into a new set before
         * changing it.
         */
        public static Set getEmoticonViews(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("emoticon_views", DEF_EMOTICON_VIEWS);
        }
        /**
         * Pass a new set, not a modified instance taken from the getter, so the change is seen as
         * a change and persisted. Passing null removes the key, and the getter then falls back to
         * DEF_EMOTICON_VIEWS.
         */
        public static void setEmoticonViews(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("emoticon_views", value).apply();
        }

        public static boolean getEmoticonsAgenda(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_agenda", false);
        }
        public static void setEmoticonsAgenda(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_agenda", value).apply();
        }

        public static boolean getEmoticonsAgendaWithCalendarColor(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_agenda_with_calendar_color", false);
        }
        public static void setEmoticonsAgendaWithCalendarColor(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_agenda_with_calendar_color", value).apply();
        }

        public static boolean getEmoticonsMonth(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_month", false);
        }
        public static void setEmoticonsMonth(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_month", value).apply();
        }

        public static boolean getEmoticonsTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_tasks", false);
        }
        public static void setEmoticonsTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_tasks", value).apply();
        }

        public static boolean getEmoticonsTasksWithCalendarColor(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_tasks_with_calendar_color", false);
        }
        public static void setEmoticonsTasksWithCalendarColor(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_tasks_with_calendar_color", value).apply();
        }
    }

    /**
     * Floating action button preferences. fab_enabled is not checked by the view and action
     * getters; each key is read on its own.
     */
    public static class UiFab {
        /**
         * Both defaults are null. The views and actions getters return null until a set has been
         * stored, which keeps a stored empty set apart from a key that was never written.
         */
        public static final Set DEF_FAB_ACTIONS = null;
        public static final Set DEF_FAB_VIEWS = null;

        public static boolean getFabEnabled(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fab_enabled", false);
        }
        public static void setFabEnabled(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fab_enabled", value).apply();
        }

        /**
         * Same contract as getEmoticonViews: null when unset, and the returned set must not be
         * modified in place.
         */
        public static Set getFabViews(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("fab_views", DEF_FAB_VIEWS);
        }
        /**
         * Store a fresh set. Passing null removes the key and brings back the null default.
         */
        public static void setFabViews(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("fab_views", value).apply();
        }

        /**
         * Null when never stored. Callers must not modify the returned set; copy it and pass the
         * copy to setFabActions.
         */
        public static Set getFabActions(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("fab_actions", DEF_FAB_ACTIONS);
        }
        /**
         * A fresh set is needed here as well. Reusing the instance returned by getFabActions can
         * leave the change unpersisted.
         */
        public static void setFabActions(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("fab_actions", value).apply();
        }
    }

    /**
     * Font size preferences. Every key defaults to 100, and the setters store any int without
     * bounds, so readers must cope with whatever value was written.
     */
    public static class UiFontsize {
        /**
         * A missing key and a stored 100 read the same, so there is no way to tell whether the
         * user ever chose a size.
         */
        public static int getFontMonthText(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_text", 100);
        }
        public static void setFontMonthText(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_text", value).apply();
        }

        public static int getFontMonthNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_numbers", 100);
        }
        public static void setFontMonthNumbers(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_numbers", value).apply();
        }

        public static int getFontMonthWeekNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_week_numbers", 100);
        }
        public static void setFontMonthWeekNumbers(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_week_numbers", value).apply();
        }

        public static int getFontMonthPopup(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_popup", 100);
        }
        public static void setFontMonthPopup(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_popup", value).apply();
        }

        public static int getFontWeekTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_week_time", 100);
        }
        public static void setFontWeekTime(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_week_time", value).apply();
        }

        public static int getFontWeekTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_week_title", 100);
        }
        public static void setFontWeekTitle(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_week_title", value).apply();
        }

        public static int getFontWeekLocation(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_week_location", 100);
        }
        public static void setFontWeekLocation(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_week_location", value).apply();
        }

        public static int getFontDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_day_tasks", 100);
        }
        public static void setFontDayTasks(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_day_tasks", value).apply();
        }

        public static int getFontAgendaTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_agenda_title", 100);
        }
        public static void setFontAgendaTitle(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_agenda_title", value).apply();
        }

        public static int getFontAgendaExtra(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_agenda_extra", 100);
        }
        public static void setFontAgendaExtra(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_agenda_extra", value).apply();
        }

        public static int getFontAgendaHeader(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_agenda_header", 100);
        }
        public static void setFontAgendaHeader(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_agenda_header", value).apply();
        }

        public static int getFontEventCalendar(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_calendar", 100);
        }
        public static void setFontEventCalendar(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_calendar", value).apply();
        }

        public static int getFontEventTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_title", 100);
        }
        public static void setFontEventTitle(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_title", value).apply();
        }

        public static int getFontEventDate(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_date", 100);
        }
        public static void setFontEventDate(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_date", value).apply();
        }

        public static int getFontEventZoneRepeat(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_zone_repeat", 100);
        }
        public static void setFontEventZoneRepeat(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_zone_repeat", value).apply();
        }

        public static int getFontEventDescription(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_description", 100);
        }
        public static void setFontEventDescription(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_description", value).apply();
        }

        public static int getFontEventLocation(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_location", 100);
        }
        public static void setFontEventLocation(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_location", value).apply();
        }
    }

    /**
     * General UI preferences. As in the other groups, each getter supplies its own default and
     * each setter applies immediately without validation.
     */
    public static class Ui {
        /**
         * Null default, as in the emoticon and fab groups. getColorizedDaysViews returns null
         * until a set has been stored.
         */
        public static final Set DEF_COLORIZED_DAYS_VIEWS = null;

        /**
         * Defaults to 1 when never stored. The setter accepts any int, so readers must handle
         * values outside the range they expect.
         */
        public static int getStartView(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("start_view", 1);
        }
        public static void setStartView(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("start_view", value).apply();
        }

        /**
         * Defaults to 100, the same default as the font size keys, and is stored without bounds.
         */
        public static int getFavoriteBarHeight(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favorite_bar_height", 100);
        }
        public static void setFavoriteBarHeight(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favorite_bar_height", value).apply();
        }

        /**
         * Defaults to 1, so a stored 0 is kept apart from the unset state.
         */
        public static int getTextColor(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("text_color", 1);
        }
        public static void setTextColor(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("text_color", value).apply();
        }

        public static boolean getHideDeclinedEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_declined_events", false);
        }
        public static void setHideDeclinedEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_declined_events", value).apply();
        }

        public static boolean getTasksHideCompleted(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_hide_completed", false);
        }
        public static void setTasksHideCompleted(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_hide_completed", value).apply();
        }

        public static boolean getTasksShowOverdueToday(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_show_overdue_today", false);
        }
        public static void setTasksShowOverdueToday(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_show_overdue_today", value).apply();
        }

        public static boolean getFilterOutDuplicates(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("filter_out_duplicates", false);
        }
        public static void setFilterOutDuplicates(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("filter_out_duplicates", value).apply();
        }

        public static boolean getFadePastEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fade_past_events", false);
        }
        public static void setFadePastEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fade_past_events", value).apply();
        }

        /**
         * Defaults to true, unlike the other flags of this group. Removing the key turns badges
         * on.
         */
        public static boolean getBirthdaysShowBadges(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("birthdays_show_badges", true);
        }
        public static void setBirthdaysShowBadges(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("birthdays_show_badges", value).apply();
        }

        public static boolean getRoundCorners(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("round_corners", false);
        }
        public static void setRoundCorners(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("round_corners", value).apply();
        }

        /**
         * Returns null when the key is absent. The returned set must not be modified in place;
         * copy it before making changes.
         */
        public static Set getColorizedDaysViews(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("colorized_days_views", DEF_COLORIZED_DAYS_VIEWS);
        }
        /**
         * Pass a new set so the write is persisted. Passing null removes the key, and the getter
         * then returns DEF_COLORIZED_DAYS_VIEWS again.
         */
        public static void setColorizedDaysViews(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("colorized_days_views", value).apply();
        }
    }

}
