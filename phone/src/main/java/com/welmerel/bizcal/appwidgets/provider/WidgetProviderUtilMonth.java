/*
 * Renders a month-grid home-screen widget as a set of RemoteViews plus one off-screen bitmap that
 * holds everything drawn in the cells. createMonthWidget builds one instance and calls
 * updateMonthWidget, which reads the widget properties, picks the first shown day and the week
 * count, loads items for the range, computes cell geometry, and then paints. drawGrid paints
 * backgrounds, day numbers, week numbers and dividers. A week loop then walks the days in step
 * with the item list and hands each day's run to drawItemsForDayAsBars or drawItemsForDayAsText.
 * Moon and time-change icons for the text layout are parked in per-cell arrays and drawn last.
 * Nearly all state lives in fields that updateMonthWidget fills before the drawing helpers read
 * them, so the helpers only work after that setup.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.ColorizedDaysOperations;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.view.MonthView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Inherits mContext, mViews, mWidgetProperties, mAppWidgetId, mAppWidgetManager, mRequestCode,
 * mShowPreviewVersion and mRightToLeftLayout, and also initWidget and the header button helpers,
 * from WidgetProviderUtil. The drawing helpers share the Paint, geometry and corner fields below,
 * so one instance serves one render at a time.
 */
public class WidgetProviderUtilMonth extends WidgetProviderUtil {

