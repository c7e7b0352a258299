/*
 * Holds every configurable property of one app widget (layout flags, font sizes, task sorting,
 * icon geometry and per-theme colors) and derives type-specific defaults from app settings, the
 * device and the home launcher. The typed constructor builds the color tables first, then seeds
 * fields from Settings and a set of per-type default helpers. setWidgetType later re-runs only
 * those helpers whose result differs between the old and the new type. Each color or per-theme
 * flag is an int array with one entry per theme, and every getter and setter touches only the
 * entry at the current theme index. For the dynamic theme, index 14, the class remembers the
 * system colors it last applied, so a refresh can move untouched slots to new system colors while
 * keeping slots the user edited.
 */
package com.welmerel.bizcal.appwidgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.settings.AgendaPreferences;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The no-argument constructor leaves widgetType null and every settings-derived field at its
 * declared default. Methods that switch on the type, such as resetDefaultColorsForCurrentTheme,
 * need a type set first.
 */
public class WidgetProperties {
    /**
     * Public aliases of generated R.id values; nothing in this class reads them.
     */
    public static final int PREFERENCE_KEY_THEME = R.id.appwidget_theme;
    public static final int PREFERENCE_KEY_DIM_BACKGROUND = R.id.appwidget_preference_dim_background;
    public static final int PREFERENCE_KEY_INDIVIDUAL_WEEKDAYS_BACKGROUND = R.id.appwidget_preference_individual_weekday_background;
    public static final int PREFERENCE_KEY_WIDGET_BACKGROUND = R.id.appwidget_preference_widget_background;
    public static final int PREFERENCE_KEY_HEADER_DIVIDER = R.id.appwidget_preference_header_divider;
    public static final int PREFERENCE_KEY_WIDGET_BACKGROUND_TRANSPARENCY = R.id.appwidget_preference_widget_background_transparency;
    public static final int PREFERENCE_KEY_COLORIZE_TITLE = R.id.appwidget_preference_colorize_title;

    // Index into the theme color arrays for each entry of getDynamicSlotArrays().
    private static final int[] DYNAMIC_SLOT_POSITIONS = {
        0, 1, 2, 3, 5, 4, 6,
        7, 25, 20, 21, 22, 23, 24,
        8, 9,
        12, 13, 14, 15, 16, 17, 18,
        11, 10, 19,
        31, 34, 35, 36, 37, 29, 30,
        32, 33,
        26, 27, 28
    };

    private WidgetType widgetType; //Widget Properties will look depend on the widget type
    
    //Calendar widget properties
    private int dateStarts;
    private int hideAllDay = 0;
    private int dayWidgetShows = 0;
    private int eventVisibility;
    private int calendarsUseApp = 0;
    /**
     * Null when no individual selection is stored; setCalendarsIndividualSet copies a Set into
     * this array or clears it.
     */
    private String[] calendarsIndividual;
    /**
     * 2 for TASK widgets and 0 for every other type, as set by setWidgetTypeTaskDefault.
     */
    private int taskListsUseApp;
    private String[] taskListsIndividual;
    private int birthdaysUseApp;
    private int listLayout;
    private boolean shrinkContent = true;
    private boolean listShowStartTime = true;
    private boolean listShowEndTime = true;
    private boolean listShowReminder = false;
    private boolean listShowLocation = true;
    private boolean listShowLocationButton;
    private boolean listShowPostponeButton;
    private boolean listShowLinkedContactButton;
    private boolean listShowPhoneButton;
    private boolean listShowEmailButton;
    private boolean listShowUrlButton;
    private int dateFormat = 1;
    /**
     * Code for the all-day markers that getAllDayIndicatorsSet decodes: 1 and 2 each enable one
     * marker, and the default 3 enables both.
     */
    private int allDayIndicators = 3;
    private boolean dateShow = true;
    /**
     * Font sizes default to 100; the constructor raises them to 110, and the title to 120, when
     * the high-resolution device check passes.
     */
    private int fontSizeTitle = 100;
    private int fontSizeTime = 100;
    private int fontSizeDay = 100;
    private int fontSizeEventTask = 100;
    private int fontSizeLocation = 100;
    private int fontSizeDayProTitle = 100;
    private int fontSizeDayProTime = 100;

    /**
     * Current theme index, used as the column into every per-theme array; those arrays have 15
     * entries, so valid values are 0 to 14, and 14 is the dynamic column filled from system
     * colors.
     */
    private int theme = 0;
    private boolean showEventTaskButton = true;
    private boolean showTaskButton = false;
    private boolean showVoiceInputButton = false;
    private boolean showConfigurationButton = true;
    private boolean showReloadButton = true;
    private int monthGridLayout = 1;
    private boolean showSaturday = true;
    private boolean showSunday = true;
    private int showColorizeDays = 0;
    private final boolean showPrevNext = true; //not used
    private boolean showWeekNumbers = false;
    private boolean showWeekdayBar = true;
    private int daysToShow = 7;
    private int daysToScroll = 7;
    private boolean showTimeBar = true;
    private boolean hideCompletedTasks;
    private boolean showOverdueTasks;
    private int groupBy = 0; //legacy sort order, kept for backward compatibility
    /**
     * A negative value means not yet derived: getTaskGrouping computes it from groupBy on first
     * read and caches it.
     */
    private int taskGrouping = -1; //new grouping index: 0..6
    /**
     * Negative means not yet derived; getTaskSortMode fills it from groupBy on first read, so the
     * result is then one of 0, 2, 3 or 6.
     */
    private int taskSortMode = -1; //new sort mode: 0,2,3,6
    private int taskSubtasksSort = 0;
    private boolean mShowSubTask = false;
    /**
     * -1 for widget types other than AGENDA and DAY; for those two it is copied from the agenda
     * multi-day setting.
     */
    private int mShowMultiDayItems;
    private boolean mShowMultiDayItemsOnce;
    private boolean showNodueTasks = false;
    private boolean hideTaskCheckBox = false;
    private boolean hideCancelledEvents = false;
    private int weekStartTime;
    private int weekEndTime;
    private int weekStartsAt;
    private int showWeekAllDayLines;
    /**
     * Defaults to 2, or 4 for TASK widgets, and becomes 5 when emoticons are enabled for agenda,
     * day or task widgets.
     */
    private int colorBoxLayout;
    private boolean colorBoxBirthdayBadge = true;
    private int colorBoxSize = 100;
    private boolean showFullTitle;
    private boolean showStartTime;
    /**
     * 33 by default; raised to 40 only for a DAYPRO widget whose task count exceeds 10.
     */
    private int dayProListSize = 33;
    private int dayProSortOrder = 7;
    private boolean dayproShowEmoticon = false;
    private boolean dayproShowTasks;
    private boolean dayproShowBirthdays;
    private boolean dayproShowWeather;
    /**
     * Boxed so that null can mean unset. The typed constructor always assigns it, so only
     * instances built without arguments fall back to the user preference.
     */
    private Boolean daylightSavingTimeChanges; // use user preference if unset
    /**
     * Null when no phase is selected; it never holds an empty array because setMoonPhases stores
     * null instead.
     */
    private String[] moonPhases;

    /**
     * 2 for MONTH widgets and 3 for all other types, as set by setShowPrevNextIcons.
     */
    private int showPrevNextList;

    private int monthViewStarts = 0;
    private int monthViewNumberOfWeeks = 6;
    private boolean showEmptyDays = false;
    private boolean showHeaderAddButtons = true;
    private boolean indentHeader = true;
    private boolean weekShowEmoticon = false;
    private boolean monthShowEmoticon = false;

    // Icon widget properties
    private int iconWidgetShows = 0;
    /**
     * The icon geometry fields are set only by setIconWidgetStandards for ICON widgets; other
     * types keep Java's default of 0 for the unassigned ones.
     */
    private int appIconSize;
    private int appIconBackgroundSize;
    private int appIconCornerRounding = 0;
    private int iconTextSize;
    private boolean iconShowShadowIcon;
    private boolean iconShowShadowText;
    /**
     * Portrait and landscape spacing are stored apart. The launcher-specific branches write
     * landscape values only on a tablet in landscape.
     */
    private int iconSpaceTopTabPortrait;
    private int iconSpaceTopTabLandscape;
    private int iconSpaceTextTabPortrait;
    private int iconSpaceTextTabLandscape;
    private int iconSubdateShows = 2;
    private int iconSubtitleShows = 4;
    private int iconSubtitleNumberOfLines = 1;
    private boolean iconShowsZero = false;

    /**
     * Each color array holds 15 entries, one per theme in the order built by getThemeParameter.
     * Accessors read and write only the entry at index theme.
     */
    private int[] colorBackground;
    private int[] colorTextDate;
    private int[] colorTextTitle;
    private int[] colorTextTimeAndLocation;
    private int[] colorButtons;
    private int[] colorTextListHeader;
    private int[] colorBackgroundToday;
    private int[] colorBackgroundTodayList;
    private int[] colorTextWeekdays;
    private int[] colorTextDaynumbers;
    /**
     * Per-theme flags stored as ints in the same 15-entry layout; the boolean getters treat only
     * the value 1 as true.
     */
    private int[] dimBackground;
    private int[] useIndividualWeekdaysBackground;
    private int[] colorMonday;
    private int[] colorTuesday;
    private int[] colorWednesday;
    private int[] colorThursday;
    private int[] colorFriday;
    private int[] colorSaturday;
    private int[] colorSunday;
    private int[] colorWeekAllDay;
    private int[] colorDivider;
    private int[] headerDivider;
    private int[] colorTextDaysAhead;
    /**
     * A per-theme transparency amount, not a color; ICON widgets force it to 100, other types take
     * position 22 of the theme defaults.
     */
    private int[] backgroundTransparency;
    private int[] colorizeTitle;
    private int[] colorListBackground;
    private int[] colorIconDate;
    private int[] colorIconSubdate;
    private int[] colorIconSubtitle;
    /**
     * A single value shared by all themes, unlike the per-theme icon colors around it.
     */
    private int subtitleSize = 100;
    private int[] colorBackgroundDayProSidebar;
    private int[] colorBackgroundDayProDay;
    private int[] colorTimeline;
    private int[] colorDayProHeadlines;
    private int[] colorDayProText;
    private int[] colorWeekBGTimeline;
    private int[] colorWeekHours;
    private int[] colorWeekBGFooter;
    private int[] colorWeekButtonsPrevNext;

    /**
     * Builds only the color tables. widgetType stays null, daylightSavingTimeChanges stays unset,
     * and every other field keeps its declared default.
     */
    public WidgetProperties() {
        setThemeParameters();

    }

