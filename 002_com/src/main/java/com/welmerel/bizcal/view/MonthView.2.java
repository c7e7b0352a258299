package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import androidx.core.view.GestureDetectorCompat;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Set;

/**
 * Calendar month grid view.
 */
public class MonthView extends View implements View.OnTouchListener,
GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {
    // Paints
    protected Paint mPaintLine = new Paint();
    protected Paint mPaintDayNumberPresent = new Paint();
    protected Paint mPaintDayNumberPast = new Paint();
    protected Paint mPaintDayNumberToday = new Paint();
    protected Paint mPaintBG = new Paint();
    protected Paint mPaintText = new Paint();
    protected Paint mPaintAdditionalEvents = new Paint();
    private final Paint mPaintBars = new Paint();
    protected Paint mPaintBGToday = new Paint();
    protected Paint mPaintBGBorderToday = new Paint();
    private final Paint mPaintBGActive = new Paint();
    private final Paint mPaintMultiDaySelection = new Paint();
    protected Paint mPaintWeekNumber = new Paint();
    private final Paint mPaintBorder = new Paint();
    private final Paint mPaintTriangle = new Paint();
    protected TextPaint mPaintColoredText = new TextPaint();
    private final Path mPathTriangle = new Path();
    // DATES
    protected Calendar mCalendarDraw = Calendar.getInstance();
    private final String[] mDayString = new String[31];
    protected int[] mColorBGWeekDays = new int[7];
    // Lunar
    private String[] mLunarDayStrings = new String[31];
    protected Paint mLunarPaintDayNumberPresent = new Paint();
    protected Paint mLunarPaintDayNumberPast = new Paint();
    protected Paint mLunarPaintDayNumberToday = new Paint();

    protected Context mContext;

    private final boolean mRightToLeftLayout;
    private boolean mUseEasternArabicDigits;
    private int mWeeksToDraw;
    private final int mColorAdditionalEventsDefault;
    protected int mColorDayNumberToday;
    private final int mColorDayNumberActiveToday;
    private final int mColorDayNumberActive;
    private int mBGColorForSemiTransparentColors;
    private final Calendar mCalendarWeek;
    protected int mColorMonthGridBGPast;
    private final int mColorDisabledEvents;
    private final boolean mDrawLunarDates;
    private android.icu.util.Calendar mLunarCalendar;
    private android.icu.util.Calendar mLunarMonthMaxCalendar;
    private int mLunarMaxMonth;
    private final Set mMoonPhases;
    private final boolean mDrawMoonPhases;
    private final int mMoonTintColor;
    protected boolean mDrawDaylightSavingTimeChanges;
    private final ZoneId mDaylightSavingTimeChangeZoneId;
    private final int mDaylightSavingTimeChangeTintColor;
    protected boolean mShowTimes;
    protected int mColorBGToday;
    private final int mColorBGActive;
    private final int mColorBorderOverlappingEventsDefault;
    protected boolean mShowDayNumberOnTop;
    protected float mPaddingDayNumber;
    private final float mTodayBorderWidth;
    private float mPaddingLunarDayNumber;
    private final boolean mDrawRoundCorners;
    private final float mTitlePadding;
    private final float mRoundCorners;
    protected float mPaddingDayNumberText;
    protected float mPaddingTextLeftRight;
    protected float mPaddingTextTop;
    private float mPaddingCake;
    private final float mHeightAllDayLine;
    private float mPaddingAllDayLine;
    private final float mPaddingAllDayLinesTop;
    private final int mWeekStartDay;
    private final float mFastFlingMinDistanceY;
    private final float mFastFlingMinVelocityY;
    protected GestureDetectorCompat mDetector;
    private boolean mColorizeDaysHide;
    private final boolean mColorizedDaysDisabledForMonthView;

    /**
     * Reads every setting, theme color and dimension once here, so changes to those settings only
     * show after the view is recreated. Text sizes are scaled by the font-size settings near the
     * end, and size-dependent values are computed after that.
     */
    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        mRightToLeftLayout = Util.isRightToLeft(mContext);
        // use Eastern Arabic numerals for rtl languages
        if (mRightToLeftLayout) {
            mUseEasternArabicDigits = Util.useEasternArabicDigits();
        }

        mWeeksToDraw = SettingsHelper.Month.getNumberOfWeeksInMonth(mContext);

        Resources res = getResources();
        TypedValue outValue = new TypedValue();
        // One TypedValue is reused for every theme lookup. Each resourceId must be read right
        // after its own resolveAttribute call.
        mContext.getTheme().resolveAttribute(R.attr.month_additional_events, outValue, true);
        mColorAdditionalEventsDefault = res.getColor(outValue.resourceId);
        // color of current day number
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_today, outValue, true);
        mColorDayNumberToday = res.getColor(outValue.resourceId);
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_active_today, outValue, true);
        mColorDayNumberActiveToday = res.getColor(outValue.resourceId);
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_active, outValue, true);
        mColorDayNumberActive = res.getColor(outValue.resourceId);
        int theme = Settings.Themecolor.getTheme(mContext);
        // Opaque base color that semi-transparent colors are laid over. It is chosen by whether
        // the theme is dark.
        mBGColorForSemiTransparentColors = ThemeUtil.isDarkTheme(theme) ? -14671840 : 0xFFFFFFFF;

        // calendar for week numbers
        mCalendarWeek = DateTimeUtil.getWeekNumberCalendar(mContext);

        // bg color of days before/after current month
        mColorMonthGridBGPast = ThemeUtil.getLastNextMonthColor(context, Settings.Themecolor.getTheme(context));

        // Text color for disabled events
        mContext.getTheme().resolveAttribute(R.attr.disabled_events_tasks, outValue, true);
        mColorDisabledEvents = res.getColor(outValue.resourceId);

        // Grid lines
        mContext.getTheme().resolveAttribute(R.attr.month_grid_dividers, outValue, true);
        mPaintLine.setColor(res.getColor(outValue.resourceId));
        mPaintLine.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a hairline one pixel wide regardless of scaling.
        mPaintLine.setStrokeWidth(0);
        mPaintLine.setAntiAlias(true);

        // Day number
        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        mPaintDayNumberPresent.setAntiAlias(true);
        mPaintDayNumberPresent.setTypeface(tf);
        mPaintDayNumberPresent.setTextSize(res.getDimension(R.dimen.month_day_number));
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_present, outValue, true);
        mPaintDayNumberPresent.setColor(res.getColor(outValue.resourceId));
        mPaintDayNumberPast.setAntiAlias(true);
        mPaintDayNumberPast.setTypeface(tf);
        mPaintDayNumberPast.setTextSize(res.getDimension(R.dimen.month_day_number));
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_past, outValue, true);
        mPaintDayNumberPast.setColor(res.getColor(outValue.resourceId));
        mPaintDayNumberToday.setAntiAlias(true);
        mPaintDayNumberToday.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        mPaintDayNumberToday.setTextSize(res.getDimension(R.dimen.month_day_number));
        mPaintDayNumberToday.setColor(mColorDayNumberToday);

        // Lunar
        mDrawLunarDates = LunarDateTimeUtil.showLunarCalendar(mContext);
        // The lunar calendars, paints and padding are set up only when lunar dates are shown.
        // Otherwise the calendars stay null, so any use of them has to be guarded by
        // mDrawLunarDates.
        if (mDrawLunarDates) {
            mLunarCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(mContext));
            mLunarMonthMaxCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(mContext));
            mLunarDayStrings = LunarDateTimeUtil.getLunarDaysInMonth(true, Util.useEasternArabicDigits());
            // This is the highest month value of the lunar calendar, read once at construction.
            mLunarMaxMonth = mLunarCalendar.getActualMaximum(android.icu.util.Calendar.MONTH);

            // Day number
            mLunarPaintDayNumberPresent.setAntiAlias(true);
            mLunarPaintDayNumberPresent.setTypeface(tf);
            mLunarPaintDayNumberPresent.setTextSize(res.getDimension(R.dimen.lunar_month_day_number));
            mContext.getTheme().resolveAttribute(R.attr.month_day_number_present, outValue, true);
            mLunarPaintDayNumberPresent.setColor(res.getColor(outValue.resourceId));
            mLunarPaintDayNumberPast.setAntiAlias(true);
            mLunarPaintDayNumberPast.setTypeface(tf);
            mLunarPaintDayNumberPast.setTextSize(res.getDimension(R.dimen.lunar_month_day_number));
            mContext.getTheme().resolveAttribute(R.attr.month_day_number_past, outValue, true);
            mLunarPaintDayNumberPast.setColor(res.getColor(outValue.resourceId));
            mLunarPaintDayNumberToday.setAntiAlias(true);
            mLunarPaintDayNumberToday.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
            mLunarPaintDayNumberToday.setTextSize(res.getDimension(R.dimen.lunar_month_day_number));
            mLunarPaintDayNumberToday.setColor(mColorDayNumberToday);
        }

        // Moon phases
        mMoonPhases = MoonPhaseUtil.getSelectedPhases(mContext);
        // Moon phases are drawn only for a non-null, non-empty selection. Otherwise the tint is 0.
        mDrawMoonPhases = mMoonPhases != null && !mMoonPhases.isEmpty();
        if (mDrawMoonPhases) {
            mMoonTintColor = MoonPhaseUtil.getTintColor(mContext);
        } else {
            mMoonTintColor = 0;
        }

        // Daylight saving time changes
        mDrawDaylightSavingTimeChanges = DaylightSavingTimeChangeUtil.isEnabled(mContext);
        // The time zone is captured once, so a later change of the default zone does not reach an
        // existing view.
        if (mDrawDaylightSavingTimeChanges) {
            mDaylightSavingTimeChangeZoneId = ZoneId.systemDefault();
        } else {
            mDaylightSavingTimeChangeZoneId = null;
        }
        if (mDrawDaylightSavingTimeChanges) {
            mDaylightSavingTimeChangeTintColor = DaylightSavingTimeChangeUtil.getTintColor(mContext);
        } else {
            mDaylightSavingTimeChangeTintColor = 0;
        }

        // Week number
        mPaintWeekNumber.setAntiAlias(true);
        mPaintWeekNumber.setTypeface(tf);
        mPaintWeekNumber.setTextSize(res.getDimension(R.dimen.month_week_number));
        mContext.getTheme().resolveAttribute(R.attr.month_week_number, outValue, true);
        mPaintWeekNumber.setColor(res.getColor(outValue.resourceId));

        // In right-to-left layouts, day and week numbers are drawn right-aligned from their x
        // coordinate.
        if (mRightToLeftLayout) {
            // flip text alignment
            mPaintDayNumberPresent.setTextAlign(Paint.Align.RIGHT);
            mPaintDayNumberPast.setTextAlign(Paint.Align.RIGHT);
            mPaintDayNumberToday.setTextAlign(Paint.Align.RIGHT);
            mPaintWeekNumber.setTextAlign(Paint.Align.RIGHT);
        }

        mShowTimes = Settings.Month.getMonthShowEventTime(mContext);

        float textSizeEvents = res.getDimension(R.dimen.month_event_title);
        // Text
        mPaintText.setAntiAlias(true);
        mPaintText.setTypeface(tf);
        mPaintText.setTextSize(textSizeEvents);

        mPaintColoredText.setAntiAlias(true);
        mPaintColoredText.setTypeface(tf);
        mPaintColoredText.setTextSize(textSizeEvents);

        // Additional events
        mPaintAdditionalEvents.setAntiAlias(true);
        mPaintAdditionalEvents.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        mPaintAdditionalEvents.setTextSize(res.getDimension(R.dimen.month_additional_events));

        // Background
        mPaintBG.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBG.setStrokeWidth(1);
        mPaintBG.setAntiAlias(true);

        // Background of "today"
        mColorBGToday = SettingsHelper.Themecolor.getTodayColor(mContext);
        mPaintBGToday.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBGToday.setColor(mColorBGToday);
        mPaintBGToday.setStrokeWidth(1);
        mPaintBGToday.setAntiAlias(true);

        // Background of active day
        mPaintBGActive.setStyle(Paint.Style.FILL_AND_STROKE);
        mContext.getTheme().resolveAttribute(R.attr.month_bg_active, outValue, true);
        mColorBGActive = res.getColor(outValue.resourceId);
        mPaintBGActive.setColor(mColorBGActive);
        mPaintBGActive.setStrokeWidth(1);

        // Multi day selection (same color as BGActive)
        mPaintMultiDaySelection.setStyle(Paint.Style.FILL_AND_STROKE);
        // Reuses outValue, which still holds month_bg_active from the resolve above. Moving or
        // inserting another resolveAttribute between these lines would change this color.
        mPaintMultiDaySelection.setColor(res.getColor(outValue.resourceId));
        mPaintMultiDaySelection.setStrokeWidth(1);

        // Event bars
        mPaintBars.setStyle(Paint.Style.FILL);

        // Triangle
        mPaintTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTriangle.setAntiAlias(true);
        mPaintTriangle.setStrokeWidth(1);

        // Overlapping
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mContext.getTheme().resolveAttribute(R.attr.month_border_overlapping_events, outValue, true);
        mColorBorderOverlappingEventsDefault = res.getColor(outValue.resourceId);
        mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);
        mPaintBorder.setStrokeWidth(0);

        // A setting value of 0 places day numbers at the top. The padding below, and the lunar
        // padding, depend on this choice.
        mShowDayNumberOnTop = Settings.Month.getMonthViewShowDayNumbers(mContext) == 0;
        mPaddingDayNumber = mShowDayNumberOnTop ?
                res.getDimension(R.dimen.month_day_number_padding_left_top)
                : res.getDimension(R.dimen.month_day_number_padding_left_bottom);

        // The today border is 40% of the day-number padding. For example, a padding of 10 px gives
        // a 4 px border.
        mTodayBorderWidth = mPaddingDayNumber * 0.4f;
        mPaintBGBorderToday.setStyle(Paint.Style.STROKE);
        mPaintBGBorderToday.setColor(mColorBGToday);
        // A stroke is centered on its path, so doubling the width leaves mTodayBorderWidth on each
        // side of it. With the 4 px example, the stroke is 8 px.
        mPaintBGBorderToday.setStrokeWidth(mTodayBorderWidth * 2);
        mPaintBGBorderToday.setAntiAlias(true);

        if (mDrawLunarDates) {
            mPaddingLunarDayNumber = mShowDayNumberOnTop ?
                    res.getDimension(R.dimen.lunar_month_day_number_padding_left_top)
                    : res.getDimension(R.dimen.lunar_month_day_number_padding_left_bottom);
        }

        mDrawRoundCorners = Settings.Ui.getRoundCorners(mContext);
        // With round corners the padding is rounded to whole pixels but kept at least 0.5. For
        // example, 2.6 becomes 3, and 0.3 rounds to 0 and is raised to 0.5.
        mTitlePadding = mDrawRoundCorners ? Math.max(0.5f, Math.round(res.getDimension(R.dimen.month_view_title_padding))) : 0.5f;
        mRoundCorners = mDrawRoundCorners ? res.getDimension(R.dimen.month_view_round_corners) : 0;

        mPaddingDayNumberText = res.getDimension(R.dimen.month_day_number_text_padding);
        mPaddingTextLeftRight = res.getDimension(R.dimen.month_text_padding_left_right);
        mPaddingTextTop = res.getDimension(R.dimen.month_text_padding_top);
        mPaddingCake = res.getDimension(R.dimen.birthday_cake_padding);
        mHeightAllDayLine = res.getDimension(R.dimen.month_height_all_day_line);
        mPaddingAllDayLine = res.getDimension(R.dimen.month_all_day_line_padding);
        // Keeps the all-day line padding at 2 px or more, even when the dimension resolves
        // smaller.
        if (mPaddingAllDayLine < 2) {
            mPaddingAllDayLine = 2;
        }
        // The top padding of the all-day lines is half the left/right text padding.
        mPaddingAllDayLinesTop = mPaddingTextLeftRight / 2f;

        mWeekStartDay = Settings.Time.getWeekStartDay(mContext);
        // The week start comes from the settings and is set on the drawing calendar so week rows
        // begin on the configured day.
        mCalendarDraw.setFirstDayOfWeek(mWeekStartDay);

        setFlingValues();
        // a fast fling has to cover 55% of the display height
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // A fast fling must travel 55% of the display height, or 1000 px when no WindowManager is
        // available. The velocity threshold is ten times that distance per second. For example, a
        // 2000 px display gives 1100 px and 11000 px/s.
        mFastFlingMinDistanceY = windowManager != null
                ? windowManager.getDefaultDisplay().getHeight() * 0.55f : 1000;
        mFastFlingMinVelocityY = mFastFlingMinDistanceY * 10;

        mPathTriangle.setFillType(Path.FillType.EVEN_ODD);

        // The gesture detector receives this view as its listener. Touch and generic motion events
        // are routed through this view's own handlers.
        mDetector = new GestureDetectorCompat(mContext, this);
        setOnTouchListener(this);
        setOnGenericMotionListener(this);

        // fill day of month strings with language specific digits (if necessary)
        for (int i = 0; i < mDayString.length; i++) {
            mDayString[i] = mRightToLeftLayout ? Util.getLanguageSpecificDigit(i + 1, mUseEasternArabicDigits)
                    : String.valueOf(i + 1);
        }

        // Set bg color for week days
        mColorBGWeekDays[Calendar.SUNDAY - 1] = SettingsHelper.Themecolor.getSundayColor(mContext);
        mColorBGWeekDays[Calendar.MONDAY - 1] = SettingsHelper.Themecolor.getMondayColor(mContext);
        mColorBGWeekDays[Calendar.TUESDAY - 1] = SettingsHelper.Themecolor.getTuesdayColor(mContext);
        mColorBGWeekDays[Calendar.WEDNESDAY - 1] = SettingsHelper.Themecolor.getWednesdayColor(mContext);
        mColorBGWeekDays[Calendar.THURSDAY - 1] = SettingsHelper.Themecolor.getThursdayColor(mContext);
        mColorBGWeekDays[Calendar.FRIDAY - 1] = SettingsHelper.Themecolor.getFridayColor(mContext);
        mColorBGWeekDays[Calendar.SATURDAY - 1] = SettingsHelper.Themecolor.getSaturdayColor(mContext);

        int fontSizeMonthNumbers = Settings.UiFontsize.getFontMonthNumbers(mContext);
        int fontSizeMonthWeekNumbers = Settings.UiFontsize.getFontMonthWeekNumbers(mContext);
        int fontSizeMonthText = Settings.UiFontsize.getFontMonthText(mContext);

        // Font-size settings are percentages, and 100 means unchanged; for example, 120 multiplies
        // the current size by 1.2. This must run after the base sizes are set, because it scales
        // whatever size the paint already has.
        if (fontSizeMonthNumbers != 100) {
            mPaintDayNumberPresent.setTextSize(
                    mPaintDayNumberPresent.getTextSize() * (((float) fontSizeMonthNumbers) / 100f));
            mPaintDayNumberPast.setTextSize(
                    mPaintDayNumberPast.getTextSize() * (((float) fontSizeMonthNumbers) / 100f));
            mPaintDayNumberToday.setTextSize(
                    mPaintDayNumberToday.getTextSize() * (((float) fontSizeMonthNumbers) / 100f));
            if (mDrawLunarDates) {
                mLunarPaintDayNumberPresent.setTextSize(
                        mLunarPaintDayNumberPresent.getTextSize() * (((float) fontSizeMonthNumbers) / 100f));
                mLunarPaintDayNumberPast.setTextSize(
                        mLunarPaintDayNumberPast.getTextSize() * (((float) fontSizeMonthNumbers) / 100f));
                mLunarPaintDayNumberToday.setTextSize(
                        mLunarPaintDayNumberToday.getTextSize() * (((float) fontSizeMonthNumbers) / 100f));
            }
        }

        if (fontSizeMonthWeekNumbers != 100) {
            mPaintWeekNumber.setTextSize(
                    mPaintWeekNumber.getTextSize() * (((float) fontSizeMonthWeekNumbers) / 100f));
        }

        if (fontSizeMonthText != 100) {
            mPaintText.setTextSize(
                    mPaintText.getTextSize() * (((float) fontSizeMonthText) / 100f));
            // Copies the already scaled size so the colored text always matches the plain event
            // text and is never scaled twice.
            mPaintColoredText.setTextSize(mPaintText.getTextSize());
            mPaintAdditionalEvents.setTextSize(
                    mPaintAdditionalEvents.getTextSize() * (((float) fontSizeMonthText) / 100f));
        }

        mColorizeDaysHide = !SettingsHelper.Month.getShowColorizedDays(mContext);
        Set colorizedDaysViews = Settings.Ui.getColorizedDaysViews(mContext);
        // Colorized days are turned off for the month view only when a set exists and lacks the
        // entry "1". A null set leaves them enabled.
        mColorizedDaysDisabledForMonthView = colorizedDaysViews != null &&
                !colorizedDaysViews.contains(String.valueOf(1));

        // Must stay last, because text sizes are final only after the percentage scaling above.
        setValuesPartlyDependingOnTextSize();
    }
}