    /**
     * Fill paint for cell backgrounds in drawGrid; its color is read back right after each cell is
     * painted to pick a readable day-number color on colorized days.
     */
    private final Paint mPaintItem = new Paint();
    private final Paint mPaintEventBorder = new Paint();
    /**
     * Text paint for item titles; its text size also fixes mCakeSize, the line pitch
     * mTextFontSpacing and the vertical text inset mTextSpacingTopBottom.
     */
    private final Paint mPaintItemTitle = new Paint();
    /**
     * Shared by all-day bars, timed bars and the colored title boxes, so every user sets both
     * color and alpha before drawing; a cancelled item leaves alpha 135 behind otherwise.
     */
    private final Paint mPaintBars = new Paint();
    private final Paint mPaintDayNumber = new Paint();
    /**
     * Bold paint for today's number; its color starts as the opaque day text color and drawGrid
     * may switch it to black or white on a colorized cell.
     */
    private final Paint mPaintTodayNumber = new Paint();
    private final Paint mPaintAdditionalItemsNumber = new Paint();
    /**
     * Used for week numbers in drawGrid and drawCornerIcons; drawCornerIcons swaps in a stored
     * color and restores the previous one afterwards.
     */
    private final Paint mPaintWeekNumber = new Paint();
    /**
     * Hairline outline drawn around bars of overlapping timed items so neighbours stay apart;
     * drawItemsForDayAsBars may switch it to the day's background color and resets it at the end
     * of each day.
     */
    private final Paint mPaintBorder = new Paint();
    /**
     * Fill for the small triangles that mark hidden items above or below the visible hour range in
     * the bars layout.
     */
    private final Paint mPaintTriangle = new Paint();
    private final Paint mPaintDivider = new Paint();
    /**
     * Reused for every triangle; drawTriangle resets it before building a new outline.
     */
    private final Path mPathTriangle = new Path();
    /**
     * Time of the day whose month should be shown, or WIDGET_CALENDAR_TIME_NONE to follow the
     * current date; both the start-day choice and the header depend on which case applies.
     */
    private final long mCalendarTime;
    private final boolean mIs24HourFormat;
    private final Resources mResources;
    private final float mDensity;
    /**
     * Density rounded to a whole number and used as a one-dp step in pixel arithmetic, e.g.
     * density 2.625 gives 3 px per step.
     */
    private final float mDp;
    /**
     * Uses Calendar.DAY_OF_WEEK numbering, 1 for Sunday through 7 for Saturday, matching the
     * values compared against Calendar.get(DAY_OF_WEEK).
     */
    private final int mWeekStartDay;
    /**
     * Cap on all-day bar lines per cell in the bars layout; it is also the item count per cell
     * when that layout is chosen.
     */
    private final int mMaxAllDayLines;
    /**
     * Visible hour range in minutes after midnight; timed bars are scaled to the span mDayEnds -
     * mDayStarts, and items outside it become triangles.
     */
    private final int mDayStarts, mDayEnds;
    private final boolean mShowDayNumbersOnBottom;
    private final boolean mAdjustColorBoxTextColor;
    private final boolean mEventTextColorAlwaysBlack;
    private final boolean mFilterOutDuplicates;
    /**
     * Keys of the views for which colorized days are enabled; only the key "1" is checked, and a
     * null set counts as enabled.
     */
    private final Set mColorizedDaysViews;
    private final boolean mAppIsDarkTheme;
    private final boolean mOverMidnightOnlyOnce;
    private final boolean mColorizeBackgroundOfTitles;
    private final boolean mShowColorizedDays;
    private final Set mMsSyncExchangeAccounts;
    /**
     * Built in the constructor for start times that need minutes, or for every start time in
     * 24-hour mode.
     */
    private final SimpleDateFormat mDateFormatHoursMinutes;
    /**
     * Only created when the device uses 12-hour time, and only chosen for start times that fall
     * exactly on the hour, so it is never read in 24-hour mode.
     */
    private SimpleDateFormat mDateFormatOnlyHours;
    /**
     * Days shown count visible cells only, while days loaded always counts seven per week, hidden
     * weekend days included, because the julian-day range to load has no gaps.
     */
    private int mNumberOfDaysToShow, mNumberOfDaysToLoad, mCurrentMonth, mCurrentYear;
    /**
     * mCalendar is set to noon and moved back to the first shown day; the loops derive year, month
     * and day-of-month from it. mCalendarWeek is a separate calendar used only for week numbers.
     */
    private Calendar mCalendar, mCalendarWeek;
    private int mJulianFirstDay, mJulianToday;
    /**
     * The canvas wraps mProxyBar; when the bitmap cannot be allocated no canvas is created, and
     * every drawing step checks mCanvasBar for null.
     */
    private Canvas mCanvasBar;
    private Bitmap mProxyBar;
    /**
     * Loaded items in list order; the day loops move one cursor forward by start day, so they rely
     * on ascending start days, with a day's all-day items ahead of its timed ones.
     */
    private List mItems;
    /**
     * Pixel geometry for the bars and text layouts, computed once per render and partly recomputed
     * per week row when the all-day line count changes.
     */
    private float mBarsStartX, mBarsStartY, mBarsItemMinHeight, mBarsTriangleWidth, mBarsTriangleHeight, mBarsTrianglePaddingTop, mBarsPixelPerMinute, mHeightForBars, mWidthForBars, mWidthForConcurrentBars, mIndentBars, mTextModeOffsetTop, mTextFontSpacing, mTextSpacingTopBottom, mHeightAllDayLine, mWidthForEvents, mWidthForTasks;
    private int mFontSizeItem, mFontSizeWeekDay, mFontSizeDay, mColorBorderOverlappingEventsDefault, mTextColorDay, mTextColorDayPrevNext, mTriangleColor, mItemsPerCell, mCellPadding, mMoonTintColor, mNumWeeks, mDaysToShowPerWeek;
    private float mPaddingDayNumberVerticalOutside, mPaddingDayNumberLeft;
    private Drawable mCakeBlack;
    private Drawable mCakeWhite;
    private int mCakeSize;
    private Drawable mTaskActiveCheckboxBlack;
    private Drawable mTaskActiveCheckboxWhite;
    private Drawable mTaskInactiveCheckboxBlack;
    private Drawable mTaskInactiveCheckboxWhite;
    private Rect mBounds;
    private int mCellWidthWhole, mDayNumberHeight, mWeekNumberHeight, mWeekNumberWidth;
    /**
     * mCellsTopBottoms[row] and mCellsLeftRights[col] hold {start, end} pixel edges of each grid
     * row and visual column.
     */
    private float[][] mCellsTopBottoms, mCellsLeftRights;
    /**
     * Dimmed backgrounds passed to getBackgroundColor: indices 0 to 6 hold Monday through Sunday,
     * and index 7 holds the default background.
     */
    private int[] mBgColorWeekdaysPrevNext;
    private boolean mDrawEmoticon;
    private Set mMoonPhases;
    /**
     * mUseDarkerTextColor is true on light widget backgrounds, where titles use each item's
     * blank-background text color; mMini marks the shrunken one- or two-row layout.
     */
    private boolean mUseDarkerTextColor, mMini;
    /**
     * Zone for daylight saving time markers, or null when those markers are off.
     */
    private ZoneId mDaylightSavingTimeChangeZoneId;
    /**
     * The corner arrays are indexed row * 7 + column; they start empty so drawCornerIcons returns
     * at once until drawGrid sizes them.
     */
    private Drawable[] mCornerMoonIcons = new Drawable[0], mCornerTimeChangeIcons = new Drawable[0];
    private float[] mCornerDayNumberWidths = new float[0];
    private int[] mCornerWeekNumbers = new int[0];
    private int[] mCornerWeekNumberColors = new int[0];
    /**
     * Julian day mapped to its colorized background color; null when colorized days were not
     * loaded.
     */
    private HashMap<Integer, Integer> mColorizedDays;
    /**
     * Reads every setting that stays fixed for one render; per-widget values come later in
     * updateMonthWidget, after initWidget has loaded the widget properties.
     */
    public WidgetProviderUtilMonth(Context context, int oldWidgetWidth, int oldWidgetHeight, long calendarTime, boolean showPreviewVersion) {
        super(context, oldWidgetWidth, oldWidgetHeight, showPreviewVersion);
        mCalendarTime = calendarTime;
        mIs24HourFormat = DateFormat.is24HourFormat(mContext);
        mResources = mContext.getResources();
        mDensity = mResources.getDisplayMetrics().density;
        // Derived from the raw density rather than read from a resource, so one dp step is a whole
        // number of pixels on every screen.
        mDp = Math.round(mDensity);
        mWeekStartDay = Settings.Time.getWeekStartDay(mContext);
        mMaxAllDayLines = Settings.Month.getMonthViewAllDayLines(mContext);
        mDayStarts = Settings.Time.getStartTime(mContext);
        mDayEnds = Settings.Time.getEndTime(mContext);
        // The month setting value 1 puts day numbers at the bottom of the cell; any other value
        // keeps them at the top.
        mShowDayNumbersOnBottom = Settings.Month.getMonthViewShowDayNumbers(mContext) == 1;
        // Text color setting: value 1 picks black or white per colored box from the item's own
        // preference, value 2 forces black, and any other value gives white text in boxes.
        mAdjustColorBoxTextColor = Settings.Ui.getTextColor(mContext) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;
        mFilterOutDuplicates = Settings.Ui.getFilterOutDuplicates(mContext);
        mColorizedDaysViews = Settings.Ui.getColorizedDaysViews(mContext);
        mAppIsDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext));
        mOverMidnightOnlyOnce = Settings.Month.getMonthEventsOverMidnight(mContext);
        mColorizeBackgroundOfTitles = Settings.Month.getMonthViewColorizeTitleBackground(mContext) == 1;
        mShowColorizedDays = SettingsHelper.Month.getShowColorizedDays(mContext);
        mMsSyncExchangeAccounts = SettingsHelper.Setup.getMsSyncExchangeAccounts(mContext);

        Locale locale = Locale.getDefault();
        // The pattern comes from SharedDateTimeUtil for the current language, so the hour and
        // minute order follows the locale.
        mDateFormatHoursMinutes = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(mIs24HourFormat, true, true, locale.getLanguage()), locale);
        if (!mIs24HourFormat) {
            mDateFormatOnlyHours = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(false, false, true, locale.getLanguage()), locale);
        }
        // Set here because the cell order, text alignment and icon placement all branch on it
        // before any drawing starts.
        mRightToLeftLayout = mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The optional first call passes resizeWidget true, which skips bitmap and item drawing and
     * pushes the layout with a progress bar. The second call performs the full render and pushes
     * the result once the image has been saved.
     */
    public static void createMonthWidget(AppWidgetManager appWidgetManager, Context context, int oldWidgetWidth, int oldWidgetHeight, long calendarTime, boolean showPreviewVersion, boolean showTasks, boolean updateConfiguration) {
        WidgetProviderUtilMonth util = new WidgetProviderUtilMonth(context, oldWidgetWidth, oldWidgetHeight, calendarTime, showPreviewVersion);
        if (updateConfiguration) {
            util.updateMonthWidget(appWidgetManager, null, showTasks, false, 0, 0, true);
        }
        util.updateMonthWidget(appWidgetManager, null, showTasks, true, 0, 0, false);
    }

    /**
     * Returns the filled RemoteViews. loadItems false skips the per-week cell views. resizeWidget
     * true only lays out the header and shows a loading state. A non-positive size makes the
     * method compute the size from the widget's own dimensions.
     */
    public RemoteViews updateMonthWidget(AppWidgetManager appWidgetManager, WidgetProperties widgetProperties, boolean showTasks, boolean loadItems, int oldWidgetWidth, int oldWidgetHeight, boolean resizeWidget) {
        // Sets mWidgetProperties, mViews and mAppWidgetId for this widget; both may stay null when
        // the widget has no stored properties.
        initWidget(appWidgetManager, widgetProperties, R.layout.appwidget_layout_month);

        // Without properties nothing can be drawn, but a resize still pushes the current views so
        // the host is not left waiting.
        if (mWidgetProperties == null || mViews == null) {
            //no widget to draw with
            if (!mShowPreviewVersion && resizeWidget) {
                (appWidgetManager == null ? AppWidgetManager.getInstance(mContext) : appWidgetManager).updateAppWidget(mAppWidgetId, mViews);
            }
            return mViews;
        }

        // The moon tint depends on the day-number text color, so the moon icons stay visible on
        // the same background as the numbers.
        mMoonPhases = mWidgetProperties.getMoonPhasesToDraw();
        mMoonTintColor = mMoonPhases != null ? MoonPhaseUtil.getTintColorForTextColor(mContext, mWidgetProperties.getColorTextDaynumbers()) : 0;
        mDaylightSavingTimeChangeZoneId = mWidgetProperties.isDrawDaylightSavingTimeChanges(mContext) ? ZoneId.systemDefault() : null;

        mMini = false;
        boolean isMonthShort = false;
        // The week count may be reduced below: task widgets show at most three weeks, and shrunken
        // widgets show one or two.
        mNumWeeks = mWidgetProperties.getMonthViewNumberOfWeeks();
        if (showTasks) {
            mNumWeeks = Math.min(3, mNumWeeks);
        } else if (!mShowPreviewVersion && mWidgetProperties.isShrinkContent() && !Build.MANUFACTURER.toLowerCase(Locale.US).contains("lenovo")) {
            Bundle bundle = (appWidgetManager == null ? AppWidgetManager.getInstance(mContext) : appWidgetManager).getAppWidgetOptions(mAppWidgetId);
            if (bundle != null) {
                // The width and height thresholds are integer resources compared with the host's
                // minimum sizes; a narrow widget gets the short month and year header.
                isMonthShort = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) <= mResources.getInteger(R.integer.appwidget_month_label_month_short_max_width);
                int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                mMini = minHeight <= mResources.getInteger(R.integer.appwidget_month_mini_view_max_height);
                if (mMini) {
                    // A mini widget shows one row when its height is at or below the one-row
                    // limit, otherwise two rows, and never more rows than configured.
                    mNumWeeks = Math.min(minHeight <= mResources.getInteger(R.integer.appwidget_month_mini_view_onerow_max_height) ? 1 : 2, mNumWeeks);
                }
            }
        }
        mViews.setViewVisibility(R.id.appwidget_layout_daypro_protext, View.GONE);

        // Overlapping bars are outlined in the widget background color by default;
        // drawItemsForDayAsBars swaps in the day's own color when that differs.
        mColorBorderOverlappingEventsDefault = mWidgetProperties.getColorBackground();
        mDrawEmoticon = mWidgetProperties.isMonthShowEmoticon();

        // Index 7 holds the default background so getBackgroundColor can fall back to it when
        // per-weekday colors are off.
        mBgColorWeekdaysPrevNext = new int[8];
        mTextColorDay = mWidgetProperties.getColorTextDaynumbers();
        mTriangleColor = Util.reduceAlphaOfColor(mTextColorDay, 0.8f);
        mTextColorDayPrevNext = mTextColorDay;
        mBgColorWeekdaysPrevNext[7] = mColorBorderOverlappingEventsDefault;

        // Dimming only takes effect when the days of the adjacent months are drawn dimmed:
        // per-weekday colors lose some alpha, the day number text drops to alpha 77, and the
        // default background is dimmed as well.
        if (mWidgetProperties.getDimBackground()) {
            if (mWidgetProperties.getUseIndividualWeekdaysBackground()) {
                mBgColorWeekdaysPrevNext[0] = Util.reduceAlphaOfColor(mWidgetProperties.getColorMonday(), 0.7f);
                mBgColorWeekdaysPrevNext[1] = Util.reduceAlphaOfColor(mWidgetProperties.getColorTuesday(), 0.7f);
                mBgColorWeekdaysPrevNext[2] = Util.reduceAlphaOfColor(mWidgetProperties.getColorWednesday(), 0.7f);
                mBgColorWeekdaysPrevNext[3] = Util.reduceAlphaOfColor(mWidgetProperties.getColorThursday(), 0.7f);
                mBgColorWeekdaysPrevNext[4] = Util.reduceAlphaOfColor(mWidgetProperties.getColorFriday(), 0.7f);
                mBgColorWeekdaysPrevNext[5] = Util.reduceAlphaOfColor(mWidgetProperties.getColorSaturday(), 0.7f);
                mBgColorWeekdaysPrevNext[6] = Util.reduceAlphaOfColor(mWidgetProperties.getColorSunday(), 0.7f);
            }
            mTextColorDayPrevNext = Util.setAlphaOfColor(mTextColorDayPrevNext, 77);
            mBgColorWeekdaysPrevNext[7] = Util.reduceAlphaOfColor(mBgColorWeekdaysPrevNext[7], 0.7f);
        }

        // Alpha is removed before choosing a text color, so the choice depends only on the
        // background's hue and brightness.
        @ColorInt int backgroundColor = Util.removeAlphaOfColor(mWidgetProperties.getColorBackground());
        int textColor = SharedColorUtil.getTextColorForBackground(backgroundColor);
        // Any text color other than pure white means the background is light, so timed titles
        // later use the darker blank-background variant of each item's color.
        mUseDarkerTextColor = Color.red(textColor) != 255 || Color.green(textColor) != 255 || Color.blue(textColor) != 255;

        // Dimensions come back in pixels, so dividing by density gives dp, which is then scaled by
        // the percentage setting. For example, 30 px at density 3 is 10 dp, and at 120 % that
        // becomes 12; initPaints multiplies by density again.
        mFontSizeItem = (int) (mResources.getDimension(R.dimen.appwidget_textsize_tiny) / mDensity * mWidgetProperties.getFontSizeEventTask() / 100);
        mFontSizeDay = (int) (mResources.getDimension(R.dimen.appwidget_textsize_small) / mDensity * mWidgetProperties.getFontSizeDay() / 100);
        mFontSizeWeekDay = (int) (mResources.getDimension(R.dimen.appwidget_textsize_extra_tiny) / mDensity * mWidgetProperties.getFontSizeDay() / 100);

        //restore background of config bar
        mViews.setInt(R.id.appwidget_layout_configure_frame, "setBackgroundColor", mWidgetProperties.getColorBackground());
        mViews.setInt(R.id.appwidget_layout_month_month, "setTextColor", mWidgetProperties.getColorTextDate());
        mViews.setInt(R.id.appwidget_layout_month_year, "setTextColor", mWidgetProperties.getColorTextDate());

        // control the display of configuration bar
        boolean showConfig = true;
        if (!mWidgetProperties.isDateShow() && !mWidgetProperties.isShowEventTaskButton() && !mWidgetProperties.isShowTaskButton()
            && !mWidgetProperties.isShowConfigurationButton() && !mWidgetProperties.isShowReloadButton() || (mNumWeeks == 1 && mMini)) {
            showConfig = false;
            mViews.setViewVisibility(R.id.appwidget_layout_configure_frame, View.GONE);
        } else {
            mViews.setViewVisibility(R.id.appwidget_layout_configure_frame, View.VISIBLE);
        }

        // Icons and checkbox drawables are only built on a full render; a resize pass leaves them
        // null, so the chevron cells and task widths skip them.
        Bitmap iconPreviousMonth = null;
        Bitmap iconNextMonth = null;
        if (!resizeWidget) {
            mTaskActiveCheckboxWhite = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.WHITE, 0, 0));
            mTaskActiveCheckboxBlack = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.BLACK, 0, 0));
            mTaskInactiveCheckboxWhite = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.WHITE, 0, 0));
            mTaskInactiveCheckboxBlack = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.BLACK, 0, 0));

            Drawable iconChevronLeft = AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_left_24dp);
            if (iconChevronLeft != null) {
                // The chevrons are drawn at 80 % of their intrinsic width and colored like the
                // dimmed day text, so they match the neighbouring cells of the adjacent months.
                int size = (int) (iconChevronLeft.getIntrinsicWidth() * 0.8f);
                iconPreviousMonth = Util.colorizeDrawable(iconChevronLeft, mTextColorDayPrevNext, size, size, mRightToLeftLayout);
                iconNextMonth = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_right_24dp), mTextColorDayPrevNext, size, size, mRightToLeftLayout);
            }
        }

        // Today's julian day is taken from the real current time before mCalendar is moved to the
        // requested date and then back to the first shown day.
        mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendar = Calendar.getInstance());
        mCalendarWeek = DateTimeUtil.getWeekNumberCalendar(mContext);
        // Keeps the calendar's own week start in line with the user's setting.
        mCalendar.setFirstDayOfWeek(mWeekStartDay);
        if (mCalendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
            mCalendar.setTimeInMillis(mCalendarTime);
        }
        // The calendar is pinned to noon. Stepping by whole days, or by DAY_IN_MILLIS as the days are drawn, then
        // stays on the intended date when a day is one hour shorter or longer at a daylight saving
        // change.
        mCalendar.set(Calendar.HOUR_OF_DAY, 12);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        // Month and year are captured before the calendar moves back to the first shown day, so
        // they describe the requested month even when the grid starts in the previous month.
        mCurrentMonth = mCalendar.get(Calendar.MONTH);
        mCurrentYear = mCalendar.get(Calendar.YEAR);
        // Noon of the requested day; for one to four weeks it is replaced below by the first shown
        // day, and it is sent with the previous/next intents as the reference time.
        long now = mCalendar.getTimeInMillis();

        // The short format uses an abbreviated month and a two-digit year, e.g. "Mar 24" instead
        // of the full month name and four-digit year.
        boolean showShortMonth = isMonthShort || showShortenedDateTextInHeader();
        if (showShortMonth) {
            mViews.setTextViewText(R.id.appwidget_layout_month_month, DateFormat.format("MMM ", mCalendar));
        } else {
            mViews.setTextViewText(R.id.appwidget_layout_month_month, DateTimeUtil.formatMonth(mContext, mCalendar) + " ");
        }
        mViews.setTextViewText(R.id.appwidget_layout_month_year, DateFormat.format(showShortMonth ? "yy" : "yyyy", mCalendar));

        // clear the table before adding rows
        mViews.removeAllViews(R.id.appwidget_layout_month_calendar);
        mViews.removeAllViews(R.id.appwidget_layout_month_row_header_container);

        // set Initial Calendar
        int offsetBackToFirstDayOfWeek = 0;
        // Short and mini views start at the week containing today when following the current date;
        // with an explicit time they start at that date unchanged.
        if (mMini || mNumWeeks <= 4) {
            if (mCalendarTime == SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
                setCalendarToFirstDayOfWeek();
            }
        } else if (mWidgetProperties.getMonthViewStarts() == 0) {
            offsetBackToFirstDayOfWeek = setCalendarToFirstDayOfMonth();
        } else if (mWidgetProperties.getMonthViewStarts() >= 1) {
            if (mCalendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
                offsetBackToFirstDayOfWeek = setCalendarToFirstDayOfMonth();
            } else {
                setCalendarToFirstDayOfWeek();
                // start one week earlier
                if (mWidgetProperties.getMonthViewStarts() == 2) {
                    mCalendar.add(Calendar.DATE, -7);
                }
            }
        }

        // buttons to switch to the previous and next dates
        float zoomAmount = 1.0f;
        // For one to four weeks the scroll amount is that many weeks as a fraction of a
        // month-sized step, e.g. two weeks gives 0.3, and the reference time becomes the first
        // shown day.
        if (mNumWeeks == 1) {
            zoomAmount = 0.15f;
            now = mCalendar.getTimeInMillis();
        } else if (mNumWeeks == 2) {
            zoomAmount = 0.3f;
            now = mCalendar.getTimeInMillis();
        } else if (mNumWeeks == 3) {
            zoomAmount = 0.45f;
            now = mCalendar.getTimeInMillis();
        } else if (mNumWeeks == 4) {
            zoomAmount = 0.6f;
            now = mCalendar.getTimeInMillis();
        }
        addButtonsMonthPrevNext(0, now, zoomAmount);

        // julian day of the first shown day
        mJulianFirstDay = SharedDateTimeUtil.getJulianDay(mCalendar);

        //header row for weekdays
        mViews.setInt(R.id.appwidget_layout_month_row_header_container, "setBackgroundColor", mWidgetProperties.getColorBackground());

        //number of days displayed
        mDaysToShowPerWeek = 7;
        if (!mWidgetProperties.isShowSaturday()) {
            mDaysToShowPerWeek--;
        }
        if (!mWidgetProperties.isShowSunday()) {
            mDaysToShowPerWeek--;
        }

        // For example, five weeks with the weekend hidden show 25 cells but load 35 days, because
        // hidden days still occupy julian days.
        mNumberOfDaysToShow = mDaysToShowPerWeek * mNumWeeks;
        mNumberOfDaysToLoad = mNumWeeks * 7;

        // With tasks shown, when the first day lies further after today than offset plus the
        // loaded days, the view moves forward by one full block. For example, with 21 loaded days
        // and offset 0, a first day 30 days ahead moves on by 21.
        if (showTasks && (mJulianFirstDay - mJulianToday > (offsetBackToFirstDayOfWeek + mNumberOfDaysToLoad))) {
            mCalendar.add(Calendar.DAY_OF_MONTH, mNumberOfDaysToLoad);
            mJulianFirstDay = mJulianFirstDay + mNumberOfDaysToLoad;
        }

        // set new event/task intent
        addButtonNewEventTask(0, getStartTimeForAddNewEvent(), false);
        addButtonNewTask(0, getStartTimeForAddNewEvent(), false);
        addButtonVoiceInput(0, getStartTimeForAddNewEvent(), false);
        addButtonConfiguration(0);
        addButtonReload(0);

        // "go to the current date" on click of date text
        if (mWidgetProperties.isDateShow()) {
            initDateIntent(mWidgetProperties.getDateStarts(), getStartTimeForAddNewEvent(), null);
            mViews.setViewVisibility(R.id.appwidget_layout_date, View.VISIBLE);
        } else {
            mViews.setViewVisibility(R.id.appwidget_layout_date, View.INVISIBLE);
        }

        // get last day in the upcoming range
        int maxCellDay = mJulianFirstDay + mNumberOfDaysToLoad;

        // weekday header row
        if (mWidgetProperties.isShowWeekdayBar()) {
            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            for (int day = 0; day < 7; day++) {
                // figure out what the next day is (Sunday = 1, ..., Saturday = 7)
                int currentDay = ((day + mWeekStartDay) % 7);
                if (currentDay == 0) {
                    currentDay = 7;
                }
                if (currentDay == 7 && !mWidgetProperties.isShowSaturday()) {
                    continue;
                }
                if (currentDay == 1 && !mWidgetProperties.isShowSunday()) {
                    continue;
                }

                // add the view to the weekday header row
                RemoteViews weekdayText = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout_month_cell_header);
                weekdayText.setInt(R.id.appwidget_layout_month_cell_header_txt, "setBackgroundColor", Color.TRANSPARENT);
                // getShortWeekdays is indexed by Calendar day constants 1 to 7, and its index 0 is
                // empty, which is why currentDay never stays 0.
                weekdayText.setTextViewText(R.id.appwidget_layout_month_cell_header_txt, weekdays[currentDay]);
                weekdayText.setInt(R.id.appwidget_layout_month_cell_header_txt, "setTextColor", mWidgetProperties.getColorTextWeekdays());
                mViews.addView(R.id.appwidget_layout_month_row_header_container, weekdayText);
            }
            mViews.setViewVisibility(R.id.appwidget_layout_month_row_header_container, View.VISIBLE);
        } else {
            mViews.setViewVisibility(R.id.appwidget_layout_month_row_header_container, View.GONE);
        }

        ArrayList[] lists;
        //items list

        if (!resizeWidget) {
            mItems = new ArrayList();
            // Arguments select individual calendars, task lists and birthday sources when the
            // widget overrides the app settings (value 1), or suppress them with value 2.
            lists = ItemLoaderHelper.load(
                    mContext,
                    mJulianFirstDay,
                    maxCellDay,
                    null,
                    null,
                    mWidgetProperties.isHideCompletedTasks(),
                    mWidgetProperties.getCalendarsUseApp() == 1 ? mWidgetProperties.getCalendarsIndividual() : null,
                    mWidgetProperties.getTaskListsUseApp() == 1 ? mWidgetProperties.getTaskListsIndividual() : null,
                    mWidgetProperties.getBirthdaysUseApp() != 1,
                    mWidgetProperties.getBirthdaysUseApp() == 2,
                    mWidgetProperties.getCalendarsUseApp() == 2,
                    mWidgetProperties.getTaskListsUseApp() == 2,
                    mWidgetProperties.isHideCancelledEvents(),
                    mMsSyncExchangeAccounts);

            // Only the list at index 1 is used as the item source; with nothing there, mItems
            // stays empty and no item is drawn.
            if (lists.length > 1 && lists[1] != null) {
                mItems.addAll(lists[1]);
                // Both filters return new lists, so mItems is reassigned rather than changed in
                // place.
                if (mFilterOutDuplicates) {
                    mItems = EventLoader2.filterOutDuplicates(mItems);
                }
                if (FirebaseUtil.Companion.getInstance(mContext).filterOutGoogleBirthdaysInPrimaryCalendar()) {
                    mItems = EventLoader2.filterOutGoogleBirthdaysInPrimaryCalendar(mItems);
                }
            }

            // Load colorized days
            if (mWidgetProperties.getShowColorizeDays() == 1 || (mWidgetProperties.getShowColorizeDays() == 0 && mShowColorizedDays)) {

                // Check if colorized days are deactivated for this view
                boolean loadColorizedDays = true;
                // The view set only matters when following the app setting; a forced widget
                // ignores it, as the combined condition below shows.
                if (mColorizedDaysViews != null) {
                    if (!mColorizedDaysViews.contains(String.valueOf(1))) {
                        loadColorizedDays = false;
                    }
                }

                // Load colorized days if active in settings or forced
                if (mWidgetProperties.getShowColorizeDays() == 1 || loadColorizedDays) {
                    boolean testDurationOfEvent = false;
                    // Covers the same julian range as the items, so every cell can look up its own
                    // color.
                    mColorizedDays = ColorizedDaysOperations.loadColorizedDays(mContext, mJulianFirstDay, maxCellDay, testDurationOfEvent);
                }
            }

            // compute the size if none was passed
            if (oldWidgetWidth <= 0 || oldWidgetHeight <= 0) {
                Point point = getWidgetDimensions(mResources, mDensity, showTasks);
                oldWidgetWidth = point.x;
                oldWidgetHeight = point.y;
                if (showConfig) {
                    oldWidgetHeight -= (int) mResources.getDimension(R.dimen.appwidget_layout_header_height);
                }
                if (mWidgetProperties.isShowWeekdayBar()) {
                    oldWidgetHeight -= (int) mResources.getDimension(R.dimen.appwidget_layout_header_second_height);
                }
            }
        }

        // A resize pass reaches the visibility handling even without a size; it never draws.
        if ((oldWidgetWidth > 0 && oldWidgetHeight > 0) || resizeWidget) {
            mProxyBar = null;
            if (!resizeWidget) {
                // A bitmap of the full grid can be large; on OutOfMemoryError the failure is
                // logged, mProxyBar stays null and no canvas is made, so drawing is skipped and
                // the loading state is shown.
                try {
                    mProxyBar = Bitmap.createBitmap(oldWidgetWidth, oldWidgetHeight, Bitmap.Config.ARGB_8888);
                    mCanvasBar = new Canvas(mProxyBar);
                } catch (OutOfMemoryError oom) {
                    LogUtil.logOutOfMemory(oom);
                }

                mCellPadding = getCellPadding(mResources);

                // paddingTopBar is 2 dp less than the bottom padding of the day number, and it is
                // part of the height taken from each cell for text.
                float paddingBar = mDp * 3;
                mPaddingDayNumberVerticalOutside = mResources.getDimension(R.dimen.appwidget_month_padding_bottom);

                float paddingTopBar = mPaddingDayNumberVerticalOutside - 2 * mDp;

                // cell sizes
                mCellWidthWhole = (oldWidgetWidth - ((mDaysToShowPerWeek - 1) * mCellPadding)) / mDaysToShowPerWeek; // divide by the number of days, but remove the padding of the last cell
                // Same rule vertically: 5 weeks in 600 px with 2 px padding gives (600 - 8) / 5 =
                // 118 px, with the remainder dropped.
                int cellHeightWhole = (oldWidgetHeight - ((mNumWeeks - 1) * mCellPadding)) / mNumWeeks;

                // precalculate the cells positions
                float[][][] cellsTopBottomsLeftRights = getGridCellDimensions(mCellPadding, oldWidgetWidth, oldWidgetHeight, mNumWeeks, mDaysToShowPerWeek);
                mCellsTopBottoms = cellsTopBottomsLeftRights[0];
                mCellsLeftRights = cellsTopBottomsLeftRights[1];

                // The first row starts one padding lower, which leaves the band where drawGrid
                // paints that row's top divider.
                mCellsTopBottoms[0][0] += mCellPadding;

                // Must run before the measurements below, because text sizes, font spacing and
                // bounds come from these paints.
                initPaints();

                mCakeSize = (int) mPaintItemTitle.getTextSize();
                mCakeBlack = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.BLACK, 0, 0));
                mCakeWhite = new BitmapDrawable(mResources, Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.WHITE, 0, 0));

                mBounds = new Rect();

                // Line pitch for text items: font spacing plus one dp between lines.
                mTextFontSpacing = mPaintItemTitle.getFontSpacing();
                mTextFontSpacing += mDp;
                // Height left for items after the day number, its outer padding and the top
                // padding. For example, 150 - 42 - 12 - 6 = 90 px with a line pitch of 33 px gives
                // floor(2.7) = 2 items per cell.
                final float textAvailableHeight = cellHeightWhole - (mFontSizeDay * mDensity) - mPaddingDayNumberVerticalOutside - paddingTopBar;
                mItemsPerCell = (int) Math.floor(textAvailableHeight / mTextFontSpacing);
                // The bars layout ignores the measured height and uses the all-day line setting as
                // the per-cell item count, which also sizes the slot arrays.
                if (mWidgetProperties.getMonthGridLayout() == 0) {
                    mItemsPerCell = mMaxAllDayLines;
                }
                if (mItemsPerCell < 0) {
                    mItemsPerCell = 0;
                }
                // With day numbers on top, text items start below the day number area; with
                // numbers at the bottom they start at the top of the cell.
                mTextModeOffsetTop = mShowDayNumbersOnBottom ? 0 : (cellHeightWhole - textAvailableHeight);

                mWidthForEvents = mCellWidthWhole - (2 * paddingBar);
                // Task width also removes the checkbox and a third padding; it stays 0 on a resize
                // pass, where the checkboxes are not built.
                if (mTaskActiveCheckboxWhite != null) {
                    mWidthForTasks = (mCellWidthWhole - (3 * paddingBar)) - mTaskActiveCheckboxWhite.getIntrinsicWidth();
                }
                mPaintItemTitle.getTextBounds("A", 0, 1, mBounds);
                // Centers text vertically in its line by splitting the leftover space between the
                // line pitch and the cap height of "A" equally above and below.
                mTextSpacingTopBottom = (mTextFontSpacing - mBounds.height()) / 2.f;

                // "88" serves as a wide two-digit sample, so day and week number widths cover any
                // date.
                mPaintDayNumber.getTextBounds("88", 0, 2, mBounds);
                int dayNumberWidth = mBounds.width();
                mDayNumberHeight = mBounds.height();
                mPaintWeekNumber.getTextBounds("88", 0, 2, mBounds);
                mWeekNumberWidth = mBounds.width();
                mWeekNumberHeight = mBounds.height();

                int listItemCount = 0;
                if (mItems != null) {
                    listItemCount = mItems.size();
                }
                mHeightAllDayLine = mResources.getDimension(R.dimen.appwidget_month_height_allday_bar);
                float paddingTopAllDayBar = mDp * 2;
                float paddingBottomAllDayBar = mDp * 2;
                float paddingLeftRight = mDp * 3;
                mPaddingDayNumberLeft = mResources.getDimension(R.dimen.appwidget_month_padding_left);
                mBarsTriangleHeight = mDp * 6;
                float paddingBottomBar = mDp * 2;
                // Bars share the cell with the day number, so its width, padding and a margin are
                // subtracted; the result is scaled to 80 % and capped at half the cell. For
                // example, 98 - 30 - 12 - 9 - 6 = 41 gives 32.8 px.
                mWidthForBars = mCellWidthWhole - dayNumberWidth - mPaddingDayNumberLeft - paddingLeftRight - paddingBottomAllDayBar;
                mWidthForBars *= 0.8f;
                if (mWidthForBars > mCellWidthWhole / 2f) {
                    mWidthForBars = mCellWidthWhole / 2f;
                }
                // Timed bars start below the room reserved for the all-day lines; the week loop
                // may lower the reserved count per row when fewer lines are needed.
                mBarsStartY = (mMaxAllDayLines * (mHeightAllDayLine + mDp)) + paddingTopAllDayBar;
                // In right-to-left layouts the bar column sits at the left of the cell, mirroring
                // the day number on the right.
                mBarsStartX = mRightToLeftLayout ? paddingLeftRight : mCellWidthWhole - mWidthForBars - paddingLeftRight;
                // Vertical room for the hour range after the bottom padding, the all-day area, the
                // triangle and a bottom gap.
                mHeightForBars = cellHeightWhole - mPaddingDayNumberVerticalOutside - mBarsStartY - mBarsTriangleHeight - paddingBottomBar;
                mWidthForConcurrentBars = mWidthForBars * 0.7f;
                mIndentBars = (mCellWidthWhole - dayNumberWidth - mPaddingDayNumberLeft - paddingLeftRight - paddingBottomAllDayBar - mWidthForConcurrentBars) / 2;
                // Scale of the timed bars. For example, 08:00 to 20:00 is 480 to 1200, which is
                // 720 minutes; 144 px gives 0.2 px per minute.
                mBarsPixelPerMinute = mHeightForBars / (mDayEnds - mDayStarts);
                // At least 2 dp and never under 3 px, so very short items still leave a visible
                // mark.
                mBarsItemMinHeight = Math.max(mDp * 2, 3);
                mBarsTriangleWidth = mWidthForBars / 2f - mDp;
                // The triangle width is half the bar width less one dp, capped at 12 dp, so a wide
                // cell does not stretch the marker.
                mBarsTriangleWidth = Math.min(mBarsTriangleWidth, mDp * 12);
                mBarsTrianglePaddingTop = mDp * 2;
                mPathTriangle.setFillType(Path.FillType.EVEN_ODD);

                // Positions are computed in the bars layout only, with the minimum bar height
                // converted to a duration in milliseconds, e.g. 6 px / 0.2 px per minute = 30 min
                // = 1 800 000 ms. drawItemsForDayAsBars reads getColumn and getMaxColumns.
                if (mWidgetProperties.getMonthGridLayout() == 0) {
                    // compute column positions of concurrent events
                    EventUtil.computePositions(mItems, Math.round(mBarsItemMinHeight / mBarsPixelPerMinute * 60000), false, true);
                }

                // These cursors start from the first shown day and advance once per weekday,
                // hidden days included, in the same way as in drawGrid.
                long startMillis = mCalendar.getTimeInMillis();
                int startDayJulian = mJulianFirstDay;
                int iJ = 0;
                int container_layout = R.layout.appwidget_layout_month_row_week;

                int year = mCalendar.get(Calendar.YEAR);
                int daysInMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int month = mCalendar.get(Calendar.MONTH);
                int dayOfWeek = mWeekStartDay;
                int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                int dayCounter = 0;

                // The grid goes first so items paint over the backgrounds, and so the corner-icon
                // arrays that drawItemsForDayAsText consumes are filled.
                if (mCanvasBar != null) {
                    drawGrid();
                }

                // Without loadItems no week rows are added and no items are drawn; only the grid
                // and corner icons end up in the bitmap.
                if (loadItems) {
                    // slots records which all-day line of which day a multi-day item already
                    // occupies; lastShiftedPosition is the item cursor, which only moves forward
                    // across all weeks.
                    String[][] slots = null;
                    int lastShiftedPosition = 0;
                    for (int week = 0; week < mNumWeeks; week++) {
                        RemoteViews daysLine1 = new RemoteViews(mContext.getPackageName(), container_layout);
                        int i = 0;
                        // iSub runs over all seven weekdays, while i counts only the visible ones
                        // and so gives the visual column.
                        for (int iSub = 1; iSub <= 7; iSub++) {
                            // The first and last visible cells turn into previous/next arrows when
                            // that option is 2 and more than one week is shown, except in mini
                            // mode.
                            boolean showChevronLeftRight = mWidgetProperties.getShowPrevNextList() == 2
                                && mNumWeeks > 1
                                && (dayCounter == 0 || dayCounter == mNumberOfDaysToShow - 1)
                                && !mMini;
                            if (isDayOfWeekToShow(dayOfWeek)) {
                                dayCounter++;
                                final boolean dimOutsideMonth = month != mCurrentMonth && mWidgetProperties.getDimBackground();
                                RemoteViews daysLine2new = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout_month_cell_day);
                                if (listItemCount > 0) {
                                    if (i == 0) {
                                        // A fresh slot table is made at the first visible column
                                        // of each week, so multi-day reservations never carry over
                                        // into the next row.
                                        slots = new String[7][mItemsPerCell];
                                    }
                                    // Skips items that start before this day, such as items for
                                    // hidden weekend days whose cells were never drawn.
                                    while (lastShiftedPosition < listItemCount && ((BaseItem) mItems.get(lastShiftedPosition)).getStartDay() < startDayJulian) {
                                        lastShiftedPosition++;
                                    }
                                    if (lastShiftedPosition < listItemCount) {
                                        // In the bars layout with more than two all-day lines
                                        // allowed, the week's busiest day decides how many lines
                                        // are reserved, at least 2 and at most the setting; bar
                                        // start and scale are recomputed for this row. For
                                        // example, a cap of 4 with a busiest day of 3 reserves 3
                                        // lines.
                                        if (mWidgetProperties.getMonthGridLayout() == 0 && mMaxAllDayLines > 2 && i == 0) {
                                            // recompute the all-day lines for the complete week, so we know the height for timed events before drawing a row
                                            int position = lastShiftedPosition;
                                            int maxAllDayLines = 2;
                                            for (int dayIterator = startDayJulian; dayIterator < startDayJulian + 7; dayIterator++) {
                                                while (position < listItemCount && ((BaseItem) mItems.get(position)).getStartDay() < dayIterator) {
                                                    position++;
                                                }
                                                int nAllDayLines = 0;
                                                // Counts only the all-day items at the front of each
                                                // day's run, matching drawItemsForDayAsBars, which
                                                // stops at the day's first timed item.
                                                while (position < listItemCount && ((BaseItem) mItems.get(position)).getStartDay() == dayIterator && ((BaseItem) mItems.get(position)).drawAsAllDay()) {
                                                    position++;
                                                    nAllDayLines++;
                                                }
                                                if (nAllDayLines > maxAllDayLines) {
                                                    maxAllDayLines = nAllDayLines;
                                                }
                                            }
                                            maxAllDayLines = (maxAllDayLines > mMaxAllDayLines) ? mMaxAllDayLines : maxAllDayLines;
                                            mBarsStartY = (maxAllDayLines * (mHeightAllDayLine + mDp)) + paddingTopAllDayBar;
                                            mHeightForBars = cellHeightWhole - mPaddingDayNumberVerticalOutside - mBarsStartY - mBarsTriangleHeight - paddingBottomBar;
                                            mBarsPixelPerMinute = mHeightForBars / (mDayEnds - mDayStarts);
                                        }
                                        // end moves to one past the last item of this day, so the
                                        // day's items span lastShiftedPosition through endIndex.
                                        int end = lastShiftedPosition;
                                        while (end < listItemCount && ((BaseItem) mItems.get(end)).getStartDay() == startDayJulian) {
                                            end++;
                                        }
                                        int endIndex = end - 1;
                                        // Arrow cells and a missing canvas skip drawing, but the
                                        // cursor still moves past this day's items below.
                                        if (lastShiftedPosition <= endIndex && !showChevronLeftRight && mCanvasBar != null) {
                                            if (mWidgetProperties.getMonthGridLayout() == 0) {
                                                // Right-to-left layouts mirror the visual column;
                                                // iSub - 1 is the weekday slot index from 0 to 6,
                                                // hidden days included, and selects the slots
                                                // column.
                                                drawItemsForDayAsBars(lastShiftedPosition, endIndex, mRightToLeftLayout ? mDaysToShowPerWeek - i - 1 : i, iSub - 1, slots, dayOfWeek, dimOutsideMonth, startDayJulian, iJ);
                                            } else if (mWidgetProperties.getMonthGridLayout() == 1) {
                                                drawItemsForDayAsText(lastShiftedPosition, endIndex, slots, mRightToLeftLayout ? mDaysToShowPerWeek - i - 1 : i, iJ, iSub - 1);
                                            }
                                        }
                                        lastShiftedPosition = end;
                                    }
                                }
                                // Arrow cells use the cell's image view instead of a day number;
                                // the arrows stay unset when the icons were not built.
                                if (showChevronLeftRight) {
                                    if (dayCounter == 1) {
                                        if (iconPreviousMonth != null) {
                                            daysLine2new.setImageViewBitmap(R.id.appwidget_layout_month_cell_day_txt, iconPreviousMonth);
                                        }
                                    } else if (dayCounter == mNumberOfDaysToShow) {
                                        if (iconNextMonth != null) {
                                            daysLine2new.setImageViewBitmap(R.id.appwidget_layout_month_cell_day_txt, iconNextMonth);
                                        }
                                    }

                                    if (!mShowPreviewVersion) {
                                        // The arrows broadcast to WidgetProvider with the widget
                                        // id, the reference time and the scroll fraction, so the
                                        // receiver can move this widget by the right amount.
                                        Intent intent = new Intent(mContext, WidgetProvider.class);
                                        if (dayCounter == 1) {
                                            intent.setAction("appwidget.factory.intent.action.month.show.previous");
                                        } else if (dayCounter == mNumberOfDaysToShow) {
                                            intent.setAction("appwidget.factory.intent.action.month.show.next");
                                        }
                                        intent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
                                        intent.putExtra("appwidget.factory.intent.extra.timestamp", now);
                                        intent.putExtra("appwidget.factory.intent.extra.scroll.amount", zoomAmount);

                                        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                                        // Each PendingIntent gets a new request code; with
                                        // FLAG_UPDATE_CURRENT, intents that compare equal under
                                        // the same code would otherwise share one PendingIntent
                                        // and overwrite each other's extras.
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intent, flags);
                                        daysLine2new.setOnClickPendingIntent(R.id.appwidget_layout_month_cell_day_txt, pendingIntent);
                                    }
                                } else {
                                    if (!mShowPreviewVersion) {
                                        Intent intent = new Intent(mContext, WidgetProvider.class);
                                        // A normal cell opens the list action with viewpager
                                        // position 3 and the cell's noon time as the begin time.
                                        intent.setAction("appwidget.factory.intent.action.list.item");
                                        Bundle extras = new Bundle();
                                        extras.putInt("appwidget.factory.intent.extra.viewpager.position", 3);
                                        extras.putLong("appwidget.factory.intent.extra.item.begin.time", startMillis);
                                        intent.putExtras(extras);
                                        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intent, flags);
                                        daysLine2new.setOnClickPendingIntent(R.id.appwidget_layout_month_cell_day_txt, pendingIntent);
                                    }
                                }
                                daysLine1.addView(R.id.appwidget_layout_month_row_container, daysLine2new);
                                i++;
                            }
                            // Advanced for every weekday, hidden ones included, so startMillis,
                            // startDayJulian and dayOfWeek stay in step.
                            startMillis += DateUtils.DAY_IN_MILLIS;
                            startDayJulian++;
                            dayOfWeek++;
                            dayOfMonth++;

                            if (dayOfWeek > 7) {
                                dayOfWeek = 1;
                            }
                            // Rolls into the next month. For example, after 31 January, dayOfMonth
                            // 32 becomes 1 and month becomes 1 (February); getNumberOfDaysInMonth
                            // takes the month as 1 to 12, hence month + 1.
                            if (dayOfMonth > daysInMonth) {
                                dayOfMonth = 1;
                                month++;
                                if (month == 12) {
                                    year++;
                                    month = 0;
                                }
                                daysInMonth = DateTimeUtil.getNumberOfDaysInMonth(month + 1, year);
                            }
                        }
                        // iJ is the grid row used by the drawing helpers; it advances once per
                        // week.
                        iJ++;
                        mViews.addView(R.id.appwidget_layout_month_calendar, daysLine1);
                    }
                }

                // draw the remaining corner icons last
                if (mCanvasBar != null) {
                    for (int i = 0; i < mCornerMoonIcons.length; i++) {
                        int row = i / 7;
                        int col = i % 7;
                        drawCornerIcons(row, col, 0);
                    }
                }
            }

            // Both progress bars are hidden first; only the branch for a resize pass or a failed
            // bitmap turns one back on.
            mViews.setViewVisibility(R.id.appwidget_layout_month_rowprogressbar_dark, View.GONE);
            mViews.setViewVisibility(R.id.appwidget_layout_month_rowprogressbar_light, View.GONE);

            if (!mShowPreviewVersion) {
                if (!resizeWidget && mProxyBar != null) {
                    mViews.setInt(R.id.appwidget_layout_month_calendar, "setBackgroundColor", Color.TRANSPARENT);
                    mViews.setViewVisibility(R.id.appwidget_layout_month_canvas, View.VISIBLE);

                    // The bitmap is saved to a file first, and the views point at the resulting
                    // uri, or at the bitmap itself when the uri is null. The widget is updated
                    // inside the callback, so mViews must not be changed after this call.
                    FileProvider.saveWidgetImage(mContext, mProxyBar, WidgetType.MONTH, mAppWidgetId, uri -> {
                        if (uri != null) {
                            mViews.setImageViewUri(R.id.appwidget_layout_month_canvas, uri);
                        } else {
                            mViews.setImageViewBitmap(R.id.appwidget_layout_month_canvas, mProxyBar);
                        }
                        if (!mShowPreviewVersion) {
                            if (mAppWidgetManager == null)
                                mAppWidgetManager = AppWidgetManager.getInstance(mContext);
                            mAppWidgetManager.updateAppWidget(mAppWidgetId, mViews);
                        }
                    });
                } else {
                    // The loading spinner variant contrasts with the day-number color: the dark
                    // spinner goes with dark text, the light one with light text.
                    if (SharedColorUtil.isColorDark(mWidgetProperties.getColorTextDaynumbers())) {
                        mViews.setViewVisibility(R.id.appwidget_layout_month_rowprogressbar_dark, View.VISIBLE);
                        mViews.setViewVisibility(R.id.appwidget_layout_month_rowprogressbar_light, View.GONE);
                    } else {
                        mViews.setViewVisibility(R.id.appwidget_layout_month_rowprogressbar_dark, View.GONE);
                        mViews.setViewVisibility(R.id.appwidget_layout_month_rowprogressbar_light, View.VISIBLE);
                    }

                    int color = mWidgetProperties.getColorBackground();
                    if (mWidgetProperties.getUseIndividualWeekdaysBackground()) {
                        color = mWidgetProperties.getColorWednesday();
                    }
                    mViews.setInt(R.id.appwidget_layout_month_calendar, "setBackgroundColor", color);
                    mViews.setViewVisibility(R.id.appwidget_layout_month_canvas, View.GONE);
                }
            } else {
                // The preview only sets the bitmap directly; the caller receives the views through
                // the return value, and no update is pushed.
                if (mProxyBar != null) {
                    mViews.setImageViewBitmap(R.id.appwidget_layout_month_canvas, mProxyBar);
                }
            }
        }

        if (!mShowPreviewVersion) {
            // A resize pass pushes its loading layout at once; a full render pushes from the save
            // callback above.
            if (resizeWidget) {
                if (appWidgetManager == null) {
                    appWidgetManager = AppWidgetManager.getInstance(mContext);
                }
                appWidgetManager.updateAppWidget(mAppWidgetId, mViews);
            }
        }
        return mViews;
    }

    /**
     * Paints each visible cell's background and day number, plus week numbers and dividers. It
     * sizes the corner-icon arrays, which drawDayIcons fills for the text layout. It walks the
     * same seven-days-per-week sequence as the item loop, so rows and columns line up with it.
     */
    private void drawGrid() {
        mCornerMoonIcons = new Drawable[mNumWeeks * 7];
        mCornerTimeChangeIcons = new Drawable[mNumWeeks * 7];
        mCornerDayNumberWidths = new float[mNumWeeks * 7];
        mCornerWeekNumbers = new int[mNumWeeks * 7];
        mCornerWeekNumberColors = new int[mNumWeeks * 7];

        // Local cursors mirror those of the week loop in updateMonthWidget; drawGrid must run
        // before that loop and leaves mCalendar's date alone, except for the year when week
        // numbers wrap.
        int startDayJulian = mJulianFirstDay;
        int year = mCalendar.get(Calendar.YEAR);
        int daysInMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int month = mCalendar.get(Calendar.MONTH);
        int numWeek = 0;
        // 52 is a placeholder that only matters when week numbers are on, where the real count of
        // weeks in the year replaces it.
        int numWeekDefault = 52;
        if (mWidgetProperties.isShowWeekNumbers()) {
            mCalendarWeek.setTimeInMillis(mCalendar.getTimeInMillis());
            numWeek = mCalendarWeek.get(Calendar.WEEK_OF_YEAR);
            numWeekDefault = mCalendarWeek.getActualMaximum(Calendar.WEEK_OF_YEAR);
        }
        int dayOfWeek = mWeekStartDay;
        int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
        int theme = mWidgetProperties.getTheme();
        int dayCounter = 0;

        int dividerColor = mWidgetProperties.getColorDivider();

        for (int i = 0; i < mNumWeeks; i++) {
            // Right-to-left layouts fill the columns from the right, so col starts at the last
            // column and decreases.
            int col = 0;
            if (mRightToLeftLayout) {
                col = mDaysToShowPerWeek - 1;
            }
            float top = mCellsTopBottoms[i][0];
            float bottom = mCellsTopBottoms[i][1];
            for (int ii = 1; ii <= 7; ii++) {
                boolean showChevronLeftRight = mWidgetProperties.getShowPrevNextList() == 2
                    && mNumWeeks > 1
                    && (dayCounter == 0 || dayCounter == mNumberOfDaysToShow - 1)
                    && !mMini;
                if (isDayOfWeekToShow(dayOfWeek)) {
                    dayCounter++;
                    float left = mCellsLeftRights[col][0];
                    float right = mCellsLeftRights[col][1];
                    final boolean dimOutsideMonth = month != mCurrentMonth && mWidgetProperties.getDimBackground();

                    // The background depends on weekday, dimming, today and colorized days; the
                    // color stays in mPaintItem so the number color below can be chosen against
                    // it.
                    mPaintItem.setColor(getBackgroundColor(dayOfWeek, dimOutsideMonth, mBgColorWeekdaysPrevNext, mJulianToday, startDayJulian, true, mColorizedDays, theme, mAppIsDarkTheme));
                    mCanvasBar.drawRect(left, top, right, bottom, mPaintItem);

                    boolean isToday = startDayJulian == mJulianToday;
                    if (dimOutsideMonth) {
                        mPaintDayNumber.setColor(mTextColorDayPrevNext);
                        mPaintWeekNumber.setColor(mTextColorDayPrevNext);
                    } else {
                        // Today keeps the today paint's color; on a colorized cell both the day
                        // color and today's paint are switched to a readable contrast, and today's
                        // paint keeps that color afterwards.
                        int color = isToday ? mPaintTodayNumber.getColor() : mTextColorDay;
                        if (mColorizedDays != null && mColorizedDays.containsKey(startDayJulian)) {
                            color = SharedColorUtil.getReadableColorOnColorizedDay(mPaintItem.getColor(), color, 2f, mAppIsDarkTheme != getWidgetIsDarkTheme(theme));
                            if (isToday) {
                                mPaintTodayNumber.setColor(SharedColorUtil.isColorDark(mPaintItem.getColor()) ? Color.WHITE : Color.BLACK);
                            }
                        }
                        mPaintDayNumber.setColor(color);
                        mPaintWeekNumber.setColor(color);
                    }
                    // Arrow cells get no day number, week number or icons.
                    if (!showChevronLeftRight) {
                        // Bottom numbers sit above the bottom padding. Top numbers in the bars
                        // layout sit below the reserved all-day lines, while the text layout puts
                        // them right under the top padding.
                        float dayNumberY = mShowDayNumbersOnBottom ? bottom - mPaddingDayNumberVerticalOutside : top + mDayNumberHeight + mBarsStartY;
                        if (!mShowDayNumbersOnBottom && mWidgetProperties.getMonthGridLayout() == 1) {
                            dayNumberY = top + mDayNumberHeight + mPaddingDayNumberVerticalOutside;
                        }
                        String dayNumberString = mRightToLeftLayout ? Util.getLanguageSpecificDigit(dayOfMonth) : Integer.toString(dayOfMonth);
                        Paint paint = isToday ? mPaintTodayNumber : mPaintDayNumber;
                        // In right-to-left layouts the paint is right-aligned, so x is the cell's
                        // right edge less the left padding.
                        float cellStartX = mRightToLeftLayout ? left + mCellWidthWhole - mPaddingDayNumberLeft : left + mPaddingDayNumberLeft;
                        mCanvasBar.drawText(dayNumberString, cellStartX, dayNumberY, paint);

                        drawDayIcons(left, dayNumberY, startDayJulian, dayNumberString, paint, i, col);

                        // A week number is drawn only when the week's first weekday is visible,
                        // because this sits inside the visible-day branch; in the bars layout it
                        // goes at the opposite vertical edge from the day number.
                        if (mWidgetProperties.isShowWeekNumbers() && ii == 1) {
                            if (mWidgetProperties.getMonthGridLayout() == 0) {
                                float yOffset = mShowDayNumbersOnBottom ? top + mWeekNumberHeight + mBarsStartY : bottom - mPaddingDayNumberVerticalOutside;
                                mCanvasBar.drawText(mRightToLeftLayout ? Util.getLanguageSpecificDigit(numWeek) : Integer.toString(numWeek), cellStartX, yOffset, mPaintWeekNumber);
                            } else {
                                // In the text layout a cell with corner icons defers its week
                                // number to drawCornerIcons, which decides whether the number
                                // still fits beside them.
                                if (mWidgetProperties.getMonthGridLayout() == 1 && (mCornerMoonIcons[i * 7 + col] != null || mCornerTimeChangeIcons[i * 7 + col] != null)) {
                                    // drawn later together with the corner icons
                                    mCornerWeekNumbers[i * 7 + col] = numWeek;
                                    mCornerWeekNumberColors[i * 7 + col] = mPaintWeekNumber.getColor();
                                } else if (mWidgetProperties.getMonthGridLayout() == 1) {
                                    float yOffset = (mShowDayNumbersOnBottom ? bottom - mPaddingDayNumberVerticalOutside : top + mWeekNumberHeight + mPaddingDayNumberVerticalOutside);
                                    float widthOffset = 0;
                                    float x = left + (((float) mCellWidthWhole) / 2);
                                    // A two-digit week number shifts by half the sample width so
                                    // it stays roughly centered in the cell.
                                    if (numWeek > 9) {
                                        if (mRightToLeftLayout) {
                                            widthOffset = (((float) mWeekNumberWidth) / 2);
                                        } else {
                                            widthOffset = (-((float) mWeekNumberWidth) / 2);
                                        }
                                    }
                                    mCanvasBar.drawText(mRightToLeftLayout ? Util.getLanguageSpecificDigit(numWeek) : Integer.toString(numWeek), x + widthOffset, yOffset, mPaintWeekNumber);
                                }
                            }
                        }
                    }


                    // draw left divider
                    if (dividerColor != 0 && col > 0) {
                        mCanvasBar.drawRect(mCellsLeftRights[col - 1][1], top, left, bottom, mPaintDivider);
                    }

                    if (mRightToLeftLayout) {
                        col--;
                    } else {
                        col++;
                    }
                }
                startDayJulian++;
                dayOfWeek++;
                dayOfMonth++;

                if (dayOfWeek > 7) {
                    dayOfWeek = 1;
                }
                if (dayOfMonth > daysInMonth) {
                    dayOfMonth = 1;
                    month++;
                    if (month == 12) {
                        year++;
                        month = 0;
                    }
                    daysInMonth = DateTimeUtil.getNumberOfDaysInMonth(month + 1, year);
                }
            }

            // Each row's top divider fills the padding band above it across all visible columns;
            // for the first row this is the band made by shifting its top.
            if (dividerColor != 0) {
                // draw top divider
                mCanvasBar.drawRect(mCellsLeftRights[0][0], top - mCellPadding, mCellsLeftRights[mDaysToShowPerWeek - 1][1], top, mPaintDivider);
            }

            // When the count passes the year's week total, numbering restarts at 1, and both
            // calendars move to the new year to read the next total. For example, week 53 in a
            // 52-week year becomes week 1.
            numWeek++;
            if (numWeek > numWeekDefault) {
                numWeek = 1;
                mCalendar.set(Calendar.YEAR, year);
                mCalendarWeek.set(Calendar.YEAR, year);
                numWeekDefault = mCalendarWeek.getActualMaximum(Calendar.WEEK_OF_YEAR);
            }
        }
    }

    /**
     * Moves mCalendar to the week start on or before the 1st and returns the negative day shift; a
     * 1st that already falls on the week start goes back a full week, so at least one day of the
     * previous month is always shown.
     */
    private int setCalendarToFirstDayOfMonth() {
        int offsetBackToFirstDayOfWeek;
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int wDay = mCalendar.get(Calendar.DAY_OF_WEEK);
        // With a Monday start (2) and a Wednesday 1st (4), 2 - 4 = -2 moves back two days; a
        // Monday 1st gives 0, which becomes -7.
        offsetBackToFirstDayOfWeek = (mWeekStartDay - wDay);
        if (offsetBackToFirstDayOfWeek >= 0) {
            offsetBackToFirstDayOfWeek -= 7;
        }
        mCalendar.add(Calendar.DATE, offsetBackToFirstDayOfWeek);
        return offsetBackToFirstDayOfWeek;
    }

    /**
     * Moves mCalendar back to the start of its week; unlike the month variant, a day that is
     * already the week start stays put, because only a positive offset is reduced.
     */
    private void setCalendarToFirstDayOfWeek() {
        int offsetBackToFirstDayOfWeek;
        int wDay = mCalendar.get(Calendar.DAY_OF_WEEK);
        // With a Monday start (2) and a Sunday date (1), 2 - 1 = 1 is positive and becomes -6,
        // reaching the previous Monday.
        offsetBackToFirstDayOfWeek = (mWeekStartDay - wDay);
        if (offsetBackToFirstDayOfWeek > 0) {
            offsetBackToFirstDayOfWeek -= 7;
        }
        mCalendar.add(Calendar.DATE, offsetBackToFirstDayOfWeek);
    }

    /**
     * Returns 0 when today lies within the loaded range, which the buttons treat as the current
     * day, and otherwise noon of the 1st of the shown month; mJulianFirstDay and
     * mNumberOfDaysToLoad must be set before the call.
     */
    private long getStartTimeForAddNewEvent() {
        long startTimeForAddNewEvent;
        if ((this.mJulianFirstDay <= mJulianToday) && ((this.mJulianFirstDay + mNumberOfDaysToLoad) > mJulianToday)) {
            // leave it to current day, when today is in the current view
            startTimeForAddNewEvent = 0;
        } else {
            // set to the first day of the current month
            Calendar calendarNew = Calendar.getInstance();
            calendarNew.set(Calendar.YEAR, mCurrentYear);
            calendarNew.set(Calendar.MONTH, mCurrentMonth);
            calendarNew.set(Calendar.DATE, 1);
            // Noon matches the time used for the grid calendar, so the chosen date is not affected
            // by daylight saving shifts.
            calendarNew.set(Calendar.HOUR_OF_DAY, 12);
            calendarNew.set(Calendar.MINUTE, 0);
            calendarNew.set(Calendar.SECOND, 0);
            calendarNew.set(Calendar.MILLISECOND, 0);
            startTimeForAddNewEvent = calendarNew.getTimeInMillis();
        }
        return startTimeForAddNewEvent;
    }

    /**
     * Finds the moon phase and daylight-saving icons for a day. The bars layout draws them at
     * once, stacked under a top day number or above a bottom one; the text layout stores them with
     * the day number's width for drawCornerIcons. A day without icons leaves its corner entries
     * untouched.
     */
    private void drawDayIcons(float x, float y, int julianDay, String day, Paint paint, int row, int col) {
        Drawable iconDST = null, iconMoon = null;
        if (mMoonPhases != null) {
            iconMoon = MoonPhaseUtil.getTintedPhaseDrawable(mContext, mMoonPhases, julianDay, mMoonTintColor);
        }
        DaylightSavingTimeChange change = null;
        if (mDaylightSavingTimeChangeZoneId != null) {
            change = DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay, mDaylightSavingTimeChangeZoneId);
        }
        if (change != null) {
            // The time-change icon takes the day number paint's color, so it follows the dimmed
            // and today colors.
            iconDST = DaylightSavingTimeChangeUtil.getTintedDrawable(mContext, change, paint.getColor());
        }

        if (iconMoon == null && iconDST == null) {
            return;
        }

        // Icons are as tall as the day number text and spaced 3 dp apart.
        final int daySize = mDayNumberHeight;
        final float padding = mDp * 3;
        if (mWidgetProperties.getMonthGridLayout() == 0) {

            float endX;
            if (mRightToLeftLayout) {
                endX = x + mCellWidthWhole - mPaddingDayNumberLeft - daySize;
            } else {
                endX = x + mPaddingDayNumberLeft;
            }
            // y is the text baseline. Top numbers get icons starting 3 dp below the baseline and
            // moving down; bottom numbers get icons above the number, moving up.
            float endY = mShowDayNumbersOnBottom ? y - mDayNumberHeight - daySize - padding : y + padding;
            float offset = mShowDayNumbersOnBottom ? -(daySize + padding) : +daySize + padding;
            if (iconMoon != null) {
                drawDayIcon(iconMoon, endX, endY, daySize);
                endY += offset;
            }
            if (iconDST != null) {
                drawDayIcon(iconDST, endX, endY, daySize);
            }
        } else {
            // drawn later in the corner of the cell
            mCornerMoonIcons[row * 7 + col] = iconMoon;
            mCornerTimeChangeIcons[row * 7 + col] = iconDST;
            mCornerDayNumberWidths[row * 7 + col] = paint.measureText(day);
        }
    }

    /**
     * Draws a cell's stored icons in the end corner, from the right in left-to-right layouts,
     * leaving xOffset for a "+N" count. It then draws a stored week number if there is room.
     * Entries are cleared after use, so a later call for the same cell returns early.
     */
    private void drawCornerIcons(int row, int col, float xOffset) {
        if (row * 7 + col >= mCornerMoonIcons.length) {
            return;
        }
        Drawable iconMoon = mCornerMoonIcons[row * 7 + col];
        Drawable iconDST = mCornerTimeChangeIcons[row * 7 + col];
        if (iconMoon == null && iconDST == null) {
            return;
        }
        mCornerMoonIcons[row * 7 + col] = null;
        mCornerTimeChangeIcons[row * 7 + col] = null;

        float x1 = mCellsLeftRights[col][0];
        float x2 = mCellsLeftRights[col][1];
        float y1 = mCellsTopBottoms[row][0];
        float y2 = mCellsTopBottoms[row][1];
        final int daySize = mDayNumberHeight;
        final float padding = mDp * 3;
        // Room for icons is the cell width less both side paddings and the measured day number
        // width.
        final float maxSize = mCellWidthWhole - 2 * mPaddingDayNumberLeft - mCornerDayNumberWidths[row * 7 + col];
        boolean icons2Drawn = iconMoon != null && iconDST != null;
        int totalIcons = icons2Drawn ? 2 : 1;
        float offsetIcons = daySize + padding;
        // Shrinks when the icons do not fit. For example, with icons 30 px and padding 9 px, each
        // icon takes 39 px: two icons plus a 40 px offset (118) exceed 100 px, and 39 + 40 fits,
        // so the moon is dropped. If even two icons alone (78) exceed the room, the offset is
        // dropped too; otherwise only the offset is dropped.
        if (offsetIcons * totalIcons + xOffset > maxSize) {
            // not enough space: drop the moon icon and/or the offset
            if (icons2Drawn && offsetIcons + xOffset <= maxSize) {
                iconMoon = null;
            } else if (icons2Drawn && offsetIcons * 2 > maxSize) {
                iconMoon = null;
                xOffset = 0;
            } else {
                xOffset = 0;
            }
        }
        // endX is measured from the cell's end edge; the time-change icon sits closest to the edge
        // and the moon one step further in.
        float endX = xOffset + mPaddingDayNumberLeft + daySize;
        float endY = mShowDayNumbersOnBottom ? y2 - mPaddingDayNumberVerticalOutside - daySize : y1 + mPaddingDayNumberVerticalOutside;
        if (iconDST != null) {
            // In right-to-left layouts the same distance is measured from the cell's left edge
            // instead.
            drawDayIcon(iconDST, mRightToLeftLayout ? x1 + endX - daySize : x2 - endX, endY, daySize);
            endX += offsetIcons;
        }
        if (iconMoon != null) {
            drawDayIcon(iconMoon, mRightToLeftLayout ? x1 + endX - daySize : x2 - endX, endY, daySize);
            endX += offsetIcons;
        }

        // draw week number
        if (mCornerWeekNumbers[row * 7 + col] > 0) {
            String text;
            int weekNumber = mCornerWeekNumbers[row * 7 + col];
            // Cleared so the week number is drawn at most once per cell.
            mCornerWeekNumbers[row * 7 + col] = 0;
            if (mRightToLeftLayout) {
                text = Util.getLanguageSpecificDigit(weekNumber);
            } else {
                text = Integer.toString(weekNumber);
            }
            float widthOffset = 0;
            if (weekNumber > 9) {
                widthOffset = (mWeekNumberWidth / 2f);
            }
            // The position is relative to the cell; the week number is drawn only when it is at
            // least endX - daySize, and otherwise omitted in favour of the icons.
            float x = widthOffset + ((float) mCellWidthWhole) / 2 - mPaintWeekNumber.measureText(text);
            if (x >= (endX - daySize)) {
                int color = mPaintWeekNumber.getColor();
                // The deferred week number uses the color recorded in drawGrid, because the shared
                // paint has since been recolored for other cells.
                mPaintWeekNumber.setColor(mCornerWeekNumberColors[row * 7 + col]);
                x = x1 + (((float) mCellWidthWhole) / 2) + (mRightToLeftLayout ? widthOffset : -widthOffset);
                endY = mShowDayNumbersOnBottom ? y2 - mPaddingDayNumberVerticalOutside : y1 + mWeekNumberHeight + mPaddingDayNumberVerticalOutside;
                mCanvasBar.drawText(text, x, endY, mPaintWeekNumber);
                mPaintWeekNumber.setColor(color);
            }
        }
    }

    private void drawDayIcon(Drawable icon, float endX, float endY, int size) {
        // Bounds are truncated to whole pixels, and the icon is square at the given size.
        icon.setBounds((int) endX, (int) endY, (int) (endX + size), (int) (endY + size));
        icon.draw(mCanvasBar);
    }

    /**
     * Draws one day's items in the bars layout. The all-day items at the head of the range become
     * horizontal bars that can span into later columns and reserve slots. Timed items become
     * vertical bars placed by minute in the cell's bar column. Items that do not fit, or that lie
     * outside the visible hours, show up as colored triangles.
     */
    private void drawItemsForDayAsBars(int positionStart, int positionEnd, int col, int dayNumber, String[][] slots, int dayOfWeek, boolean dimOutsideMonth, int startDayJulian, int row) {
        float left;
        // left is the edge where a bar starts: the right edge in right-to-left layouts, which grow
        // leftward.
        if (mRightToLeftLayout) {
            left = mCellsLeftRights[col][1];
        } else {
            left = mCellsLeftRights[col][0];
        }
        float top = mCellsTopBottoms[row][0];

        int theme = mWidgetProperties.getTheme();
        boolean isColorizedDay = mColorizedDays != null && mColorizedDays.containsKey(startDayJulian);

        int line = 0;
        int sameAllDayEventColorBottom = -1;
        int i = positionStart;
        // Stops at the first item that is not drawn as all-day, so i is left at the first timed
        // item for the next phase.
        for (; i <= positionEnd && ((BaseItem) mItems.get(i)).drawAsAllDay(); i++) {
            BaseItem item = (BaseItem) mItems.get(i);
            if (!item.drawAsAllDay()) {
                continue;
            }
            // An all-day item is drawn in the first visible column (continuing a bar from the
            // previous row), when it is its own first day, when it is a timed item continuing from
            // the previous day, or when no earlier cell this week has already drawn it into the
            // slots.
            if ((((!mRightToLeftLayout && col == 0) || (mRightToLeftLayout && col == mDaysToShowPerWeek - 1)) || !item.isMultiDayDuplicate() || (!item.isAllDay() && item.getMultiDayOriginalStartDay() == item.getStartDay() - 1) || !MonthView.eventAlreadyDrawn(dayNumber, item.getId(), mItemsPerCell, slots))) {
                // Takes the lowest line not reserved by a multi-day bar from an earlier day of
                // this week.
                while (line < mMaxAllDayLines && slots[dayNumber][line] != null) {
                    line++;
                }
                if (line < mMaxAllDayLines) {
                    int length = MonthView.getDaysForEvent(item);
                    // A 2 dp gap is left only on an item's own first day, so continuations start
                    // flush; the end gap is added only for all-day items that end within the row.
                    float startSpace = (item.isMultiDayDuplicate() ? 0 : mDp * 2);
                    float endSpace = 0;
                    if (item.isAllDay()) {
                        endSpace = (length <= mDaysToShowPerWeek - dayNumber ? mDp * 2 : 0);
                    }
                    if (length > 1) {
                        // Reserves this line on the following days, so those cells skip it and
                        // don't draw the item again.
                        MonthView.fillAllDaySlots(slots, dayNumber, length, line, item);
                    }
                    // Hidden weekend days inside the span are subtracted, so the bar covers only
                    // visible cells.
                    if (!mWidgetProperties.isShowSaturday() || !mWidgetProperties.isShowSunday()) {
                        length -= MonthView.getNumberOfHiddenDaysBetween(dayNumber, length, mWeekStartDay, mWidgetProperties.isShowSaturday(), mWidgetProperties.isShowSunday());
                    }
                    // Clips the span at the row edge. For example, starting at column 4 of 7 with
                    // length 5 leaves 3 columns.
                    if (mRightToLeftLayout) {
                        if (length > col + 1) {
                            length = col + 1;
                        }
                    } else {
                        if (length > mDaysToShowPerWeek - col) {
                            length = mDaysToShowPerWeek - col;
                        }
                    }
                    // On the last row the final cell holds the next-arrow, so a bar reaching it
                    // stops one cell early in left-to-right layouts.
                    if (mWidgetProperties.getShowPrevNextList() == 2
                        && mNumWeeks > 1
                        && row == mNumWeeks - 1
                        && !mMini
                        && length == mDaysToShowPerWeek - col
                        && !mRightToLeftLayout) {
                        length--;
                    }
                    // On colorized days the item color is adjusted to stay readable against that
                    // day's color.
                    mPaintBars.setColor(isColorizedDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(startDayJulian), item.getColor(), 1, mAppIsDarkTheme != getWidgetIsDarkTheme(theme)) : item.getColor());
                    if (item instanceof Event && ((Event) item).getEventCancelled()) {
                        mPaintBars.setAlpha(135);
                    } else {
                        mPaintBars.setAlpha(255);
                    }
                    float right;
                    if (mRightToLeftLayout) {
                        // The far edge is the last spanned column's edge, inset by 1 px so
                        // adjacent bars don't touch.
                        right = mCellsLeftRights[col - length + 1][0] + 1;
                    } else {
                        right = mCellsLeftRights[col + length - 1][1] - 1;
                    }
                    // Each all-day line is one line height plus 1 dp below the previous one.
                    float top2 = top + (mHeightAllDayLine * line) + (mDp * line);
                    float bottom2 = top2 + mHeightAllDayLine;
                    if (mRightToLeftLayout) {
                        mCanvasBar.drawRect(right + endSpace, top2, left - startSpace, bottom2, mPaintBars);
                    } else {
                        mCanvasBar.drawRect(left + startSpace, top2, right - endSpace, bottom2, mPaintBars);
                    }
                    line++;
                } else if (sameAllDayEventColorBottom == -1) {
                    // not enough lines: remember the color for the triangle
                    sameAllDayEventColorBottom = item.getColor();
                } else if (item.getColor() != sameAllDayEventColorBottom) {
                    sameAllDayEventColorBottom = mTriangleColor;
                }
            }
        }

        // left edge of the cell
        left = (mRightToLeftLayout ? mCellsLeftRights[col][0] : left);

        // color of the triangle for items before the shown hours
        int sameAllDayEventColorTop = -1;

        // draw timed items
        int maxColumnsLast = 0;
        boolean moreColumns = true;
        int endMinLast = 0;
        int borderColor = -2; // set to not defined
        int wrapLongEvents = 3;
        // Each pass draws one concurrency column, and the final pass also takes every column
        // beyond it; passes stop early once no item was seen in a higher column.
        for (int pass = 0; pass < wrapLongEvents && moreColumns; pass++) {
            // Every pass restarts at the first timed item, which the all-day loop left in i.
            int ii = i - positionStart;
            moreColumns = false;
            while (positionStart + ii <= positionEnd) {

                BaseItem item = (BaseItem) mItems.get(positionStart + ii);
                if (item.getColumn() == pass || (pass == wrapLongEvents - 1 && item.getColumn() >= wrapLongEvents - 1)) {
                    int startMin = item.getStartMinute();
                    int endMin = item.getEndMinute();
                    // A continuation day starts at minute 0, and the first day of a multi-day item
                    // runs to 24 * 60 = 1440, so each day's bar covers only its share.
                    if (item.getMultiDayOriginalStartDay() != item.getStartDay()) {
                        startMin = 0;
                    } else if (item.getStartDay() != item.getEndDay()) {
                        endMin = 24 * 60;
                    }
                    // The item counts as outside when it ends before or starts after the visible
                    // range, or when a non-empty item only touches a boundary. For example, with
                    // the range starting at 480, an item from 420 to 480 is outside, while a
                    // zero-length item at 480 stays inside.
                    if ((endMin < mDayStarts || startMin > mDayEnds) || (endMin == mDayStarts && endMin != startMin) || (startMin == mDayEnds && endMin != startMin)) {
                        // item lies outside the shown hours: remember its color for the triangles
                        if (endMin <= mDayStarts) {
                            if (sameAllDayEventColorTop == -1) {
                                sameAllDayEventColorTop = item.getColor();
                            } else if (item.getColor() != sameAllDayEventColorTop) {
                                sameAllDayEventColorTop = mTriangleColor;
                            }
                        } else {
                            if (sameAllDayEventColorBottom == -1) {
                                sameAllDayEventColorBottom = item.getColor();
                            } else if (item.getColor() != sameAllDayEventColorBottom) {
                                sameAllDayEventColorBottom = mTriangleColor;
                            }
                        }
                    } else {
                        // Continuation days and early starts are clipped to the range start, and
                        // items running past the range end or into the next day are clipped to its
                        // end.
                        if (startMin < mDayStarts || item.isMultiDayDuplicate()) {
                            startMin = mDayStarts;
                        }
                        if (endMin > mDayEnds || item.getEndDay() > item.getStartDay()) {
                            endMin = mDayEnds;
                        }

                        // if the item was beyond maxColumns, take only the maximum available column
                        int column = item.getColumn();
                        if (column >= 3) {
                            column = 2;
                        }
                        // avoid 0 height for bars of short items
                        float barHeight = (endMin - startMin) * mBarsPixelPerMinute;
                        barHeight = (barHeight < mBarsItemMinHeight ? mBarsItemMinHeight : barHeight);
                        int maxColumns = item.getMaxColumns();

                        float barLeft;
                        // Concurrent bars are narrower (70 % of the bar width) and staggered per
                        // column: with two columns by the width difference, with more by
                        // mIndentBars. Left-to-right layouts put column 0 furthest right and move
                        // later columns left.
                        if (maxColumns > 1) {
                            float indent;
                            if (maxColumns == 2) {
                                indent = mWidthForBars - mWidthForConcurrentBars;
                            } else {
                                indent = mIndentBars;
                            }
                            if (mRightToLeftLayout) {
                                barLeft = mBarsStartX + left + (column * indent);
                            } else {
                                barLeft = mBarsStartX + left + (mWidthForBars - mWidthForConcurrentBars) - (column * indent);
                            }
                        } else {
                            barLeft = left + mBarsStartX;
                        }
                        float barTop = top + mBarsStartY + ((startMin - mDayStarts) * mBarsPixelPerMinute);
                        float barRight = (maxColumns == 1 ? mWidthForBars : mWidthForConcurrentBars) + barLeft;
                        float barBottom = barTop + barHeight;

                        // A single-column bar that starts where the previous bar ended is pushed
                        // down by 1 or 2 px, leaving a visible gap.
                        if (maxColumns == 1 && endMinLast == startMin) {
                            barTop += maxColumnsLast > 1 ? 1 : 2;
                        }
                        // A cancelled item first gets an opaque rectangle in the day's background
                        // color, so its translucent color does not mix with bars underneath.
                        if (item instanceof Event && ((Event) item).getEventCancelled()) {
                            int backgroundColor = getBackgroundColor(dayOfWeek, dimOutsideMonth, mBgColorWeekdaysPrevNext, mJulianToday, startDayJulian, false, mColorizedDays, mWidgetProperties.getTheme(), mAppIsDarkTheme);
                            mPaintBars.setColor(Util.setAlphaOfColor(backgroundColor, 255));
                            mCanvasBar.drawRect(barLeft, barTop, barRight, barBottom, mPaintBars);
                            mPaintBars.setColor(isColorizedDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(startDayJulian), item.getColor(), 1, mAppIsDarkTheme != getWidgetIsDarkTheme(theme)) : item.getColor());
                            mPaintBars.setAlpha(135);
                        } else {
                            mPaintBars.setColor(isColorizedDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(startDayJulian), item.getColor(), 1, mAppIsDarkTheme != getWidgetIsDarkTheme(theme)) : item.getColor());
                            mPaintBars.setAlpha(255);
                        }
                        mCanvasBar.drawRect(barLeft, barTop, barRight, barBottom, mPaintBars);

                        // Overlapping bars get an outline in the day's background color, looked up
                        // once per day and only when it differs from the default.
                        if (maxColumns > 1) {
                            if (borderColor == -2) {
                                borderColor = getBackgroundColor(dayOfWeek, dimOutsideMonth, mBgColorWeekdaysPrevNext, mJulianToday, startDayJulian, true, mColorizedDays, mWidgetProperties.getTheme(), mAppIsDarkTheme);
                                if (borderColor != mColorBorderOverlappingEventsDefault) {
                                    mPaintBorder.setColor(borderColor);
                                }
                            }
                            mCanvasBar.drawRect(barLeft, barTop, barRight, barBottom, mPaintBorder);
                        }
                        endMinLast = endMin;
                        maxColumnsLast = maxColumns;
                    }
                } else if (item.getColumn() > pass) {
                    moreColumns = true;
                }
                ii++;
            }
        }

        // The bottom triangle points down at the right end of the bar area, and the top triangle
        // points up at its left end; both sit just below the bar area.
        int color = sameAllDayEventColorBottom;
        if (color != -1) {
            color = isColorizedDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(startDayJulian), color, 1, mAppIsDarkTheme != getWidgetIsDarkTheme(theme)) : color;
            drawTriangle(left + mBarsStartX + mWidthForBars - mBarsTriangleWidth, top + mBarsStartY + mHeightForBars, color, true);
        }
        color = sameAllDayEventColorTop;
        if (color != -1) {
            color = isColorizedDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(startDayJulian), color, 1, mAppIsDarkTheme != getWidgetIsDarkTheme(theme)) : color;
            drawTriangle(left + mBarsStartX, top + mBarsStartY + mHeightForBars, color, false);
        }
        // Restores the shared border paint so the next day starts from the default color.
        if (borderColor != mColorBorderOverlappingEventsDefault) {
            mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);
        }

    }

    /**
     * Fills a triangle mBarsTriangleWidth wide whose height is the triangle height less the top
     * padding. With reverse the flat edge is on top and the apex below; otherwise the apex points
     * up.
     */
    private void drawTriangle(float left, float top, int color, boolean reverse) {
        mPathTriangle.reset();

        top = top + mBarsTrianglePaddingTop;
        if (reverse) {
            mPathTriangle.moveTo(left, top);
            mPathTriangle.lineTo(left + mBarsTriangleWidth, top);
            mPathTriangle.lineTo(left + mBarsTriangleWidth / 2, top + mBarsTriangleHeight - mBarsTrianglePaddingTop);
        } else {
            mPathTriangle.moveTo(left, top + mBarsTriangleHeight - mBarsTrianglePaddingTop);
            mPathTriangle.lineTo(left + mBarsTriangleWidth, top + mBarsTriangleHeight - mBarsTrianglePaddingTop);
            mPathTriangle.lineTo(left + mBarsTriangleWidth / 2, top);
        }
        mPathTriangle.close();

        mPaintTriangle.setColor(color);
        mCanvasBar.drawPath(mPathTriangle, mPaintTriangle);
    }

    /**
     * Draws one day's items as text lines in the text layout. All-day items become colored boxes
     * that can span later columns, and timed items become titles with optional start time. Lines
     * reserved by earlier multi-day boxes are skipped. Items that do not fit are summarized by a
     * "+N" count in the cell corner. The dayOfWeek argument is the weekday slot index from 0 to 6,
     * hidden days included.
     */
    private void drawItemsForDayAsText(int positionStart, int positionEnd, String[][] slots, int col, int iJ, int dayOfWeek) {
        int itemsLoaded = positionEnd - positionStart + 1;
        // At most mItemsPerCell items are considered, and reserved lines count toward that limit
        // too.
        final int itemNumber = Math.min(itemsLoaded, mItemsPerCell);
        float textSize = mFontSizeItem * mDensity;
        // Icon gaps are 2 dp scaled by the item font percentage, e.g. 2 * 3 px at 100 %.
        float iconSpacing = mDp * 2 * mWidgetProperties.getFontSizeEventTask() / 100;
        float cellStartX = mRightToLeftLayout ? mCellsLeftRights[col][1] : mCellsLeftRights[col][0];
        float cellEndX = mRightToLeftLayout ? mCellsLeftRights[col][0] : mCellsLeftRights[col][1];
        float top = mCellsTopBottoms[iJ][0];
        float bottom = mCellsTopBottoms[iJ][1];
        int theme = mWidgetProperties.getTheme();
        int line = 0;
        int ii = 0;
        while (line < itemNumber && positionStart + ii <= positionEnd) {
            // A line reserved by a multi-day box from an earlier day is skipped without consuming
            // the current item.
            if (slots[dayOfWeek][line] != null) {
                // line already taken by a multi-day item
                line++;
                continue;
            }
            final BaseItem item = (BaseItem) mItems.get(positionStart + ii);
            String itemText = item.getEventTitleOrNoTitle(mContext);
            String emoticon = null;
            if (mDrawEmoticon) {
                if (item instanceof Event) {
                    emoticon = ((Event) item).getEmoticon();
                } else if (item instanceof Task) {
                    emoticon = ((Task) item).getEmoticon();
                }
            }

            if (item.drawAsAllDay()) {
                // skip multi-day items already drawn in this week
                if (((!mRightToLeftLayout && col == 0) || (mRightToLeftLayout && col == mDaysToShowPerWeek - 1)) || !item.isMultiDayDuplicate() || (!item.isAllDay() && item.getMultiDayOriginalStartDay() == item.getStartDay() - 1) || !MonthView.eventAlreadyDrawn(dayOfWeek, item.getId(), mItemsPerCell, slots)) {
                    int length = MonthView.getDaysForEvent(item);
                    if (length > 1) {
                        MonthView.fillAllDaySlots(slots, dayOfWeek, length, line, item);
                    }
                    if (!mWidgetProperties.isShowSaturday() || !mWidgetProperties.isShowSunday()) {
                        length -= MonthView.getNumberOfHiddenDaysBetween(dayOfWeek, length, mWeekStartDay, mWidgetProperties.isShowSaturday(), mWidgetProperties.isShowSunday());
                    }
                    if (mRightToLeftLayout) {
                        if (length > col + 1) {
                            length = col + 1;
                        }
                    } else {
                        if (length > mDaysToShowPerWeek - col) {
                            length = mDaysToShowPerWeek - col;
                        }
                    }
                    if (mWidgetProperties.getShowPrevNextList() == 2
                        && mNumWeeks > 1
                        && iJ == mNumWeeks - 1
                        && !mMini
                        && length == mDaysToShowPerWeek - col
                        && !mRightToLeftLayout) {
                        length--;
                    }
                    // Lines after the first leave 1 dp free above their box.
                    float lineSpacing = (line > 0 ? mDp : 0);
                    mPaintBars.setColor(item.getColor());
                    if (item instanceof Event && ((Event) item).getEventCancelled()) {
                        mPaintBars.setAlpha(135);
                    } else {
                        mPaintBars.setAlpha(255);
                    }

                    float right;
                    if (mRightToLeftLayout) {
                        right = mCellsLeftRights[col - length + 1][0] + 1;
                    } else {
                        right = mCellsLeftRights[col + length - 1][1] - 1;
                    }
                    float boxTop = top + line * mTextFontSpacing + lineSpacing + mTextModeOffsetTop;
                    line++;
                    float boxBottom = top + mTextFontSpacing * line + mTextModeOffsetTop;
                    // draw colored box
                    if (mRightToLeftLayout) {
                        mCanvasBar.drawRect(right, boxTop, cellStartX, boxBottom, mPaintBars);
                    } else {
                        mCanvasBar.drawRect(cellStartX, boxTop, right, boxBottom, mPaintBars);
                    }

                    float x = mRightToLeftLayout ? cellStartX - iconSpacing : cellStartX + iconSpacing;
                    // The baseline sits the vertical text inset above the box bottom, so text is
                    // centered in the box.
                    float y = boxBottom - mTextSpacingTopBottom + lineSpacing / 2;
                    // Black text applies when forced, or in adaptive mode when the item prefers
                    // dark text on its color; otherwise text is white.
                    boolean textIsBlack = mEventTextColorAlwaysBlack || (mAdjustColorBoxTextColor && !item.getTextColorOnColoredBgIsWhite());
                    float offset = 0;

                    // Checkbox or Birthday icon
                    if (item instanceof Task) {
                        Drawable checkboxDrawable;
                        if (((Task) item).isStatus()) {
                            checkboxDrawable = textIsBlack ? mTaskActiveCheckboxBlack : mTaskActiveCheckboxWhite;
                        } else {
                            checkboxDrawable = textIsBlack ? mTaskInactiveCheckboxBlack : mTaskInactiveCheckboxWhite;
                        }
                        // check box
                        int iconSize = (int) (textSize - mTextSpacingTopBottom);
                        if (mRightToLeftLayout) {
                            checkboxDrawable.setBounds((int) x - iconSize, (int) y - iconSize, (int) x, (int) y);
                        } else {
                            checkboxDrawable.setBounds((int) x, (int) y - iconSize, (int) x + iconSize, (int) y);
                        }
                        checkboxDrawable.draw(mCanvasBar);

                        if (emoticon != null) {
                            float shift = iconSize + iconSpacing;
                            float emojiX = mRightToLeftLayout ? x - shift : x + shift;
                            int emojiSize = (int) (textSize - mTextSpacingTopBottom);
                            Drawable emojiDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);
                            if (emojiDrawable != null) {
                                if (mRightToLeftLayout) {
                                    emojiDrawable.setBounds((int) emojiX - emojiSize, (int) y - emojiSize, (int) emojiX, (int) y);
                                } else {
                                    emojiDrawable.setBounds((int) emojiX, (int) y - emojiSize, (int) emojiX + emojiSize, (int) y);
                                }
                                emojiDrawable.draw(mCanvasBar);
                            }
                            // shift
                            x = mRightToLeftLayout ? emojiX - shift : emojiX + shift;
                            offset = shift + emojiSize;
                        } else {
                            // shift
                            offset = iconSize + iconSpacing;
                            if (mRightToLeftLayout) {
                                x -= offset;
                            } else {
                                x += offset;
                            }
                        }
                    } else if (item instanceof Birthday) {
                        // draw cake
                        Drawable cakeDrawable = textIsBlack ? mCakeBlack : mCakeWhite;
                        // The cake is drawn at the icon size, but the shift uses mCakeSize, the
                        // full text size.
                        int cakeSize = (int) (textSize - mTextSpacingTopBottom);
                        if (mRightToLeftLayout) {
                            cakeDrawable.setBounds((int) x - cakeSize, (int) y - cakeSize, (int) x, (int) y);
                        } else {
                            cakeDrawable.setBounds((int) x, (int) y - cakeSize, (int) x + cakeSize, (int) y);
                        }
                        cakeDrawable.draw(mCanvasBar);
                        offset = mCakeSize + iconSpacing;
                        // shift
                        if (mRightToLeftLayout) {
                            x -= offset;
                        } else {
                            x += offset;
                        }
                    } else if (emoticon != null) {
                        final int size = (int) (textSize - mTextSpacingTopBottom);
                        Drawable emojiDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);
                        if (emojiDrawable != null) {
                            if (mRightToLeftLayout) {
                                emojiDrawable.setBounds((int) x - size, (int) y - size, (int) x, (int) y);
                            } else {
                                emojiDrawable.setBounds((int) x, (int) y - size, (int) x + size, (int) y);
                            }
                            emojiDrawable.draw(mCanvasBar);
                        }

                        offset = size + iconSpacing;
                        // shift
                        if (mRightToLeftLayout) {
                            x -= offset;
                        } else {
                            x += offset;
                        }
                    }

                    // write actual text
                    itemText = itemText.substring(0, Math.min(itemText.length(), mPaintItemTitle.breakText(itemText, true, (mCellWidthWhole * length) - (2 * iconSpacing) - offset, null)));
                    if (textIsBlack) {
                        mPaintItemTitle.setColor(Color.BLACK);
                    } else {
                        mPaintItemTitle.setColor(Color.WHITE);
                    }
                    // Strike-through must be cleared on other items, since the title paint is
                    // shared by all of them.
                    if (item instanceof Event && ((Event) item).getEventCancelled()) {
                        mPaintItemTitle.setFlags(mPaintItemTitle.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        mPaintItemTitle.setAlpha(210);
                    } else {
                        mPaintItemTitle.setFlags(mPaintItemTitle.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        mPaintItemTitle.setAlpha(255);
                    }
                    mCanvasBar.drawText(itemText, x, y, mPaintItemTitle);
                }
            } else if (!(mOverMidnightOnlyOnce && item.isMultiDayDuplicate() && item.getStartDay() - 1 == item.getMultiDayOriginalStartDay() && item.getEndMinute() < item.getMultiDayOriginalStartMinute())) {
                // timed items
                if (mColorizeBackgroundOfTitles) {
                    setTextPaintTextColor(item, mPaintItemTitle);
                } else {
                    // Use readable color from actual day
                    if (mColorizedDays != null && mColorizedDays.containsKey(item.getStartDay())) {
                        mPaintItemTitle.setColor(SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(item.getStartDay()), item.getColor(), 2, mAppIsDarkTheme != getWidgetIsDarkTheme(theme)));
                    } else {
                        int color = mUseDarkerTextColor ? item.getTextColorOnBlankBg() : item.getColor();
                        // Use readable color on the background of today
                        if (item.getStartDay() == mJulianToday) {
                            color = SharedColorUtil.getReadableColorOnColorizedDay(mWidgetProperties.getColorBackgroundToday(), color, 2, mAppIsDarkTheme != getWidgetIsDarkTheme(theme));
                        }
                        mPaintItemTitle.setColor(color);
                    }
                }
                if (item instanceof Event && ((Event) item).getEventCancelled()) {
                    mPaintItemTitle.setFlags(mPaintItemTitle.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mPaintItemTitle.setAlpha(180);
                } else {
                    mPaintItemTitle.setFlags(mPaintItemTitle.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    mPaintItemTitle.setAlpha(255);
                }
                if (mWidgetProperties.isShowStartTime()) {
                    // In 12-hour mode, times on the hour use the hours-only format, e.g. 14:00
                    // prints without minutes while 14:30 keeps them.
                    itemText = SharedDateTimeUtil.getTimeAsText(item.getStartMinute(), mCalendar, mIs24HourFormat || item.getStartMinute() % 60 != 0 ? mDateFormatHoursMinutes : mDateFormatOnlyHours, !mIs24HourFormat) + " " + itemText;
                }
                int numChar = itemText.length();
                // Tasks have less width because of their checkbox; an emoticon takes away another
                // icon width.
                float maxWidthText = item instanceof Task ? mWidthForTasks : mWidthForEvents;
                if (emoticon != null) {
                    maxWidthText -= mCakeSize;
                }
                int nCharMax = mPaintItemTitle.breakText(itemText, true, maxWidthText, null);
                numChar = Math.min(numChar, nCharMax);
                itemText = itemText.substring(0, numChar);

                // Separate lines
                int lineOffset = line > 0 ? 2 : 0;
                float x = mRightToLeftLayout ? cellStartX - iconSpacing : cellStartX + iconSpacing;
                int nextLine = line + 1;
                float y = top + mTextFontSpacing * nextLine - mTextSpacingTopBottom + lineOffset + mTextModeOffsetTop;

                // Color box in background
                if (mColorizeBackgroundOfTitles) {
                    int boxOffset = Math.round(line > 0 ? mDp : 0);
                    mPaintBars.setColor(item.getColor());
                    if (item instanceof Event && ((Event) item).getEventCancelled()) {
                        mPaintBars.setAlpha(135);
                    } else {
                        mPaintBars.setAlpha(255);
                    }

                    float right;
                    if (mRightToLeftLayout) {
                        right = mCellsLeftRights[col][0] + 1;
                    } else {
                        right = mCellsLeftRights[col][1] - 1;
                    }
                    float boxTop = top + line * mTextFontSpacing + boxOffset + mTextModeOffsetTop;
                    float boxBottom = top + mTextFontSpacing * nextLine + mTextModeOffsetTop;
                    if (mRightToLeftLayout) {
                        mCanvasBar.drawRect(right + mDp, boxTop, cellStartX, boxBottom, mPaintBars);
                    } else {
                        mCanvasBar.drawRect(cellStartX, boxTop, right - mDp, boxBottom, mPaintBars);
                    }
                }

                if (item instanceof Task) {
                    // check box in the color of the text
                    Drawable checkboxWhite = ((Task) item).isStatus() ? mTaskActiveCheckboxWhite : mTaskInactiveCheckboxWhite;
                    int iconSize = (int) (textSize - mTextSpacingTopBottom);
                    // A fresh checkbox is tinted with the title color, so it matches whichever
                    // color was chosen above.
                    Drawable checkboxDrawable = new BitmapDrawable(mResources, Util.colorizeDrawable(checkboxWhite, mPaintItemTitle.getColor(), 0, 0));
                    if (mRightToLeftLayout) {
                        checkboxDrawable.setBounds((int) x - iconSize, (int) y - iconSize, (int) x, (int) y);
                    } else {
                        checkboxDrawable.setBounds((int) x, (int) y - iconSize, (int) x + iconSize, (int) y);
                    }
                    checkboxDrawable.draw(mCanvasBar);
                    if (mRightToLeftLayout) {
                        x -= iconSize + iconSpacing;
                    } else {
                        x += iconSize + iconSpacing;
                    }

                    if (emoticon != null) {
                        Drawable emojiDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);
                        int emojiSize = (int) (textSize - mTextSpacingTopBottom);
                        if (emojiDrawable != null) {
                            if (mRightToLeftLayout) {
                                emojiDrawable.setBounds((int) x - emojiSize, (int) y - emojiSize, (int) x, (int) y);
                            } else {
                                emojiDrawable.setBounds((int) x, (int) y - emojiSize, (int) x + emojiSize, (int) y);
                            }
                            emojiDrawable.draw(mCanvasBar);
                        }
                        // shift
                        if (mRightToLeftLayout) {
                            x -= emojiSize + iconSpacing;
                        } else {
                            x += emojiSize + iconSpacing;
                        }
                    }
                } else if (emoticon != null) {
                    Drawable emojiDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);
                    final int size = (int) (textSize - mTextSpacingTopBottom);
                    if (emojiDrawable != null) {
                        if (mRightToLeftLayout) {
                            emojiDrawable.setBounds((int) x - size, (int) y - size, (int) x, (int) y);
                        } else {
                            emojiDrawable.setBounds((int) x, (int) y - size, (int) x + size, (int) y);
                        }
                        emojiDrawable.draw(mCanvasBar);
                    }
                    // shift
                    if (mRightToLeftLayout) {
                        x -= size + iconSpacing;
                    } else {
                        x += size + iconSpacing;
                    }
                }

                mCanvasBar.drawText(itemText, x, y, mPaintItemTitle);
                line = nextLine;
            }
            // The item index always advances, so a hidden over-midnight part consumes its item
            // without taking a line.
            ii++;
        }

        // Overflow: the count shows the first hidden item's color, or mTriangleColor when the
        // hidden items differ, adjusted for a colorized day. For example, 5 items with 3 per cell
        // show "+2".
        if (itemNumber < itemsLoaded) {
            int color;
            if (mUseDarkerTextColor) {
                color = ((BaseItem) mItems.get(positionStart + itemNumber)).getTextColorOnBlankBg();
            } else {
                color = ((BaseItem) mItems.get(positionStart + itemNumber)).getColor();
            }
            for (int i = positionStart + itemNumber + 1; i < positionStart + itemsLoaded; i++) {
                int itemColor;
                if (mUseDarkerTextColor) {
                    itemColor = ((BaseItem) mItems.get(i)).getTextColorOnBlankBg();
                } else {
                    itemColor = ((BaseItem) mItems.get(i)).getColor();
                }
                if (itemColor != color) {
                    color = mTriangleColor;
                    break;
                }
            }
            int startDay = ((BaseItem) mItems.get(positionStart + itemNumber)).getStartDay();
            color = mColorizedDays != null && mColorizedDays.containsKey(startDay) ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(startDay), color, 2, mAppIsDarkTheme != getWidgetIsDarkTheme(theme)) : color;
            String moreItemsText = "+" + (mRightToLeftLayout ? Util.getLanguageSpecificDigit(itemsLoaded - itemNumber) : String.valueOf(itemsLoaded - itemNumber));
            mPaintAdditionalItemsNumber.setColor(color);
            mPaintAdditionalItemsNumber.getTextBounds(moreItemsText, 0, moreItemsText.length(), mBounds);
            // Corner icons are drawn now with room left for the count text plus 3 dp, so they sit
            // beside it instead of under it.
            drawCornerIcons(iJ, col, mDp * 3 + mBounds.width());
            float y = mShowDayNumbersOnBottom ? bottom - mPaddingDayNumberVerticalOutside : top + mBounds.height() + mPaddingDayNumberVerticalOutside;
            // The count paint stays left-aligned in all layouts, so in right-to-left layouts x is
            // the cell's left edge plus padding, and otherwise the right edge less text width and
            // padding.
            mCanvasBar.drawText(moreItemsText, mRightToLeftLayout ? cellEndX + mPaddingDayNumberLeft : cellEndX - mBounds.width() - mPaddingDayNumberLeft, y, mPaintAdditionalItemsNumber);
        }
    }

    /**
     * Black is used when forced or when the item prefers dark text on its color, otherwise white,
     * for titles drawn over their colored box.
     */
    private void setTextPaintTextColor(BaseItem baseItem, Paint paintItemTitle) {
        if (mEventTextColorAlwaysBlack || !baseItem.getTextColorOnColoredBgIsWhite()) {
            paintItemTitle.setColor(Color.BLACK);
        } else {
            paintItemTitle.setColor(Color.WHITE);
        }
    }

    /**
     * Sets styles, fonts and sizes on the shared paints; it must run after font sizes, the day
     * text color and the default border color are known.
     */
    private void initPaints() {
        mPaintItem.setStyle(Paint.Style.FILL);
        mPaintEventBorder.setStyle(Paint.Style.STROKE);

        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        mPaintItemTitle.setAntiAlias(true);
        mPaintItemTitle.setTypeface(typeface);
        mPaintItemTitle.setTextSize(mFontSizeItem * mDensity);

        mPaintBars.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBars.setStrokeWidth(1);

        mPaintDayNumber.setAntiAlias(true);
        mPaintDayNumber.setTypeface(typeface);
        mPaintDayNumber.setTextSize(mFontSizeDay * mDensity);

        mPaintTodayNumber.setAntiAlias(true);
        mPaintTodayNumber.setTypeface(typeface);
        mPaintTodayNumber.setTextSize(mFontSizeDay * mDensity);
        // The today number swaps the condensed face for bold default, set after the shared
        // typeface so it takes effect.
        mPaintTodayNumber.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mPaintTodayNumber.setColor(Util.setAlphaOfColor(mTextColorDay, 255));

        mPaintAdditionalItemsNumber.setAntiAlias(true);
        mPaintAdditionalItemsNumber.setTypeface(typeface);
        mPaintAdditionalItemsNumber.setTextSize(mFontSizeWeekDay * mDensity);

        mPaintWeekNumber.setAntiAlias(true);
        mPaintWeekNumber.setTypeface(typeface);
        mPaintWeekNumber.setTextSize(mFontSizeWeekDay * mDensity);

        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);
        // Stroke width 0 draws a one-pixel hairline at any density.
        mPaintBorder.setStrokeWidth(0);

        mPaintTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTriangle.setAntiAlias(true);
        mPaintTriangle.setStrokeWidth(1);

        mPaintDivider.setStyle(Paint.Style.FILL);
        mPaintDivider.setColor(mWidgetProperties.getColorDivider());

        // Right-aligned paints let every x passed for numbers and titles in right-to-left layouts
        // be a right edge; the count and triangle paints stay left-aligned.
        if (mRightToLeftLayout) {
            mPaintDayNumber.setTextAlign(Paint.Align.RIGHT);
            mPaintTodayNumber.setTextAlign(Paint.Align.RIGHT);
            mPaintWeekNumber.setTextAlign(Paint.Align.RIGHT);
            mPaintItemTitle.setTextAlign(Paint.Align.RIGHT);
        }
    }

    /**
     * Returns false only for Saturday (7) when Saturday is hidden, or Sunday (1) when Sunday is
     * hidden. For example, 7 with Saturday hidden makes the inner expression true, so the result
     * is false, while a weekday such as 3 returns true at once.
     */
    private boolean isDayOfWeekToShow(int dayOfWeek) {
        return !((dayOfWeek == 7 || dayOfWeek == 1) && ((dayOfWeek != 7 || !mWidgetProperties.isShowSaturday()) && (dayOfWeek != 1 || !mWidgetProperties.isShowSunday())));
    }
}