    public WidgetProperties(WidgetType widgetType, Context context) {

        // Must come first because later helpers, such as the background transparency and icon
        // defaults, write into the current theme's entry of these arrays.
        setThemeParameters();

        this.widgetType = widgetType;

        // initialize properties
        setShowOverdueTasks(Settings.Ui.getTasksShowOverdueToday(context));
        setWeekStartTime(Settings.Time.getStartTime(context));
        setWeekEndTime(Settings.Time.getEndTime(context));
        setWeekStartsAt(Settings.Week.getWeekViewStartsAt(context));
        setShowWeekAllDayLines(Settings.Week.getWeekViewAllDayLines(context));
        setShowFullTitle(Settings.Agenda.getAgendaShowFullTitle(context));
        setColorBoxBirthdayBadge(Settings.Ui.getBirthdaysShowBadges(context));
        // Weather in the day pro view needs three things at creation time: the day weather setting
        // is on, the weather setting has not been removed, and the weather feature is enabled.
        setDayproShowWeather(Settings.Day.getDayShowWeather(context) && !WeatherUtil.removeWeatherReportSetting(context) && ProUtil.isWeatherFeatureEnabled(null, context));
        // Moon phases and daylight saving markers are copied only for types accepted by
        // supportsMoonPhases. Other types get null and false, and that false also blocks the
        // user-preference fallback in isDaylightSavingTimeChanges.
        setMoonPhases(supportsMoonPhases(widgetType) ? MoonPhaseUtil.getSelectedPhases(context) : null);
        setDaylightSavingTimeChanges(supportsMoonPhases(widgetType) && Settings.SpecialCalendars.getDaylightSavingTimeChanges(context));
        setDayproShowTasks(Settings.Day.getDayShowTasks(context));
        setDayproShowBirthdays(Settings.Day.getDayShowBirthdays(context));
        setDayProSortOrder(Settings.Day.getDayTasksSortMode(context));
        setAllDayIndicators(Settings.Agenda.getAgendaAlldayIndicator(context));
        setMonthViewStarts(Settings.Month.getMonthViewStartWith(context));

        // Type-specific defaults; setWidgetType re-runs several of these when the type later
        // changes to or from the relevant type.
        setDateStartsDefault(widgetType);
        setWidgetTypeTaskDefault(widgetType);
        setHideCompletedTasksDefault(widgetType, context);
        setEventVisibilityDefault(widgetType);
        setColorBoxLayoutDefault(widgetType);
        setListLayoutDefault(widgetType);
        setListShowLocationButtonDefault(widgetType);
        setListShowPhoneButtonDefault(widgetType);
        setListShowEmailButtonDefault(widgetType);
        setListShowUrlButtonDefault(widgetType);
        setShowEmptyDaysDefault(widgetType, context);
        setShowWeekNumbersDefault(widgetType, context);
        setListShowLinkedContactButtonDefault(widgetType, context);
        setShowMultiDayItemsDefault(widgetType, context);

        // Only DAYPRO runs the task count query; for other types the flag stays false, and both
        // helpers that use it ignore it anyway.
        boolean dayProMoreTasks = false;
        if (widgetType == WidgetType.DAYPRO) {
            int numberOfTasks = TaskLoaderHelper.getNumberOfTasks(context, null, false, true, false, false);
            // Example: 11 tasks gives true, which turns the postpone button on and sets the list
            // size to 40. 10 tasks gives false, which hides the postpone button and keeps 33.
            dayProMoreTasks = numberOfTasks > 10;
        }

        setListShowPostponeButtonDefault(widgetType, dayProMoreTasks);
        setDayProListSizeDefault(widgetType, dayProMoreTasks);
        setShowPrevNextIcons(widgetType);
        setIconWidgetStandards(widgetType, context);
        setShowStartTimeDefault(widgetType);
        // Runs after setIconWidgetStandards. For ICON both set transparency to 100; other types
        // take position 22 of the static table row for the current theme.
        setBackgroundTransparencyDefault(widgetType);
        // Must follow setColorBoxLayoutDefault, because for agenda, day and task widgets with
        // emoticons enabled it overrides that layout with 5.
        setShowEmoticonDefault(widgetType, context);

        // general Samsung S8 hires screen size checks
        if (isSamsungS8HighRes(context)) {
            // All sizes start at 100 from their field defaults; the title goes to 120, the rest to
            // 110.
            setColorBoxSize(110);
            setFontSizeDay(110);
            setFontSizeDayProTime(110);
            setFontSizeDayProTitle(110);
            setFontSizeEventTask(110);
            setFontSizeLocation(110);
            setFontSizeTime(110);
            setFontSizeTitle(120);
        }
    }


    /**
     * Replaces every per-theme array with a new array of static defaults, so colors previously set
     * for any theme are lost. Each number passed in is a slot position in the static theme rows
     * and must agree with DYNAMIC_SLOT_POSITIONS.
     */
    private void setThemeParameters() {

        // Set the default values for the theme parameters
        colorBackground = getThemeParameter(0);
        colorTextDate = getThemeParameter(1);
        colorTextTitle = getThemeParameter(2);
        colorTextTimeAndLocation = getThemeParameter(3);
        colorButtons = getThemeParameter(5);
        colorTextDaysAhead = getThemeParameter(4);
        colorTextListHeader = getThemeParameter(6);
        colorBackgroundToday = getThemeParameter(7);
        colorBackgroundTodayList = getThemeParameter(25);
        colorTextWeekdays = getThemeParameter(8);
        colorTextDaynumbers = getThemeParameter(9);
        dimBackground = getThemeParameter(10);
        useIndividualWeekdaysBackground = getThemeParameter(11);
        colorMonday = getThemeParameter(12);
        colorTuesday = getThemeParameter(13);
        colorWednesday = getThemeParameter(14);
        colorThursday = getThemeParameter(15);
        colorFriday = getThemeParameter(16);
        colorSaturday = getThemeParameter(17);
        colorSunday = getThemeParameter(18);
        colorWeekAllDay = getThemeParameter(19);
        colorDivider = getThemeParameter(20);
        headerDivider = getThemeParameter(21);
        backgroundTransparency = getThemeParameter(22);
        colorizeTitle = getThemeParameter(23);
        colorListBackground = getThemeParameter(24);
        colorIconDate = getThemeParameter(26);
        colorIconSubdate = getThemeParameter(27);
        colorIconSubtitle = getThemeParameter(28);
        colorBackgroundDayProSidebar = getThemeParameter(29);
        colorBackgroundDayProDay = getThemeParameter(30);
        colorTimeline = getThemeParameter(31);
        colorDayProHeadlines = getThemeParameter(32);
        colorDayProText = getThemeParameter(33);
        colorWeekBGTimeline = getThemeParameter(34);
        colorWeekHours = getThemeParameter(35);
        colorWeekBGFooter = getThemeParameter(36);
        colorWeekButtonsPrevNext = getThemeParameter(37);
    }
    
    /**
     * Builds a new 15-entry array by taking position type from each static theme row. The array
     * position is the theme index, so position 14 holds the dynamic row's value; for example, type
     * 22 yields the fifteen background transparency defaults.
     */
    private int[] getThemeParameter(int type) {
        return new int[] {
            WidgetThemeColors.APPWIDGET_THEME_DARK[type],
            WidgetThemeColors.APPWIDGET_THEME_LIGHT[type],
            WidgetThemeColors.APPWIDGET_THEME_BLACK_ON_WHITE[type],
            WidgetThemeColors.APPWIDGET_THEME_WHITE_ON_BLACK[type],
            WidgetThemeColors.APPWIDGET_THEME_PHANTOM_DARK[type],
            WidgetThemeColors.APPWIDGET_THEME_PHANTOM_LIGHT[type],
            WidgetThemeColors.APPWIDGET_THEME_CARRIBEANFLAIR[type],
            WidgetThemeColors.APPWIDGET_THEME_MOTHERNATURE[type],
            WidgetThemeColors.APPWIDGET_THEME_NIGHTSKY[type],
            WidgetThemeColors.APPWIDGET_THEME_VIOLETBLOOM[type],
            WidgetThemeColors.APPWIDGET_THEME_RED_HORIZON[type],
            WidgetThemeColors.APPWIDGET_THEME_WARM_SUNRISE[type],
            WidgetThemeColors.APPWIDGET_THEME_BLUE_DIAMOND[type],
            WidgetThemeColors.APPWIDGET_THEME_IRISH_COFFEE[type],
            WidgetThemeColors.APPWIDGET_THEME_DYNAMIC[type]
        };
    }

    /**
     * Restores color slots for the current theme to their default values.
     * For non-dynamic themes reads from the static APPWIDGET_THEMES arrays.
     * For the Material You theme inspects the current system colors.
     */
    public void resetDefaultColorsForCurrentTheme(Context context) {
        // Brings the dynamic column up to date first, so that untouched dynamic slots already
        // match the current system colors before the reset below.
        refreshDynamicColorsFromSystem(context);
        int themeIndex = theme;
        int[] defaults;
        // Only the dynamic theme with a context resolves live system colors; every other case,
        // including the dynamic theme without a context, uses the static row for the theme index.
        if (themeIndex == 14 && context != null) {
            defaults = WidgetThemeColors.resolveDynamicThemeColors(context);
        } else {
            defaults = WidgetThemeColors.APPWIDGET_THEMES[themeIndex];
        }

        // These slots are reset for every widget type; the switch below resets only the slots the
        // current type uses.
        setColorBackground(defaults[0]);
        setColorTextDate(defaults[1]);
        setColorDivider(defaults[20]);
        // ICON widgets get 100 here instead of the theme's position 22.
        setBackgroundTransparencyDefault(widgetType, defaults);
        setColorButtons(defaults[5]);

        // widgetType must be non-null, since switching on a null enum throws NullPointerException;
        // a type missing from the cases reaches the default branch and throws
        // IllegalArgumentException.
        switch (widgetType) {
            case AGENDA:
            case TASK:
                setColorTextTitle(defaults[2]);
                setColorTextTimeAndLocation(defaults[3]);
                setColorizeTitle(defaults[23]);
                setColorBackgroundTodayList(defaults[25]);
                setColorTextListHeader(defaults[6]);
                setHeaderDivider(defaults[21]);
                setColorListBackground(defaults[24]);
                break;

            // The same slots as the list branch, minus list header text and header divider, plus
            // the days-ahead text color.
            case DAY:
                setColorTextTitle(defaults[2]);
                setColorTextTimeAndLocation(defaults[3]);
                setColorizeTitle(defaults[23]);
                setColorBackgroundTodayList(defaults[25]);
                setColorTextDaysAhead(defaults[4]);
                setColorListBackground(defaults[24]);
                break;

            // MONTH resets weekday text, day numbers, today background, the dim flag and all seven
            // weekday colors together with their on or off flag.
            case MONTH:
                setColorTextWeekdays(defaults[8]);
                setColorTextDaynumbers(defaults[9]);
                setColorBackgroundToday(defaults[7]);
                setDimBackground(defaults[10]);
                setColorMonday(defaults[12]);
                setColorTuesday(defaults[13]);
                setColorWednesday(defaults[14]);
                setColorThursday(defaults[15]);
                setColorFriday(defaults[16]);
                setColorSaturday(defaults[17]);
                setColorSunday(defaults[18]);
                setUseIndividualWeekdaysBackground(defaults[11]);
                break;

            // WEEK shares the weekday colors with MONTH but not day numbers or dimming, and adds
            // the all-day, timeline, hours and footer slots that DAYPRO also resets.
            case WEEK:
                setColorTextWeekdays(defaults[8]);
                setColorBackgroundToday(defaults[7]);
                setColorMonday(defaults[12]);
                setColorTuesday(defaults[13]);
                setColorWednesday(defaults[14]);
                setColorThursday(defaults[15]);
                setColorFriday(defaults[16]);
                setColorSaturday(defaults[17]);
                setColorSunday(defaults[18]);
                setUseIndividualWeekdaysBackground(defaults[11]);
                setColorWeekAllDay(defaults[19]);
                setColorTimeline(defaults[31]);
                setColorWeekBGTimeline(defaults[34]);
                setColorWeekHours(defaults[35]);
                setColorWeekBGFooter(defaults[36]);
                setColorWeekButtonsPrevNext(defaults[37]);
                break;

            // Only the three icon text colors; the icon background transparency was already set to
            // 100 above.
            case ICON:
                setColorIconDate(defaults[26]);
                setColorIconSubdate(defaults[27]);
                setColorIconSubtitle(defaults[28]);
                break;

            // DAYPRO resets its sidebar, day, headline and text colors plus the timeline and
            // footer slots it shares with WEEK.
            case DAYPRO:
                setColorBackgroundDayProSidebar(defaults[29]);
                setColorBackgroundDayProDay(defaults[30]);
                setColorWeekAllDay(defaults[19]);
                setColorTimeline(defaults[31]);
                setColorDayProHeadlines(defaults[32]);
                setColorDayProText(defaults[33]);
                setColorWeekBGTimeline(defaults[34]);
                setColorWeekHours(defaults[35]);
                setColorWeekBGFooter(defaults[36]);
                setColorWeekButtonsPrevNext(defaults[37]);
                break;

            default:
                throw new IllegalArgumentException("WidgetProperties: Illegal WidgetType");
        }
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    /**
     * Re-runs only the default helpers whose result differs between the old and the new type, so
     * user choices unrelated to the switch survive. For an unchanged type only the final
     * assignment runs.
     */
    public void setWidgetType(WidgetType widgetType, Context context) {

        // only reset defaults when the widget type actually changes
        if (this.widgetType != widgetType) {

            // set dateStarts to correct properties
            switch (getDateStarts()) {
                // A value of 40 is always replaced by the new type's default; values other than
                // 40, 41 and 43 are kept unchanged.
                case 40:
                    setDateStartsDefault(widgetType);
                    break;
                // Example: a MONTH widget holding 41 gets 43 when converted to WEEK; converting to
                // any other type takes that type's default instead.
                case 41:
                    if (widgetType == WidgetType.WEEK) {
                        setDateStarts(43);
                    } else {
                        setDateStartsDefault(widgetType);
                    }
                    break;
                // The reverse of the case above: 43 becomes 41 only when the new type is MONTH.
                case 43:
                    if (widgetType == WidgetType.MONTH) {
                        setDateStarts(41);
                    } else {
                        setDateStartsDefault(widgetType);
                    }
                    break;
            }

            // Each block below fires when exactly one of the old and new types equals the named
            // type, that is, only when switching into or out of it.
            if ((this.widgetType == WidgetType.TASK && widgetType != WidgetType.TASK) || (this.widgetType != WidgetType.TASK && widgetType == WidgetType.TASK)) {

                //Change some default settings only if widgetType has changed to or from Task widget
                setWidgetTypeTaskDefault(widgetType);
                // TASK forces hiding completed tasks; other types read the user setting again.
                setHideCompletedTasksDefault(widgetType, context);
                setEventVisibilityDefault(widgetType);
                setColorBoxLayoutDefault(widgetType);
            }

            if ((this.widgetType == WidgetType.AGENDA && widgetType != WidgetType.AGENDA) || (this.widgetType != WidgetType.AGENDA && widgetType == WidgetType.AGENDA)) {

                //Change some default settings only if widgetType has changed to Agenda or Agenda widget is converted to other widget type
                setShowEmptyDaysDefault(widgetType, context);
            }

            // Change some default setting only if widgetType has changed to or from Agenda or Day
            if (((this.widgetType == WidgetType.AGENDA || this.widgetType == WidgetType.DAY) && (widgetType != WidgetType.AGENDA && widgetType != WidgetType.DAY)) || ((widgetType == WidgetType.AGENDA || widgetType == WidgetType.DAY) && (this.widgetType != WidgetType.AGENDA && this.widgetType != WidgetType.DAY))) {
                // Switching directly between AGENDA and DAY does not reach this line, since both
                // take the value from the same agenda setting.
                setShowMultiDayItemsDefault(widgetType, context);
            }
            // Phone, email and URL buttons depend on DAY and DAYPRO, so both blocks reset them.
            if ((this.widgetType == WidgetType.DAY && widgetType != WidgetType.DAY) || (this.widgetType != WidgetType.DAY && widgetType == WidgetType.DAY)) {
                setListShowPhoneButtonDefault(widgetType);
                setListShowEmailButtonDefault(widgetType);
                setListShowUrlButtonDefault(widgetType);
            }
            // Entering or leaving DAYPRO re-reads the day view settings and runs the task count
            // query, which the other blocks avoid.
            if ((this.widgetType == WidgetType.DAYPRO && widgetType != WidgetType.DAYPRO) || (this.widgetType != WidgetType.DAYPRO && widgetType == WidgetType.DAYPRO)) {
                setListLayoutDefault(widgetType);
                setListShowLocationButtonDefault(widgetType);
                setListShowPhoneButtonDefault(widgetType);
                setListShowEmailButtonDefault(widgetType);
                setListShowUrlButtonDefault(widgetType);
                int numberOfTasks = TaskLoaderHelper.getNumberOfTasks(context, null, false, true, false, false);
                // Same threshold as the constructor: more than 10 tasks switches the postpone
                // button on and the list size to 40.
                boolean dayProMoreTasks = numberOfTasks > 10;
                setListShowPostponeButtonDefault(widgetType, dayProMoreTasks);
                setDayProListSizeDefault(widgetType, dayProMoreTasks);
                setDayproShowWeather(Settings.Day.getDayShowWeather(context) && !WeatherUtil.removeWeatherReportSetting(context) && ProUtil.isWeatherFeatureEnabled(null, context));
                setDayproShowTasks(Settings.Day.getDayShowTasks(context));
                setDayproShowBirthdays(Settings.Day.getDayShowBirthdays(context));
                setDayProSortOrder(Settings.Day.getDayTasksSortMode(context));
                setShowStartTimeDefault(widgetType);
            }
            // Change some default setting only if widgetType has changed to or from an Month widget
            if ((this.widgetType == WidgetType.MONTH && widgetType != WidgetType.MONTH) || (this.widgetType != WidgetType.MONTH && widgetType == WidgetType.MONTH)) {
                // MONTH gets 2 and every other type 3.
                setShowPrevNextIcons(widgetType);
            }

            if ((this.widgetType == WidgetType.ICON && widgetType != WidgetType.ICON) || (this.widgetType != WidgetType.ICON && widgetType == WidgetType.ICON)) {
                setIconWidgetStandards(widgetType, context);
                // The dynamic theme with a context uses live system colors; every other case uses
                // the static row for the current theme.
                setBackgroundTransparencyDefault(widgetType, theme == 14 && context != null ? WidgetThemeColors.resolveDynamicThemeColors(context) : WidgetThemeColors.APPWIDGET_THEMES[theme]);

                //Reset to the default theme unless it is dark, light or dynamic
                if (theme > 1 && theme != 14) {
                    // setTheme rebuilds every color array, so custom colors for all themes are
                    // dropped when a widget with another theme enters or leaves ICON.
                    setTheme(0);
                }
            }

            //Carry the emoticon setting over between week, day pro and month widgets
            if (this.widgetType == WidgetType.WEEK && widgetType == WidgetType.DAYPRO) {
                // Every direct switch among WEEK, DAYPRO and MONTH copies the old type's emoticon
                // flag to the new type's flag; a switch from any other type leaves the target flag
                // as it was.
                setDayproShowEmoticon(isWeekShowEmoticon());
            } else if (this.widgetType == WidgetType.DAYPRO && widgetType == WidgetType.WEEK) {
                setWeekShowEmoticon(isDayproShowEmoticon());
            }

            if (this.widgetType == WidgetType.WEEK && widgetType == WidgetType.MONTH) {
                setMonthShowEmoticon(isWeekShowEmoticon());
            } else if (this.widgetType == WidgetType.MONTH && widgetType == WidgetType.WEEK) {
                setWeekShowEmoticon(isMonthShowEmoticon());
            } else if (this.widgetType == WidgetType.DAYPRO && widgetType == WidgetType.MONTH) {
                setMonthShowEmoticon(isDayproShowEmoticon());
            } else if (this.widgetType == WidgetType.MONTH && widgetType == WidgetType.DAYPRO) {
                setDayproShowEmoticon(isMonthShowEmoticon());
            }

            // update widget type
            this.widgetType = widgetType;
            // Assigned before the refresh; the refresh itself acts only when theme is 14.
            refreshDynamicColorsFromSystem(context);
        }
        // The only statement that runs when the type is unchanged.
        this.widgetType = widgetType;
    }

    /**
     * TASK widgets use 2 for task lists and turn the separate task button off; other types use 0
     * and leave the button flag as it was.
     */
    private void setWidgetTypeTaskDefault(WidgetType widgetType) {
        if (widgetType == WidgetType.TASK) {
            setTaskListsUseApp(2);
            setShowTaskButton(false);
        } else {
            setTaskListsUseApp(0);
        }
    }

    /**
     * AGENDA and DAY read the agenda multi-day setting; every other type stores -1.
     */
    private void setShowMultiDayItemsDefault(WidgetType widgetType, Context context) {
        switch (widgetType) {
            case AGENDA:
            case DAY:
                setShowMultiDayItems(Settings.Agenda.getAgendaMultiDayEvents(context));
                break;
            default:
                setShowMultiDayItems(-1);
                break;
        }
    }

    /**
     * DAY and DAYPRO both default to 3, TASK to 6, and MONTH, WEEK, AGENDA and ICON to 42; any
     * other type throws.
     */
    private void setDateStartsDefault(WidgetType widgetType) {
        switch (widgetType) {
            case MONTH:
            case WEEK:
            case AGENDA:
            case ICON:
                setDateStarts(42);
                break;
            case DAY:
                setDateStarts(3);
                break;
            case TASK:
                setDateStarts(6);
                break;
            case DAYPRO:
                setDateStarts(3);
                break;
            default:
                throw new IllegalArgumentException("WidgetProperties: Illegal WidgetType");
        }
    }

    /**
     * TASK always hides completed tasks; other types follow the task setting.
     */
    private void setHideCompletedTasksDefault(WidgetType widgetType, Context context) {
        if (widgetType == WidgetType.TASK) {
            setHideCompletedTasks(true);
        } else {
            setHideCompletedTasks(Settings.Ui.getTasksHideCompleted(context));
        }
    }

    /**
     * Only AGENDA reads the empty-days setting; all other types turn empty days off.
     */
    private void setShowEmptyDaysDefault(WidgetType widgetType, Context context) {
        if (widgetType == WidgetType.AGENDA) {
            setShowEmptyDays(Settings.Agenda.getAgendaShowEmptyDays(context));
        } else {
            setShowEmptyDays(false);
        }
    }

    /**
     * TASK defaults event visibility to 0, every other type to 1.
     */
    private void setEventVisibilityDefault(WidgetType widgetType) {
        if (widgetType == WidgetType.TASK) {
            setEventVisibility(0);
        } else {
            setEventVisibility(1);
        }
    }

    private void setColorBoxLayoutDefault(WidgetType widgetType) {
        if (widgetType == WidgetType.TASK) {
            setColorBoxLayout(4);
        } else {
            setColorBoxLayout(2);
        }
    }

    /**
     * DAYPRO uses list layout 1 and all other types 2.
     */
    private void setListLayoutDefault(WidgetType widgetType) {
        if (widgetType == WidgetType.DAYPRO) {
            setListLayout(1);
        } else {
            setListLayout(2);
        }
    }


    /**
     * The location button defaults off only for DAYPRO.
     */
    private void setListShowLocationButtonDefault(WidgetType widgetType) {
        if (widgetType == WidgetType.DAYPRO) {
            setListShowLocationButton(false);
        } else {
            setListShowLocationButton(true);
        }
    }

    /**
     * Phone, email and URL buttons default on for every type except DAY and DAYPRO.
     */
    private void setListShowPhoneButtonDefault(WidgetType widgetType) {
        setListShowPhoneButton((widgetType != WidgetType.DAYPRO && widgetType != WidgetType.DAY));
    }
    private void setListShowEmailButtonDefault(WidgetType widgetType) {
        setListShowEmailButton((widgetType != WidgetType.DAYPRO && widgetType != WidgetType.DAY));
    }
    private void setListShowUrlButtonDefault(WidgetType widgetType) {
        setListShowUrlButton((widgetType != WidgetType.DAYPRO && widgetType != WidgetType.DAY));
    }

    /**
     * Outside DAYPRO the postpone button is always on; inside it follows the task count computed
     * by the caller.
     */
    private void setListShowPostponeButtonDefault(WidgetType widgetType, boolean dayProMoreTasks) {
        if (widgetType == WidgetType.DAYPRO) {
            setListShowPostponeButton(dayProMoreTasks);
        } else {
            setListShowPostponeButton(true);
        }
    }

    /**
     * Only AGENDA and TASK take the linked-contact button from their own settings; all other types
     * turn it off.
     */
    private void setListShowLinkedContactButtonDefault(WidgetType widgetType, Context context) {
        if (widgetType == WidgetType.AGENDA) {
            setListShowLinkedContactButton(Settings.Agenda.getAgendaShowLinkedContact(context));
        } else if (widgetType == WidgetType.TASK) {
            setListShowLinkedContactButton(Settings.Tasks.getTasksShowLinkedContact(context));
        } else {
            setListShowLinkedContactButton(false);
        }
    }

    /**
     * Both conditions are needed: DAYPRO with more than 10 tasks gets 40, every other combination
     * 33.
     */
    private void setDayProListSizeDefault(WidgetType widgetType, boolean dayProMoreTasks) {
        if (widgetType == WidgetType.DAYPRO && dayProMoreTasks) {
            setDayProListSize(40);
        } else {
            setDayProListSize(33);
        }
    }

    /**
     * MONTH gets 2 and every other type 3.
     */
    private void setShowPrevNextIcons(WidgetType widgetType) {
        if (widgetType == WidgetType.MONTH) {
            setShowPrevNextList(2);
        } else {
            setShowPrevNextList(3);
        }
    }

    /**
     * The start time is shown by default only for DAYPRO.
     */
    private void setShowStartTimeDefault(WidgetType widgetType) {
        if (widgetType == WidgetType.DAYPRO) {
            setShowStartTime(true);
        } else {
            setShowStartTime(false);
        }
    }


    /**
     * Reads the static row even when theme is 14; callers that need live system colors pass a row
     * to the two-argument form instead.
     */
    private void setBackgroundTransparencyDefault(WidgetType widgetType) {
        setBackgroundTransparencyDefault(widgetType, WidgetThemeColors.APPWIDGET_THEMES[theme]);
    }

    /**
     * defaultThemeColors must be a full theme row, since position 22 holds the transparency
     * default; ICON ignores it and gets 100.
     */
    private void setBackgroundTransparencyDefault(WidgetType widgetType, int[] defaultThemeColors) {
        if (widgetType == WidgetType.ICON) {
            setBackgroundTransparency(100);
        } else {
            setBackgroundTransparency(defaultThemeColors[22]);
        }
    }


    /**
     * Agenda, day and task widgets express emoticons through color box layout 5 and keep their
     * earlier layout when the setting is off. Month, week and day pro widgets store a separate
     * flag that is set either way.
     */
    private void setShowEmoticonDefault(WidgetType widgetType, Context context) {
        if (widgetType == WidgetType.AGENDA || widgetType == WidgetType.DAY) {
            if (Settings.UiEmoticons.getEmoticonsAgenda(context)) {
                setColorBoxLayout(5);
            }

        } else if (widgetType == WidgetType.TASK) {
            if (Settings.UiEmoticons.getEmoticonsTasks(context)) {
                setColorBoxLayout(5);
            }
        } else if (widgetType == WidgetType.MONTH) {
            setMonthShowEmoticon(Settings.UiEmoticons.getEmoticonsEnabled(context));
        } else if (widgetType == WidgetType.WEEK) {
            setWeekShowEmoticon(Settings.UiEmoticons.getEmoticonsEnabled(context));
        } else if (widgetType == WidgetType.DAYPRO) {
            setDayproShowEmoticon(Settings.UiEmoticons.getEmoticonsEnabled(context));
        }
    }


    //Dimensions specific to the active launcher
    private void setIconWidgetStandards(WidgetType widgetType, Context context) {
        // defaults for the icon widget
        if (widgetType == WidgetType.ICON && context != null) {
            // Generic values first; the launcher branches below overwrite only the values they
            // need to change. Non-ICON types and a null context skip all of this.
            setIconShowShadowIcon(false);
            setIconShowShadowText(true);
            setAppIconSize(100);
            setAppIconBackgroundSize(100);
            setIconTextSize(90);
            setIconSpaceTopTabPortrait(100);
            setIconSpaceTopTabLandscape(0);
            setIconSpaceTextTabPortrait(50);
            setIconSpaceTextTabLandscape(0);
            setBackgroundTransparency(100);


            float density = context.getResources().getDisplayMetrics().density;

            // get active launcher name
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Resolves the default home activity; its package name selects the branch below.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Without a home activity the generic values above remain, and the icon sizes are not
            // replaced by the resource values.
            if (resolveInfo == null) {
                // no home activity resolved
                return;
            }
            // Lowercased with Locale.US so that the matches below do not depend on the device
            // locale.
            String name = resolveInfo.activityInfo.packageName.toLowerCase(Locale.US);
            String vendor = Build.MANUFACTURER.toLowerCase(Locale.US);

            // landscape values are only used on tablets
            boolean isTablet = context.getResources().getInteger(R.integer.sw_dp) >= 600;
            // Phones always get false here, so every setIconSpaceTop or setIconSpaceText call
            // below writes the portrait field.
            boolean isInLandscape = isTablet && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // default sizes
            setAppIconSize(context.getResources().getInteger(R.integer.widget_icon_size));
            setAppIconBackgroundSize(context.getResources().getInteger(R.integer.widget_icon_size));

            // The branches form one else-if chain, so only the first match applies. The
            // manufacturer test sits between launcher-name tests, so on that manufacturer's
            // devices the launcher-name branches after it never run.
            if (name.contains("cyanogenmod")) {

                setAppIconSize(110);
                setAppIconBackgroundSize(110);

                // A device-name match adds larger text and text spacing on top of the branch
                // values.
                if ("anzu".equals(Build.DEVICE)) {
                    setIconTextSize(100);
                    setIconSpaceText(isInLandscape, 120);
                }

            } else if (name.contains("teslacoil")) {
                // This branch adjusts spacing only and keeps the resource icon size.
                setIconSpaceTop(isInLandscape, 350);
                setIconSpaceText(isInLandscape, 100);
            } else if ("samsung".equals(vendor)) {

                setAppIconCornerRounding(30);
                setIconSpaceTop(isInLandscape, 80);
                setIconSpaceText(isInLandscape, 90);
                setIconShowShadowIcon(true);
                setIconShowShadowText(true);

                // Later checks override earlier ones: above API level 30 the background size,
                // corner rounding and text size change, and above 33 the text shadow is turned off
                // as well.
                if (Build.VERSION.SDK_INT > 30) {

                    setAppIconBackgroundSize(110);
                    setAppIconCornerRounding(65);
                    setIconTextSize(100);
                }

                if (Build.VERSION.SDK_INT > 33) {
                    setIconShowShadowText(false);
                }


                // Tablet top space depends on the API level, 330 above 29 and 230 otherwise; the
                // device-name checks below run afterwards and can replace it.
                if (Util.isTablet(context)) {
                    // tablets

                    if (Build.VERSION.SDK_INT > 29) {
                        setIconSpaceTop(isInLandscape, 330);
                    } else {
                        setIconSpaceTop(isInLandscape, 230);
                    }
                }

                // devices that need their own values
                if (Build.DEVICE.startsWith("dream")) {
                    // The device-name prefixes run last in this branch, so their values win over
                    // everything set above.
                    setIconSpaceTop(isInLandscape, 0);
                    setAppIconSize(130);
                    setAppIconBackgroundSize(130);
                    setIconSpaceText(isInLandscape, 110);
                    setSubtitleSize(120);
                    setAppIconCornerRounding(100);
                } else if (Build.DEVICE.startsWith("beyond1")) {
                    setAppIconBackgroundSize(115);
                    setAppIconCornerRounding(75);
                    setIconSpaceTop(isInLandscape, 110);
                    setIconSpaceText(isInLandscape, 100);
                } else if (Build.DEVICE.startsWith("dm1q")) {
                    setAppIconCornerRounding(65);
                    setIconSpaceTop(isInLandscape, 215);
                    setIconSpaceText(isInLandscape, 90);
                }


            } else if ("com.htc.launcher".equals(name)) {
                // This launcher always gets an icon shadow and text size 80; spacing then depends
                // on a device-name match.
                setIconShowShadowIcon(true);
                setIconTextSize(80);

                if (Build.DEVICE.contains("endeav")) {
                    setIconSpaceTop(isInLandscape, 400);
                    setIconSpaceText(isInLandscape, 200);
                } else {
                    setIconSpaceTop(isInLandscape, 330);
                    setIconSpaceText(isInLandscape, 150);
                }

            } else if ("com.huawei.android.launcher".equals(name)) {

                // Base values for this launcher; two device-name prefixes below replace the
                // rounding, spacing and, for both, the background size.
                setAppIconCornerRounding(25);
                setIconSpaceTop(isInLandscape, 65);
                setIconSpaceText(isInLandscape, 95);
                setSubtitleSize(95);

                if (Build.DEVICE.startsWith("HWBLA")) {
                    setAppIconBackgroundSize(90);
                    setAppIconCornerRounding(90);
                    setIconSpaceTop(isInLandscape, 40);
                    setIconSpaceText(isInLandscape, 60);

                } else if (Build.DEVICE.startsWith("HWJNY")) {

                    setAppIconBackgroundSize(100);
                    setAppIconCornerRounding(45);
                    setIconSpaceTop(isInLandscape, 90);
                    setIconSpaceText(isInLandscape, 120);

                }

            } else if ("com.miui.home".equals(name)) {
                // This launcher uses a smaller background, square corners and fixed spacing.
                setAppIconBackgroundSize(85);
                setAppIconCornerRounding(0);
                setIconSpaceTop(isInLandscape, 120);
                setIconSpaceText(isInLandscape, 160);


            } else if ("com.sonyericsson.home".equals(name)) {
                 // No text spacing for this launcher, only a top space.
                 setIconSpaceTop(isInLandscape, 230);
                 setIconSpaceText(isInLandscape, 0);

            } else if ("com.android.launcher".equals(name)) {
                // This launcher zeroes both portrait and landscape spacing directly, regardless of
                // the landscape flag.
                setIconTextSize(80);
                setIconSpaceTopTabPortrait(0);
                setIconSpaceTopTabLandscape(0);
                setIconSpaceTextTabPortrait(0);
                setIconSpaceTextTabLandscape(0);

            } else if ("com.google.android.apps.nexuslauncher".equals(name)) {
                // handling Pixel devices + derivates

                if (Build.VERSION.SDK_INT > 30) {
                    // Above API level 30 a larger background, full rounding and wider spacing
                    // apply; the else branch keeps background size 100 and no top space.
                    setAppIconBackgroundSize(110);
                    setAppIconCornerRounding(100);
                    setIconSpaceTop(isInLandscape, 150);
                    setIconSpaceText(isInLandscape, 245);
                    setIconTextSize(100);


                } else {
                    setAppIconBackgroundSize(100);
                    setIconSpaceTop(isInLandscape, 0);
                    setIconSpaceText(isInLandscape, 160);
                    setIconTextSize(80);
                }

            } else if (name.contains("lenovo")) {

                // Text size and text spacing only; other values stay as above.
                setIconTextSize(100);
                setIconSpaceText(isInLandscape, 50);

            }
        }
    }

    /**
     * Returns false for a null context. Otherwise all four checks must pass: the exact
     * width-to-height ratio, a height of at least 1384 pixels, the manufacturer string and a
     * device-name prefix.
     */
    public static boolean isSamsungS8HighRes(Context context) {

        boolean isSamsungS8HighRes = false;

        if (context != null) {
            Resources res = context.getResources();
            String vendor = Build.MANUFACTURER.toLowerCase(Locale.US);
            String buildDevice = Build.DEVICE;
            float height =  res.getDisplayMetrics().heightPixels * 1f;
            float width =  res.getDisplayMetrics().widthPixels * 1f;
            // Width is divided by height, so rotation changes the ratio; because the test below is
            // an exact float comparison, any other ratio fails it.
            float ratio = width / height;


            // general Samsung S8 hires screen size checks
            boolean isHighResDisplay = (ratio == 0.5202312f);
            boolean isHighEnoughRes = height >= 1384f;
            boolean isSamsungDevice = "samsung".equals(vendor);
            boolean isSamsungS9OrS8 = buildDevice.startsWith("dream");

            if (isHighResDisplay && isHighEnoughRes && isSamsungDevice && isSamsungS9OrS8) {
                isSamsungS8HighRes = true;
            }

        }

        return isSamsungS8HighRes;
    }

    public int getDateStarts() {
        return dateStarts;
    }

    public void setDateStarts(int dateStarts) {
        this.dateStarts = dateStarts;
    }

    public int getHideAllDay() {
        return hideAllDay;
    }

    public void setHideAllDay(int hideAllDay) {
        this.hideAllDay = hideAllDay;
    }

    public int getDayWidgetShows() {
        return dayWidgetShows;
    }

    public void setDayWidgetShows(int dayWidgetShows) {
        this.dayWidgetShows = dayWidgetShows;
    }

    public int getEventVisibility() {
        return eventVisibility;
    }

    public void setEventVisibility(int eventVisibility) {
        this.eventVisibility = eventVisibility;
    }

    public int getCalendarsUseApp() {
        return calendarsUseApp;
    }

    public void setCalendarsUseApp(int calendarsUseApp) {
        this.calendarsUseApp = calendarsUseApp;
    }

    public String[] getCalendarsIndividual() {
        return calendarsIndividual;
    }

    /**
     * Takes a raw Set whose elements must be Strings, or toArray throws ArrayStoreException; null
     * clears the selection.
     */
    public void setCalendarsIndividualSet(Set selectedCalendars) {
        if (selectedCalendars != null) {
            this.calendarsIndividual = (String[]) selectedCalendars.toArray(new String[0]);
        } else {
            this.calendarsIndividual = null;
        }
    }

    public int getTaskListsUseApp() {
        return taskListsUseApp;
    }

    public void setTaskListsUseApp(int taskListsUseApp) {
        this.taskListsUseApp = taskListsUseApp;
    }

    public String[] getTaskListsIndividual() {
        return taskListsIndividual;
    }

    /**
     * Same rules as setCalendarsIndividualSet: String elements only, and null clears the
     * selection.
     */
    public void setTasklistsIndividualSet(Set selectedTasklists) {
        if (selectedTasklists != null) {
            this.taskListsIndividual = (String[]) selectedTasklists.toArray(new String[0]);
        } else {
            this.taskListsIndividual = null;
        }
    }

    public int getBirthdaysUseApp() {
        return birthdaysUseApp;
    }

    public void setBirthdaysUseApp(int birthdaysUseApp) {
        this.birthdaysUseApp = birthdaysUseApp;
    }

    public int getListLayout() {
        return listLayout;
    }

    /**
     * Defaults are 1 for DAYPRO and 2 for other types.
     */
    public void setListLayout(int listLayout) {
        this.listLayout = listLayout;
    }

    public boolean isListShowStartTime() {
        return listShowStartTime;
    }

    public void setListShowStartTime(boolean listShowStartTime) {
        this.listShowStartTime = listShowStartTime;
    }

    public boolean isListShowEndTime() {
        return listShowEndTime;
    }

    public void setListShowEndTime(boolean listShowEndTime) {
        this.listShowEndTime = listShowEndTime;
    }

    public boolean isListShowLocation() {
        return listShowLocation;
    }

    public void setListShowLocation(boolean listShowLocation) {
        this.listShowLocation = listShowLocation;
    }

    public boolean isListShowLocationButton() {
        return listShowLocationButton;
    }

    public void setListShowLocationButton(boolean listShowLocationButton) {
        this.listShowLocationButton = listShowLocationButton;
    }

    public boolean isListShowPostponeButton() {
        return listShowPostponeButton;
    }

    public void setListShowPostponeButton(boolean listShowPostponeButton) {
        this.listShowPostponeButton = listShowPostponeButton;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public boolean isDateShow() {
        return dateShow;
    }

    public void setDateShow(boolean dateShow) {
        this.dateShow = dateShow;
    }

    public int getFontSizeTitle() {
        return fontSizeTitle;
    }

    public void setFontSizeTitle(int fontSizeTitle) {
        this.fontSizeTitle = fontSizeTitle;
    }

    public int getFontSizeTime() {
        return fontSizeTime;
    }

    public void setFontSizeTime(int fontSizeTime) {
        this.fontSizeTime = fontSizeTime;
    }

    public int getTheme() {
        return theme;
    }

    /**
     * Rebuilding the arrays resets the colors of every theme, not just the new one, to the static
     * defaults; it does not resolve system colors, which the overload with a context adds.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        setThemeParameters();
    }

    public void setTheme(int theme, Context context) {
        setTheme(theme);
        // Without a context the dynamic column keeps the values of the static dynamic row.
        if (theme == 14 && context != null) {
            applyDynamicThemeColors(context);
        }
    }

    // System colors used for the last dynamic theme update.
    private int[] lastDynamicDefaults;

    /**
     * Overwrites position 14 of every slot unconditionally, unlike applyRefreshedDynamicSlots,
     * which keeps user edits, and then records the new baseline.
     */
    private void applyDynamicThemeColors(Context context) {
        int[] newDefaults = WidgetThemeColors.resolveDynamicThemeColors(context);
        int[][] slotArrays = getDynamicSlotArrays();
        // getDynamicSlotArrays and DYNAMIC_SLOT_POSITIONS must list the same 38 slots in the same
        // order, since entry s of one pairs with entry s of the other.
        for (int s = 0; s < slotArrays.length; s++) {
            int position = DYNAMIC_SLOT_POSITIONS[s];
            slotArrays[s][14] = newDefaults[position];
        }
        // A copy is kept so the baseline used to detect untouched slots cannot change through the
        // resolved array.
        lastDynamicDefaults = newDefaults.clone();
    }

    /**
     * For the dynamic theme, re-reads the system colors and updates every slot
     * the user has not edited since the last update.
     *
     * Returns true if the system colors changed or any slot was rewritten.
     */
    public boolean refreshDynamicColorsFromSystem(Context context) {
        // Other themes and a null context do nothing and report no change.
        if (theme != 14 || context == null) {
            return false;
        }
        int[] newDefaults = WidgetThemeColors.resolveDynamicThemeColors(context);
        // The first refresh, or one after the resolved array changes length, only records a
        // baseline without rewriting slots, and reports true.
        if (lastDynamicDefaults == null || lastDynamicDefaults.length != newDefaults.length) {
            lastDynamicDefaults = newDefaults.clone();
            return true;
        }
        boolean systemChanged = !Arrays.equals(lastDynamicDefaults, newDefaults);
        // Must run before lastDynamicDefaults is replaced, because slots are compared against the
        // old baseline.
        boolean anyChange = applyRefreshedDynamicSlots(lastDynamicDefaults, newDefaults);
        lastDynamicDefaults = newDefaults.clone();
        // True when either the system colors differ from the baseline or a slot was rewritten; a
        // user-edited slot under changed system colors still makes this true.
        return anyChange || systemChanged;
    }

    /**
     * Replaces the RGB of every dynamic slot whose RGB still matches the old
     * system default, keeping the stored alpha. Slots edited by the user are
     * left untouched.
     *
     * @return true if any slot was rewritten.
     */
    private boolean applyRefreshedDynamicSlots(int[] oldDefaults, int[] newDefaults) {
        // Only slots whose stored RGB equals the old system RGB are rewritten; the slot's own
        // alpha is kept.
        boolean anyChange = false;
        int[][] slotArrays = getDynamicSlotArrays();
        for (int s = 0; s < slotArrays.length; s++) {
            int position = DYNAMIC_SLOT_POSITIONS[s];
            int[] slot = slotArrays[s];
            // Position 14 is the dynamic theme's entry in every slot array.
            int oldStored = slot[14];
            // Only the low 24 bits are compared, so a slot whose alpha changed but whose RGB did
            // not still counts as untouched. Flag and transparency slots hold small values with no
            // high byte, so they are compared whole.
            int storedRgb = oldStored & 0x00FFFFFF;
            int oldDefaultRgb = oldDefaults[position] & 0x00FFFFFF;
            if (storedRgb != oldDefaultRgb) {
                continue;
            }
            // Example: stored 0x80112233, old default 0xFF112233 and new default 0xFF445566 match
            // on RGB 0x112233, so the slot becomes 0x80445566. A stored 0x80AABBCC would not match
            // and would be skipped.
            int proposed = (oldStored & 0xFF000000) | (newDefaults[position] & 0x00FFFFFF);
            if (proposed != oldStored) {
                slot[14] = proposed;
                anyChange = true;
            }
        }
        return anyChange;
    }

    /**
     * Returns the live arrays, not copies, so a write to slotArrays[s][14] changes this instance's
     * colors directly.
     */
    private int[][] getDynamicSlotArrays() {
        return new int[][] {
            colorBackground, colorTextDate, colorTextTitle, colorTextTimeAndLocation,
            colorButtons, colorTextDaysAhead, colorTextListHeader,
            colorBackgroundToday, colorBackgroundTodayList, colorDivider,
            headerDivider, backgroundTransparency, colorizeTitle, colorListBackground,
            colorTextWeekdays, colorTextDaynumbers,
            colorMonday, colorTuesday, colorWednesday, colorThursday, colorFriday,
            colorSaturday, colorSunday,
            useIndividualWeekdaysBackground, dimBackground,
            colorWeekAllDay, colorTimeline, colorWeekBGTimeline, colorWeekHours,
            colorWeekBGFooter, colorWeekButtonsPrevNext,
            colorBackgroundDayProSidebar, colorBackgroundDayProDay,
            colorDayProHeadlines, colorDayProText,
            colorIconDate, colorIconSubdate, colorIconSubtitle
        };
    }

    /**
     * Reads only the current theme's entry; other themes keep their own values.
     */
    public int getColorBackground() {
        return colorBackground[theme];
    }
    
    /**
     * Writes only the current theme's entry; switching theme later shows that theme's own value.
     */
    public void setColorBackground(int colorBackground) {
        this.colorBackground[theme] = colorBackground;
    }
    
    /**
     * Keeps the RGB of the current background and replaces its alpha. Example: 0xFF336699 with 128
     * gives 0x80336699, which is stored and returned.
     */
    public int setColorBackgroundTransparency(int setColorBackgroundTransparency) {
        int transparent = Color.argb(setColorBackgroundTransparency, Color.red(getColorBackground()), Color.green(getColorBackground()), Color.blue(getColorBackground()));
        setColorBackground(transparent);
        return transparent;
    }

    public int getColorTextDate() {
        return colorTextDate[theme];
    }

    public void setColorTextDate(int colorTextDate) {
        this.colorTextDate[theme] = colorTextDate;
    }

    public int getColorTextTitle() {
        return colorTextTitle[theme];
    }

    public void setColorTextTitle(int colorTextTitle) {
        this.colorTextTitle[theme] = colorTextTitle;
    }

    public int getColorTextTimeAndLocation() {
        return colorTextTimeAndLocation[theme];
    }

    public void setColorTextTimeAndLocation(int colorTextTimeAndLocation) {
        this.colorTextTimeAndLocation[theme] = colorTextTimeAndLocation;
    }

    public int getColorButtons() {
        return colorButtons[theme];
    }

    public void setColorButtons(int colorButtons) {
        this.colorButtons[theme] = colorButtons;
    }

    public int getColorTextListHeader() {
        return colorTextListHeader[theme];
    }

    public void setColorTextListHeader(int colorTextListHeader) {
        this.colorTextListHeader[theme] = colorTextListHeader;
    }

    public int getColorBackgroundToday() {
        return colorBackgroundToday[theme];
    }

    public void setColorBackgroundToday(int colorBackgroundToday) {
        this.colorBackgroundToday[theme] = colorBackgroundToday;
    }

    /**
     * Same alpha replacement for the today background: RGB is kept, the given value becomes alpha,
     * and the result is stored and returned.
     */
    public int setColorBackgroundTodayTransparency(int setColorBackgroundTodayTransparency) {
        int transparent = Color.argb(setColorBackgroundTodayTransparency, Color.red(getColorBackgroundToday()), Color.green(getColorBackgroundToday()), Color.blue(getColorBackgroundToday()));
        setColorBackgroundToday(transparent);
        return transparent;
    }

    public int getColorBackgroundTodayList() {
        return colorBackgroundTodayList[theme];
    }

    public void setColorBackgroundTodayList(int colorBackgroundTodayList) {
        this.colorBackgroundTodayList[theme] = colorBackgroundTodayList;
    }

    /**
     * Alpha replacement for the today color of lists, stored in the current theme's entry and
     * returned.
     */
    public int setColorBackgroundTodayListTransparency(int setColorBackgroundTodayListTransparency) {
        int transparent = Color.argb(setColorBackgroundTodayListTransparency, Color.red(getColorBackgroundTodayList()), Color.green(getColorBackgroundTodayList()), Color.blue(getColorBackgroundTodayList()));
        setColorBackgroundTodayList(transparent);
        return transparent;
    }

    public int getColorTextWeekdays() {
        return colorTextWeekdays[theme];
    }

    public void setColorTextWeekdays(int colorTextWeekdays) {
        this.colorTextWeekdays[theme] = colorTextWeekdays;
    }

    public int getColorTextDaynumbers() {
        return colorTextDaynumbers[theme];
    }

    public void setColorTextDaynumbers(int colorTextDaynumbers) {
        this.colorTextDaynumbers[theme] = colorTextDaynumbers;
    }

    /**
     * Stored as an int per theme; any value other than 1, such as a theme default of 0, reads as
     * false.
     */
    public boolean getDimBackground() {
        return dimBackground[theme] == 1;
    }

    public void setDimBackground(int dimBackground) {
        this.dimBackground[theme] = dimBackground;
    }

    /**
     * Encodes true as 1 and false as 0 so the int overload and the theme defaults share one
     * format.
     */
    public void setDimBackground(boolean dimBackground) {
        this.dimBackground[theme] = dimBackground ? 1 : 0;
    }

    public boolean getUseIndividualWeekdaysBackground() {
        return useIndividualWeekdaysBackground[theme] == 1;
    }

    public void setUseIndividualWeekdaysBackground(int useIndividualWeekdaysBackground) {
        this.useIndividualWeekdaysBackground[theme] = useIndividualWeekdaysBackground;
    }

    /**
     * Encodes true as 1 and false as 0, matching the int overload used when theme defaults are
     * restored.
     */
    public void setUseIndividualWeekdaysBackground(boolean useIndividualWeekdaysBackground) {
        this.useIndividualWeekdaysBackground[theme] = useIndividualWeekdaysBackground ? 1 : 0;
    }

    public int getColorMonday() {
        return colorMonday[theme];
    }

    public void setColorMonday(int colorMonday) {
        this.colorMonday[theme] = colorMonday;
    }

    public int getColorTuesday() {
        return colorTuesday[theme];
    }

    public void setColorTuesday(int colorTuesday) {
        this.colorTuesday[theme] = colorTuesday;
    }

    public int getColorWednesday() {
        return colorWednesday[theme];
    }

    public void setColorWednesday(int colorWednesday) {
        this.colorWednesday[theme] = colorWednesday;
    }

    public int getColorThursday() {
        return colorThursday[theme];
    }

    public void setColorThursday(int colorThursday) {
        this.colorThursday[theme] = colorThursday;
    }

    public int getColorFriday() {
        return colorFriday[theme];
    }

    public void setColorFriday(int colorFriday) {
        this.colorFriday[theme] = colorFriday;
    }

    public int getColorSaturday() {
        return colorSaturday[theme];
    }

    public void setColorSaturday(int colorSaturday) {
        this.colorSaturday[theme] = colorSaturday;
    }

    public int getColorSunday() {
        return colorSunday[theme];
    }

    public void setColorSunday(int colorSunday) {
        this.colorSunday[theme] = colorSunday;
    }

    public int getFontSizeDay() {
        return fontSizeDay;
    }

    public void setFontSizeDay(int fontSizeDay) {
        this.fontSizeDay = fontSizeDay;
    }

    public boolean isShowConfigurationButton() {
        return showConfigurationButton;
    }

    public void setShowConfigurationButton(boolean showConfigurationButton) {
        this.showConfigurationButton = showConfigurationButton;
    }

    public int getColorTextDaysAhead() {
        return colorTextDaysAhead[theme];
    }

    public void setColorTextDaysAhead(int colorTextDaysAhead) {
        this.colorTextDaysAhead[theme] = colorTextDaysAhead;
    }

    public int getMonthGridLayout() {
        return monthGridLayout;
    }

    public void setMonthGridLayout(int monthGridLayout) {
        this.monthGridLayout = monthGridLayout;
    }

    public int getFontSizeEventTask() {
        return fontSizeEventTask;
    }

    public void setFontSizeEventTask(int fontSizeEventTask) {
        this.fontSizeEventTask = fontSizeEventTask;
    }

    public boolean isShowStartTime() {
        return showStartTime;
    }

    public void setShowStartTime(boolean showStartTime) {
        this.showStartTime = showStartTime;
    }


    public boolean isShowSaturday() {
        return showSaturday;
    }

    public void setShowSaturday(boolean showSaturday) {
        this.showSaturday = showSaturday;
    }

    public boolean isShowSunday() {
        return showSunday;
    }

    public void setShowSunday(boolean showSunday) {
        this.showSunday = showSunday;
    }

    public boolean isShowWeekdayBar() {
        return showWeekdayBar;
    }

    public void setShowWeekdayBar(boolean showWeekdayBar) {
        this.showWeekdayBar = showWeekdayBar;
    }

    public int getFontSizeLocation() {
        return fontSizeLocation;
    }

    public void setFontSizeLocation(int fontSizeLocation) {
        this.fontSizeLocation = fontSizeLocation;
    }

    public int getDaysToShow() {
        return daysToShow;
    }

    public void setDaysToShow(int daysToShow) {
        this.daysToShow = daysToShow;
    }

    public int getDaysToScroll() {
        return daysToScroll;
    }

    public void setDaysToScroll(int daysToScroll) {
        this.daysToScroll = daysToScroll;
    }

    public boolean isShowTimeBar() {
        return showTimeBar;
    }

    public void setShowTimeBar(boolean showTimeBar) {
        this.showTimeBar = showTimeBar;
    }

    public boolean isHideCompletedTasks() {
        return hideCompletedTasks;
    }

    public void setHideCompletedTasks(boolean hideCompletedTasks) {
        this.hideCompletedTasks = hideCompletedTasks;
    }

    public boolean isShowOverdueTasks() {
        return showOverdueTasks;
    }

    public void setShowOverdueTasks(boolean showOverdueTasks) {
        this.showOverdueTasks = showOverdueTasks;
    }

    /**
     * Returns the derived grouping, not the legacy groupBy value.
     */
    public int getSortOrder() {
        return getTaskGrouping();
    }

    /**
     * Writes the legacy value and both derived values at once. Example: 5 gives grouping 5 and
     * sort mode 2; 4 gives grouping 4 and sort mode 3.
     */
    public void setSortOrder(int sortOrder) {
        groupBy = sortOrder;
        taskGrouping = getTaskGroupingFromLegacySortOrder(sortOrder);
        taskSortMode = getTaskSortModeFromLegacySortOrder(sortOrder);
    }

    /**
     * A negative value means not yet derived; the first read converts groupBy and caches the
     * result.
     */
    public int getTaskGrouping() {
        if (taskGrouping < 0) {
            taskGrouping = getTaskGroupingFromLegacySortOrder(groupBy);
        }
        return taskGrouping;
    }

    public void setTaskGrouping(int taskGrouping) {
        this.taskGrouping = taskGrouping;
    }

    /**
     * A negative value means not yet derived; the first read converts groupBy, for example 3 to
     * sort mode 3, and caches it.
     */
    public int getTaskSortMode() {
        if (taskSortMode < 0) {
            taskSortMode = getTaskSortModeFromLegacySortOrder(groupBy);
        }
        return taskSortMode;
    }

    public void setTaskSortMode(int taskSortMode) {
        this.taskSortMode = taskSortMode;
    }

    public int getTaskSubtasksSort() {
        return taskSubtasksSort;
    }

    public void setTaskSubtasksSort(int taskSubtasksSort) {
        this.taskSubtasksSort = taskSubtasksSort;
    }

    public boolean isShowEventTaskButton() {
        return showEventTaskButton;
    }

    public void setShowEventTaskButton(boolean showEventTaskButton) {
        this.showEventTaskButton = showEventTaskButton;
    }

    public boolean isShowTaskButton() {
        return showTaskButton;
    }

    public void setShowTaskButton(boolean showTaskButton) {
        this.showTaskButton = showTaskButton;
    }

    public boolean isShowVoiceInputButton() {
        return showVoiceInputButton;
    }

    public void setShowVoiceInputButton(boolean showVoiceInputButton) {
        this.showVoiceInputButton = showVoiceInputButton;
    }

    public boolean isListShowReminder() {
        return listShowReminder;
    }

    public void setListShowReminder(boolean listShowReminder) {
        this.listShowReminder = listShowReminder;
    }

    public boolean isShowWeekNumbers() {
        return showWeekNumbers;
    }

    public void setShowWeekNumbers(boolean showWeekNumbers) {
        this.showWeekNumbers = showWeekNumbers;
    }

    /**
     * MONTH and WEEK read their own week-number settings; all other types turn week numbers off.
     */
    private void setShowWeekNumbersDefault(WidgetType widgetType, Context context) {
        if (widgetType == WidgetType.MONTH) {
            setShowWeekNumbers(Settings.Month.getShowWeekNumbers(context));
        } else if (widgetType == WidgetType.WEEK) {
            setShowWeekNumbers(Settings.Week.getWeekShowWeekNumbers(context));
        } else {
            setShowWeekNumbers(false);
        }
    }

    public boolean isShowSubTask() {
        return mShowSubTask;
    }

    public void setShowSubTask(boolean showSubTask) {
        this.mShowSubTask = showSubTask;
    }

    public boolean isShowMultiDayItemsOnce() {
        return mShowMultiDayItemsOnce;
    }

    /**
     * -1 marks types without a multi-day setting, that is, everything except AGENDA and DAY.
     */
    public int getShowMultiDayItems() {
        return mShowMultiDayItems;
    }

    public void setShowMultiDayItems(int showMultiDayItems) {
        this.mShowMultiDayItems = showMultiDayItems;
    }

    public boolean isShowNodueTasks() {
        return showNodueTasks;
    }

    public void setShowNodueTasks(boolean showNodueTasks) {
        this.showNodueTasks = showNodueTasks;
    }

    public int getWeekStartTime() {
        return weekStartTime;
    }

    public void setWeekStartTime(int weekStartTime) {
        this.weekStartTime = weekStartTime;
    }

    public int getWeekEndTime() {
        return weekEndTime;
    }

    public void setWeekEndTime(int weekEndTime) {
        this.weekEndTime = weekEndTime;
    }

    public int getWeekStartsAt() {
        return weekStartsAt;
    }

    public void setWeekStartsAt(int weekStartsAt) {
        this.weekStartsAt = weekStartsAt;
    }

    public int getShowWeekAllDayLines() {
        return showWeekAllDayLines;
    }

    public void setShowWeekAllDayLines(int showWeekAllDayLines) {
        this.showWeekAllDayLines = showWeekAllDayLines;
    }

    public int getColorBoxLayout() {
        return colorBoxLayout;
    }

    public void setColorBoxLayout(int colorBoxLayout) {
        this.colorBoxLayout = colorBoxLayout;
    }

    public boolean isColorBoxBirthdayBadge() {
        return colorBoxBirthdayBadge;
    }

    public void setColorBoxBirthdayBadge(boolean colorBoxBirthdayBadge) {
        this.colorBoxBirthdayBadge = colorBoxBirthdayBadge;
    }

    public int getColorBoxSize() {
        return colorBoxSize;
    }

    public void setColorBoxSize(int colorBoxSize) {
        this.colorBoxSize = colorBoxSize;
    }

    public boolean isShowFullTitle() {
        return showFullTitle;
    }

    public void setShowFullTitle(boolean showFullTitle) {
        this.showFullTitle = showFullTitle;
    }

    public int getColorWeekAllDay() {
        return colorWeekAllDay[theme];
    }

    public void setColorWeekAllDay(int colorWeekAllDay) {
        this.colorWeekAllDay[theme] = colorWeekAllDay;
    }

    /**
     * Alpha replacement for the all-day color; RGB is kept, and the new color is stored and
     * returned.
     */
    public int setColorWeekAllDayTransparency(int setColorWeekAllDayTransparency) {
        int transparent = Color.argb(setColorWeekAllDayTransparency, Color.red(getColorWeekAllDay()), Color.green(getColorWeekAllDay()), Color.blue(getColorWeekAllDay()));
        setColorWeekAllDay(transparent);
        return transparent;
    }

    public int getColorDivider() {
        return colorDivider[theme];
    }

    public void setColorDivider(int divider) {
        colorDivider[theme] = divider;
    }

    /**
     * Only the stored value 1 reads as true.
     */
    public boolean getHeaderDivider() {
        return headerDivider[theme] == 1;
    }

    /**
     * Takes the raw int form used by theme defaults, where 1 means on.
     */
    public void setHeaderDivider(int divider) {
        headerDivider[theme] = divider;
    }

    public void setHeaderDivider(boolean divider) {
        headerDivider[theme] = divider ? 1 : 0;
    }

    public boolean isShowReloadButton() {
        return showReloadButton;
    }

    public void setShowReloadButton(boolean showReloadButton) {
        this.showReloadButton = showReloadButton;
    }

    /**
     * The current theme's value: position 22 of the theme defaults, or 100 for ICON widgets.
     */
    public int getBackgroundTransparency() {
        return backgroundTransparency[theme];
    }

    public void setBackgroundTransparency(int backgroundTransparency) {
        this.backgroundTransparency[theme] = backgroundTransparency;
    }

    /**
     * Only the stored value 1 reads as true.
     */
    public boolean getColorizeTitle() {
        return this.colorizeTitle[theme] == 1;
    }

    public void setColorizeTitle(int value) {
        this.colorizeTitle[theme] = value;
    }

    public void setColorizeTitle(boolean value) {
        this.colorizeTitle[theme] = value ? 1 : 0;
    }

    public int getColorListBackground() {
        return colorListBackground[theme];
    }

    public void setColorListBackground(int colorListBackground) {
        this.colorListBackground[theme] = colorListBackground;
    }

    /**
     * Alpha replacement for the list background; the result is stored in the current theme's entry
     * and returned.
     */
    public int setColorListBackgroundTransparency(int setColorListBackgroundTransparency) {
        int transparent = Color.argb(setColorListBackgroundTransparency, Color.red(getColorListBackground()), Color.green(getColorListBackground()), Color.blue(getColorListBackground()));
        setColorListBackground(transparent);
        return transparent;
    }

    public boolean isShrinkContent() {
        return shrinkContent;
    }

    public void setShrinkContent(boolean shrinkContent) {
        this.shrinkContent = shrinkContent;
    }

    public int getIconWidgetShows() {
        return iconWidgetShows;
    }

    public void setIconWidgetShows(int iconWidgetShows) {
        this.iconWidgetShows = iconWidgetShows;
    }

    public int getAppIconSize() {
        return appIconSize;
    }

    public void setAppIconSize(int appIconSize) {
        this.appIconSize = appIconSize;
    }

    public int getAppIconBackgroundSize() {
        return appIconBackgroundSize;
    }

    public void setAppIconBackgroundSize(int appIconBackgroundSize) {
        this.appIconBackgroundSize = appIconBackgroundSize;
    }

    public int getColorIconDate() {
        return colorIconDate[theme];
    }

    public void setColorIconDate(int colorIconDate) {
        this.colorIconDate[theme] = colorIconDate;
    }

    public int getColorIconSubdate() {
        return colorIconSubdate[theme];
    }

    public void setColorIconSubdate(int colorIconSubdate) {
        this.colorIconSubdate[theme] = colorIconSubdate;
    }

    public int getColorIconSubtitle() {
        return colorIconSubtitle[theme];
    }

    public void setColorIconSubtitle(int colorIconSubtitle) {
        this.colorIconSubtitle[theme] = colorIconSubtitle;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    /**
     * Changed only for a few launchers or devices in setIconWidgetStandards; the declared default
     * is 100.
     */
    public void setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
    }


    public int getIconSubdateShows() {
        return iconSubdateShows;
    }

    public void setIconSubdateShows(int iconSubdateShows) {
        this.iconSubdateShows = iconSubdateShows;
    }

    public int getIconSubtitleShows() {
        return iconSubtitleShows;
    }

    public void setIconSubtitleShows(int iconSubtitleShows) {
        this.iconSubtitleShows = iconSubtitleShows;
    }

    public int getIconSubtitleNumberOfLines() {
        return iconSubtitleNumberOfLines;
    }

    public void setIconSubtitleNumberOfLines(int iconSubtitleNumberOfLines) {
        this.iconSubtitleNumberOfLines = iconSubtitleNumberOfLines;
    }

    public int getIconTextSize() {
        return iconTextSize;
    }

    public void setIconTextSize(int iconTextSize) {
        this.iconTextSize = iconTextSize;
    }

    public boolean isIconShowShadowIcon() {
        return iconShowShadowIcon;
    }

    public void setIconShowShadowIcon(boolean iconShowShadowIcon) {
        this.iconShowShadowIcon = iconShowShadowIcon;
    }

    public boolean isIconShowShadowText() {
        return iconShowShadowText;
    }

    public void setIconShowShadowText(boolean iconShowShadowText) {
        this.iconShowShadowText = iconShowShadowText;
    }

    public int getColorBackgroundDayProSidebar() {
        return colorBackgroundDayProSidebar[theme];
    }

    public void setColorBackgroundDayProSidebar(int colorBackgroundDayProSidebar) {
        this.colorBackgroundDayProSidebar[theme] = colorBackgroundDayProSidebar;
    }

    /**
     * Alpha replacement for the day pro sidebar background, stored and returned.
     */
    public int setColorBackgroundDayProSidebarTransparency(int setColorBackgroundDayProSidebarTransparency) {
        int transparent = Color.argb(setColorBackgroundDayProSidebarTransparency, Color.red(getColorBackgroundDayProSidebar()), Color.green(getColorBackgroundDayProSidebar()), Color.blue(getColorBackgroundDayProSidebar()));
        setColorBackgroundDayProSidebar(transparent);
        return transparent;
    }


    public int getColorBackgroundDayProDay() {
        return colorBackgroundDayProDay[theme];
    }

    public void setColorBackgroundDayProDay(int colorBackgroundDayProDay) {
        this.colorBackgroundDayProDay[theme] = colorBackgroundDayProDay;
    }

    /**
     * Alpha replacement for the day pro day background, stored and returned.
     */
    public int setColorBackgroundDayProDayTransparency(int setColorBackgroundDayProDayTransparency) {
        int transparent = Color.argb(setColorBackgroundDayProDayTransparency, Color.red(getColorBackgroundDayProDay()), Color.green(getColorBackgroundDayProDay()), Color.blue(getColorBackgroundDayProDay()));
        setColorBackgroundDayProDay(transparent);
        return transparent;
    }


    public int getColorTimeline() {
        return colorTimeline[theme];
    }

    public void setColorTimeline(int colorTimeline) {
        this.colorTimeline[theme] = colorTimeline;
    }

    public int getColorDayProHeadlines() {
        return colorDayProHeadlines[theme];
    }

    public void setColorDayProHeadlines(int colorDayProHeadlines) {
        this.colorDayProHeadlines[theme] = colorDayProHeadlines;
    }


    public boolean isDayproShowWeather() {
        return dayproShowWeather;
    }

    public void setDayproShowWeather(boolean dayproShowWeather) {
        this.dayproShowWeather = dayproShowWeather;
    }

    /**
     * MONTH, WEEK, AGENDA and DAYPRO; this single check gates both moon phases and daylight saving
     * markers.
     */
    private static boolean supportsMoonPhases(WidgetType type) {
        return type == WidgetType.MONTH
                || type == WidgetType.WEEK
                || type == WidgetType.AGENDA
                || type == WidgetType.DAYPRO;
    }

    /**
     * Returns a new HashSet on each call, so callers can change it without affecting the stored
     * phases; it is empty when none are stored.
     */
    public Set getMoonPhasesSet() {
        Set set = new HashSet<>();
        if (moonPhases != null) {
            Collections.addAll(set, moonPhases);
        }
        return set;
    }

    /**
     * Null rather than an empty set when nothing is to be drawn, either because the type is
     * unsupported or because no phase is stored.
     */
    public Set getMoonPhasesToDraw() {
        if (!supportsMoonPhases(widgetType)) {
            return null;
        }
        Set phases = getMoonPhasesSet();
        return phases.isEmpty() ? null : phases;
    }

    /**
     * Each element is converted with String.valueOf and stored in the set's iteration order; null
     * or an empty set clears the field.
     */
    public void setMoonPhases(Set phases) {
        if (phases == null || phases.isEmpty()) {
            this.moonPhases = null;
            return;
        }
        moonPhases = new String[phases.size()];
        int i = 0;
        for (Object phase : phases) {
            moonPhases[i] = String.valueOf(phase);
            i++;
        }
    }

    /**
     * Null falls back to the live user setting. The typed constructor always sets a value, so the
     * fallback applies only to instances built without arguments until a value is set.
     */
    public boolean isDaylightSavingTimeChanges(Context context) {

        return daylightSavingTimeChanges != null ? daylightSavingTimeChanges : Settings.SpecialCalendars.getDaylightSavingTimeChanges(context);
    }

    /**
     * All three must hold: a supported type, support reported by DaylightSavingTimeChangeUtil, and
     * the stored flag or its fallback.
     */
    public boolean isDrawDaylightSavingTimeChanges(Context context) {
        return supportsMoonPhases(widgetType) && DaylightSavingTimeChangeUtil.isSupported() && isDaylightSavingTimeChanges(context);
    }

    public void setDaylightSavingTimeChanges(boolean showDSTChanges) {
        this.daylightSavingTimeChanges = showDSTChanges;
    }

    public boolean isDayproShowTasks() {
        return dayproShowTasks;
    }

    public void setDayproShowTasks(boolean dayproShowTasks) {
        this.dayproShowTasks = dayproShowTasks;
    }

    public boolean isDayproShowBirthdays() {
        return dayproShowBirthdays;
    }

    public void setDayproShowBirthdays(boolean dayproShowBirthdays) {
        this.dayproShowBirthdays = dayproShowBirthdays;
    }


    public int getFontSizeDayProTitle() {
        return fontSizeDayProTitle;
    }

    public void setFontSizeDayProTitle(int fontSizeDayProTitle) {
        this.fontSizeDayProTitle = fontSizeDayProTitle;
    }

    public int getFontSizeDayProTime() {
        return fontSizeDayProTime;
    }

    public void setFontSizeDayProTime(int fontSizeDayProTime) {
        this.fontSizeDayProTime = fontSizeDayProTime;
    }

    public int getDayProListSize() {
        return dayProListSize;
    }

    /**
     * 33 by default and 40 for DAYPRO with more than 10 tasks; other values come from callers.
     */
    public void setDayProListSize(int dayProListSize) {
        this.dayProListSize = dayProListSize;
    }


    public int getColorDayProText() {
        return colorDayProText[theme];
    }

    public void setColorDayProText(int colorDayProText) {
        this.colorDayProText[theme] = colorDayProText;
    }


    public int getDayProSortOrder() {
        return dayProSortOrder;
    }

    public void setDayProSortOrder(int dayProSortOrder) {
        this.dayProSortOrder = dayProSortOrder;
    }

    public int getShowPrevNextList() {
        return showPrevNextList;
    }

    public void setShowPrevNextList(int showPrevNextList) {
        this.showPrevNextList = showPrevNextList;
    }

    public int getColorWeekBGTimeline() {
        return colorWeekBGTimeline[theme];
    }

    public void setColorWeekBGTimeline(int colorWeekBGTimeline) {
        this.colorWeekBGTimeline[theme] = colorWeekBGTimeline;
    }

    /**
     * Alpha replacement for the week timeline background, stored and returned.
     */
    public int setColorWeekBGTimelineTransparency(int setColorWeekBGTimelineTransparency) {
        int transparent = Color.argb(setColorWeekBGTimelineTransparency, Color.red(getColorWeekBGTimeline()), Color.green(getColorWeekBGTimeline()), Color.blue(getColorWeekBGTimeline()));
        setColorWeekBGTimeline(transparent);
        return transparent;
    }

    public int getColorWeekHours() {
        return colorWeekHours[theme];
    }

    public void setColorWeekHours(int colorWeekHours) {
        this.colorWeekHours[theme] = colorWeekHours;
    }

    public int getColorWeekBGFooter() {
        return colorWeekBGFooter[theme];
    }

    public void setColorWeekBGFooter(int colorWeekBGFooter) {
        this.colorWeekBGFooter[theme] = colorWeekBGFooter;
    }

    /**
     * Alpha replacement for the week footer background, stored and returned.
     */
    public int setColorWeekBGFooterTransparency(int setColorWeekBGFooterTransparency) {
        int transparent = Color.argb(setColorWeekBGFooterTransparency, Color.red(getColorWeekBGFooter()), Color.green(getColorWeekBGFooter()), Color.blue(getColorWeekBGFooter()));
        setColorWeekBGFooter(transparent);
        return transparent;
    }

    public int getColorWeekButtonsPrevNext() {
        return colorWeekButtonsPrevNext[theme];
    }

    public void setColorWeekButtonsPrevNext(int colorWeekButtonsPrevNext) {
        this.colorWeekButtonsPrevNext[theme] = colorWeekButtonsPrevNext;
    }


    /**
     * Landscape values are only used when the caller passes true; on phones setIconWidgetStandards
     * fills only the portrait field.
     */
    public int getIconSpaceTop(boolean isInLandscape) {
        return isInLandscape ? iconSpaceTopTabLandscape : iconSpaceTopTabPortrait;
    }

    /**
     * Writes one orientation's field, chosen by the flag; the other orientation keeps its value.
     */
    public void setIconSpaceTop(boolean isInLandscape, int iconSpaceTop) {
        if (isInLandscape) {
            iconSpaceTopTabLandscape = iconSpaceTop;
        } else {
            iconSpaceTopTabPortrait = iconSpaceTop;
        }
    }

    public int getIconSpaceText(boolean isInLandscape) {
        return isInLandscape ? iconSpaceTextTabLandscape : iconSpaceTextTabPortrait;
    }

    public void setIconSpaceText(boolean isInLandscape, int iconSpaceText) {
        if (isInLandscape) {
            iconSpaceTextTabLandscape = iconSpaceText;
        } else {
            iconSpaceTextTabPortrait = iconSpaceText;
        }
    }

    /**
     * These private setters write one orientation directly, letting setIconWidgetStandards set or
     * zero both orientations regardless of the landscape flag.
     */
    private void setIconSpaceTopTabLandscape(int iconSpaceTopTabLandscape) {
        this.iconSpaceTopTabLandscape = iconSpaceTopTabLandscape;
    }

    private void setIconSpaceTextTabLandscape(int iconSpaceTextTabLandscape) {
        this.iconSpaceTextTabLandscape = iconSpaceTextTabLandscape;
    }

    private void setIconSpaceTopTabPortrait(int iconSpaceTopTabPortrait) {
        this.iconSpaceTopTabPortrait = iconSpaceTopTabPortrait;
    }

    private void setIconSpaceTextTabPortrait(int iconSpaceTextTabPortrait) {
        this.iconSpaceTextTabPortrait = iconSpaceTextTabPortrait;
    }

    public boolean isIconShowsZero() {
        return iconShowsZero;
    }

    public void setIconShowsZero(boolean iconShowsZero) {
        this.iconShowsZero = iconShowsZero;
    }

    public boolean isWeekShowEmoticon() {
        return weekShowEmoticon;
    }

    public void setWeekShowEmoticon(boolean weekShowEmoticon) {
        this.weekShowEmoticon = weekShowEmoticon;
    }

    public boolean isDayproShowEmoticon() {
        return dayproShowEmoticon;
    }

    public void setDayproShowEmoticon(boolean dayproShowEmoticon) {
        this.dayproShowEmoticon = dayproShowEmoticon;
    }

    public boolean isMonthShowEmoticon() {
        return monthShowEmoticon;
    }

    public void setMonthShowEmoticon(boolean monthShowEmoticon) {
        this.monthShowEmoticon = monthShowEmoticon;
    }

    public int getAllDayIndicators() {
        return allDayIndicators;
    }

    /**
     * Converts the preference set to the int code through AgendaPreferences;
     * getAllDayIndicatorsSet turns the code back into a set of "0" and "1".
     */
    public void setAllDayIndicators(Set indicatorsSet) {
        this.allDayIndicators = AgendaPreferences.transformAllDayIndicatorInt(indicatorsSet);
    }

    /**
     * 1 yields {"0"}, 2 yields {"1"}, 3 yields both, and any other code an empty set.
     */
    public Set getAllDayIndicatorsSet() {
        Set indicators = new HashSet();

        if (allDayIndicators == 1 || allDayIndicators == 3) {
            indicators.add("0");
        }
        if (allDayIndicators == 2 || allDayIndicators == 3) {
            indicators.add("1");
        }
        return indicators;
    }

    public int getMonthViewStarts() {
        return monthViewStarts;
    }

    public void setMonthViewStarts(int monthViewStarts) {
        this.monthViewStarts = monthViewStarts;
    }

    public boolean isShowEmptyDays() {
        return showEmptyDays;
    }

    public void setShowEmptyDays(boolean showEmptyDays) {
        this.showEmptyDays = showEmptyDays;
    }

    public boolean isShowHeaderAddButtons() {
        return showHeaderAddButtons;
    }

    public void setShowHeaderAddButtons(boolean showHeaderAddButtons) {
        this.showHeaderAddButtons = showHeaderAddButtons;
    }

    public boolean isIndentHeader() {
        return indentHeader;
    }

    public void setIndentHeader(boolean indentHeader) {
        this.indentHeader = indentHeader;
    }

    public boolean isListShowLinkedContactButton() {
        return listShowLinkedContactButton;
    }

    public void setListShowLinkedContactButton(boolean listShowLinkedContactButton) {
        this.listShowLinkedContactButton = listShowLinkedContactButton;
    }

    public boolean isListShowPhoneButton() {
        return listShowPhoneButton;
    }

    public void setListShowPhoneButton(boolean listShowPhoneButton) {
        this.listShowPhoneButton = listShowPhoneButton;
    }

    public boolean isListShowEmailButton() {
        return listShowEmailButton;
    }

    public void setListShowEmailButton(boolean listShowEmailButton) {
        this.listShowEmailButton = listShowEmailButton;
    }

    public boolean isListShowUrlButton() {
        return listShowUrlButton;
    }

    public void setListShowUrlButton(boolean listShowUrlButton) {
        this.listShowUrlButton = listShowUrlButton;
    }

    public int getAppIconCornerRounding() {
        return appIconCornerRounding;
    }

    public void setAppIconCornerRounding(int appIconCornerRounding) {
        this.appIconCornerRounding = appIconCornerRounding;
    }

    public boolean isHideTaskCheckBox() {
        return hideTaskCheckBox;
    }

    public void setHideTaskCheckBox(boolean hideTaskCheckBox) {
        this.hideTaskCheckBox = hideTaskCheckBox;
    }

    public boolean isHideCancelledEvents() {
        return hideCancelledEvents;
    }

    public void setHideCancelledEvents(boolean hideCancelledEvents) {
        this.hideCancelledEvents = hideCancelledEvents;
    }

    public int getMonthViewNumberOfWeeks() {
        return monthViewNumberOfWeeks;
    }

    public void setMonthViewNumberOfWeeks(int monthViewNumberOfWeeks) {
        this.monthViewNumberOfWeeks = monthViewNumberOfWeeks;
    }

    public int getShowColorizeDays() {
        return showColorizeDays;
    }

    public void setShowColorizeDays(int showColorizeDays) {
        this.showColorizeDays = showColorizeDays;
    }

    /**
     * Legacy values 1 to 6 keep the same number as grouping; anything else, including 0 and
     * negatives, maps to 0.
     */
    private int getTaskGroupingFromLegacySortOrder(int legacySortOrder) {
        switch (legacySortOrder) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Legacy 2 and 5 map to sort mode 2, 3 and 4 to 3, 6 to 6, and everything else to 0, so the
     * result is always 0, 2, 3 or 6.
     */
    private int getTaskSortModeFromLegacySortOrder(int legacySortOrder) {
        switch (legacySortOrder) {
            case 2:
            case 5:
                return 2;
            case 3:
            case 4:
                return 3;
            case 6:
                return 6;
            default:
                return 0;
        }
    }

}
