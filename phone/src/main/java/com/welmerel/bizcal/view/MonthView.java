/*
 * Draws a month grid of day cells on a Canvas and turns touch, fling, mouse wheel and keyboard
 * input into day selection, range picking, day colouring and week-by-week vertical scrolling. A
 * host calls init and then initialLoad to set the first shown day and the listeners, and supplies
 * items through setEvents. Each draw runs setValues, drawMonthGrid and drawEvents in that order,
 * because each later pass reads cell sizes, month bounds and per-cell icon buffers that the
 * earlier passes store in fields. Items appear either as text lines or, in bar mode, as bars
 * scaled to the configured core hours. Scrolling moves mTranslateY and mStartDay one week at a
 * time through RunScrollerVertical. checkForCurrentMonth and checkEventLoading report the shown
 * month and request a new load window as the view moves.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;
import androidx.core.view.GestureDetectorCompat;

import com.welmerel.Weather;
import com.welmerel.bizcal.data.model.BaseItem;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import androidx.appcompat.content.res.AppCompatResources;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import java.util.Locale;
import android.graphics.Canvas;
import androidx.core.content.ContextCompat;
import com.welmerel.bizcal.util.SharedColorUtil;
import java.util.Arrays;
import androidx.core.graphics.ColorUtils;
import android.text.Layout;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import android.text.TextUtils;
import android.view.MotionEvent;
import java.util.Iterator;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import com.welmerel.bizcal.data.model.ColorizedDay;
import com.welmerel.bizcal.ui.MainActivity;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

/**
 * A single View that is also its own touch, gesture, double-tap and generic-motion listener, so
 * every input reaches this class and ends in field changes followed by invalidate(). Most drawing
 * state lives in fields that each draw pass overwrites. The rest (listeners, selections, colorize
 * maps, move items, weather) is set through the public methods and read on the next draw.
 */
public class MonthView extends View implements View.OnTouchListener,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        View.OnGenericMotionListener {

    /**
     * Height of one all-day bar line in bar mode. Together with mPaddingAllDayLine it forms the
     * step used to stack all-day lines, and it decides where the timed bars begin (mBarsStartY and
     * recalculateValuesForBars).
     */
    private final float mHeightAllDayLine;
    private final float mPaddingAllDayLinesTop;
    /**
     * Vertical gap between all-day lines. The constructor raises any dimension below 2 px to 2, so
     * stacked bars always keep a gap.
     */
    private float mPaddingAllDayLine;
    /**
     * Baseline offset for a week number that drawMonthGrid leaves for drawCornerIcons to draw. One
     * value is enough because drawMonthGrid computes the same offset for every row.
     */
    private float mCornerWeekNumberPositionVertical;

    protected float mPaddingTextLeftRight;
    protected float mPaddingDayNumberText;

    /**
     * Height of one digit in the additional-events paint. It is only measured when day numbers are
     * on top, which is the only case in which getAdditionalEventsVertical reads it.
     */
    private float mAdditionalEventsHeight;
    /**
     * Extra height given to each text line so that the whole lines fill a cell exactly. Example:
     * 80 px of free height and 18 px lines give 4 lines and 80 / 4 - 18 = 2 px extra per line.
     */
    private float mAdditionalSpaceForEvent;
    protected float mDayNumberHeight;
    protected float mLunarDayNumberHeight;
    /**
     * Highest month index of the lunar calendar. drawMonthGrid wraps its lunar month counter back
     * to 0 after this value when a lunar month ends inside the grid.
     */
    private int mLunarMaxMonth;
    private float mWeekNumberHeight;
    private float mPaddingCake;

    protected float mPaddingWeekNumber;
    protected float mDayNumberWidth;
    protected float mLunarDayNumberWidth;

    /**
     * Receives the day windows to load. checkEventLoading calls it without a null check, so init
     * must set it before initialLoad, a scroll or a touch release.
     */
    private LoadRequestListener mLoadRequestListener;
    /**
     * Items to draw, stored as a raw List and cast to BaseItem on each access. drawEvents and
     * eventsExistingForJulianDay walk it in a single pass and stop at the first later start day,
     * so start days are expected never to decrease along the list.
     */
    private List mEventList;

    /**
     * Title width for a one-cell timed event: cell width minus text padding on both sides, set in
     * setValues on every draw.
     */
    protected float mWidthForEvents;
    /**
     * Width of a timed bar when several bars overlap; setValues makes it 70% of mWidthForBars.
     */
    protected float mWidthForConcurrentBars;

    /**
     * Horizontal step between overlapping bars when an item reports three or more columns.
     */
    protected float mIndentBars;
    private float mPaddingBarsTop;
    protected float mPaddingBarsLeft;
    protected float mPaddingBarsRight;

    /**
     * Width of a single, non-overlapping timed bar; setValues caps it at half a cell.
     */
    protected float mWidthForBars;
    /**
     * End minute of the last timed bar drawn in the current cell. A following single-column bar
     * that starts at exactly that minute is moved down 1 or 2 px so the two bars stay apart.
     */
    private int mBarsLastEndMinute;
    /**
     * Column count of the last timed bar; with mBarsLastEndMinute it picks the 1 px gap after
     * overlapping bars and the 2 px gap otherwise.
     */
    private int mBarsLastMaxCol;

    /**
     * Vertical room for the core-hours bar area of one cell in bar mode, below the all-day lines
     * and above the triangle row.
     */
    protected float mHeightForBars;
    private float mBarsTrianglePaddingTop;

    protected float mBarsTriangleWidth;
    protected float mBarsTriangleHeight;
    protected float mBarsTriangleMaxWidth;
    protected float mBarsTrianglePaddingBetween;

    /**
     * User setting for how many all-day lines a cell holds. In bar mode it also becomes
     * mEventsPerCell and sizes the all-day area above the timed bars.
     */
    protected int mMaxAllDayLines;
    /**
     * Size of mEventList cached by setEvents; 0 when the list is null, which makes drawEvents draw
     * no items.
     */
    protected int mEventListSize;
    /**
     * Number of item lines a cell can show: the all-day line count in bar mode, otherwise derived
     * from cell height and line spacing in setValues. It also sizes each row's mAllDaySlots table.
     */
    protected int mEventsPerCell;
    private SimpleDateFormat mDateFormatOnlyHours;

    /**
     * True when timed items are drawn as bars scaled to the core hours instead of as text lines;
     * setValues, drawMonthGrid, drawEvents and fadeEvent all branch on it.
     */
    private boolean mBarMode;
    /**
     * Colour applied by taps and drags while colorize mode is on. Integer.MAX_VALUE makes every
     * tap or drag remove colours instead of setting one.
     */
    private int mColorizeDaysColor;

    /**
     * Vertical pixels per minute of the core-hours range. It stays 0 until setValues runs in bar
     * mode; setEvents reads 0 as not measured yet and leaves computeEventPositions for doDraw.
     */
    protected float mBarsPixelPerMinute;
    /**
     * Top of the bar area inside a cell, just below the all-day lines. recalculateValuesForBars
     * moves it for each row in bar mode.
     */
    protected float mBarsStartY;
    protected float mBarsStartX;
    private float mBarsEventMinHeight;
    /**
     * Core hours as minutes of the day from settings. Timed bars are scaled between them, and
     * items entirely outside them are only shown as coloured triangles.
     */
    protected int mCoreStartTime;
    protected int mCoreEndTime;
    /**
     * Next all-day line to try in the current bar cell; drawEventsForDayAsBars resets it to 0 for
     * every cell.
     */
    private int mBarsAllDayPos;
    /**
     * Colour of the triangle that marks items before core hours in the current bar cell, or -1
     * while there is none.
     */
    private int mBarsColorTriangleBeforeCoreHours;
    /**
     * Colour of the triangle that marks items after core hours or all-day items without a free
     * line in the current bar cell, or -1 while there is none.
     */
    private int mBarsColorTriangleAfterCoreHours;
    /**
     * Calendar day-of-week of the top-left cell, saved by drawMonthGrid so
     * getColorBorderOverlappingEvents can find each cell's weekday colour.
     */
    protected int mDayOfWeekFirstShownDay;

    /**
     * Direction of the last vertical scroll step, true for positive distances. snapToWeek uses it
     * to choose a quarter or three quarters of a row as its threshold.
     */
    private boolean mLastVerticalScrollToTop;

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
    /**
     * StaticLayout cache indexed by position in mEventList. setEvents replaces it with a fresh
     * array one longer than the list, so cached layouts never outlive the list they were built
     * from.
     */
    protected StaticLayout[] mLayouts;

    /**
     * Scratch rectangle for text measurement. getTouchedRect also returns it to the selection
     * listener, so a caller holding that rectangle sees it change on the next measurement or draw.
     */
    private final Rect mBounds = new Rect();
    /**
     * Reusable path for the core-hours triangles; drawTriangle resets it before each use, and it
     * is filled with the even-odd rule.
     */
    private final Path mPathTriangle = new Path();

    /**
     * Side length of task checkboxes and the step that icons advance the title; 80% of mCakeSize.
     */
    private int mDrawableSize;
    private Drawable mCakeBlack;
    private Drawable mCakeWhite;
    /**
     * Side length of birthday cakes and emoticons drawn before titles; 90% of the event text size.
     */
    private int mCakeSize;

    /**
     * Task checkbox icons pre-tinted black or white in setValuesPartlyDependingOnTextSize, so
     * drawing only has to pick the one that contrasts with the background.
     */
    protected Drawable mTaskActiveCheckboxBlack;
    private Drawable mTaskActiveCheckboxWhite;
    private Drawable mTaskInactiveCheckboxBlack;
    private Drawable mTaskInactiveCheckboxWhite;

    /**
     * Size of the date-picker handle bitmaps, read on the first draw that shows handles and reused
     * afterwards.
     */
    private int mHandleWidth;
    private int mHandleHeight;

    /**
     * The single scroll animation; every animated scroll re-initialises and reposts this same
     * runnable, so a new scroll replaces the step values of a running one.
     */
    private final RunScrollerVertical mRunScrollerVertical = new RunScrollerVertical();
    /**
     * Calendar that scrollVertically moves by whole weeks. After a scroll it holds the new first
     * shown day, which onTouch and the scroller pass to checkEventLoading.
     */
    private final Calendar mCalendarScroller = Calendar.getInstance();
    /**
     * Calendar reused by the draw passes, set to the first shown day at the start of each pass;
     * its first day of week follows the user setting.
     */
    protected Calendar mCalendarDraw = Calendar.getInstance();
    /**
     * Calendar set up for week numbering. drawMonthGrid reads the week of the first shown day from
     * it and counts up row by row.
     */
    private final Calendar mCalendarWeek;

    private OnMonthViewChangedListener mMonthViewChangedListener;

    protected OnSingleDaySelectionChangedListener mOnSingleDaySelectionChangedListener;
    private OnMultiDaysSelectedListener mOnMultiDaysSelectedListener;

    private OnMultiSingleDaysSelectedListener mOnMultiSingleDaysSelectedListener;

    private OnCreateNewEventListener mOnCreateNewEventListener;
    private ActionModeColorizeDaysListener mActionModeColorizedDaysListener;

    /**
     * Daily forecasts indexed by days from today: index 0 is today and drawWeather reads at most
     * index 7.
     */
    protected Weather[] mWeather;
    /**
     * Current conditions; drawWeather copies their condition and temperature into today's forecast
     * entry before drawing it.
     */
    protected Weather mCurrentWeather;
    /**
     * Right edge, relative to the cell, of the weather icon drawn in the current cell in text
     * mode, or 0 when none was drawn. Every drawWeather call resets it, and drawMonthGrid reads it
     * right after the call.
     */
    private float mWeatherIconEnd;

    protected boolean mShowTimes;
    /**
     * Setting that lets fadeEvent fade items that already lie in the past.
     */
    protected boolean mFadePastEvents;
    /**
     * True when day numbers sit at the top of a cell; false puts them at the bottom and starts
     * text lines at the cell top.
     */
    protected boolean mShowDayNumberOnTop;
    protected int mColorBGToday;
    protected int mColorDayNumberToday;
    /**
     * Background of cells outside the shown month. The setters, updateJulianMoveEventDays and
     * initDatePicker replace it.
     */
    protected int mColorMonthGridBGPast;
    /**
     * Bar colour for items that cannot be moved while move mode has a target day (see
     * setBarColor).
     */
    private final int mColorDisabledEvents;

    /**
     * Dimension subtracted from the text paint's font spacing to pack lines tighter; it is added
     * back to the clip height of timed titles.
     */
    private float mFontSpaceReduction;
    /**
     * Height of one text line in a cell: the text paint's font spacing minus mFontSpaceReduction.
     */
    protected float mTextFontSpacing;

    private float mDayNumberPositionVertical;
    protected float mLunarDayNumberPositionVertical;

    /**
     * Shown month as a Calendar month index (0 to 11); checkForCurrentMonth updates it and
     * mCurrentYear while the grid scrolls.
     */
    private int mCurrentMonth;
    private int mCurrentYear;
    /**
     * Month whose day numbers are also drawn in the present colour, so an adjacent month reads as
     * current while a week of it is in view. scrollVertically sets it through setNextMonth.
     */
    private int mNextMonth;
    /**
     * Cell indices of the first and last day of the shown month, or -1 when drawMonthGrid skipped
     * them during a fast scroll. getColorBorderOverlappingEvents uses them to tell in-month cells
     * from others.
     */
    private int mCurrentMonthFirstCell;
    private int mCurrentMonthLastCell;
    /**
     * Time of the last month change. A fling within 500 ms, or a wheel or keyboard step within 100
     * ms, of it reuses the month already reached instead of stepping one further.
     */
    private long mLastMonthChange;
    /**
     * Set after a double tap so onDown and onSingleTapUp ignore the taps that follow; only init
     * clears it again.
     */
    private boolean mDoNotAcceptMoreTaps = false;

    /**
     * Alpha for faded items: 75 in bar mode, otherwise 100 for dark themes and 150 for light ones,
     * set by setValues on each draw.
     */
    private int mFadePastEventsAlpha;
    private int mFadePastEventsTextColorLightTheme;
    private boolean mDrawEmoticons;
    private int mEmoticonCornerSize;
    private boolean mDrawEmoticonsBeforeTitle;

    /**
     * Theme colour for the outline around overlapping bars. mColorBorderOverlappingEvents holds
     * the choice for the current cell, with -2 meaning not chosen yet.
     */
    private final int mColorBorderOverlappingEventsDefault;
    private final int mColorAdditionalEventsDefault;
    private int mColorBorderOverlappingEvents;

    /**
     * Space above and below a capital letter inside one text line; icons and text are centred with
     * it.
     */
    private float mTextSpacingTopBottom;

    protected int mWidth;
    protected int mHeight;
    /**
     * Cell size in pixels: canvas width over visible columns and canvas height over drawn weeks,
     * recomputed on every draw.
     */
    protected float mWidthPerDay;
    protected float mHeightPerDay;
    /**
     * Visible columns: 7 minus one for each hidden Saturday or Sunday.
     */
    protected int mDaysPerRow;
    /**
     * Drawn rows: the week count, plus one while the grid is scrolled by part of a row.
     */
    protected int mNumberOfRows;
    /**
     * Cells iterated by the draw loops: rows times 7, including hidden weekdays. Those cells are
     * skipped when drawing, so a cell's index always equals its day offset from mStartDay.
     */
    protected int mNumberOfCells;
    /**
     * Milliseconds of the first shown day, in the top-left cell. Cell n always stands for the day
     * n days later, whether or not its weekday is shown.
     */
    protected long mStartDay;
    /**
     * First shown day that checkForCurrentMonth computed for mCurrentMonth; scrollVertically
     * compares it with mStartDay to choose mNextMonth.
     */
    private long mCurrentMonthStartDay;

    /**
     * Items being moved or copied. Non-null turns on move mode, which changes bar colours, fading,
     * strike-through and layout caching.
     */
    private BaseItem[] mMoveEvents;
    private boolean mColorizeDaysSelectionActive = false;
    /**
     * Colorize edits made in the current action mode: days given a colour, days whose colour was
     * removed, and the undo stack of previous states.
     */
    private HashMap mColorizedDaysAdded;
    private ArrayList mColorizedDaysRemoved;
    /**
     * Julian day to background colour for coloured days, as loaded by setColorizedDays and then
     * edited in place by taps, drags and undo.
     */
    private HashMap<Integer, Integer> mColorizedDays;
    private ArrayList mColorizedDaysUndoList;
    /**
     * True when the colorized-days view setting exists and does not list this view; such colours
     * are then only drawn while colorize mode is on.
     */
    private final boolean mColorizedDaysDisabledForMonthView;
    private boolean mColorizeDaysHide;
    private float mFlingMinDistanceY;
    private float mFlingMinVelocityY;
    /**
     * Vertical scroll offset into the first row, in pixels. scrollVertically keeps it from 0 up
     * to, but not including, mHeightPerDay by moving mStartDay whole weeks.
     */
    private float mTranslateY = 0;
    /**
     * True from RunScrollerVertical.init until a targeted scroll ends; touches are then left to
     * the animation and setEvents does not invalidate.
     */
    private boolean mFlingActive = false;
    /**
     * Set for a fast fling or a short scrollToDate. It stops the step size from decaying during
     * targeted scrolls and makes drawMonthGrid skip the out-of-month backgrounds.
     */
    private boolean mFastScroll = false;
    private boolean mManualScrollActive = false;
    /**
     * Set when setEvents arrives before the bar scale is known; doDraw then runs
     * computeEventPositions once and clears it.
     */
    protected boolean mComputePositions = false;
    private boolean mMultiDaySelectionActive = false;
    /**
     * Start and end of a drag selection as cell indices counted from mStartDay; either may be the
     * larger one.
     */
    private int mMultiDaySelectionStartCell;
    private int mMultiDaySelectionEndCell;
    /**
     * Julian day number of today, refreshed by init and initialLoad.
     */
    private int mJulianToday;
    /**
     * Julian day selected by a tap, or -1 for none.
     */
    private int mJulianActiveDay = -1;
    private final List<Integer> mJulianSelectedDays = new ArrayList<>();
    private List<Integer> mJulianMoveEventDays = new ArrayList<>();
    /**
     * Empty day tapped once. Tapping it again while it is still selected asks the creation
     * listener for a new item; -1 for none.
     */
    private int mJulianEventCreationDay = -1;
    private SimpleDateFormat mDateFormatHoursMinutes;
    private String mAmString;
    private String mPmString;
    private boolean mTimeFormat24Hours;
    /**
     * Labels for days 1 to 31, with language-specific digits in right-to-left layouts; the index
     * is the day of month minus one.
     */
    private final String[] mDayString = new String[31];
    /**
     * Background colours per weekday, indexed by Calendar day-of-week minus one, so index 0 is
     * Sunday.
     */
    protected int[] mColorBGWeekDays = new int[7];
    /**
     * Setting for which week the grid shows first for the current month: the month start, the
     * current week or the week before.
     */
    private MonthViewStartWith mViewStartWith;
    private boolean mEventTextColorAlwaysBlack;
    private boolean mAdjustEventTextColor;
    private final int mColorDayNumberActiveToday;
    private final int mColorBGActive;
    private final int mColorDayNumberActive;
    /**
     * Copy flags for move mode. Together with mMoveEvents and the selected days they decide which
     * items are drawn, faded or struck through.
     */
    private boolean mCopyMoveEvents = false;
    private boolean mMultiCopyMoveEvents = false;

    /**
     * Opaque colour painted under faded bars so their transparency blends with a fixed colour
     * rather than with the cell background.
     */
    private int mBGColorForSemiTransparentColors;
    /**
     * Thresholds for a fast fling that free-scrolls instead of stepping one month; set once in the
     * constructor.
     */
    private final float mFastFlingMinVelocityY;
    private final float mFastFlingMinDistanceY;

    private boolean mDatePickerEndDatePressed;
    /**
     * Date-picker range as inclusive Julian days.
     */
    private int mDatePickerStartDay;
    private int mDatePickerEndDay;
    private boolean mDatePickerActive = false;
    private boolean mDatePickerShowHandles = false;
    private Bitmap mDatePickerBitmapHandleLeft;
    private Bitmap mDatePickerBitmapHandleRight;
    private Bitmap mDatePickerBitmapHandleLeftInverse;
    private Bitmap mDatePickerBitmapHandleRightInverse;
    private Rect mDatePickerRectHandleLeft;
    private Rect mDatePickerRectHandleRight;
    /**
     * Which date-picker handle a drag moves: 0 none, 1 start handle, 2 end handle. onDown sets it
     * and ACTION_UP clears it.
     */
    private int mDatePickerDragMode = 0;
    /**
     * Clip rectangle reused for every text line.
     */
    private final Rect mRect = new Rect();
    private int mDatePickerColorSelection;
    private float mDatePickerBorder;
    /**
     * First day of the week as a Calendar day-of-week constant from settings; all column
     * arithmetic starts from it.
     */
    private final int mWeekStartDay;

    /**
     * Turns off vertical scrolling and flinging, and the second-tap item creation on empty days.
     */
    protected boolean mDisableVerticalScrolling = false;
    /**
     * Cache from emoticon string to its Drawable, filled the first time each emoticon is drawn.
     */
    private final HashMap mEmoticons = new HashMap();
    /**
     * Switches for the out-of-month and per-weekday backgrounds; with mDrawBGWeekdays off, columns
     * are painted Color.WHITE.
     */
    protected boolean mDrawBGPrevNextMonth = true;
    protected boolean mDrawBGWeekdays = true;
    /**
     * Lunar day labels; the index is the lunar day minus one.
     */
    private String[] mLunarDayStrings = new String[31];
    private final boolean mDrawLunarDates;
    private android.icu.util.Calendar mLunarCalendar;
    private android.icu.util.Calendar mLunarMonthMaxCalendar;
    protected Paint mLunarPaintDayNumberPresent = new Paint();
    protected Paint mLunarPaintDayNumberPast = new Paint();
    protected Paint mLunarPaintDayNumberToday = new Paint();
    private float mPaddingLunarDayNumber;
    /**
     * Tinted moon drawables keyed by phase ordinal, filled lazily by getMoonPhaseDrawable.
     */
    private final SparseArray mMoonDrawables = new SparseArray();
    private final Set mMoonPhases;
    private final boolean mDrawMoonPhases;
    private final int mMoonTintColor;
    /**
     * Tinted time-change drawables keyed by drawable resource id, filled lazily by
     * getDaylightSavingTimeChangeDrawable.
     */
    private final SparseArray mDaylightSavingTimeChangeDrawables = new SparseArray();
    private final ZoneId mDaylightSavingTimeChangeZoneId;
    protected boolean mDrawDaylightSavingTimeChanges;
    private final int mDaylightSavingTimeChangeTintColor;
    /**
     * Per-cell buffers for plain text mode: corner icons, their drawn column, their leftmost
     * allowed start, and a week number with its colour waiting to be drawn beside them.
     * drawMonthGrid fills them and drawCornerIcons consumes and clears them.
     */
    private Drawable[] mCornerMoonIcons = new Drawable[0];
    private Drawable[] mCornerTimeChangeIcons = new Drawable[0];
    private int[] mCornerIconsCol = new int[0];
    private float[] mCornerIconsMinStart = new float[0];
    private int[] mCornerWeekNumbers = new int[0];
    private int[] mCornerWeekNumberColors = new int[0];

    protected Context mContext;
    /**
     * Number of week rows in the grid; with 6 or more, getStartDayForMonth starts a month one full
     * week early when its 1st falls on the week start.
     */
    private int mWeeksToDraw;
    private boolean mShowWeekNumbers;
    private final boolean mRightToLeftLayout;
    private boolean mUseEasternArabicDigits;
    private final boolean mDrawRoundCorners;
    private final float mTodayBorderWidth;
    private final float mRoundCorners;

    /**
     * Inset of title backgrounds: with round corners the dimension rounded to whole pixels but at
     * least 0.5 px, else 0.5 px.
     */
    private final float mTitlePadding;
    protected float mPaddingDayNumber;

    /**
     * Gesture detector fed by onTouch; it calls back into this class for down, scroll, fling,
     * taps, double tap and long press.
     */
    protected GestureDetectorCompat mDetector;
    protected float mPaddingTextTop;

    // Data
    private boolean mShowSaturday;
    /**
     * Weekend visibility settings; every routine that maps cells to drawn columns or touches back
     * to cells adjusts for these two flags.
     */
    private boolean mShowSunday;

	/**
	 * All day slots of current week; for week mode bars
	 */
	private String[][] mAllDaySlots;
    /**
     * Title width for tasks: cell width minus three paddings and one checkbox width.
     */
    protected float mWidthForTasks;
	/**
	 * Julian start day of the last load request; checkEventLoading asks again once the view has
	 * moved 28 days or more from it.
	 */
	private int mLoadedStartDay;

    /**
     * Notified when the shown month or the first visible week changes, and when a mouse wheel or
     * keyboard step starts a scroll.
     */
    public interface OnMonthViewChangedListener {
        void onMonthChanged(Calendar month);

        void onFirstWeekChanged(int firstWeekNumber, boolean isPastOrToday);

        void onMouseOrKeyboardScrollInitiated();
    }

    /**
     * Asked to load items. checkEventLoading passes a window from 49 days before to 98 days after
     * the first shown day, then that day and the day 49 days later.
     */
    public interface LoadRequestListener {
        void onLoadRequest(int juliandayStart, int julianDayEnd, int startDay, int endDay);
    }

    /**
     * Told about tap selection: the second argument is true when a day became selected and false
     * when a selection was cleared; resetActiveDay passes cell 0 and a null rectangle.
     */
    public interface OnSingleDaySelectionChangedListener {
        void onSingleDaySelectionChanged(long startOfDay, boolean isLongPress, int selectedCell, Rect selectedCellRect);
    }

    /**
     * Asked to create an item on a day, from a long press or from a second tap on an empty
     * selected day.
     */
    public interface OnCreateNewEventListener {
        void onCreateNewEvent(long startOfDay);
    }

    /**
     * Told whether the undo action for colorized days should be shown and whether it is enabled.
     */
    public interface ActionModeColorizeDaysListener {
        void onUndoIconVisibilityChanged(boolean showIcon, boolean enabled);
    }

    /**
     * Receives a range chosen by dragging or by double tap, as start and end milliseconds plus the
     * raw start and end cells.
     */
    public interface OnMultiDaysSelectedListener {
        void onMultiDaysSelected(long startDay, long endDay, int startCell, int endCell);
    }

    /**
     * Receives the accumulated list of selected Julian days in multi-copy mode; the view passes
     * its own list, not a copy.
     */
    public interface OnMultiSingleDaysSelectedListener {
        void onMultiSingleDaysSelected(List dayList);
    }

    /**
     * Reads theme attributes and settings once to build all paints, colours and fixed sizes, then
     * calls setValuesPartlyDependingOnTextSize. Per-canvas geometry waits for setValues in each
     * draw, and settings changed later reach the view only through its setters or a new instance.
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
        mContext.getTheme().resolveAttribute(R.attr.month_additional_events, outValue, true);
        // Each theme attribute is resolved to a resource id and then read as a colour; outValue is
        // reused for every lookup.
        mColorAdditionalEventsDefault = res.getColor(outValue.resourceId);
        // color of current day number
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_today, outValue, true);
        mColorDayNumberToday = res.getColor(outValue.resourceId);
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_active_today, outValue, true);
        mColorDayNumberActiveToday = res.getColor(outValue.resourceId);
        mContext.getTheme().resolveAttribute(R.attr.month_day_number_active, outValue, true);
        mColorDayNumberActive = res.getColor(outValue.resourceId);
        int theme = Settings.Themecolor.getTheme(mContext);
        // Base colour under faded bars: one fixed value for dark themes, white otherwise.
        mBGColorForSemiTransparentColors = ThemeUtil.isDarkTheme(theme) ? -14671840 : 0xFFFFFFFF;

        // calendar for week numbers
        mCalendarWeek = DateTimeUtil.getWeekNumberCalendar(mContext);

        // bg color of days before/after current month
        mColorMonthGridBGPast = ThemeUtil.getLastNextMonthColor(context, Settings.Themecolor.getTheme(context));

        // Text color for disabled events
        mContext.getTheme().resolveAttribute(R.attr.disabled_events_tasks, outValue, true);
        // Bar colour for locked items in move mode (see setBarColor).
        mColorDisabledEvents = res.getColor(outValue.resourceId);

        // Grid lines
        mContext.getTheme().resolveAttribute(R.attr.month_grid_dividers, outValue, true);
        // Grid lines: a stroke width of 0 draws hairlines one pixel wide at any scale.
        mPaintLine.setColor(res.getColor(outValue.resourceId));
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeWidth(0);
        mPaintLine.setAntiAlias(true);

        // Day number
        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        mPaintDayNumberPresent.setAntiAlias(true);
        mPaintDayNumberPresent.setTypeface(tf);
        // The three day-number paints share size and the condensed typeface; today's paint differs
        // by bold weight and its own colour.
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
        // Lunar support is optional: its calendars, labels and text sizes are only set up when the
        // setting is on, so code using mLunarCalendar checks mDrawLunarDates first.
        if (mDrawLunarDates) {
            mLunarCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(mContext));
            mLunarMonthMaxCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(mContext));
            mLunarDayStrings = LunarDateTimeUtil.getLunarDaysInMonth(true, Util.useEasternArabicDigits());
            // Largest month index the lunar calendar reports, used when wrapping the lunar month
            // in drawMonthGrid.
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
        // Moon phases are drawn only when at least one phase is selected; the tint stays 0
        // otherwise and is not read.
        mDrawMoonPhases = mMoonPhases != null && !mMoonPhases.isEmpty();
        if (mDrawMoonPhases) {
            mMoonTintColor = MoonPhaseUtil.getTintColor(mContext);
        } else {
            mMoonTintColor = 0;
        }

        // Daylight saving time changes
        mDrawDaylightSavingTimeChanges = DaylightSavingTimeChangeUtil.isEnabled(mContext);
        // The zone is captured once, so time-change days are looked up in the system default zone
        // as it was when the view was created.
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

        // Right-to-left layouts anchor text at its right end, so x positions measured from the
        // right cell edge line up.
        if (mRightToLeftLayout) {
            // flip text alignment
            mPaintDayNumberPresent.setTextAlign(Paint.Align.RIGHT);
            mPaintDayNumberPast.setTextAlign(Paint.Align.RIGHT);
            mPaintDayNumberToday.setTextAlign(Paint.Align.RIGHT);
            mPaintWeekNumber.setTextAlign(Paint.Align.RIGHT);
        }

        // Whether text lines for timed items begin with their start time; it also decides whether
        // initTimeFormatObjects runs.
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
        // Typeface for the '+n' count of items that did not fit.
        mPaintAdditionalEvents.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        mPaintAdditionalEvents.setTextSize(res.getDimension(R.dimen.month_additional_events));

        // Background
        mPaintBG.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBG.setStrokeWidth(1);
        mPaintBG.setAntiAlias(true);

        // Background of "today"
        mColorBGToday = SettingsHelper.Themecolor.getTodayColor(mContext);
        // Today's background fill. drawMonthGrid reapplies mColorBGToday before each draw because
        // setColorBGToday may have changed it.
        mPaintBGToday.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBGToday.setColor(mColorBGToday);
        mPaintBGToday.setStrokeWidth(1);
        mPaintBGToday.setAntiAlias(true);

        // Background of active day
        mPaintBGActive.setStyle(Paint.Style.FILL_AND_STROKE);
        // Active-day background. drawDatePickerBG and the date-picker outline reuse this paint and
        // change its style and colour, which is why drawMonthGrid saves and restores the colour
        // around drawDatePickerBG.
        mContext.getTheme().resolveAttribute(R.attr.month_bg_active, outValue, true);
        mColorBGActive = res.getColor(outValue.resourceId);
        mPaintBGActive.setColor(mColorBGActive);
        mPaintBGActive.setStrokeWidth(1);

        // Multi day selection (same color as BGActive)
        mPaintMultiDaySelection.setStyle(Paint.Style.FILL_AND_STROKE);
        // outValue still holds month_bg_active here, so the drag selection gets the active-day
        // colour.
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
        // Outline around overlapping bars; width 0 makes it a hairline. Its colour is changed per
        // cell and restored by drawEventsForDayAsBars.
        mContext.getTheme().resolveAttribute(R.attr.month_border_overlapping_events, outValue, true);
        mColorBorderOverlappingEventsDefault = res.getColor(outValue.resourceId);
        mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);
        mPaintBorder.setStrokeWidth(0);

        // Setting value 0 puts day numbers at the top; the padding dimension differs for top and
        // bottom placement.
        mShowDayNumberOnTop = Settings.Month.getMonthViewShowDayNumbers(mContext) == 0;
        mPaddingDayNumber = mShowDayNumberOnTop ?
                res.getDimension(R.dimen.month_day_number_padding_left_top)
                : res.getDimension(R.dimen.month_day_number_padding_left_bottom);

        // Today's border width is 40% of the day-number padding. The stroke is twice that and
        // centred on a rectangle inset by the width, so it reaches from the cell edge inwards.
        // Example: padding 10 gives a 4 px inset and an 8 px stroke.
        mTodayBorderWidth = mPaddingDayNumber * 0.4f;
        mPaintBGBorderToday.setStyle(Paint.Style.STROKE);
        mPaintBGBorderToday.setColor(mColorBGToday);
        mPaintBGBorderToday.setStrokeWidth(mTodayBorderWidth * 2);
        mPaintBGBorderToday.setAntiAlias(true);

        if (mDrawLunarDates) {
            mPaddingLunarDayNumber = mShowDayNumberOnTop ?
                    res.getDimension(R.dimen.lunar_month_day_number_padding_left_top)
                    : res.getDimension(R.dimen.lunar_month_day_number_padding_left_bottom);
        }

        mDrawRoundCorners = Settings.Ui.getRoundCorners(mContext);
        // Title backgrounds are inset by mTitlePadding; with round corners the dimension is
        // rounded to whole pixels but never below 0.5.
        mTitlePadding = mDrawRoundCorners ? Math.max(0.5f, Math.round(res.getDimension(R.dimen.month_view_title_padding))) : 0.5f;
        mRoundCorners = mDrawRoundCorners ? res.getDimension(R.dimen.month_view_round_corners) : 0;

        mPaddingDayNumberText = res.getDimension(R.dimen.month_day_number_text_padding);
        mPaddingTextLeftRight = res.getDimension(R.dimen.month_text_padding_left_right);
        mPaddingTextTop = res.getDimension(R.dimen.month_text_padding_top);
        mPaddingCake = res.getDimension(R.dimen.birthday_cake_padding);
        mHeightAllDayLine = res.getDimension(R.dimen.month_height_all_day_line);
        mPaddingAllDayLine = res.getDimension(R.dimen.month_all_day_line_padding);
        // Keep at least 2 px between all-day lines.
        if (mPaddingAllDayLine < 2) {
            mPaddingAllDayLine = 2;
        }
        // All-day lines start half a text padding below the cell top.
        mPaddingAllDayLinesTop = mPaddingTextLeftRight / 2f;

        mWeekStartDay = Settings.Time.getWeekStartDay(mContext);
        // The draw calendar uses the configured week start so week-based fields follow the user
        // setting.
        mCalendarDraw.setFirstDayOfWeek(mWeekStartDay);

        // Fling thresholds depend on mWeeksToDraw, so init and setWeeksToDraw compute them again.
        setFlingValues();
        // a fast fling has to cover 55% of the display height
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, 1000 px is used. The minimum velocity is ten times the
        // distance: a 2000 px display needs 1100 px of travel at more than 11000 px per second.
        mFastFlingMinDistanceY = windowManager != null
                ? windowManager.getDefaultDisplay().getHeight() * 0.55f : 1000;
        mFastFlingMinVelocityY = mFastFlingMinDistanceY * 10;

        mPathTriangle.setFillType(Path.FillType.EVEN_ODD);

        // The view feeds its own touches to the detector and also listens for mouse wheel events.
        mDetector = new GestureDetectorCompat(mContext, this);
        setOnTouchListener(this);
        setOnGenericMotionListener(this);

        // fill day of month strings with language specific digits (if necessary)
        for (int i = 0; i < mDayString.length; i++) {
            // Only right-to-left layouts use language-specific digits; others use plain digits.
            mDayString[i] = mRightToLeftLayout ? Util.getLanguageSpecificDigit(i + 1, mUseEasternArabicDigits)
                    : String.valueOf(i + 1);
        }

        // Set bg color for week days
        mColorBGWeekDays[Calendar.SUNDAY - 1] = SettingsHelper.Themecolor.getSundayColor(mContext);
        // Weekday colours are stored by Calendar constant minus one, so mColorBGWeekDays[0] is
        // Sunday and [6] is Saturday.
        mColorBGWeekDays[Calendar.MONDAY - 1] = SettingsHelper.Themecolor.getMondayColor(mContext);
        mColorBGWeekDays[Calendar.TUESDAY - 1] = SettingsHelper.Themecolor.getTuesdayColor(mContext);
        mColorBGWeekDays[Calendar.WEDNESDAY - 1] = SettingsHelper.Themecolor.getWednesdayColor(mContext);
        mColorBGWeekDays[Calendar.THURSDAY - 1] = SettingsHelper.Themecolor.getThursdayColor(mContext);
        mColorBGWeekDays[Calendar.FRIDAY - 1] = SettingsHelper.Themecolor.getFridayColor(mContext);
        mColorBGWeekDays[Calendar.SATURDAY - 1] = SettingsHelper.Themecolor.getSaturdayColor(mContext);

        // Font sizes are percentages; 100 leaves the dimension unchanged, and 125 turns a 16 px
        // size into 20 px.
        int fontSizeMonthNumbers = Settings.UiFontsize.getFontMonthNumbers(mContext);
        int fontSizeMonthWeekNumbers = Settings.UiFontsize.getFontMonthWeekNumbers(mContext);
        int fontSizeMonthText = Settings.UiFontsize.getFontMonthText(mContext);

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
            // Coloured title text always matches the plain text size after scaling.
            mPaintColoredText.setTextSize(mPaintText.getTextSize());
            mPaintAdditionalEvents.setTextSize(
                    mPaintAdditionalEvents.getTextSize() * (((float) fontSizeMonthText) / 100f));
        }

        // Colorized days can be hidden by a setting; setColorizedDaysHide can change this later.
        mColorizeDaysHide = !SettingsHelper.Month.getShowColorizedDays(mContext);
        Set colorizedDaysViews = Settings.Ui.getColorizedDaysViews(mContext);
        // The colorize view setting is a set of strings; colours are disabled for this view when
        // the set exists and lacks the string "1".
        mColorizedDaysDisabledForMonthView = colorizedDaysViews != null &&
                !colorizedDaysViews.contains(String.valueOf(1));

        // Sizes that depend on the text paints must be measured after the font-size scaling above.
        setValuesPartlyDependingOnTextSize();
    }


    /**
     * Measures text-dependent sizes and reads most layout settings: day-number and week-number
     * boxes, line spacing, bar geometry, visible weekdays, icon sizes and tinted icons. The
     * constructor calls it last; a subclass can call it again after changing paints, which
     * rebuilds every drawable created here.
     */
    protected void setValuesPartlyDependingOnTextSize() {
        Resources r = getResources();

        // "88" stands in for the widest two-digit day number; its bounds give the day-number width
        // and, with extra padding, its height.
        mPaintDayNumberPresent.getTextBounds("88", 0, 2, mBounds);
        mDayNumberHeight = mBounds.height() + r.getDimension(R.dimen.month_day_number_padding_height);
        mDayNumberWidth = mBounds.width();
        // Week numbers sit one day-number width plus padding away from the cell edge.
        mPaddingWeekNumber = mDayNumberWidth + r.getDimension(R.dimen.month_week_number_padding_left);

        mPaintWeekNumber.getTextBounds("8", 0, 1, mBounds);
        mWeekNumberHeight = mBounds.height() + r.getDimension(R.dimen.month_day_number_padding_height);

        if (mShowDayNumberOnTop) {
            mPaintAdditionalEvents.getTextBounds("8", 0, 1, mBounds);
            mAdditionalEventsHeight = mBounds.height();
        }

        mFontSpaceReduction = r.getDimension(R.dimen.month_text_fontspacing_reduction);
        // Line height is the font spacing reduced by a dimension. Example: spacing 22 and
        // reduction 4 give 18 px lines; if "A" is 12 px tall, 3 px remain above and below it.
        mTextFontSpacing = mPaintText.getFontSpacing() - mFontSpaceReduction;
        mPaintText.getTextBounds("A", 0, 1, mBounds);
        mTextSpacingTopBottom = (mTextFontSpacing - mBounds.height()) / 2;

        mShowWeekNumbers = Settings.Month.getShowWeekNumbers(mContext);
        mMaxAllDayLines = Settings.Month.getMonthViewAllDayLines(mContext);
        mPaddingBarsRight = r.getDimension(R.dimen.month_bars_padding_right);
        mPaddingBarsLeft = r.getDimension(R.dimen.month_bars_padding_left);
        mPaddingBarsTop = r.getDimension(R.dimen.month_bars_padding_top);
        // Bars are at least 3 px tall however small the dimension is.
        mBarsEventMinHeight = Math.max(r.getDimension(R.dimen.month_bars_event_min_height), 3f);
        // The timed-bar area starts below all configured all-day lines. Example: 6 px lines, 2 px
        // gaps, 3 lines, 4 px top padding and 2 px bar padding give 8 * 3 + 4 + 2 = 30 px.
        mBarsStartY = ((mHeightAllDayLine + mPaddingAllDayLine) * mMaxAllDayLines)
                + mPaddingAllDayLinesTop + mPaddingBarsTop;
        mBarsTriangleHeight = r.getDimension(R.dimen.month_bars_triangle_height);
        mBarsTriangleMaxWidth = r.getDimension(R.dimen.month_bars_triangle_max_width);
        mBarsTrianglePaddingTop = r.getDimension(R.dimen.month_bars_triangle_padding_top);
        mBarsTrianglePaddingBetween = r.getDimension(R.dimen.month_bars_triangle_padding_between);
        // Core hours in minutes of the day; timed bars are scaled to the range between them.
        mCoreStartTime = Settings.Time.getStartTime(mContext);
        mCoreEndTime = Settings.Time.getEndTime(mContext);

        // Seven columns minus each hidden weekend day.
        mDaysPerRow = 7;
        mShowSaturday = Settings.Month.getMonthShowSaturday(mContext);
        mShowSunday = Settings.Month.getMonthShowSunday(mContext);
        if (!mShowSaturday) mDaysPerRow--;
        if (!mShowSunday) mDaysPerRow--;
        // Checkbox icons tinted black and white once, so drawing just picks the contrasting one.
        mTaskActiveCheckboxBlack = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.BLACK, 0, 0));
        mTaskInactiveCheckboxBlack = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.BLACK, 0, 0));

        mTaskActiveCheckboxWhite = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.WHITE, 0, 0));
        mTaskInactiveCheckboxWhite = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.WHITE, 0, 0));

        // Which week the grid starts at when showing the current month; see getInitialStartDay and
        // scrollToDate.
        mViewStartWith = MonthViewStartWith.fromPref(Settings.Month.getMonthViewStartWith(mContext));

        // Text colour setting: 1 picks black or white per item, 2 always uses black, any other
        // value always white (see setTextPaintTextColor).
        mAdjustEventTextColor = Settings.Ui.getTextColor(mContext) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;

        // Icon sizes follow the text size. Example: 30 px text gives a 27 px cake, a 21 px
        // checkbox and (27 - 21) / 2 = 3 px padding to centre one inside the other.
        mCakeSize = (int) (mPaintText.getTextSize() * 0.9f);
        mDrawableSize = (int) (mCakeSize  * 0.8f);
        mPaddingCake = ((float) mCakeSize - mDrawableSize) / 2f;
        mCakeBlack = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.BLACK, 0, 0));
        mCakeWhite = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.WHITE, 0, 0));

        // Whether emoticons go before titles, read for the string "1" like the colorize setting;
        // mDrawEmoticons separately controls the corner emoticon.
        mDrawEmoticonsBeforeTitle = EmoticonsUtil.showEmoticonsInView(mContext, String.valueOf(1));
        mDrawEmoticons = Settings.UiEmoticons.getEmoticonsMonth(mContext);
        // The corner emoticon size is only read when corner emoticons are enabled.
        if (mDrawEmoticons) mEmoticonCornerSize = (int) r.getDimension(R.dimen.month_emoticon_corner_size);
        mFadePastEvents = Settings.Ui.getFadePastEvents(mContext);

        // Time formatters are created only when times are shown, which is the only case in which
        // drawing reads them.
        if (mShowTimes) initTimeFormatObjects();

        // Lunar label box measured from "(88)"; the lunar paint always exists, so this runs even
        // when lunar dates are off.
        mLunarPaintDayNumberPresent.getTextBounds("(88)", 0, 4, mBounds);
        mLunarDayNumberHeight = mBounds.height();
        mLunarDayNumberWidth = mBounds.width();
    }

    /**
     * Builds the start-time formatters: one with minutes, used when a start is not on the hour,
     * and one with hours only. The am and pm strings are lower-cased for matching the end of
     * formatted times in 12-hour mode.
     */
    protected void initTimeFormatObjects() {
        mTimeFormat24Hours = DateFormat.is24HourFormat(mContext);
        Locale locale = Locale.getDefault();
        mDateFormatHoursMinutes = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(mTimeFormat24Hours, true, true, locale.getLanguage()), locale);
        mDateFormatOnlyHours = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternOnlyHours(mTimeFormat24Hours, true, locale.getLanguage()), locale);
        mAmString = mContext.getString(R.string.am).toLowerCase();
        mPmString = mContext.getString(R.string.pm).toLowerCase();
    }

    /**
     * Sets mode, week count and listeners and computes the first shown day from the given time. It
     * must run before initialLoad and drawing, since the load listener is used without null
     * checks; it also re-enables taps after a double tap and refreshes the fling thresholds.
     */
    public void init(long day, boolean barMode, int weeksToDraw, OnMonthViewChangedListener monthViewChangedListener,
                     OnSingleDaySelectionChangedListener onSingleDaySelectionChangedListener,
                     OnMultiDaysSelectedListener onMultiDaysSelectedListener,
                     LoadRequestListener requestListener, OnCreateNewEventListener createNewEventListener,
                     OnMultiSingleDaysSelectedListener onMultiSingleDaysSelectedListener) {
        mBarMode = barMode;
        mWeeksToDraw = weeksToDraw;
        mMonthViewChangedListener = monthViewChangedListener;
        mOnSingleDaySelectionChangedListener = onSingleDaySelectionChangedListener;
        mOnMultiDaysSelectedListener = onMultiDaysSelectedListener;
        mLoadRequestListener = requestListener;
        mOnCreateNewEventListener = createNewEventListener;
        mOnMultiSingleDaysSelectedListener = onMultiSingleDaysSelectedListener;

        Calendar time = Calendar.getInstance();
        // Today is refreshed here so getInitialStartDay and the draw compare against the current
        // date.
        mJulianToday = SharedDateTimeUtil.getJulianDay(time);
        time.setTimeInMillis(day);
        // Offset of the time's zone at that instant, in milliseconds.
        long gmtOffset = time.getTimeZone().getOffset(day);

        // For time zone offsets of -2 h and -3 h, put 1 am as time
        if (gmtOffset == -7200000 || gmtOffset == -10800000) time.set(Calendar.HOUR_OF_DAY, 1);
        mCurrentMonth = time.get(Calendar.MONTH);
        mCurrentYear = time.get(Calendar.YEAR);
        // getInitialStartDay compares mCurrentMonth and mCurrentYear with today, so both are set
        // first.
        mStartDay = getInitialStartDay(time);
        mCurrentMonthStartDay = mStartDay;
        mDoNotAcceptMoreTaps = false;
        setFlingValues();
    }

    /**
     * Collects every Julian day covered by the move items, from each item's original first day to
     * its end day, without duplicates. Example: an item from day 100 to 102 adds 100, 101 and 102.
     * It then takes the highlight colour from the first item and refreshes the out-of-month
     * background.
     */
    private void updateJulianMoveEventDays() {
        mJulianMoveEventDays = new ArrayList<>();

        // mMoveEvents is dereferenced here, so both setters must pass a non-null array.
        for (BaseItem event : mMoveEvents) {
            if (!mJulianMoveEventDays.contains(event.getMultiDayOriginalStartDay()))
                mJulianMoveEventDays.add(event.getMultiDayOriginalStartDay());

            if (event.getMultiDayOriginalStartDay() < event.getEndDay()) {

                for (int i = event.getMultiDayOriginalStartDay() + 1; i <= event.getEndDay(); i++) {
                    if (!mJulianMoveEventDays.contains(i))
                        mJulianMoveEventDays.add(i);
                }
            }
        }

        if (mMoveEvents.length > 0) {
            mDatePickerColorSelection = mMoveEvents[0].getColor();
        }

        // Theme 1 uses the user's light out-of-month colour, other themes the theme's computed
        // one; initDatePicker repeats the same choice.
        mColorMonthGridBGPast = Settings.Themecolor.getTheme(mContext) == 1 ?
                Settings.Themecolor.getLastNextMonthBackgroundColorLight(mContext) :
                ThemeUtil.getLastNextMonthColor(mContext, Settings.Themecolor.getTheme(mContext));
    }

    /**
     * Enters move mode: the days covered by the items are highlighted, and other items dim while a
     * target day is selected.
     */
    public void setMoveEvents(BaseItem[] moveEvents, boolean copyMoveEvents) {
        mMoveEvents = moveEvents;
        mCopyMoveEvents = copyMoveEvents;
        updateJulianMoveEventDays();
    }

    /**
     * Like setMoveEvents but records the multi-copy flag, which makes taps toggle days in
     * mJulianSelectedDays.
     */
    public void setMoveEventsMultiCopy(BaseItem[] moveEvents, boolean copyMoveEvents) {
        mMoveEvents = moveEvents;
        mMultiCopyMoveEvents = copyMoveEvents;
        updateJulianMoveEventDays();
    }

    /**
     * Turning colorize mode on starts empty added, removed and undo collections and keeps the
     * listener; turning it off leaves them as they were, for the getters.
     */
    public void setColorizeDaysSelectionActive(boolean active, int colorizeDaysColor, ActionModeColorizeDaysListener listener) {
        mColorizeDaysSelectionActive = active;

        if (mColorizeDaysSelectionActive) {
            mColorizeDaysColor = colorizeDaysColor;
            mColorizedDaysAdded = new HashMap();
            mColorizedDaysRemoved = new ArrayList();
            mColorizedDaysUndoList = new ArrayList();
            mActionModeColorizedDaysListener = listener;
        }
        invalidate();
    }

    /**
     * Hides or shows coloured day backgrounds without changing the stored colours.
     */
    public void setColorizedDaysHide(boolean value) {
        mColorizeDaysHide = value;
        invalidate();
    }

    /**
     * Restores colorize edits after recreation and shows the undo icon, disabled, when the
     * restored undo list is not empty.
     */
    public void restoreColorizedDaysActionMode(HashMap added, ArrayList removed, ArrayList undoList) {
        mColorizedDaysAdded = added;
        mColorizedDaysRemoved = removed;
        mColorizedDaysUndoList = undoList;

        if (mActionModeColorizedDaysListener != null)
            mActionModeColorizedDaysListener.onUndoIconVisibilityChanged(mColorizedDaysUndoList != null && mColorizedDaysUndoList.size() > 0, false);
    }

    /**
     * Changes the colour used by later colorize taps and drags; no redraw is needed because
     * nothing changes yet.
     */
    public void setColorizeDaysColor(int colorizeDaysColor) {
        mColorizeDaysColor = colorizeDaysColor;
    }

    /**
     * Shows the view as a date-range picker for Julian days startDay to endDay. The four handle
     * bitmaps are tinted with the selection colour, and the selected day follows whichever end was
     * pressed.
     */
    public void initDatePicker(int startDay, int endDay, int color, boolean showHandles, boolean endDatePressed) {
        mDatePickerStartDay = startDay;
        mDatePickerEndDay = endDay;
        mDatePickerShowHandles = showHandles;
        mDatePickerEndDatePressed = endDatePressed;
        mDatePickerColorSelection = color;
        mDatePickerBorder = getResources().getDimension(R.dimen.month_date_picker_border);

        mDatePickerBitmapHandleLeft = Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_left), color, 0, 0);
        mDatePickerBitmapHandleRight = Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_right), color, 0, 0);
        mDatePickerBitmapHandleLeftInverse = Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_left_inverse), color, 0, 0);
        mDatePickerBitmapHandleRightInverse = Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_right_inverse), color, 0, 0);
        mJulianActiveDay = endDatePressed ? mDatePickerEndDay : mDatePickerStartDay;
        mDatePickerActive = true;
        mColorMonthGridBGPast = Settings.Themecolor.getTheme(mContext) == 1 ?
                Settings.Themecolor.getLastNextMonthBackgroundColorLight(mContext) :
                ThemeUtil.getLastNextMonthColor(mContext, Settings.Themecolor.getTheme(mContext));
    }

    // Initial load
    public void initialLoad() {
        // Refreshes today and forces a load request around the first shown day.
        Calendar time = Calendar.getInstance();
        mJulianToday = SharedDateTimeUtil.getJulianDay(time);
        time.setTimeInMillis(mStartDay);
        checkEventLoading(SharedDateTimeUtil.getJulianDay(time), true);
    }


    /**
     * Picks the first shown day. When the setting is not the month start, the viewed month is
     * today's month, and either a creation listener exists or the requested day is today or later,
     * the grid starts at the current week or the week before, and the month listeners are told.
     * Otherwise getStartDayForMonth gives the month layout.
     */
    protected long getInitialStartDay(Calendar c) {
        Calendar today = Calendar.getInstance();
        boolean isCurrentMonth = mCurrentMonth == today.get(Calendar.MONTH)
                && mCurrentYear == today.get(Calendar.YEAR);

        if (mViewStartWith != MonthViewStartWith.CURRENT_MONTH && isCurrentMonth &&
                (mOnCreateNewEventListener != null || c.get(Calendar.DAY_OF_MONTH) >= today.get(Calendar.DAY_OF_MONTH))) {
            if (mViewStartWith == MonthViewStartWith.CURRENT_WEEK) {
                long start = getFirstDayOfCurrentWeek(today);
                checkForCurrentMonth(start, true, true);
                return start;
            } else {
                long start = getFirstDayOfLastWeek(today);
                checkForCurrentMonth(start, true, true);
                return start;
            }
        } else {
            return getStartDayForMonth(c, mWeekStartDay, mWeeksToDraw);
        }
    }

    /**
     * Moves the passed calendar back to the configured week start at midnight and returns that
     * same calendar. Example: Monday start (2) and a Sunday (1) give 1 - 2 = -1, corrected to 6
     * days back.
     */
    private Calendar getFirstDayOfWeekCalendar(Calendar time) {
        int dateDifference = time.get(Calendar.DAY_OF_WEEK) - mWeekStartDay;
        if (dateDifference < 0) dateDifference += 7;

        time.add(Calendar.DAY_OF_YEAR, -dateDifference);
        SharedDateTimeUtil.setToMidnight(time);
        return time;
    }

    /**
     * Millisecond start of the week containing the time; the passed calendar is changed.
     */
    protected long getFirstDayOfCurrentWeek(Calendar time) {
        return getFirstDayOfWeekCalendar(time).getTimeInMillis();
    }

    /**
     * Start of the week before the given time; the passed calendar is changed.
     */
    private long getFirstDayOfLastWeek(Calendar time) {
        getFirstDayOfWeekCalendar(time);
        time.add(Calendar.DAY_OF_YEAR, -7);
        return time.getTimeInMillis();
    }

    /**
     * Returns the first shown day for the month of c and changes c. The grid starts at the week
     * start on or before the 1st; with six or more weeks a month beginning exactly on the week
     * start is pushed down a full week. With fewer weeks the start moves forward by whole weeks
     * until the given day, or else today, is inside the grid.
     */
    public static long getStartDayForMonth(Calendar c, int weekStartDay, int weeksToDraw) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);

        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        int differenceFirstWeekDay = c.get(Calendar.DAY_OF_WEEK) - weekStartDay;
        // Example: the 1st on a Monday, Monday week start and 6 weeks: difference 0 becomes 7, so
        // a week of the previous month shows first.
        if (differenceFirstWeekDay < 0 || (differenceFirstWeekDay == 0 && weeksToDraw >= 6)) differenceFirstWeekDay += 7;

        c.add(Calendar.DAY_OF_YEAR, -differenceFirstWeekDay);

        if (weeksToDraw < 6) {
            // Example: 4 weeks and the 1st two days after the week start (difference 2). The grid
            // covers days -1 to 26, so day 27 fails 28 - 2 >= 27 and the start moves ((27 + 2 - 1
            // - 28) / 7 + 1) * 7 = 7 days.
            if (weeksToDraw * 7 - differenceFirstWeekDay < day) {
                // Shift forward by whole weeks so the given day lies within the drawn weeks
                c.add(Calendar.DAY_OF_MONTH, ((day + differenceFirstWeekDay - 1 - weeksToDraw * 7) / 7 + 1) * 7);
            } else {
                Calendar today = Calendar.getInstance();
                today = SharedDateTimeUtil.setToMidnight(today);

                // Shift forward by whole weeks so today lies within the drawn weeks
                if (today.get(Calendar.MONTH) == month && today.get(Calendar.YEAR) == year) {
                    // Whole days from the grid start to today; rounding absorbs a daylight-saving
                    // hour.
                    int diff = Math.round((float) (today.getTimeInMillis() - c.getTimeInMillis()) / (1000f * 60 * 60 * 24));
                    // The same whole-week shift is applied for today, but only when today lies in
                    // this month.
                    if (diff >= weeksToDraw * 7) {
                        c.add(Calendar.DAY_OF_MONTH, ((diff - weeksToDraw * 7) / 7 + 1) * 7);
                    }
                }
            }
        }

        return c.getTimeInMillis();
    }

    /**
     * Switches between bars and text lines; sizes follow on the next draw through setValues.
     */
    public void setBarMode(boolean barMode) {
        mBarMode = barMode;
        invalidate();
    }

    /**
     * All drawing is delegated to doDraw so subclasses can change or reuse the order.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw(canvas);
    }

    /**
     * Draw order matters: setValues sizes the cells, drawMonthGrid paints backgrounds and numbers
     * and fills the corner buffers and month bounds, and drawEvents reads all of these. Positions
     * left by setEvents are computed once the bar scale exists. The closing loop draws icons of
     * cells without items, since cells with items were drawn and cleared by
     * drawEventsForDayAsText, and the picker outline goes on top.
     */
    protected void doDraw(Canvas canvas) {
        setValues(canvas);

        drawMonthGrid(canvas);

        if (mComputePositions && mBarsPixelPerMinute > 0) {
            computeEventPositions();
        }
        drawEvents(canvas);

        // Buffered icons left for cells that had no items are drawn here with no shift.
        int cornerIconCount = mCornerMoonIcons.length;
        for (int j = 0; j < cornerIconCount; j++) {
            drawCornerIcons(canvas, j, 0);
        }

        if(mDatePickerActive) {
            drawDatePickerSelectionBorderAndHandles(canvas);
        }
    }

    /**
     * Derives per-draw geometry from the canvas: cell size, rows, cells, and either the bar layout
     * or the number of text lines, plus lunar alignment and fade alpha for the mode.
     */
    protected void setValues(Canvas canvas) {
        mHeight = canvas.getHeight();
        mWidth = canvas.getWidth();

        mWidthPerDay = (float) mWidth / mDaysPerRow;

        mHeightPerDay = (float) mHeight / mWeeksToDraw;

        mNumberOfRows = mWeeksToDraw;
        // A partly scrolled grid shows part of one more row at the bottom.
        if (mTranslateY != 0) {
            mNumberOfRows++;
        }

        mNumberOfCells = mNumberOfRows * 7;
        if (mBarMode) {
            mEventsPerCell = mMaxAllDayLines;
            // Bar height leaves room for the day-number padding, the all-day lines above and the
            // triangle row below.
            mHeightForBars = mHeightPerDay - mPaddingDayNumber - mBarsStartY - mBarsTriangleHeight;
            // Bars take 80% of the width left beside the week-number column, capped at half a
            // cell. Example: 100 px cells, 20 px week padding and 4 px side paddings give 72 * 0.8
            // = 57.6, capped to 50; overlapping bars are then 35 px.
            mWidthForBars = (mWidthPerDay - mPaddingWeekNumber - mPaddingBarsRight - mPaddingBarsLeft) * 0.8f;
            if (mWidthForBars > mWidthPerDay / 2f) {
                mWidthForBars = mWidthPerDay / 2f;
            }
            mWidthForConcurrentBars = mWidthForBars * 0.7f;
            mIndentBars = (mWidthPerDay - mDayNumberWidth - mPaddingDayNumber - mPaddingBarsRight - mPaddingBarsLeft -
                    mWidthForConcurrentBars) / 2f;

            // Left-to-right bars sit at the right edge of the cell, right-to-left ones at the left
            // edge.
            if (!mRightToLeftLayout) {
                mBarsStartX = mWidthPerDay - mWidthForBars - mPaddingBarsRight;
            } else {
                mBarsStartX = mPaddingBarsRight;
            }
            // Example: core hours 480 to 1080 (600 minutes) and 120 px of bar height give 0.2 px
            // per minute.
            mBarsPixelPerMinute = mHeightForBars / (mCoreEndTime - mCoreStartTime);
            // Two triangles fit side by side in the bar width, each at most the maximum width.
            mBarsTriangleWidth = Math.min(mWidthForBars / 2f - mBarsTrianglePaddingBetween, mBarsTriangleMaxWidth);

            int currentTheme = Settings.Themecolor.getTheme(mContext);
            ThemeUtil.isDarkTheme(currentTheme);

            mFadePastEventsAlpha = 75;

            if (mDrawLunarDates) {
                mLunarPaintDayNumberPresent.setTextAlign(mRightToLeftLayout ? Paint.Align.RIGHT : Paint.Align.LEFT);
                mLunarPaintDayNumberPast.setTextAlign(mRightToLeftLayout ? Paint.Align.RIGHT : Paint.Align.LEFT);
                mLunarPaintDayNumberToday.setTextAlign(mRightToLeftLayout ? Paint.Align.RIGHT : Paint.Align.LEFT);
            }

        } else {
            // Free height below or above the day number. Example: 100 px cells, 16 px numbers and
            // 4 px padding leave 80 px; with 18 px lines floor(80 / 18) = 4 lines fit, each 2 px
            // taller.
            float spaceForEvent = mHeightPerDay - mDayNumberHeight - mPaddingDayNumber;

            if (mShowDayNumberOnTop) {
                spaceForEvent -= mPaddingDayNumberText;
            }


            // Never negative; a cell too small for one line gets 0 lines and no extra spacing.
            mEventsPerCell = (int) Math.max(0, Math.floor(spaceForEvent / mTextFontSpacing));

            mAdditionalSpaceForEvent = mEventsPerCell > 0 ? spaceForEvent / mEventsPerCell - mTextFontSpacing : 0;

            int currentTheme = Settings.Themecolor.getTheme(mContext);
            boolean darkTheme = ThemeUtil.isDarkTheme(currentTheme);
            mFadePastEventsAlpha = darkTheme ? 100 : 150;


            if (mDrawLunarDates) {
                mLunarPaintDayNumberPresent.setTextAlign(mRightToLeftLayout ? Paint.Align.LEFT : Paint.Align.RIGHT);
                mLunarPaintDayNumberPast.setTextAlign(mRightToLeftLayout ? Paint.Align.LEFT : Paint.Align.RIGHT);
                mLunarPaintDayNumberToday.setTextAlign(mRightToLeftLayout ? Paint.Align.LEFT : Paint.Align.RIGHT);
            }
        }

        // Every text mode title clips to this width or to the task width below.
        mWidthForEvents = mWidthPerDay - 2 * mPaddingTextLeftRight;

        // Task titles also leave room for a checkbox and one more padding.
        mWidthForTasks = mWidthPerDay - 3 * mPaddingTextLeftRight - mTaskActiveCheckboxBlack.getIntrinsicWidth();

        mFadePastEventsTextColorLightTheme = ContextCompat.getColor(mContext, R.color.fade_text_color_light_theme);
    }

    /**
     * Moves the bar area up to just below the given number of all-day lines and rescales it, so
     * weeks with few all-day items give more height to timed bars. drawEvents calls it once per
     * row in bar mode when more than two lines are allowed.
     */
    private void recalculateValuesForBars(int row) {
        mBarsStartY = row * (mHeightAllDayLine + mPaddingAllDayLine) + mPaddingAllDayLinesTop + mPaddingBarsTop;
        mHeightForBars = mHeightPerDay - mPaddingDayNumber - mBarsStartY - mBarsTriangleHeight;
        mBarsPixelPerMinute = mHeightForBars / (mCoreEndTime - mCoreStartTime);
    }

    /**
     * Paints the grid in layers: weekday column backgrounds, out-of-month backgrounds, grid lines,
     * then per cell the highlight backgrounds, day and lunar numbers, weather, special-day icons
     * and week numbers. It also stores the month bounds and the corner buffers read by later
     * passes.
     */
    protected void drawMonthGrid(Canvas canvas) {

        // set today background color and reset the corner icon buffers

        mPaintBGToday.setColor(mColorBGToday);

        // Buffers grow when the cell count grows, for example by one row while scrolling;
        // otherwise the icon and week-number arrays are cleared. The column, start and colour
        // arrays are only read where an icon or week number was stored, so they are not cleared.
        if (mCornerMoonIcons.length < mNumberOfCells) {
            mCornerMoonIcons = new Drawable[mNumberOfCells];
            mCornerTimeChangeIcons = new Drawable[mNumberOfCells];
            mCornerIconsCol = new int[mNumberOfCells];
            mCornerIconsMinStart = new float[mNumberOfCells];
            mCornerWeekNumbers = new int[mNumberOfCells];
            mCornerWeekNumberColors = new int[mNumberOfCells];
        } else {
            Arrays.fill(mCornerMoonIcons, null);
            Arrays.fill(mCornerTimeChangeIcons, null);
            Arrays.fill(mCornerWeekNumbers, 0);
        }

        // START DRAW BACKGROUND
        // first: draw background of weekdays
        mCalendarDraw.setTimeInMillis(mStartDay);
        // Julian day of the first cell; the per-cell loop adds one for every cell, hidden or not.
        int julianDay = SharedDateTimeUtil.getJulianDay(mCalendarDraw);

        int month = mCalendarDraw.get(Calendar.MONTH);
        int year = mCalendarDraw.get(Calendar.YEAR);
        int mCalendarDayOfMonth = mCalendarDraw.getActualMaximum(Calendar.DATE);
        int day = mCalendarDraw.get(Calendar.DATE);

        int counter = 0;
        // Paint a full-height background for each visible weekday column.
        for (int i = 0; i < 7; i++) {
            // Turn the week start plus i into a 0-based weekday. Example: Monday start (2) and i =
            // 6 give 8, which maps to 0 (Sunday); i = 0 gives 1 (Monday).
            int day_of_week = mWeekStartDay + i;

            if (day_of_week - 1 >= 7) {
                day_of_week -= 8;
            } else {
                day_of_week--;
            }

            // Hidden weekdays are skipped without advancing counter, so the visible columns close
            // up.
            if ((!mShowSaturday && day_of_week + 1 == Calendar.SATURDAY) || (!mShowSunday && day_of_week + 1 == Calendar.SUNDAY)) {
                continue;
            }

            if (mDrawBGWeekdays) {
                mPaintBG.setColor(mColorBGWeekDays[day_of_week]);
            } else {
                mPaintBG.setColor(Color.WHITE);
            }

            if (!mRightToLeftLayout) {
                canvas.drawRect(mWidthPerDay * counter, 0, mWidthPerDay * (counter + 1), mHeight, mPaintBG);
            } else {
                canvas.drawRect(mWidth - (mWidthPerDay * (counter + 1)), 0, mWidth - (mWidthPerDay * counter), mHeight, mPaintBG);
            }

            counter++;
        }


        // second: draw background for days out of month
        mCurrentMonthFirstCell = -1;
        // The month bounds stay -1 when a fast scroll skips this block.
        mCurrentMonthLastCell = -1;
        if (!mFastScroll) {
            mPaintBG.setColor(mColorMonthGridBGPast);

            int cellsBefore = 0;
            // If the first cell lies in an earlier month, its remaining days are outside the shown
            // month. Example: a grid starting on the 28th of a 30-day month gives 3 cells, 0 full
            // rows and 3 leftover cells.
            if (month != mCurrentMonth) {
                cellsBefore = mCalendarDayOfMonth - day + 1;
                int rowsBefore = cellsBefore / 7;
                int cellsLeftover = cellsBefore % 7;
                if (rowsBefore > 0 && mDrawBGPrevNextMonth) {
                    canvas.drawRect(0, -mTranslateY, mWidth, mHeightPerDay * rowsBefore - mTranslateY, mPaintBG);
                }
                if (cellsLeftover > 0) {
                    // With hidden weekend days the leftover cells shrink by each hidden day among
                    // them, so the shading ends at the right visible column.
                    if (!mShowSaturday || !mShowSunday) {
                        int increment = 0;

                        // set correct position if saturday and/or sunday is hidden
                        if (!mShowSaturday && weekDayIsBetween(7, mWeekStartDay, cellsLeftover)) {
                            increment++;
                        }
                        if (!mShowSunday && weekDayIsBetween(1, mWeekStartDay, cellsLeftover)) {
                            increment++;
                        }

                        cellsLeftover -= increment;
                    }
                    if (!mRightToLeftLayout && mDrawBGPrevNextMonth) {
                        canvas.drawRect(0, mHeightPerDay * rowsBefore - mTranslateY, mWidthPerDay * cellsLeftover, mHeightPerDay * (rowsBefore + 1) - mTranslateY, mPaintBG);
                    } else if (mDrawBGPrevNextMonth){
                        canvas.drawRect(mWidth - (mWidthPerDay * cellsLeftover), mHeightPerDay * rowsBefore - mTranslateY, mWidth, mHeightPerDay * (rowsBefore + 1) - mTranslateY, mPaintBG);
                    }
                }
            }

            // draw background of next month
            int nextMonth = month + 1;
            // Month after the first shown day's month, wrapping December to January of the next
            // year.
            int nextMonthYear = year;
            if (nextMonth == 12) {
                nextMonth = 0;
                nextMonthYear++;
            }

            int mCalendarDayOfNextMonth = 0;
            // When the grid starts in the previous month, the shown month's own length is added;
            // the helper takes a 1-based month, hence nextMonth + 1.
            if (cellsBefore > 0) {
                mCalendarDayOfNextMonth = DateTimeUtil.getNumberOfDaysInMonth(nextMonth + 1, nextMonthYear);
            }

            // Cells up to the end of the shown month. Example: 3 cells before and a 31-day month
            // give 34, so cells 3 to 33 are the month.
            int cellsAfter = cellsBefore == 0 ? mCalendarDayOfMonth - day + 1 : cellsBefore + mCalendarDayOfNextMonth;

            mCurrentMonthFirstCell = cellsBefore;
            mCurrentMonthLastCell = (cellsAfter) - 1;

            // Shading after the month is only drawn when the month ends inside the grid.
            if (cellsAfter <= mNumberOfCells) {
                // A partial last row of the month counts as a row; an exact multiple of 7 does not
                // add one.
                int rowsAfter = cellsAfter / 7 + 1;
                int cellsLefover = cellsAfter % 7;
                if ((cellsLefover) == 0) {
                    rowsAfter--;
                }
                if ((cellsLefover) > 0) {
                    if (!mShowSaturday || !mShowSunday) {
                        int decrement = 0;
                        // Hidden weekend days among the month's cells in its last partial row move
                        // the shading start towards the row start.
                        if (!mShowSaturday && weekDayIsBetween(7, mWeekStartDay, cellsLefover + 1) && (7 - mWeekStartDay) < cellsLefover) {
                            decrement++;
                        }
                        if (!mShowSunday && weekDayIsBetween(1, mWeekStartDay, cellsLefover + 1) && (8 - mWeekStartDay) < cellsLefover) {
                            decrement++;
                        }

                        cellsLefover -= decrement;
                    }
                    if (mRightToLeftLayout && mDrawBGPrevNextMonth) {
                        canvas.drawRect(0, mHeightPerDay * (rowsAfter - 1) - mTranslateY, mWidth - (mWidthPerDay * (cellsLefover)), mHeightPerDay * rowsAfter - mTranslateY, mPaintBG);
                    } else if (mDrawBGPrevNextMonth) {
                        canvas.drawRect(mWidthPerDay * (cellsLefover), mHeightPerDay * (rowsAfter - 1) - mTranslateY, mWidth, mHeightPerDay * rowsAfter - mTranslateY, mPaintBG);
                    }
                }
                // Whole rows after the month are shaded down to the last drawn row.
                if (rowsAfter < mNumberOfRows && mDrawBGPrevNextMonth) {
                    canvas.drawRect(0, mHeightPerDay * rowsAfter - mTranslateY, mWidth, mHeightPerDay * mNumberOfRows - mTranslateY, mPaintBG);
                }
            }
        }

        // third: draw horizontal and vertical lines over background.
        float[] pointsVertical = new float[(mDaysPerRow + mNumberOfRows - 2) * 4];
        // One array holds mDaysPerRow - 1 vertical and mNumberOfRows - 1 horizontal lines, four
        // floats each, so 7 columns and 6 rows need 44 floats. Vertical lines ignore scrolling;
        // horizontal ones move with -mTranslateY.
        float lineXPos = 0;
        for (int i = 0; i < ((mDaysPerRow - 1) * 4); i = i + 4) {
            lineXPos += mWidthPerDay;
            pointsVertical[i] = lineXPos;
            pointsVertical[i + 1] = 0;
            pointsVertical[i + 2] = lineXPos;
            pointsVertical[i + 3] = mHeight;
        }

        float lineYPos = -mTranslateY;
        int startVal = (mDaysPerRow - 1) * 4;
        for (int i = startVal; i < (startVal + (mNumberOfRows - 1) * 4); i = i + 4) {
            lineYPos += mHeightPerDay;
            pointsVertical[i] = 0;
            pointsVertical[i + 1] = lineYPos;
            pointsVertical[i + 2] = mWidth;
            pointsVertical[i + 3] = lineYPos;
        }

        canvas.drawLines(pointsVertical, mPaintLine);

        // END DRAW BACKGROUND

        mCalendarDraw.setTimeInMillis(mStartDay);
        // Restart from the first shown day for the per-cell pass.
        month = mCalendarDraw.get(Calendar.MONTH);
        year = mCalendarDraw.get(Calendar.YEAR);
        int mDayOfMonth = mCalendarDraw.getActualMaximum(Calendar.DATE);
        day = mCalendarDraw.get(Calendar.DATE);

        // start day of calendar
        mDayOfWeekFirstShownDay = mCalendarDraw.get(Calendar.DAY_OF_WEEK);

        // Weekday of the current cell, advanced and wrapped within 1 to 7 for each cell.
        int dayOfWeek = mDayOfWeekFirstShownDay;

        mCalendarWeek.setTimeInMillis(mStartDay);

        // Week number of the first row; it increases once per row and wraps to 1 after the year's
        // last week.
        int weekNumber = mCalendarWeek.get(Calendar.WEEK_OF_YEAR);
        int weeksInYear = mCalendarWeek.getActualMaximum(Calendar.WEEK_OF_YEAR);


        // Lunar counters, only used when lunar dates are on.
        int monthLunar = 0;
        int dayOfMonthLunar = 0;
        int dayLunar = 0;
        if (mDrawLunarDates) {
            mLunarCalendar.setTimeInMillis(mStartDay);
            monthLunar = mLunarCalendar.get(Calendar.MONTH);
            dayOfMonthLunar = mLunarCalendar.getActualMaximum(Calendar.DATE);
            dayLunar = mLunarCalendar.get(Calendar.DATE);
        }

        // calculate day number position
        float mWeekNumberPositionVertical;
        // Baselines of day, week and lunar numbers relative to the row top. In bar mode a day
        // number on top sits below the all-day lines while the week number goes to the bottom, and
        // the reverse when numbers are at the bottom.
        if (mBarMode) {
            if (mShowDayNumberOnTop) {
                mDayNumberPositionVertical = (mHeightAllDayLine + mPaddingAllDayLine - 1) * mMaxAllDayLines + mPaddingAllDayLinesTop + mDayNumberHeight + mPaddingDayNumber;
            } else {
                mDayNumberPositionVertical = mHeightPerDay - mPaddingDayNumber;
            }

            // position for week number
            if (mShowDayNumberOnTop) {
                mWeekNumberPositionVertical = mHeightPerDay - mPaddingDayNumber;
            } else {
                mWeekNumberPositionVertical = (mHeightAllDayLine + mPaddingAllDayLine) * mMaxAllDayLines + mPaddingAllDayLinesTop + mPaddingBarsTop + mWeekNumberHeight + 1;
            }

            if (mDrawLunarDates && mShowDayNumberOnTop) {
                mLunarDayNumberPositionVertical = (mHeightAllDayLine + mPaddingAllDayLine - 1) * mMaxAllDayLines + mPaddingAllDayLinesTop + mLunarDayNumberHeight + mPaddingLunarDayNumber + mDayNumberHeight + mPaddingDayNumber;
            } else if (mDrawLunarDates) {
                mLunarDayNumberPositionVertical = mHeightPerDay - mPaddingDayNumber;
            }

        } else {
            if (mShowDayNumberOnTop) {
                mDayNumberPositionVertical = mDayNumberHeight + mPaddingDayNumber;
            } else {
                mDayNumberPositionVertical = mHeightPerDay - mPaddingDayNumber;
            }

            if (mShowDayNumberOnTop) {
                mWeekNumberPositionVertical = mWeekNumberHeight + mPaddingDayNumber;
            } else {
                mWeekNumberPositionVertical = mHeightPerDay - mPaddingDayNumber;
            }

            if (mDrawLunarDates && mShowDayNumberOnTop) {
                mLunarDayNumberPositionVertical = mLunarDayNumberHeight + mPaddingLunarDayNumber;
            } else if (mDrawLunarDates) {
                mLunarDayNumberPositionVertical = mHeightPerDay - mPaddingDayNumber;
            }
        }

        // fourth: draw all day numbers and weeknumbers
        for (int numberOfCell = 0; numberOfCell < mNumberOfCells; numberOfCell++) {

            // Cells run row by row, 7 per row, hidden weekdays included.
            int row = (numberOfCell) / 7;
            int col = numberOfCell % 7;

            // Highlight rectangles stay 1 px inside interior grid lines: start is 1 except in the
            // first column, stop is -1 except in the last, bottom is -1 except in the last row.
            int start = col == 0 ? 0 : 1;
            int stop = col == mDaysPerRow - 1 ? 0 : -1;
            int bottom = row == mNumberOfRows - 1 ? 0 : -1;

            // Hidden weekend cells draw nothing but still advance the day counters at the end of
            // the loop.
            if ((mShowSaturday || dayOfWeek != Calendar.SATURDAY) && (mShowSunday || dayOfWeek != Calendar.SUNDAY)) {

                // in case that a day is hidden (such as saturday or sunday) a shift to the position is necessary
                int shift = 0;
                // The drawn column is the cell column minus hidden weekend days before it.
                // Example: Monday start with Saturday hidden: the Sunday cell (column 6) finds
                // Saturday in its range and is drawn in column 5.
                if (!mShowSaturday) {
                    if (weekDayIsBetween(Calendar.SATURDAY, mWeekStartDay, col + 1)) {
                        shift++;
                    }
                }
                if (!mShowSunday) {
                    if (weekDayIsBetween(Calendar.SUNDAY, mWeekStartDay, col + 1)) {
                        shift++;
                    }
                }

                col -= shift;

                boolean drawMultiDaySelectionBG;
                if (mMultiDaySelectionActive) {
                    // The selection may have been dragged backwards, so both orders count.
                    drawMultiDaySelectionBG = (numberOfCell >= mMultiDaySelectionStartCell && numberOfCell <= mMultiDaySelectionEndCell) ||
                            (numberOfCell >= mMultiDaySelectionEndCell && numberOfCell <= mMultiDaySelectionStartCell);
                } else {
                    drawMultiDaySelectionBG = false;
                }

                // A coloured day needs a colour entry and must not be hidden by the setting; if
                // this view is excluded it only shows in colorize mode.
                boolean drawColorizeDays = mColorizedDays != null && mColorizedDays.containsKey(julianDay) &&
                        !mColorizeDaysHide;

                if (mColorizedDaysDisabledForMonthView && !mColorizeDaysSelectionActive) {
                    drawColorizeDays = false;
                }

                // Plain cells: not tapped, not selected, not today and not coloured.
                if (julianDay != mJulianActiveDay && julianDay != mJulianToday && !mJulianSelectedDays.contains(julianDay) && !drawColorizeDays) {

                    // Move-mode days get the picker-style background; drawDatePickerBG changes the
                    // active paint colour, so it is restored.
                    if (mJulianMoveEventDays.contains(julianDay) && !mDatePickerActive) {
                        int bgColor = mPaintBGActive.getColor();
                        if (!mRightToLeftLayout) {
                            drawDatePickerBG(canvas, mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                        } else {
                            drawDatePickerBG(canvas, mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col) - start, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                        }
                        mPaintBGActive.setColor(bgColor);
                    }

                    if (mDatePickerActive) {
                        if (julianDay >= mDatePickerStartDay && julianDay <= mDatePickerEndDay) {

                            if (!mRightToLeftLayout) {
                                drawDatePickerBG(canvas, mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                            } else {
                                drawDatePickerBG(canvas, mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col) - start, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                            }

                        }
                    }

                    // Day-number colours are saved because the drag selection recolours them.
                    int textColor = mPaintDayNumberPresent.getColor();
                    int pastTextColor = mPaintDayNumberPast.getColor();

                    if (mMultiDaySelectionActive && drawMultiDaySelectionBG) {
                        mPaintDayNumberPresent.setColor(mColorDayNumberActive);
                        mPaintDayNumberPast.setColor(mColorDayNumberActive);

                        if (!mRightToLeftLayout) {
                            canvas.drawRect(mWidthPerDay * col, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1), mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintMultiDaySelection);
                        } else {
                            canvas.drawRect(mWidth - (mWidthPerDay * (col + 1)), mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col), mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintMultiDaySelection);
                        }
                    }

                    // Numbers of the shown month or mNextMonth use the present colour, all others
                    // the past colour.
                    if (month == mCurrentMonth || month == mNextMonth) {
                        if (!mRightToLeftLayout) {
                            canvas.drawText(mDayString[day - 1], mPaddingDayNumber + (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberPresent);

                        } else {
                            canvas.drawText(mDayString[day - 1], mWidth - mPaddingDayNumber - (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberPresent);
                        }

                        if (mDrawLunarDates) {
                            float lunarDayNumberX, lunarDayNumberY;
                            if (mBarMode) {
                                if (!mRightToLeftLayout) {
                                    // In bar mode the lunar number sits under or over the day
                                    // number at the cell's start side; in text mode it is aligned
                                    // to the far side of the cell.
                                    lunarDayNumberX = mWidthPerDay * col + mPaddingDayNumber;
                                } else {
                                    lunarDayNumberX = mWidth - mPaddingDayNumber - (mWidthPerDay * col) - mLunarDayNumberWidth;
                                }
                                lunarDayNumberY = mHeightPerDay * row - mTranslateY + mLunarDayNumberPositionVertical;
                                if (mShowDayNumberOnTop) {
                                    lunarDayNumberY += mPaddingLunarDayNumber;
                                } else {
                                    lunarDayNumberY -= mLunarDayNumberHeight * 2 + mPaddingLunarDayNumber;
                                }
                            } else {
                                if (!mRightToLeftLayout) {
                                    lunarDayNumberX = (((mWidthPerDay * col) + mWidthPerDay) - mPaddingLunarDayNumber);
                                } else {
                                    lunarDayNumberX = mWidth - (mWidthPerDay * col) - mWidthPerDay + mPaddingLunarDayNumber;
                                }
                                lunarDayNumberY = (mHeightPerDay * row) - mTranslateY + mLunarDayNumberPositionVertical;
                            }

                            // Lunar labels are indexed by lunar day minus one.
                            canvas.drawText(mLunarDayStrings[dayLunar - 1], lunarDayNumberX, lunarDayNumberY, mLunarPaintDayNumberPresent);
                        }

                    } else {
                        if (!mRightToLeftLayout) {
                            canvas.drawText(mDayString[day - 1], mPaddingDayNumber + (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberPast);
                        } else {
                            canvas.drawText(mDayString[day - 1], mWidth - mPaddingDayNumber - (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberPast);
                        }

                        if (mDrawLunarDates) {
                            float lunarDayNumberX, lunarDayNumberY;
                            if (mBarMode) {
                                if (!mRightToLeftLayout) {
                                    lunarDayNumberX = mWidthPerDay * col + mPaddingDayNumber;
                                } else {
                                    lunarDayNumberX = mWidth - mPaddingDayNumber - (mWidthPerDay * col) - mLunarDayNumberWidth;
                                }
                                lunarDayNumberY = mHeightPerDay * row - mTranslateY + mLunarDayNumberPositionVertical;
                                if (mShowDayNumberOnTop) {
                                    lunarDayNumberY += mPaddingLunarDayNumber;
                                } else {
                                    lunarDayNumberY -= mLunarDayNumberHeight * 2 + mPaddingLunarDayNumber;
                                }
                            } else {
                                if (!mRightToLeftLayout) {
                                    lunarDayNumberX = (((mWidthPerDay * col) + mWidthPerDay) - mPaddingLunarDayNumber);
                                } else {
                                    lunarDayNumberX = mWidth - (mWidthPerDay * col) - mWidthPerDay + mPaddingLunarDayNumber;
                                }
                                lunarDayNumberY = (mHeightPerDay * row) - mTranslateY + mLunarDayNumberPositionVertical;
                            }
                            canvas.drawText(mLunarDayStrings[dayLunar - 1], lunarDayNumberX, lunarDayNumberY, mLunarPaintDayNumberPast);
                        }
                    }

                    mPaintDayNumberPresent.setColor(textColor);
                    mPaintDayNumberPast.setColor(pastTextColor);
                } else {
                    // Highlighted cells: active or selected, move days, coloured days or today, in
                    // that order of priority for the background.
                    int textColor = mPaintDayNumberPresent.getColor();


                    // Tap-selected days only show as active outside the date picker and colorize
                    // mode.
                    if ((julianDay == mJulianActiveDay || mJulianSelectedDays.contains(julianDay)) && !mDatePickerActive && !mColorizeDaysSelectionActive) {
                        mPaintDayNumberPresent.setColor(mColorDayNumberActive);
                        if (!mRightToLeftLayout) {
                            canvas.drawRect(mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintBGActive);
                        } else {
                            canvas.drawRect(mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col) - start, mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintBGActive);
                        }
                    } else if (mJulianMoveEventDays.contains(julianDay) && !mDatePickerActive) {
                        int bgColor = mPaintBGActive.getColor();
                        if (!mRightToLeftLayout) {
                            drawDatePickerBG(canvas, mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                        } else {
                            drawDatePickerBG(canvas, mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col) - start, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                        }
                        mPaintBGActive.setColor(bgColor);
                    } else if (drawColorizeDays) {
                        // A coloured day is filled with its colour and its numbers get a readable
                        // colour with contrast target 2; days of other months keep the past
                        // colour.
                        mPaintBG.setColor(mColorizedDays.get(julianDay));

                        int newDayColor;
                        if (month == mCurrentMonth || month == mNextMonth) {
                            newDayColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(julianDay), mPaintDayNumberPresent.getColor(), 2f, false);
                        } else {
                            newDayColor = mPaintDayNumberPast.getColor();
                        }

                        mPaintDayNumberPresent.setColor(newDayColor);
                        if (mDrawLunarDates) {
                            mLunarPaintDayNumberPresent.setColor(newDayColor);
                        }

                        if (!mRightToLeftLayout) {
                            canvas.drawRect(mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintBG);
                        } else {
                            canvas.drawRect(mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - mWidthPerDay * col - start, mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintBG);
                        }

                        // Today on a coloured day gets an inset border instead of the today fill.
                        if (julianDay == mJulianToday) {
                            if (!mRightToLeftLayout) {
                                canvas.drawRect(mWidthPerDay * col + start + mTodayBorderWidth, mHeightPerDay * row - mTranslateY + 1 + mTodayBorderWidth, mWidthPerDay * (col + 1) + stop - mTodayBorderWidth, mHeightPerDay * (row + 1) - mTranslateY + bottom - mTodayBorderWidth, mPaintBGBorderToday);
                            } else {
                                canvas.drawRect(mWidth - mWidthPerDay * (col + 1) - stop + mTodayBorderWidth, mHeightPerDay * row - mTranslateY + 1 + mTodayBorderWidth, mWidth - mWidthPerDay * col - start - mTodayBorderWidth, mHeightPerDay * (row + 1) - mTranslateY + bottom - mTodayBorderWidth, mPaintBGBorderToday);
                            }
                        }
                    } else if (julianDay == mJulianToday) {
                        if (!mRightToLeftLayout) {
                            canvas.drawRect(mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintBGToday);
                        } else {
                            canvas.drawRect(mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col) - start, mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintBGToday);
                        }
                    }

                    // The picker range is painted over whatever background the cell received.
                    if (mDatePickerActive) {
                        if (julianDay >= mDatePickerStartDay && julianDay <= mDatePickerEndDay) {
                            if (!mRightToLeftLayout) {
                                drawDatePickerBG(canvas, mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                            } else {
                                drawDatePickerBG(canvas, mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col) - start, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                            }
                        }
                    }

                    // The drag selection is painted last so it covers every other background.
                    if (mMultiDaySelectionActive && drawMultiDaySelectionBG) {
                        if (!mRightToLeftLayout) {
                            canvas.drawRect(mWidthPerDay * col, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1), mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintMultiDaySelection);
                        } else {
                            canvas.drawRect(mWidth - (mWidthPerDay * (col + 1)), mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col), mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintMultiDaySelection);
                        }
                    }

                    // Today's number colour: active-today inside a picker range, active when
                    // selected or in a drag selection, otherwise the today colour.
                    if (julianDay == mJulianToday) {
                        if ((mDatePickerActive && julianDay >= mDatePickerStartDay && julianDay <= mDatePickerEndDay) &&
                                (!mMultiDaySelectionActive || !drawMultiDaySelectionBG)) {
                            mPaintDayNumberToday.setColor(mColorDayNumberActiveToday);
                            if (mDrawLunarDates) {
                                mLunarPaintDayNumberToday.setColor(mColorDayNumberActiveToday);
                            }
                        } else if (((julianDay == mJulianActiveDay || mJulianSelectedDays.contains(julianDay)) && !mDatePickerActive && !mColorizeDaysSelectionActive)
                                || (mMultiDaySelectionActive && drawMultiDaySelectionBG)) {
                            mPaintDayNumberToday.setColor(mColorDayNumberActive);
                            if (mDrawLunarDates) {
                                mLunarPaintDayNumberToday.setColor(mColorDayNumberActive);
                            }
                        } else {
                            mPaintDayNumberToday.setColor(mColorDayNumberToday);
                            if (mDrawLunarDates) {
                                mLunarPaintDayNumberToday.setColor(mColorDayNumberToday);
                            }
                        }

                        if (!mRightToLeftLayout) {
                            canvas.drawText(mDayString[day - 1], mPaddingDayNumber + (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberToday);
                        } else {
                            canvas.drawText(mDayString[day - 1], mWidth - mPaddingDayNumber - (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberToday);
                        }

                        if (mDrawLunarDates) {
                            float lunarDayNumberX, lunarDayNumberY;
                            if (mBarMode) {
                                if (!mRightToLeftLayout) {
                                    lunarDayNumberX = mWidthPerDay * col + mPaddingDayNumber;
                                } else {
                                    lunarDayNumberX = mWidth - mPaddingDayNumber - (mWidthPerDay * col) - mLunarDayNumberWidth;
                                }
                                lunarDayNumberY = mHeightPerDay * row - mTranslateY + mLunarDayNumberPositionVertical;
                                if (mShowDayNumberOnTop) {
                                    lunarDayNumberY += mPaddingLunarDayNumber;
                                } else {
                                    lunarDayNumberY -= mLunarDayNumberHeight * 2 + mPaddingLunarDayNumber;
                                }
                            } else {
                                if (!mRightToLeftLayout) {
                                    lunarDayNumberX = (((mWidthPerDay * col) + mWidthPerDay) - mPaddingLunarDayNumber);
                                } else {
                                    lunarDayNumberX = mWidth - (mWidthPerDay * col) - mWidthPerDay + mPaddingLunarDayNumber;
                                }
                                lunarDayNumberY = (mHeightPerDay * row) - mTranslateY + mLunarDayNumberPositionVertical;
                            }
                            canvas.drawText(mLunarDayStrings[dayLunar - 1], lunarDayNumberX, lunarDayNumberY, mLunarPaintDayNumberToday);
                        }
                    } else {

                        if (!mRightToLeftLayout) {
                            canvas.drawText(mDayString[day - 1], mPaddingDayNumber + (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberPresent);
                        } else {

                            canvas.drawText(mDayString[day - 1], mWidth - mPaddingDayNumber - (mWidthPerDay * col), mHeightPerDay * row - mTranslateY + mDayNumberPositionVertical, mPaintDayNumberPresent);
                        }

                        if (mDrawLunarDates) {
                            float lunarDayNumberX, lunarDayNumberY;
                            if (mBarMode) {
                                if (!mRightToLeftLayout) {
                                    lunarDayNumberX = mWidthPerDay * col + mPaddingDayNumber;
                                } else {
                                    lunarDayNumberX = mWidth - mPaddingDayNumber - (mWidthPerDay * col) - mLunarDayNumberWidth;
                                }
                                lunarDayNumberY = mHeightPerDay * row - mTranslateY + mLunarDayNumberPositionVertical;
                                if (mShowDayNumberOnTop) {
                                    lunarDayNumberY += mPaddingLunarDayNumber;
                                } else {
                                    lunarDayNumberY -= mLunarDayNumberHeight * 2 + mPaddingLunarDayNumber;
                                }
                            } else {
                                if (!mRightToLeftLayout) {
                                    lunarDayNumberX = (((mWidthPerDay * col) + mWidthPerDay) - mPaddingLunarDayNumber);
                                } else {
                                    lunarDayNumberX = mWidth - (mWidthPerDay * col) - mWidthPerDay + mPaddingLunarDayNumber;
                                }
                                lunarDayNumberY = (mHeightPerDay * row) - mTranslateY + mLunarDayNumberPositionVertical;
                            }
                            canvas.drawText(mLunarDayStrings[dayLunar - 1], lunarDayNumberX, lunarDayNumberY, mLunarPaintDayNumberPresent);
                        }
                    }
                    // Restore the present colours; the lunar present paint is also set back to the
                    // day-number colour.
                    mPaintDayNumberPresent.setColor(textColor);
                    mLunarPaintDayNumberPresent.setColor(textColor);
                }

                // draw special days (moon / daylight saving time changes)
                Drawable moonPhase = getMoonPhaseDrawable(julianDay);
                // Moon and time-change icons for this day; the time-change lookup only runs when
                // that feature is on.
                Drawable timeChange;
                if (mDrawDaylightSavingTimeChanges) {
                    timeChange = getDaylightSavingTimeChangeDrawable(julianDay);
                } else {
                    timeChange = null;
                }

                // In text mode both icons must fit to the right of the day number, else the moon
                // icon is dropped.
                if (!mBarMode) {
                    // possibly removing moon phase icon if time change icon and moon phase icon parallel
                    if (moonPhase != null && timeChange != null && getCornerIconsStart(2) < mDayNumberWidth + 2 * mPaddingDayNumber) {
                        moonPhase = null;
                    }
                }

                boolean weatherIconDrawn = false;
                // In text mode the weather icon must end before the corner icons, so their count
                // is passed.
                if (!mBarMode) {
                    weatherIconDrawn = drawWeather(canvas, row, col, julianDay, (moonPhase != null ? 1 : 0) + (timeChange != null ? 1 : 0));
                } else {
                    weatherIconDrawn = drawWeather(canvas, row, col, julianDay, 0);
                }

                // Bar mode and lunar mode draw icons right away; plain text mode buffers them so
                // drawEventsForDayAsText can move them aside for the '+n' count.
                if (mBarMode) {
                    // in bar mode the special day icons are drawn directly
                    if (moonPhase != null) {
                        drawSpecialDayIcon(canvas, moonPhase, row, col, weatherIconDrawn, false, 0);
                    }
                    if (timeChange != null) {
                        drawSpecialDayIcon(canvas, timeChange, row, col, weatherIconDrawn, moonPhase != null, 0);
                    }

                } else if (mDrawLunarDates) {
                    if (timeChange != null) {
                        drawSpecialDayIcon(canvas, timeChange, row, col, weatherIconDrawn, false, 0);
                    }
                    if (moonPhase != null) {
                        drawSpecialDayIcon(canvas, moonPhase, row, col, weatherIconDrawn, timeChange != null, 0);
                    }
                } else {
                    if (moonPhase != null || timeChange != null) {
                        mCornerMoonIcons[numberOfCell] = moonPhase;
                        mCornerTimeChangeIcons[numberOfCell] = timeChange;
                        mCornerIconsCol[numberOfCell] = col;

                        // Corner icons may not start left of the weather icon or, without one,
                        // left of the day number.
                        mCornerIconsMinStart[numberOfCell] = mWeatherIconEnd > 0f ? mWeatherIconEnd + mPaddingDayNumber : mDayNumberWidth + 2 * mPaddingDayNumber;
                    }
                }

                // show week numbers in the first column
                if (col == 0 && mShowWeekNumbers) {
                    // Week numbers show in each row's first visible column unless a weather icon
                    // was drawn there; bar mode always draws them.
                    if (!weatherIconDrawn || mBarMode) {

                        int weekNumberColor = mPaintWeekNumber.getColor();
                        if (drawColorizeDays) {
                            // On a coloured day the week number gets a readable colour with a
                            // lower contrast target (1.5) than day numbers.
                            int newDayColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(julianDay), weekNumberColor, 1.5f, false);
                            mPaintWeekNumber.setColor(newDayColor);
                        }

                        // With corner icons present, the week number is buffered so
                        // drawCornerIcons draws it only if it fits.
                        if (!mBarMode && (mCornerMoonIcons[numberOfCell] != null || mCornerTimeChangeIcons[numberOfCell] != null)) {
                            mCornerWeekNumbers[numberOfCell] = weekNumber;
                            mCornerWeekNumberColors[numberOfCell] = mPaintWeekNumber.getColor();
                            mCornerWeekNumberPositionVertical = mWeekNumberPositionVertical;
                        } else if (mBarMode) {
                            if (mRightToLeftLayout) {
                                canvas.drawText(Util.getLanguageSpecificDigit(weekNumber, mUseEasternArabicDigits), mWidth - (mWidthPerDay * col) - mPaddingDayNumber, mHeightPerDay * row - mTranslateY + mWeekNumberPositionVertical, mPaintWeekNumber);
                            } else {
                                canvas.drawText(String.valueOf(weekNumber), (mWidthPerDay * col) + mPaddingDayNumber, mHeightPerDay * row - mTranslateY + mWeekNumberPositionVertical, mPaintWeekNumber);
                            }
                        } else {
                            if (mRightToLeftLayout) {
                                canvas.drawText(Util.getLanguageSpecificDigit(weekNumber, mUseEasternArabicDigits), mWidth - (mWidthPerDay * col) - mPaddingDayNumber - mPaddingWeekNumber, mHeightPerDay * row - mTranslateY + mWeekNumberPositionVertical, mPaintWeekNumber);
                            } else {
                                canvas.drawText(String.valueOf(weekNumber), (mWidthPerDay * col) + mPaddingDayNumber + mPaddingWeekNumber, mHeightPerDay * row - mTranslateY + mWeekNumberPositionVertical, mPaintWeekNumber);
                            }
                        }
                        mPaintWeekNumber.setColor(weekNumberColor);
                    }
                    // The week number advances every row whether or not it was drawn.
                    weekNumber++;
                    if (weekNumber > weeksInYear) {
                        weekNumber = 1;
                    }
                }
            }
            // prepare for next cell
            day++;
            // Advance day, Julian day and weekday for every cell, including hidden ones.
            julianDay++;
            dayOfWeek++;
            if (dayOfWeek > 7) {
                dayOfWeek -= 7;
            }

            // check if month changed
            if (day > mDayOfMonth) {
                // Month rollover; the helper takes 1-based months, hence month + 1.
                month++;
                if (month == 12) {
                    month = 0;
                    year++;
                }
                mDayOfMonth = DateTimeUtil.getNumberOfDaysInMonth(month + 1, year);
                day = 1;
            }

            if (mDrawLunarDates) {
                dayLunar++;
                // Past the end of a lunar month, the next lunar month begins, wrapping to 0 after
                // mLunarMaxMonth. Its length is only recomputed when mLunarMonthMaxCalendar holds
                // a different month.
                if (dayLunar > dayOfMonthLunar) {
                    monthLunar++;
                    if (monthLunar > mLunarMaxMonth) {
                        monthLunar = 0;
                    }

                    if (monthLunar != mLunarMonthMaxCalendar.get(Calendar.MONTH)) {
                        mLunarMonthMaxCalendar.setTimeInMillis(mStartDay);
                        mLunarMonthMaxCalendar.set(Calendar.MONTH, monthLunar);
                        dayOfMonthLunar = mLunarMonthMaxCalendar.getActualMaximum(Calendar.DATE);
                    }

                    dayLunar = 1;
                }
            }
        }
    }

	/**
	 * Paints an opaque base and then the selection colour at alpha 60 of 255, so the tint looks
	 * the same on any cell background. It leaves mPaintBGActive with fill style, width 1 and the
	 * selection colour.
	 */
	private void drawDatePickerBG(Canvas canvas, float startX, float startY, float endX, float endY) {
		mPaintBGActive.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintBGActive.setStrokeWidth(1);
		mPaintBGActive.setColor(ThemeUtil.isDialogDarkThemed(Settings.Themecolor.getTheme(mContext)) ? 0xFF202020 : 0xFFFFFFFF);
		canvas.drawRect(startX, startY, endX, endY, mPaintBGActive);

		mPaintBGActive.setColor(mDatePickerColorSelection);
		mPaintBGActive.setAlpha(60);
		canvas.drawRect(startX, startY, endX, endY, mPaintBGActive);
	}

	/**
	 * Outlines the date-picker range and draws its handles. Rows and columns come from day offsets
	 * to the first cell, 7 per row. Each row gets left and right edges; top edges appear where the
	 * cell above is unselected and bottom edges where the cell below is. Handle rectangles are
	 * stored for hit tests in onDown.
	 */
	private void drawDatePickerSelectionBorderAndHandles(Canvas canvas) {
		mPaintBGActive.setStyle(Paint.Style.STROKE);
		mPaintBGActive.setStrokeWidth(mDatePickerBorder);
		mPaintBGActive.setColor(mDatePickerColorSelection);

		Calendar calendarMonth = Calendar.getInstance();
		calendarMonth.setTimeInMillis(mStartDay);
		int startDayMonth = SharedDateTimeUtil.getJulianDay(calendarMonth);

		// Example: a range starting 10 days after the first cell begins in row 1, column 3.
		int startDayRow = (mDatePickerStartDay - startDayMonth) / 7;
		int startDayCol = (mDatePickerStartDay - startDayMonth) % 7;
		int endDayRow = (mDatePickerEndDay - startDayMonth) / 7;
		int endDayCol = (mDatePickerEndDay - startDayMonth) % 7;

		// Half the stroke width, so outer borders fall inside the range.
		float offset = mDatePickerBorder / 2f;

		// border vertical
		int minRowCol = -1;
		int maxRowCol = -1;
		for (int row = startDayRow; row <= endDayRow; row++) {
			// The first row starts at the start column, the last row ends at the end column, and
			// rows between span every visible column.
			int minCol = (row > startDayRow) ? 0 : startDayCol;
			int maxCol = (row == endDayRow) ? endDayCol : mDaysPerRow - 1;

			float lOffset = (minCol == 0) ? offset : 0f;
			float rOffset = (maxCol == mDaysPerRow - 1) ? offset : 0f;
			if (mRightToLeftLayout) {
				canvas.drawLine(mWidth - mWidthPerDay * minCol - lOffset, mHeightPerDay * row - mTranslateY,
					mWidth - mWidthPerDay * minCol - lOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
				canvas.drawLine(mWidth - mWidthPerDay * (maxCol + 1) + rOffset, mHeightPerDay * row - mTranslateY,
					mWidth - mWidthPerDay * (maxCol + 1) + rOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
			} else {
				canvas.drawLine(mWidthPerDay * minCol + lOffset, mHeightPerDay * row - mTranslateY,
					mWidthPerDay * minCol + lOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
				canvas.drawLine(mWidthPerDay * (maxCol + 1) - rOffset, mHeightPerDay * row - mTranslateY,
					mWidthPerDay * (maxCol + 1) - rOffset, mHeightPerDay * (row + 1) - mTranslateY, mPaintBGActive);
			}

			// Top edge: on the first row across its whole span; on the second row over the columns
			// before the start column, whose upper neighbours are not selected.
			if ((row <= startDayRow + 1 && (row <= startDayRow || startDayCol != 0))) {
				minRowCol = (row > startDayRow) ? startDayCol - 1 : maxCol;
			} else {
				minRowCol = -1;
			}

			// Bottom edge: on the last row across its whole span; on the row before it over the
			// columns after the end column.
			if ((row >= endDayRow - 1 && (row >= endDayRow || endDayCol != mDaysPerRow - 1))) {
				maxRowCol = (row < endDayRow) ? endDayCol + 1 : minCol;
			} else {
				maxRowCol = -1;
			}

			if (minRowCol != -1) {
				if (mRightToLeftLayout) {
					canvas.drawLine(mWidth - (minRowCol + 1) * mWidthPerDay, mHeightPerDay * row - mTranslateY + offset, mWidth - minCol * mWidthPerDay,
						mHeightPerDay * row - mTranslateY + offset, mPaintBGActive);
				} else {
					canvas.drawLine(minCol * mWidthPerDay, mHeightPerDay * row - mTranslateY + offset, (minRowCol + 1) * mWidthPerDay,
						mHeightPerDay * row - mTranslateY + offset, mPaintBGActive);
				}
			}

			if (maxRowCol != -1) {
				if (mRightToLeftLayout) {
					canvas.drawLine(mWidth - (maxCol + 1) * mWidthPerDay, mHeightPerDay * (row + 1) - mTranslateY - offset, mWidth - maxRowCol * mWidthPerDay,
						mHeightPerDay * (row + 1) - mTranslateY - offset, mPaintBGActive);
				} else {
					canvas.drawLine(maxRowCol * mWidthPerDay, mHeightPerDay * (row + 1) - mTranslateY - offset, (maxCol + 1) * mWidthPerDay,
						mHeightPerDay * (row + 1) - mTranslateY - offset, mPaintBGActive);
				}
			}
		}

		if (mDatePickerShowHandles) {

			// Handle size is read from the first bitmap once and reused on later draws.
			if (mHandleWidth == 0) {
				mHandleWidth = mDatePickerBitmapHandleLeft.getScaledWidth(canvas);
				mHandleHeight = mDatePickerBitmapHandleLeft.getScaledHeight(canvas);
			}

			int left, top;
			if (mRightToLeftLayout) {
				left = Math.round(mWidth - mWidthPerDay * (startDayCol) - mHandleWidth / 3.833f);
			} else {
				left = Math.round(mWidthPerDay * (startDayCol) - mHandleWidth / 1.37f);
			}
			// In the first column the start handle is shifted towards the cell by the handle width
			// / 2.2 and drawn with the inverse bitmap.
			if (startDayCol == 0)
				left = (int) (!mRightToLeftLayout ? left + mHandleWidth / 2.2f : left - mHandleWidth / 2.2f);
			top = Math.round(mHeightPerDay * startDayRow - mTranslateY - mHandleHeight / 2f);
			// On the top row the start handle is moved down a little.
			if (startDayRow == 0)
				top += Math.round(mHandleHeight / 6.2f);
			mDatePickerRectHandleLeft = new Rect(left, top, left + mHandleWidth, top + mHandleHeight);

			if (mRightToLeftLayout) {
				left = Math.round(mWidth - mWidthPerDay * (endDayCol + 1) - mHandleWidth / 1.37f);
			} else {
				left = Math.round(mWidthPerDay * (endDayCol + 1) - mHandleWidth / 3.833f);
			}
			// In the last visible column the end handle is shifted towards the cell and drawn with
			// the inverse bitmap.
			if (endDayCol == mDaysPerRow - 1)
				left = (int) (!mRightToLeftLayout ? left - mHandleWidth / 2.2f : left + mHandleWidth / 2.2f);
			top = Math.round(mHeightPerDay * (endDayRow + 1) - mTranslateY - mHandleHeight / 2f);
			// The end handle is moved up a little on row index 6 and below, or on row 5 when the
			// grid is not scrolled.
			if (endDayRow > 5 || endDayRow == 5 && mTranslateY == 0f)
				top -= Math.round(mHandleHeight / 6.2f);
			mDatePickerRectHandleRight = new Rect(left, top, left + mHandleWidth, top + mHandleHeight);

			if (startDayCol == 0) {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleLeftInverse : mDatePickerBitmapHandleLeft, mDatePickerRectHandleLeft.left,
					mDatePickerRectHandleLeft.top, null);
			} else {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleLeft : mDatePickerBitmapHandleLeftInverse, mDatePickerRectHandleLeft.left,
					mDatePickerRectHandleLeft.top, null);
			}

			if (endDayCol == mDaysPerRow - 1) {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleRightInverse : mDatePickerBitmapHandleRight, mDatePickerRectHandleRight.left,
					mDatePickerRectHandleRight.top, null);
			} else {
				canvas.drawBitmap(!mRightToLeftLayout ? mDatePickerBitmapHandleRight : mDatePickerBitmapHandleRightInverse, mDatePickerRectHandleRight.left,
					mDatePickerRectHandleRight.top, null);
			}
		}
	}

	/**
	 * Walks the cells and mEventList together: for each visible cell it skips items that start
	 * before the day, takes the run of items starting on that day, and hands that inclusive range
	 * to the bar or text routine. The single pass requires the list to be ordered by start day.
	 */
	protected void drawEvents(Canvas canvas) {
		mCalendarDraw.setTimeInMillis(mStartDay);
		int julianDay = SharedDateTimeUtil.getJulianDay(mCalendarDraw);
		int iCell;
		int iWeekday = 0;
		int weekday;
		int maxEvents;
		int slot = 0;
		int eventStartIndex = 0;
		int eventEndIndex = 0;
		if (mEventList != null && mEventListSize > 0) {
			for (iCell = 0; iCell < mNumberOfCells; iCell++) {
				weekday = iCell % 7;
				// A new all-day slot table for each row; continuing bars reserve slots in later
				// cells of the same row.
				if (weekday == 0) {
					mAllDaySlots = new String[7][mEventsPerCell];
					slot = 0;
				}
				// Hidden weekend cells advance the Julian day but not slot, so slot counts visible
				// columns.
				if (!mShowSaturday || !mShowSunday) {
					iWeekday = mWeekStartDay + weekday;
					if (iWeekday > 7) {
						iWeekday -= 7;
					}
					if (!mShowSaturday && iWeekday == Calendar.SATURDAY) {
						julianDay++;
						continue;
					} else if (!mShowSunday && iWeekday == Calendar.SUNDAY) {
						julianDay++;
						continue;
					}
				}
				// In bar mode at least two all-day lines are kept.
				maxEvents = 2;
				int day = julianDay;

				// fast forward
				while (eventStartIndex < mEventListSize && ((BaseItem) mEventList.get(eventStartIndex)).getStartDay() < day) {
					// Items starting before this day are passed over and not drawn.
					eventStartIndex++;
				}
				if (eventStartIndex < mEventListSize) {
					// At a row start in bar mode, count the all-day items that begin on each day
					// of the week and size the all-day area by the largest count, capped at the
					// setting. Example: counts 1, 3 and 0 with 4 lines allowed give 3.
					if (mBarMode && mMaxAllDayLines > 2 && weekday == 0) {
						int weekIndex = eventStartIndex;
						for (int iWeek = day; iWeek < day + 7; iWeek++) {
							// fast forward to iWeek
							while (weekIndex < mEventListSize && ((BaseItem) mEventList.get(weekIndex)).getStartDay() < iWeek) {
								weekIndex++;
							}
							int iMove = weekIndex;
							int amount = 0;
							while (iMove < mEventListSize && ((BaseItem) mEventList.get(iMove)).getStartDay() == iWeek && ((BaseItem) mEventList.get(iMove))
									.drawAsAllDay()) {
								iMove++;
								amount++;
							}
							if (amount > maxEvents) {
								maxEvents = amount;
							}
						}
						if (maxEvents > mMaxAllDayLines)
							maxEvents = mMaxAllDayLines;
						recalculateValuesForBars(maxEvents);
					}
					eventEndIndex = eventStartIndex;
					// End of the day's run, made inclusive by the decrement below.
					while (eventEndIndex < mEventListSize && ((BaseItem) mEventList.get(eventEndIndex)).getStartDay() == day) {
						eventEndIndex++;
					}
					eventEndIndex--;
					if (eventStartIndex <= eventEndIndex) {
						if (mBarMode) {
							drawEventsForDayAsBars(canvas, iCell / 7, weekday, slot, eventStartIndex, eventEndIndex);
						} else {
							drawEventsForDayAsText(canvas, iCell / 7, weekday, slot, eventStartIndex, eventEndIndex);
						}
					}
					// continue the next day behind the events of this day
					eventStartIndex = eventEndIndex + 1;
				}
				julianDay++;
				// slot is the visible column handed to the drawing routines.
				slot++;
			}
		}
	}

	/**
	 * Draws one bar-mode cell: all-day items first (the loop stops at the first timed one, so they
	 * must come first), then timed items in passes for column 0, 1 and 2 or higher, so later
	 * columns paint over earlier ones. The passes end early when no item has a higher column.
	 * Triangles follow, then move items are drawn again on top.
	 */
	private void drawEventsForDayAsBars(Canvas canvas, int row, int weekDay, int slot, int eventStartIndex, int eventEndIndex) {
		int iMove;
		int iMinute;
		int iJulianDay;
		int shiftX;
		mBarsAllDayPos = 0;
		mBarsLastEndMinute = 0;
		mBarsLastMaxCol = 0;
		mBarsColorTriangleBeforeCoreHours = -1;
		mBarsColorTriangleAfterCoreHours = -1;
		mColorBorderOverlappingEvents = -2;
		iMove = 0;
		while (eventStartIndex + iMove <= eventEndIndex &&
			((BaseItem) mEventList.get(eventStartIndex + iMove)).drawAsAllDay()) {
			drawOneEventAsBar(canvas, row, weekDay, slot, (BaseItem) mEventList.get(eventStartIndex + iMove));
			iMove++;
		}
		boolean addSlots = true;
		for (iMinute = 0; iMinute < 3 && addSlots; iMinute++) {
			addSlots = false;
			for (iJulianDay = iMove; eventStartIndex + iJulianDay <= eventEndIndex; iJulianDay++) {
				BaseItem event = (BaseItem) mEventList.get(eventStartIndex + iJulianDay);
				if (event.getColumn() == iMinute || (iMinute == 2 && event.getColumn() >= 2)) {
					drawOneEventAsBar(canvas, row, weekDay, slot, event);
				} else {
					if (event.getColumn() > iMinute)
						addSlots = true;
				}
			}
		}
		// Right-to-left cells are mirrored.
		shiftX = mRightToLeftLayout ? mDaysPerRow - 1 - slot : slot;
		// The after-core triangle sits at the bottom right of the bar area, the before-core one at
		// the bottom left.
		if (mBarsColorTriangleAfterCoreHours != -1) {
			drawTriangle(shiftX * mWidthPerDay + mBarsStartX + mWidthForBars - mBarsTriangleWidth, row *
				mHeightPerDay - mTranslateY + mBarsStartY + mHeightForBars, mBarsColorTriangleAfterCoreHours, canvas, true);
		}
		if (mBarsColorTriangleBeforeCoreHours != -1) {
			drawTriangle(shiftX * mWidthPerDay + mBarsStartX, row * mHeightPerDay - mTranslateY + mBarsStartY + mHeightForBars,
				mBarsColorTriangleBeforeCoreHours, canvas, false);
		}
		// In move mode with a target day, move items are drawn again last so they stay above other
		// bars.
		if (mMoveEvents != null && (mJulianActiveDay != -1 || mJulianSelectedDays.size() > 0)) {
			for (iMinute = 0; eventStartIndex + iMinute <= eventEndIndex;
				iMinute++) {
				BaseItem event = (BaseItem) mEventList.get(eventStartIndex + iMinute);
				if (eventIsMoveEvent(event.getId()) && !event.drawAsAllDay()) {
					drawOneEventAsBar(canvas, row, weekDay, slot, event);
				}
			}
		}

		// Put the shared outline colour back for the next cell.
		if (mColorBorderOverlappingEvents != mColorBorderOverlappingEventsDefault) {
			mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);
		}
	}

    /**
     * Draws one item in a bar-mode cell: all-day items as horizontal bars on the next free all-day
     * line, timed items as vertical bars scaled to the core hours, or only a triangle colour when
     * the item does not fit.
     */
    private void drawOneEventAsBar(Canvas canvas, int row, int cell, int column, BaseItem event) {
        // column is important for side position of bar (left or right)
        // cell is important for bars for multi day events

        // mirrored column for right-to-left layouts
        int drawColumn = column;
        // Right-to-left layouts draw from the mirrored column.
        if (mRightToLeftLayout) {
            drawColumn = mDaysPerRow - 1 - column;
        }

        // To make the multi select easier on copy mode for movable events, don't draw them if in copymode. But still draw events not movable
        if (mMoveEvents == null || !mCopyMoveEvents || !mMultiCopyMoveEvents || mJulianActiveDay != -1 || mJulianSelectedDays.size() > 0 || !event.isEventCopy()) {
            // Top of this row in view coordinates.
            float rowTop = mHeightPerDay * row - mTranslateY;
            if (event.drawAsAllDay()) {
                // For multi day events starting in the previous month we also need to skip this bar, otherwise it is drawn twice
                if (column != 0 && event.isMultiDayDuplicate() && (event.isAllDay() || event.isExchangeAllDay() || event.getMultiDayOriginalStartDay() != event.getStartDay() - 1) && eventAlreadyDrawn(cell, event.getId(), mEventsPerCell, mAllDaySlots)) {
                    // Event was already drawn, skip new drawing
                    return;
                }

                // Skip lines already taken by bars continuing from earlier days.
                while (mBarsAllDayPos < mMaxAllDayLines && mAllDaySlots[cell][mBarsAllDayPos] != null)
                    mBarsAllDayPos++;

                // Not enough space? Add +x for the last event
                if (mBarsAllDayPos >= mMaxAllDayLines) {
                    // No free line: the item is not drawn and only colours the after-core
                    // triangle. The first such item sets its own colour; a later item of another
                    // colour switches to the neutral additional-events colour, made readable on a
                    // coloured day.
                    boolean colorizeDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);
                    if (mBarsColorTriangleAfterCoreHours == -1) {
                        if (fadeEvent(event)) {
                            mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        } else {
                            mBarsColorTriangleAfterCoreHours = colorizeDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor();
                        }
                    } else if (event.getColor() != mBarsColorTriangleAfterCoreHours) {
                        if (fadeEvent(event)) {
                            mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        } else {
                            mBarsColorTriangleAfterCoreHours = mColorAdditionalEventsDefault;
                            if (colorizeDay)
                                mBarsColorTriangleAfterCoreHours = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), mBarsColorTriangleAfterCoreHours, 1, false);
                        }
                    }
                } else {
                    // Days the bar spans; paddings leave a gap at the item's first day and, when
                    // it ends in this row, at its last.
                    int numberDays = getDaysForEvent(event);

                    float paddingLeft = event.isMultiDayDuplicate() ? 0 : mPaddingTextLeftRight / 2;
                    // Example: a 3-day item in column 5 of 7 continues into the next row, so it
                    // gets no right padding.
                    float paddingRight = numberDays <= mDaysPerRow - cell ? mPaddingTextLeftRight / 2 : 0;
                    // Right padding only applies to all-day items.
                    float padding = (event.isAllDay() || event.isExchangeAllDay()) ? paddingRight : 0;

                    // Reserve the same line in the following cells of this row.
                    if (numberDays > 1)
                        fillAllDaySlots(mAllDaySlots, cell, numberDays, mBarsAllDayPos, event);

                    // Don't draw hidden days
                    if (!mShowSaturday || !mShowSunday) {
                        // Hidden weekend days take no width.
                        int hiddenDays = getNumberOfHiddenDaysBetween(cell, numberDays, mWeekStartDay, mShowSaturday, mShowSunday);
                        numberDays -= hiddenDays;
                    }

                    // Check if event exceeds the current row and reduce it to the current row
                    if (numberDays > mDaysPerRow - column) {
                        // Bars end at the row's last visible column.
                        numberDays = mDaysPerRow - column;
                    }

                    if (fadeEvent(event)) {
                        int barColor = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        mPaintBars.setColor(barColor);
                    } else {
                        setBarColor(event);
                    }

                    if (mRightToLeftLayout) {
                        canvas.drawRoundRect(mWidthPerDay * (drawColumn - numberDays + 1) + padding - 0.5f, rowTop + (mHeightAllDayLine + mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop - 0.5f, mWidthPerDay * (drawColumn + 1) - paddingLeft + 0.5f, rowTop + mHeightAllDayLine * (mBarsAllDayPos + 1) + (mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop + 0.5f, mRoundCorners, mRoundCorners, mPaintBars);
                    } else {
                        canvas.drawRoundRect(mWidthPerDay * column + paddingLeft - 0.5f, rowTop + (mHeightAllDayLine + mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop - 0.5f, mWidthPerDay * (column + numberDays) - padding + 0.5f, rowTop + mHeightAllDayLine * (mBarsAllDayPos + 1) + (mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop + 0.5f, mRoundCorners, mRoundCorners, mPaintBars);
                    }

                    mBarsAllDayPos++;
                }
            } else {
                // Timed items: continuation days start at minute 0, and the first day of a
                // multi-day item runs to 24 * 60.
                int startMinute = event.getStartMinute();
                int endMinute = event.getEndMinute();

                if (event.getMultiDayOriginalStartDay() != event.getStartDay()) {
                    startMinute = 0;
                } else if (event.getStartDay() != event.getEndDay()) {
                    endMinute = 24 * 60;
                }

                // Items wholly outside the core hours, or touching only an edge with nonzero
                // length, only set a triangle colour. Example with core hours 480 to 1080: an item
                // from 360 to 480 ends at the start and becomes a before-core triangle.
                if (!(endMinute >= mCoreStartTime && startMinute <= mCoreEndTime) || ((endMinute == mCoreStartTime && endMinute != startMinute) || (startMinute == mCoreEndTime && endMinute != startMinute))) {
                    boolean coloredDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);

                    // Same colour rule as for all-day items without a line: the first item's
                    // colour, mixed colours give the neutral colour.
                    if (endMinute <= mCoreStartTime) {
                        if (mBarsColorTriangleBeforeCoreHours == -1) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleBeforeCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleBeforeCoreHours = coloredDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor();
                            }
                        } else if (event.getColor() != mBarsColorTriangleBeforeCoreHours) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleBeforeCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleBeforeCoreHours = mColorAdditionalEventsDefault;
                                if (coloredDay) {
                                    mBarsColorTriangleBeforeCoreHours = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), mBarsColorTriangleBeforeCoreHours, 1, false);
                                }
                            }
                        }
                    } else {
                        if (mBarsColorTriangleAfterCoreHours == -1) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleAfterCoreHours = coloredDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor();
                            }
                        } else if (event.getColor() != mBarsColorTriangleAfterCoreHours) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleAfterCoreHours = mColorAdditionalEventsDefault;
                                if (coloredDay) {
                                    mBarsColorTriangleAfterCoreHours = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), mBarsColorTriangleAfterCoreHours, 1, false);
                                }
                            }
                        }
                    }
                } else {
                    // Clamp bars to the core hours; continuation days begin and multi-day items
                    // end at the core limits.
                    if (startMinute < mCoreStartTime || event.isMultiDayDuplicate()) {
                        startMinute = mCoreStartTime;
                    }
                    if (endMinute > mCoreEndTime || event.getEndDay() > event.getStartDay()) {
                        endMinute = mCoreEndTime;
                    }

                    int column_event = event.getColumn();
                    // Columns 3 and above share the third position.
                    if (column_event >= 3) {
                        column_event = 2;
                    }

                    // Example: 60 minutes at 0.2 px per minute give 12 px; shorter bars are raised
                    // to the minimum height.
                    float barHeight = (endMinute - startMinute) * mBarsPixelPerMinute;
                    if (barHeight < mBarsEventMinHeight)
                        barHeight = mBarsEventMinHeight;

                    float xLeft;

                    // Overlapping bars shift by column: with two columns by the width difference,
                    // with more by mIndentBars. Left to right, column 0 sits at the right of the
                    // bar area and higher columns step left; right to left it is the reverse.
                    if (event.getMaxColumns() > 1) {
                        float distX;
                        if (event.getMaxColumns() == 2) {
                            distX = mWidthForBars - mWidthForConcurrentBars;
                        } else {
                            distX = mIndentBars;
                        }

                        if (!mRightToLeftLayout) {
                            xLeft = mWidthPerDay * column + mBarsStartX + (mWidthForBars - mWidthForConcurrentBars) - column_event * distX;
                        } else {
                            xLeft = mWidthPerDay * drawColumn + mBarsStartX + column_event * distX;
                        }

                    } else {
                        xLeft = mWidthPerDay * drawColumn + mBarsStartX;
                    }
                    float yTop = rowTop + mBarsStartY + (startMinute - mCoreStartTime) * mBarsPixelPerMinute;
                    float xRight;
                    if (event.getMaxColumns() == 1) {
                        xRight = xLeft + mWidthForBars;
                    } else {
                        xRight = xLeft + mWidthForConcurrentBars;
                    }
                    float yBottom = yTop + barHeight;

                    // A single bar starting where the previous one ended moves down 1 px after
                    // overlapping bars, else 2 px.
                    if (event.getMaxColumns() == 1 && mBarsLastEndMinute == startMinute) {
                        yTop += mBarsLastMaxCol > 1 ? 1 : 2;
                    }

                    // Faded bars get an opaque base so their transparency blends with a fixed
                    // colour.
                    if (fadeEvent(event)) {
                        mPaintBG.setColor(mBGColorForSemiTransparentColors);
                        canvas.drawRoundRect(xLeft, yTop, xRight, yBottom, mRoundCorners, mRoundCorners, mPaintBG);

                        int barColor = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        mPaintBars.setColor(barColor);
                    } else {
                        setBarColor(event);
                    }

                    canvas.drawRoundRect(xLeft, yTop, xRight, yBottom, mRoundCorners, mRoundCorners, mPaintBars);
                    // Overlapping bars get an outline in the cell's background colour, chosen once
                    // per cell while the value is -2.
                    if (event.getMaxColumns() > 1) {
                        if (mColorBorderOverlappingEvents == -2) {
                            mColorBorderOverlappingEvents = getColorBorderOverlappingEvents(event.getStartDay(), row * 7 + cell);
                            if (mColorBorderOverlappingEvents != mColorBorderOverlappingEventsDefault) {
                                mPaintBorder.setColor(mColorBorderOverlappingEvents);
                            }
                        }
                        canvas.drawRoundRect(xLeft, yTop, xRight, yBottom, mRoundCorners, mRoundCorners, mPaintBorder);
                    }
                    mBarsLastEndMinute = endMinute;
                    mBarsLastMaxCol = event.getMaxColumns();
                }
            }
        }
    }

    /**
     * Returns a cell's background colour with the priority drawMonthGrid uses: drag selection,
     * active or selected day, today, then weekday or out-of-month colour.
     */
    private int getColorBorderOverlappingEvents(int julianDay, int cell) {
        int colorBGMonthGrid;
        boolean isMultiSelected = mMultiDaySelectionActive && (cell >= mMultiDaySelectionStartCell && cell <= mMultiDaySelectionEndCell || (cell >= mMultiDaySelectionEndCell && cell <= mMultiDaySelectionStartCell));

        if (mMultiDaySelectionActive && isMultiSelected) {
            colorBGMonthGrid = mColorBGActive;
        } else if (((julianDay == mJulianActiveDay) || (mJulianSelectedDays.contains(julianDay))) && (!mDatePickerActive) && (!mColorizeDaysSelectionActive)) {
            colorBGMonthGrid = mColorBGActive;
        } else if (julianDay == mJulianToday) {
            colorBGMonthGrid = mColorBGToday;
        } else {
            // Cells inside the month bounds, or every cell when the bounds are -1 after a fast
            // scroll, use the weekday colour. Example: top-left weekday Tuesday (3) and column 5
            // give 8, wrapped to 1, index 0 (Sunday).
            if (cell >= mCurrentMonthFirstCell && cell <= mCurrentMonthLastCell || (mCurrentMonthLastCell == -1))
                colorBGMonthGrid = mColorBGWeekDays[((mDayOfWeekFirstShownDay + cell % 7) > 7 ? ((mDayOfWeekFirstShownDay + cell % 7) - 7) : (mDayOfWeekFirstShownDay + cell % 7)) - 1];
            else
                colorBGMonthGrid = mColorMonthGridBGPast;

        }
        return colorBGMonthGrid;
    }

    /**
     * Normal colour, made readable on a coloured day, unless move mode has a target day and the
     * item is not being moved; then the disabled colour.
     */
    private void setBarColor(BaseItem event) {
        if (mMoveEvents == null || eventIsMoveEvent(event.getId()) || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0)) {
            boolean colorizeDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);
            mPaintBars.setColor(colorizeDay ? SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor());
        } else {
            mPaintBars.setColor(mColorDisabledEvents);
        }
    }

    /**
     * Draws a triangle below the bar area. With drawUp the flat edge is on top and the tip points
     * down; otherwise the tip points up. In move mode with a target day the neutral colour
     * replaces the given one.
     */
    private void drawTriangle(float startX, float startY, int color, Canvas canvas, boolean drawUp) {
        mPathTriangle.reset();
        startY += mBarsTrianglePaddingTop;
        if (drawUp) {
            mPathTriangle.moveTo(startX, startY);
            mPathTriangle.lineTo(startX + mBarsTriangleWidth, startY);
            mPathTriangle.lineTo(startX + mBarsTriangleWidth / 2, startY + mBarsTriangleHeight - mBarsTrianglePaddingTop);
        } else {
            mPathTriangle.moveTo(startX, startY + mBarsTriangleHeight - mBarsTrianglePaddingTop);
            mPathTriangle.lineTo(startX + mBarsTriangleWidth, startY + mBarsTriangleHeight - mBarsTrianglePaddingTop);
            mPathTriangle.lineTo(startX + mBarsTriangleWidth / 2, startY);
        }
        mPathTriangle.close();
        mPaintTriangle.setColor(color);

        if (mMoveEvents != null && (mJulianActiveDay != -1 || mJulianSelectedDays.size() > 0)) {
            mPaintTriangle.setColor(mColorAdditionalEventsDefault);
        }
        canvas.drawPath(mPathTriangle, mPaintTriangle);
    }

    /**
     * Draws the items at indices eventOffset..eventEndIndex of mEventList into one day cell.
     * All-day and multi-day items become coloured bars across columns; timed items become single
     * lines. Then a corner emoticon and a count of items that did not fit are added.
     */
    private void drawEventsForDayAsText(Canvas c, int row, int dayIndex, int dayPos, int eventOffset, int eventEndIndex) {
        // With this setting, the next-day part of an item that runs past midnight is not shown on
        // the following day.
        boolean drawBirthdayAround12 = Settings.Month.getMonthEventsOverMidnight(mContext);
        // The item range is inclusive on both ends. Example: eventOffset 4 and eventEndIndex 7
        // give lineCount 4.
        final int lineCount = eventEndIndex - eventOffset + 1;
        // Lines available without a corner emoticon: the item count, at most the lines that fit.
        final int tmpCornerEventsCount = Math.min(lineCount, mEventsPerCell);
        // Mirrored column for right-to-left drawing; dayPos stays the logical column.
        final int day = mRightToLeftLayout ? mDaysPerRow - 1 - dayPos : dayPos;
        float rowTop = row * mHeightPerDay - mTranslateY;
        // Top of the first line; with day numbers on top the lines start below the number.
        float yPos = rowTop + (mShowDayNumberOnTop ? mDayNumberHeight + mPaddingDayNumber + mPaddingDayNumberText : 0);

        int cornerEventsCount = tmpCornerEventsCount;
        if (mDrawEmoticons && ((BaseItem) mEventList.get(eventOffset)).getStartDay() >= mJulianToday) {
            // an emoticon in the cell's corner leaves fewer lines for the event titles
            for (int v = eventOffset; v <= eventEndIndex; v++) {
                // Only upcoming items with an emoticon reserve the corner: uncancelled events that
                // are not hidden next-day parts, or open tasks that start in the future or are
                // all-day.
                BaseItem baseItem = (BaseItem) mEventList.get(v);
                boolean isOverMidnight = drawBirthdayAround12 && baseItem.isMultiDayDuplicate() && baseItem.getStartDay() - 1 == baseItem.getMultiDayOriginalStartDay() && baseItem.getEndMinute() < baseItem.getMultiDayOriginalStartMinute();
                if (baseItem instanceof Event && !((Event)baseItem).getEventCancelled() && !isOverMidnight && ((Event)baseItem).getEmoticon() != null || baseItem instanceof Task && ((Task)baseItem).getEmoticon() != null && !((Task)baseItem).isStatus() && (baseItem.getBegin() > System.currentTimeMillis() || baseItem.isAllDay())) {
                    // Example: 100 px cell, 16 px number, 4 px padding, 24 px emoticon and 18 px
                    // lines leave floor(56 / 18) = 3 lines.
                    cornerEventsCount = Math.min(lineCount, (int) Math.max(0, Math.floor(((mHeightPerDay - mDayNumberHeight - mPaddingDayNumber) - (mShowDayNumberOnTop ? mPaddingDayNumberText : 0) - mEmoticonCornerSize) / (mTextFontSpacing))));
                    break;
                }
            }
        }

        // y indexes items and j indexes lines; a line taken by a continuing bar advances j only.
        int y = 0;

        for (int j = 0; j < cornerEventsCount; ) {
            if ((eventOffset + y) > eventEndIndex) {
                break;
            }
            if (mAllDaySlots[dayIndex][j] == null) {
                String emoticon = null;
                BaseItem event = (BaseItem) mEventList.get(eventOffset + y);
                // Such a part is the item's next day ending before its original start time, e.g.
                // 22:00 to 02:00 gives end 120 below start 1320.
                boolean isOverMidnightDuplicate = drawBirthdayAround12 && event.isMultiDayDuplicate() && event.getStartDay() - 1 == event.getMultiDayOriginalStartDay() && event.getEndMinute() < event.getMultiDayOriginalStartMinute();
                if (event.drawAsAllDay()) {
                    // All-day bars are drawn in the first column, for items that are not
                    // duplicates, for timed items on the day after their start, or when not yet
                    // drawn in this row.
                    if (dayPos == 0 || (!event.isMultiDayDuplicate() || (!event.isAllDay() && !event.isExchangeAllDay() && event.getMultiDayOriginalStartDay() == event.getStartDay() - 1) || !eventAlreadyDrawn(dayIndex, event.getId(), mEventsPerCell, mAllDaySlots))) {
                        int eventDays = getDaysForEvent(event);
                        // Round corners inset bars vertically; all-day items also leave space at
                        // their end.
                        float roundCornerVerticalShift = mDrawRoundCorners ? mTitlePadding : 0;
                        float roundCornerPadding = event.isAllDay() || event.isExchangeAllDay() ? mTitlePadding : 0;
                        if (eventDays > 1) {
                            // Continuing bars reserve this line in the following cells of the row.
                            fillAllDaySlots(mAllDaySlots, dayIndex, eventDays, j, event);
                        }
                        // days that aren't displayed should not be painted
                        if (!mShowSaturday || !mShowSunday) {
                            eventDays -= getNumberOfHiddenDaysBetween(dayIndex, eventDays, mWeekStartDay, mShowSaturday, mShowSunday);
                        }
                        // trim event to end of week
                        if (eventDays > (mDaysPerRow - dayPos)) {
                            // Bars end at the row's last visible column.
                            eventDays = mDaysPerRow - dayPos;
                        }
                        int iconOffset = 0;
                        if (fadeEvent(event)) {
                            int colorWithAlpha = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            mPaintBars.setColor(colorWithAlpha);
                        } else {
                            mPaintBars.setColor(event.getColor());
                        }
                        if (j > 0) {
                            // Lines below the first start 1 px lower so bars do not touch.
                            iconOffset = 1;
                        }
                        if (mRightToLeftLayout) {
                            float x = (mWidthPerDay * (day - eventDays + 1)) + roundCornerPadding;
                            float y1 = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + iconOffset + roundCornerVerticalShift;
                            float x2 = (mWidthPerDay * (day + 1)) - mTitlePadding;
                            float y2 = yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - roundCornerVerticalShift;
                            c.drawRoundRect(x, y1, x2, y2, mRoundCorners, mRoundCorners, mPaintBars);
                        } else {
                            float x = (mWidthPerDay * day) + mTitlePadding;
                            float y1 = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + iconOffset + roundCornerVerticalShift;
                            float x2 = (mWidthPerDay * (eventDays + day)) - roundCornerPadding;
                            float y2 = yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - roundCornerVerticalShift;
                            c.drawRoundRect(x, y1, x2, y2, mRoundCorners, mRoundCorners, mPaintBars);
                        }
                        float width;
                        float startX;
                        if (mRightToLeftLayout) {
                            // Text starts one padding inside the bar's start edge.
                            width = (mWidthPerDay * (day - eventDays + 1)) + mPaddingTextLeftRight;
                        } else {
                            width = (mWidthPerDay * (dayPos)) + mPaddingTextLeftRight;
                        }
                        startX = width;
                        float startY = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) - mPaddingTextTop;
                        // Black text when forced, or when adjusting and the item reports that
                        // white does not suit its colour.
                        boolean textColorOnColoredBgIsBlack = (mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite());
                        if (mDrawEmoticonsBeforeTitle && event instanceof Event) {
                            emoticon = ((Event) event).getEmoticon();
                        } else if (mDrawEmoticonsBeforeTitle && event instanceof Task) {
                            emoticon = ((Task) event).getEmoticon();
                        }
                        Drawable mCakeDrawable;
                        float iconWidth;
                        // With an emoticon, tasks first draw their checkbox and then the emoticon;
                        // both advance the text start in left-to-right layouts.
                        if (emoticon != null) {
                            // Use the cached drawable when present, else load it; it is cached
                            // below once its bounds are set.
                            mCakeDrawable = mEmoticons.get(emoticon) != null ? (Drawable) mEmoticons.get(emoticon) : EmoticonsUtil.getEmoticon(mContext, emoticon);

                            if (mCakeDrawable != null) {
                                float widthToAddTask = 0;
                                int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                                if (event instanceof Task) {
                                    Drawable drawable;
                                    if (((Task) event).isStatus()) {
                                        // Faded past tasks use the checkbox that contrasts with
                                        // the theme, others the one that contrasts with the bar.
                                        if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                                drawable = mTaskActiveCheckboxBlack;
                                            } else {
                                                drawable = mTaskActiveCheckboxWhite;
                                            }
                                        } else if (textColorOnColoredBgIsBlack) {
                                            drawable = mTaskActiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskActiveCheckboxWhite;
                                        }
                                    } else {
                                        if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                                drawable = mTaskInactiveCheckboxBlack;
                                            } else {
                                                drawable = mTaskInactiveCheckboxWhite;
                                            }
                                        } else if (textColorOnColoredBgIsBlack) {
                                            drawable = mTaskInactiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskInactiveCheckboxWhite;
                                        }
                                    }
                                    if (mRightToLeftLayout) {
                                        drawable.setBounds(Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2 - mDrawableSize), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                                    } else {
                                        drawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                                    }

                                    drawable.draw(c);
                                    widthToAddTask = mPaddingTextLeftRight + mDrawableSize;
                                    if (!mRightToLeftLayout) {
                                        startX += widthToAddTask;
                                    }
                                }
                                if (mRightToLeftLayout) {
                                    mCakeDrawable.setBounds((int) (startX + (eventDays * mWidthPerDay) + mPaddingCake - mCakeSize - mPaddingTextLeftRight * 2 - widthToAddTask), top, (int) (startX + (eventDays * mWidthPerDay) + mPaddingCake - mPaddingTextLeftRight * 2 - widthToAddTask), top + mCakeSize);
                                } else {
                                    mCakeDrawable.setBounds((int) (startX - mPaddingCake), top, (int) (startX + mCakeSize - mPaddingCake), top + mCakeSize);
                                }
                                if (mEmoticons.get(emoticon) == null) {
                                    mEmoticons.put(emoticon, mCakeDrawable);
                                }

                                mCakeDrawable.draw(c);

                                if (event instanceof Event) {
                                    iconWidth = mPaddingTextLeftRight + mDrawableSize;
                                    if (!mRightToLeftLayout) {
                                        startX += iconWidth;
                                    }
                                } else {
                                    if (!mRightToLeftLayout) {
                                        startX += mPaddingTextLeftRight + mDrawableSize;
                                    }
                                    // For tasks the icon width also covers the checkbox.
                                    iconWidth = mPaddingTextLeftRight + mDrawableSize + widthToAddTask;
                                }
                            } else {
                                iconWidth = 0;
                            }
                        } else if (event instanceof Task) {
                            Drawable drawable;
                            if (((Task) event).isStatus()) {
                                if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                    if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                        drawable = mTaskActiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskActiveCheckboxWhite;
                                    }
                                } else if (textColorOnColoredBgIsBlack) {
                                    drawable = mTaskActiveCheckboxBlack;
                                } else {
                                    drawable = mTaskActiveCheckboxWhite;
                                }
                            } else {
                                if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                    if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                        drawable = mTaskInactiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskInactiveCheckboxWhite;
                                    }
                                } else if (textColorOnColoredBgIsBlack) {
                                    drawable = mTaskInactiveCheckboxBlack;
                                } else {
                                    drawable = mTaskInactiveCheckboxWhite;
                                }
                            }
                            int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mDrawableSize / 2);
                            if (mRightToLeftLayout) {
                                drawable.setBounds(Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2 - mDrawableSize), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                            } else {
                                drawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                            }

                            drawable.draw(c);
                            iconWidth = mPaddingTextLeftRight + mDrawableSize;
                            if (!mRightToLeftLayout) {
                                startX += iconWidth;
                            }
                        } else if (event instanceof Birthday) {
                            if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                    mCakeDrawable = mCakeBlack;
                                } else {
                                    mCakeDrawable = mCakeWhite;
                                }
                            } else if (textColorOnColoredBgIsBlack) {
                                mCakeDrawable = mCakeBlack;
                            } else {
                                mCakeDrawable = mCakeWhite;
                            }
                            int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                            if (mRightToLeftLayout) {
                                mCakeDrawable.setBounds((int) (startX + mWidthPerDay - mCakeSize + mPaddingCake - mPaddingTextLeftRight * 2), top, (int) (startX + mWidthPerDay + mPaddingCake - mPaddingTextLeftRight * 2), top + mCakeSize);
                            } else {
                                mCakeDrawable.setBounds((int) (startX - mPaddingCake), top, (int) (startX + mCakeSize - mPaddingCake), top + mCakeSize);
                            }

                            mCakeDrawable.draw(c);
                            iconWidth = mPaddingTextLeftRight + mDrawableSize;
                            if (!mRightToLeftLayout) {
                                startX += iconWidth;
                            }
                        } else {
                            iconWidth = 0;
                        }
                        // Text width across all spanned cells minus paddings and icons.
                        float availableWidth = mWidthPerDay * eventDays - mPaddingTextLeftRight * 2 - iconWidth;
                        // Faded titles use fixed colours chosen by theme and text colour setting.
                        if (fadeEvent(event)) {
                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                mPaintColoredText.setColor(0xFF000000);
                            } else if (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite())) {
                                mPaintColoredText.setColor(mFadePastEventsTextColorLightTheme);
                            } else {
                                mPaintColoredText.setColor(0xFFFFFFFF);
                            }
                        } else {
                            setTextPaintTextColor(event, mPaintColoredText);
                        }
                        // Cancelled events are struck through unless move mode has a target day,
                        // no copy flag is set and the item is being moved. The flag stays on the
                        // paint, so it is cleared explicitly otherwise.
                        if (event instanceof Event && ((Event) event).getEventCancelled()
                                && (mMoveEvents == null || mCopyMoveEvents || mMultiCopyMoveEvents
                                || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0)
                                || !eventIsMoveEvent(event.getId()))) {
                            mPaintColoredText.setFlags(mPaintColoredText.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            mPaintColoredText.setFlags(mPaintColoredText.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        String text = event.getEventTitleOrNoTitle(mContext);
                        // Layouts are cached per list position; see getItemLayout.
                        Layout layout = getItemLayout(text, eventOffset + y, mPaintColoredText, (int) availableWidth);
                        if (layout != null) {
                            c.save();
                            // Translate to the text start and clip to one line so a long layout
                            // cannot cover the next line.
                            c.translate(startX, startY - (mTextSpacingTopBottom / (float) 2) - mPaddingTextTop + mAdditionalSpaceForEvent / (float) 2);
                            mRect.left = 0;
                            mRect.top = 0;
                            mRect.right = (int) availableWidth;
                            mRect.bottom = (int) (mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom + mPaddingTextTop);
                            c.clipRect(mRect);
                            layout.draw(c);
                            c.restore();
                        }
                        j += 1;
                    }
                } else if (!isOverMidnightDuplicate) {
                    // Timed items: with setting 1 the title gets a coloured background; otherwise
                    // the text itself is coloured (faded, readable on a coloured day, or the
                    // item's blank-background text colour).
                    boolean hasColorizedDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);
                    boolean usedMonthView = Settings.Month.getMonthViewColorizeTitleBackground(mContext) == 1;
                    if(usedMonthView){
                        if(fadeEvent(event)){
                            if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                mPaintColoredText.setColor(0xFF000000);
                            } else {
                                mPaintColoredText.setColor(0xFFFFFFFF);
                            }
                        }else {
                            setTextPaintTextColor(event, mPaintColoredText);
                        }
                    } else if (fadeEvent(event)) {
                        int colorFadedEvent = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        mPaintColoredText.setColor(colorFadedEvent);
                    } else if (hasColorizedDay){
                        int colorizedTextColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), event.getColor(), 2.0f, false);
                        mPaintColoredText.setColor(colorizedTextColor);
                    } else {
                        mPaintColoredText.setColor(event.getTextColorOnBlankBg());
                    }

                    if (event instanceof Event && ((Event) event).getEventCancelled() && (mMoveEvents == null || mCopyMoveEvents || mMultiCopyMoveEvents || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0) || !eventIsMoveEvent(event.getId()))) {
                        mPaintColoredText.setFlags(mPaintColoredText.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        mPaintColoredText.setFlags(mPaintColoredText.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    String startTime;
                    // Start times are only shown on an item's first day.
                    if (mShowTimes && !event.isMultiDayDuplicate()) {
                        int startMinute = event.getStartMinute();
                        // Minutes are shown only when the start is not on the hour; in 12-hour
                        // mode a time ending in the am or pm string loses its last character.
                        startTime = SharedDateTimeUtil.getTimeAsText(startMinute, mCalendarDraw, startMinute % 60 != 0 ? mDateFormatHoursMinutes : mDateFormatOnlyHours, !mTimeFormat24Hours);
                        if (!mTimeFormat24Hours && (startTime.endsWith(mAmString) || startTime.endsWith(mPmString))) {
                            startTime = startTime.substring(0, startTime.length() - 1);
                        }
                        startTime += " ";
                    } else {
                        startTime = "";
                    }

                    String text = startTime + event.getEventTitleOrNoTitle(mContext);
                    // Title width: tasks leave room for the checkbox and, with an emoticon before
                    // the title, for the emoticon as well.
                    Layout layout = getItemLayout(text, eventOffset + y, mPaintColoredText, (int) (event instanceof Task ? mDrawEmoticonsBeforeTitle && ((Task)event).getEmoticon() != null ? mWidthForTasks - (mCakeSize + mPaddingCake) : mWidthForTasks : mWidthForEvents));
                    float width = mWidthForEvents;
                    if (layout != null) {
                        if (usedMonthView){
                            if (fadeEvent(event)) {
                                int colorWithAlpha = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                                mPaintBars.setColor(colorWithAlpha);
                            } else {
                                mPaintBars.setColor(event.getColor());
                            }
                            // Same 1 px offset for lines below the first as for all-day bars.
                            int rowOffset = 0;
                            if (j > 0) {
                                rowOffset = 1;
                            }
                            float mRoundCornerVerticalShift = mDrawRoundCorners ? mTitlePadding : 0;
                            if (mRightToLeftLayout) {
                                c.drawRoundRect(
                                        (mWidthPerDay * day) + mTitlePadding,
                                        yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + rowOffset + mRoundCornerVerticalShift,
                                        (mWidthPerDay * (day + 1)) - mTitlePadding,
                                        yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - mRoundCornerVerticalShift,
                                        mRoundCorners,
                                        mRoundCorners,
                                        mPaintBars
                                );
                            } else {
                                c.drawRoundRect(
                                        (mWidthPerDay * dayPos) + mTitlePadding,
                                        yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) + rowOffset + mRoundCornerVerticalShift,
                                        (mWidthPerDay * (dayPos + 1)) - mTitlePadding,
                                        yPos + (j + 1) * (mTextFontSpacing + mAdditionalSpaceForEvent) - mRoundCornerVerticalShift,
                                        mRoundCorners,
                                        mRoundCorners,
                                        mPaintBars
                                );
                            }
                        }
                        // Timed titles span one cell.
                        float startX = mWidthPerDay * day + mPaddingTextLeftRight;
                        float startY = yPos + j * (mTextFontSpacing + mAdditionalSpaceForEvent) - mPaddingTextTop;

                        if (mDrawEmoticonsBeforeTitle && event instanceof Event) {
                            emoticon = ((Event) event).getEmoticon();
                        } else if (mDrawEmoticonsBeforeTitle && event instanceof Task) {
                            emoticon = ((Task) event).getEmoticon();
                        }

                        Drawable mCakeDrawable;
                        if (emoticon != null) {
                            mCakeDrawable = mEmoticons.get(emoticon) != null ? (Drawable) mEmoticons.get(emoticon) : EmoticonsUtil.getEmoticon(mContext, emoticon);
                            if (mCakeDrawable != null) {
                                int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                                if (event instanceof Event) {
                                    if(mRightToLeftLayout){
                                        mCakeDrawable.setBounds((int) (startX + mWidthPerDay - mCakeSize + mPaddingCake - mPaddingTextLeftRight * 2), top, (int) (startX + mWidthPerDay + mPaddingCake - mPaddingTextLeftRight * 2), top + mCakeSize);
                                    } else {
                                        mCakeDrawable.setBounds((int) (startX - mPaddingCake), top, (int) (startX + mCakeSize - mPaddingCake), top + mCakeSize);
                                    }
                                    if (mEmoticons.get(emoticon) == null) {
                                        mEmoticons.put(emoticon, mCakeDrawable);
                                    }
                                    mCakeDrawable.draw(c);
                                    if (!mRightToLeftLayout) {
                                        startX += mPaddingTextLeftRight + mDrawableSize;
                                    }
                                    // The emoticon narrows the clip width of the title.
                                    width = width - (mPaddingTextLeftRight + mDrawableSize);
                                } else {
                                    Drawable mCheckBoxDrawable;
                                    if (((Task) event).isStatus()) {
                                        mCheckBoxDrawable = mTaskActiveCheckboxWhite;
                                    } else {
                                        mCheckBoxDrawable = mTaskInactiveCheckboxWhite;
                                    }
                                    // Checkbox tint: faded past tasks get the text colour with
                                    // fade alpha, title backgrounds black or white, coloured days
                                    // a readable colour, otherwise the blank-background text
                                    // colour. A new bitmap is made on every draw.
                                    if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                        int alphaCheckbox = ColorUtils.setAlphaComponent(event.getTextColorOnBlankBg(), mFadePastEventsAlpha);
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, alphaCheckbox, 0, 0));
                                    } else if (usedMonthView){
                                        int textColor;
                                        if (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite())) {
                                            textColor = 0xFF000000;
                                        } else {
                                            textColor = 0xFFFFFFFF;
                                        }
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, textColor, 0, 0));
                                    } else {
                                        if (hasColorizedDay) {
                                            int colorizedBgColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), event.getColor(), 2.0f, false);
                                            mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, colorizedBgColor, 0, 0));
                                        } else {
                                            mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, event.getTextColorOnBlankBg(), 0, 0));
                                        }
                                    }

                                    // The checkbox top is centred using the cake size.
                                    top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mCakeSize / 2);
                                    if (mRightToLeftLayout) {
                                        mCheckBoxDrawable.setBounds(Math.round(startX + mWidthPerDay - mDrawableSize - mPaddingTextLeftRight * 2), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                                    } else {
                                        mCheckBoxDrawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                                    }

                                    mCheckBoxDrawable.draw(c);

                                    if (!mRightToLeftLayout) {
                                        startX += mPaddingTextLeftRight + mDrawableSize;
                                    }
                                    if (mRightToLeftLayout) {
                                        mCakeDrawable.setBounds((int) (startX + mWidthPerDay - mCakeSize - mPaddingTextLeftRight * 2 -  mPaddingCake - mDrawableSize), top, (int) (startX + mWidthPerDay - mPaddingTextLeftRight * 2 - mPaddingCake - mDrawableSize), top + mCakeSize);
                                    } else {
                                        mCakeDrawable.setBounds((int) startX, top, (int) (startX + mCakeSize), top + mCakeSize);
                                    }

                                    if (mEmoticons.get(emoticon) == null) {
                                        mEmoticons.put(emoticon, mCakeDrawable);
                                    }

                                    mCakeDrawable.draw(c);

                                    if (!mRightToLeftLayout) {
                                        startX += mCakeSize + mPaddingCake;
                                    }
                                }
                            }
                        } else if (event instanceof Task) {
                            Drawable drawable;

                            // With coloured title backgrounds the pre-tinted black or white
                            // checkboxes are used; otherwise a tinted copy.
                            if (usedMonthView) {
                                boolean textColorOnColoredBgIsBlack = (mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite());
                                if (((Task) event).isStatus()) {
                                    if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                        if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                            drawable = mTaskActiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskActiveCheckboxWhite;
                                        }
                                    } else if (textColorOnColoredBgIsBlack) {
                                        drawable = mTaskActiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskActiveCheckboxWhite;
                                    }
                                } else {
                                    if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                        if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext))) {
                                            drawable = mTaskInactiveCheckboxBlack;
                                        } else {
                                            drawable = mTaskInactiveCheckboxWhite;
                                        }
                                    } else if (textColorOnColoredBgIsBlack) {
                                        drawable = mTaskInactiveCheckboxBlack;
                                    } else {
                                        drawable = mTaskInactiveCheckboxWhite;
                                    }
                                }
                            } else {
                                Drawable mCheckBoxDrawable;
                                if (((Task) event).isStatus()) {
                                    mCheckBoxDrawable = mTaskActiveCheckboxWhite;
                                } else {
                                    mCheckBoxDrawable = mTaskInactiveCheckboxWhite;
                                }

                                if (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) {
                                    int alphaCheckbox = ColorUtils.setAlphaComponent(event.getTextColorOnBlankBg(), mFadePastEventsAlpha);
                                    mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, alphaCheckbox, 0, 0));
                                } else {
                                    if (hasColorizedDay) {
                                        int colorizedBgColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(event.getStartDay()), event.getColor(), 2.0f, false);
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, colorizedBgColor, 0, 0));
                                    } else {
                                        mCheckBoxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(mCheckBoxDrawable, event.getTextColorOnBlankBg(), 0, 0));
                                    }
                                }

                                drawable = mCheckBoxDrawable;
                            }
                            int top = (int) (startY + ((mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom) / 2) - mDrawableSize / 2);
                            if (mRightToLeftLayout) {
                                drawable.setBounds(Math.round(startX + mWidthPerDay - mDrawableSize - mPaddingTextLeftRight * 2), top, Math.round(startX + mWidthPerDay - mPaddingTextLeftRight * 2), top + mDrawableSize);
                            } else {
                                drawable.setBounds((int) startX, top, (int) (startX + mDrawableSize), top + mDrawableSize);
                            }

                            drawable.draw(c);

                            if (!mRightToLeftLayout) {
                                startX += mPaddingTextLeftRight + mDrawableSize;
                            }
                        }

                        c.save();
                        c.translate(startX, startY - (mTextSpacingTopBottom / (float) 2) - mPaddingTextTop + mAdditionalSpaceForEvent / (float) 2);
                        mRect.left = 0;
                        mRect.top = 0;
                        // Tasks clip to the task width, events to the width left after icons.
                        mRect.right = (int) (event instanceof Task ? mWidthForTasks : width);
                        // Clip height is one line plus the font-spacing reduction.
                        mRect.bottom = (int) (mTextFontSpacing + mAdditionalSpaceForEvent + mTextSpacingTopBottom + mFontSpaceReduction);
                        c.clipRect(mRect);
                        layout.draw(c);
                        c.restore();
                    }

                    j += 1;
                }
                // An item was consumed, whether drawn or left out as a hidden next-day part.
                y++;
            } else {
                // this slot is already taken by an all-day event
                j++;
            }
        }
        String emoticon = null;
        // Corner emoticons only for cells on or after today.
        if (mDrawEmoticons && mEventList != null && (mEventList.size() > eventOffset && mJulianToday <= ((BaseItem) mEventList.get(eventOffset)).getStartDay())) {
            emoticon = getEmoticonForDay(mEventList, eventOffset, lineCount);
        }
        float additionalVerticalWidth = 0;
        // The '+n' count shares the top corner when numbers are on top or no emoticon is shown, so
        // corner icons move over by its width.
        if (cornerEventsCount < lineCount && (mShowDayNumberOnTop || emoticon == null)) {
            additionalVerticalWidth = getAdditionalEventsCornerShift(lineCount, cornerEventsCount);
        }
        // Draws and clears this cell's buffered icons; returns true when they were moved aside.
        boolean cornerIconsDrawn = drawCornerIcons(c, (row * 7) + dayIndex, additionalVerticalWidth);
        if (emoticon != null) {

            Drawable emoticonDrawable = mEmoticons.get(emoticon) != null ? (Drawable) mEmoticons.get(emoticon) : EmoticonsUtil.getEmoticon(mContext, emoticon);

            // Emoticon in the bottom corner on the far side of the cell.
            float x = mRightToLeftLayout ? mWidthPerDay * day : (mWidthPerDay * (dayPos + 1)) - mEmoticonCornerSize;
            float y0 = rowTop + mHeightPerDay;
            y0 -= mEmoticonCornerSize;
            if (emoticonDrawable != null) {

                emoticonDrawable.setBounds((int) x, (int) y0, (int) (x + mEmoticonCornerSize),
                        (int) (y0 + mEmoticonCornerSize));
                if (mEmoticons.get(emoticon) == null) {
                    mEmoticons.put(emoticon, emoticonDrawable);
                }
                emoticonDrawable.draw(c);
            }
        }
        if (cornerEventsCount < lineCount) {
            // Colour of '+n': the first hidden item's text colour (faded, or made readable on a
            // coloured day), or the neutral colour as soon as a later hidden item has another text
            // colour.
            int eventTextColor = 0;
            if(mEventList != null) {
                boolean hasColorizedDay = mColorizedDays != null && mColorizedDays.containsKey(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);

                int firstTextColor;
                if (fadeEvent((BaseItem) mEventList.get(eventOffset + cornerEventsCount))) {
                    eventTextColor = ColorUtils.setAlphaComponent(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getTextColorOnBlankBg(), mFadePastEventsAlpha);
                    firstTextColor = 0;
                } else if (hasColorizedDay){
                    firstTextColor = ((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getColor();
                    eventTextColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getStartDay()), firstTextColor, 2.0f, false);
                } else {
                    firstTextColor = ((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getTextColorOnBlankBg();
                    eventTextColor = firstTextColor;
                }

                for (int i = eventOffset + cornerEventsCount + 1; i < eventOffset + lineCount; i++) {
                    if (((BaseItem) mEventList.get(i)).getTextColorOnBlankBg() != firstTextColor) {
                        if (fadeEvent((BaseItem) mEventList.get(i))) {
                            eventTextColor = ColorUtils.setAlphaComponent(((BaseItem) mEventList.get(i)).getTextColorOnBlankBg(), mFadePastEventsAlpha);
                        } else {
                            eventTextColor = mColorAdditionalEventsDefault;
                            if (hasColorizedDay){
                                eventTextColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(((BaseItem) mEventList.get(eventOffset + cornerEventsCount)).getStartDay()), mColorAdditionalEventsDefault, 2.0f, false);
                            }
                        }
                        break;
                    }
                }
            }
            String mAdditionalEventsString;
            float additionalEventOffset;
            // When icons were moved aside and numbers are at the bottom, the count goes on the
            // day-number baseline.
            if (cornerIconsDrawn && !mShowDayNumberOnTop) {
                additionalEventOffset = mDayNumberPositionVertical;
            } else {
                additionalEventOffset = getAdditionalEventsVertical(cornerEventsCount);
            }
            mAdditionalEventsString = getAdditionalEventsString(lineCount - cornerEventsCount);
            mPaintAdditionalEvents.setColor(eventTextColor);
            mPaintAdditionalEvents.getTextBounds(mAdditionalEventsString, 0, mAdditionalEventsString.length(), mBounds);
            float mAdditionalEventsPositionHorizontal;
            if (mRightToLeftLayout) {
                // Right to left the count sits at the cell's left; with lunar dates it follows the
                // day number; otherwise it ends at the cell's far side.
                mAdditionalEventsPositionHorizontal = mWidthPerDay * day + mPaddingDayNumber;
            } else {
                int multi;
                if (mDrawLunarDates) {
                    multi = dayIndex;
                    mAdditionalEventsPositionHorizontal = (mWidthPerDay * multi) + mDayNumberWidth + mPaddingDayNumber * 2;
                } else {
                    mAdditionalEventsPositionHorizontal = (mWidthPerDay * (day + 1)) - mPaddingDayNumber - mBounds.width();
                }
            }
            c.drawText(mAdditionalEventsString, mAdditionalEventsPositionHorizontal, rowTop + additionalEventOffset, mPaintAdditionalEvents);
        }
    }

    /**
     * Baseline of '+n': under the top padding when numbers are on top, else below the drawn lines.
     * Example: 18 px lines, 3 lines, 3 px spacing and 2 px padding give 18 * 4 - 3 + 2 = 71 px.
     */
    private float getAdditionalEventsVertical(int rowSize) {
        if (mShowDayNumberOnTop) {
            return mPaddingDayNumber + mAdditionalEventsHeight;
        } else {
            return mTextFontSpacing * (rowSize + 1) - mTextSpacingTopBottom + mPaddingTextTop;
        }
    }

    /**
     * For example 3 hidden items give "+3", with language-specific digits in right-to-left
     * layouts.
     */
    private String getAdditionalEventsString(int additionalEvents) {
        return "+" + (mRightToLeftLayout ? Util.getLanguageSpecificDigit(additionalEvents, mUseEasternArabicDigits) : String.valueOf(additionalEvents));
    }

    /**
     * How far corner icons must move to make room for '+n': its text width plus padding. Lunar
     * mode never buffers corner icons, so it returns 0.
     */
    private float getAdditionalEventsCornerShift(int numberOfEvents, int rowSize) {
        if (mDrawLunarDates) {
            return 0f;
        }

        final int additionalEvents = numberOfEvents - rowSize;
        final String additionalEventsStr = getAdditionalEventsString(additionalEvents);

        // Get the bounds of the text and use the width of the bounds + padding as the corner shift
        mPaintAdditionalEvents.getTextBounds(additionalEventsStr, 0, additionalEventsStr.length(), mBounds);

        return mBounds.width() + mPaddingDayNumber;
    }

    // Returns true if the weather icon was drawn without being moved aside
    private boolean drawWeather(Canvas canvas, int row, int col, int currentDay, int cornerIconItem) {
        // Reset so a cell without weather does not inherit the previous cell's icon end.
        mWeatherIconEnd = 0f;

        // Weather exists for today and the next 7 days only.
        if (currentDay < mJulianToday
                || currentDay > mJulianToday + 7
                || mCurrentWeather == null
                || mWeather == null) {
            return false;
        }

        final boolean isToday = currentDay == mJulianToday;
        final int indexOfWeather = currentDay - mJulianToday;
        final Weather weather = mWeather[indexOfWeather];

        // Draw only with a usable entry: a condition plus today's temperature or another day's
        // minimum and maximum, or for today a current condition and temperature.
        if (!((weather != null
                && weather.getCondition() != null
                && (isToday && weather.getTemp() != null
                || !isToday && weather.getMinTemp() != null && weather.getMaxTemp() != null))
                || (isToday
                && weather != null
                && mCurrentWeather.getCondition() != null
                && mCurrentWeather.getTemp() != null))
        ) {
            return false;
        }

        if (isToday) {
            // Today's entry in the shared array is overwritten with the current conditions.
            weather.setCondition(mCurrentWeather.getCondition());
            weather.setTemp(mCurrentWeather.getTemp());
        }

        final Drawable drawable;
        // Screenshot mode shows a fixed clear-day icon.
        if (mContext instanceof BaseActivity && ((BaseActivity) mContext).mScreenshotMode) {
            drawable = AppCompatResources.getDrawable(mContext, R.drawable.ill_weather_clear_day);
        } else {
            drawable = AppCompatResources.getDrawable(mContext, WeatherUtil.getWeatherResource(weather.getCondition(), !isToday));
        }
        if(drawable == null) {
            return false;
        }

        boolean showMoonPhase = true;

        // In Bar mode, show the weather drawable above or below the day number
        if(mBarMode) {
            // Bar mode: a square of day-number width at the number's start edge, above or below
            // the number.
            final float left = mRightToLeftLayout
                    ? mWidth - (col * mWidthPerDay) - mPaddingDayNumber - mDayNumberWidth
                    : col * mWidthPerDay + mPaddingDayNumber;

            final float dayNumberTop;
            if (mDrawLunarDates) {
                dayNumberTop = (mHeightPerDay * row - mTranslateY) + mLunarDayNumberPositionVertical + mPaddingLunarDayNumber;
            } else {
                dayNumberTop = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical;
            }

            final float top;
            if (mShowDayNumberOnTop) {
                top = dayNumberTop + mPaddingDayNumber;
            } else {
                top = dayNumberTop - (mDayNumberHeight * 2 + mPaddingDayNumber);
            }

            drawable.setBounds((int) left, (int) top, (int) (left + mDayNumberWidth), (int) (top + mDayNumberWidth));
        } else { // Otherwise show the weather drawable next to the date if space is available
            // Text mode with lunar dates draws no weather.
            if (mDrawLunarDates) {
                return false;
            }

            // Text mode: a square of day-number height right after the day number.
            float iconLeft = mRightToLeftLayout ? mWidth - (col * mWidthPerDay) - mDayNumberWidth - (2 * mPaddingDayNumber) - mDayNumberHeight : col * mWidthPerDay + mDayNumberWidth + (2 * mPaddingDayNumber);

            // Check if the weather icon would overlap with a corner icon and calculate position
            float iconRight = mDayNumberWidth + (2 * mPaddingDayNumber) + mDayNumberHeight;
            // Right limit inside the cell: before the corner icons, or the cell edge when there
            // are none.
            final float maxRight =
                    (cornerIconItem > 0) ? getCornerIconsStart(cornerIconItem) - mPaddingDayNumber : mWidthPerDay;

            final float shift = mDayNumberWidth + mPaddingDayNumber;
            // In wide cells the icon moves one more number width away when it still fits; then the
            // moon icon is suppressed and false is returned.
            if (mWidthPerDay > mDayNumberWidth * 3 + mDayNumberHeight + (2 * mPaddingDayNumber) + mPaddingWeekNumber) {
                final float shiftedIconRight = iconRight + shift;
                if (shiftedIconRight <= maxRight) {
                    // Enough space: move the icon further away from the date
                    iconLeft = mRightToLeftLayout ? iconLeft - shift : iconLeft + shift;
                    showMoonPhase = false;
                    iconRight = shiftedIconRight;
                }
            }

            // If the icon does not fit, nothing is drawn.
            if (iconRight > maxRight) {
                return false;
            }

            final float top = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical - mDayNumberHeight;

            drawable.setBounds((int) iconLeft, (int) top, (int) (iconLeft + mDayNumberHeight), (int) (top + mDayNumberHeight));
            // Recorded so corner icons start right of it.
            mWeatherIconEnd = iconRight;
        }

        drawable.draw(canvas);

        return showMoonPhase;
    }

    /**
     * Moon drawable for a day when that day has a selected principal phase; tinted once and cached
     * by phase.
     */
    private Drawable getMoonPhaseDrawable(int day) {
        if(!mDrawMoonPhases) return null;

        final MoonPhase phase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(day);
        if(!MoonPhaseUtil.isPhaseEnabled(mMoonPhases, phase)) {
            return null;
        }

        Drawable drawable = (Drawable) mMoonDrawables.get(phase.ordinal(), null);
        if(drawable == null) {
            drawable = AppCompatResources.getDrawable(mContext, MoonPhaseUtil.getDrawableRes(phase));
            if(drawable == null) return null;

            // mutate() gives this drawable its own state, so tinting does not affect other users
            // of the same resource.
            drawable = drawable.mutate();
            drawable.setTint(mMoonTintColor);
            mMoonDrawables.put(phase.ordinal(), drawable);
        }

        return drawable;
    }

    /**
     * Time-change drawable for a day, or null when the clocks do not change then; cached by
     * resource id.
     */
    private Drawable getDaylightSavingTimeChangeDrawable(int julianDay) {
        final DaylightSavingTimeChange change = DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay, mDaylightSavingTimeChangeZoneId);
        if(change == null) return null;

        final int res = DaylightSavingTimeChangeUtil.getDrawableRes(change);
        Drawable drawable = (Drawable) mDaylightSavingTimeChangeDrawables.get(res, null);
        if(drawable == null) {
            drawable = DaylightSavingTimeChangeUtil.getTintedDrawable(mContext, change, mDaylightSavingTimeChangeTintColor);
            if(drawable == null) return null;

            mDaylightSavingTimeChangeDrawables.put(res, drawable);
        }

        return drawable;
    }

    /**
     * Start of the corner icons inside the cell. Example: 100 px cell, 16 px icons and 4 px
     * padding: two icons start at 100 - 2 * 20 = 60.
     */
    private float getCornerIconsStart(int numberOfIcons) {
        final float start = mWidthPerDay - numberOfIcons * (mDayNumberHeight + mPaddingDayNumber);

        return start;
    }

    // Draw corner icons - returns true if they were drawn moved aside by the additional events text
    private boolean drawCornerIcons(Canvas canvas, int cornerIndex, float additionalEventsCornerShift) {
        // Cells beyond the buffers have nothing to draw.
        if(cornerIndex >= mCornerMoonIcons.length) return false;

        Drawable moonDrawable = mCornerMoonIcons[cornerIndex];
        final Drawable timeChangeDrawable = mCornerTimeChangeIcons[cornerIndex];

        if(moonDrawable != null || timeChangeDrawable != null) {
            // Set the icons to null, so they won't be drawn again
            mCornerMoonIcons[cornerIndex] = null;
            // Clearing makes each cell's icons draw once per frame, even though doDraw visits
            // every cell again.
            mCornerTimeChangeIcons[cornerIndex] = null;
        } else {
            return false;
        }

        // Check if there is enough space to draw
        if(additionalEventsCornerShift > 0) {
            final int moonPlusTimeChange = (moonDrawable != null ? 1 : 0) + (timeChangeDrawable != null ? 1 : 0);
            // If there is not enough space for both icons, check if it's possible to draw one of them (the time-change has priority)
            if(getCornerIconsStart(moonPlusTimeChange) - additionalEventsCornerShift < mCornerIconsMinStart[cornerIndex]) {
                final boolean enoughSpaceForOneIcon = moonDrawable != null && timeChangeDrawable != null
                        && getCornerIconsStart(1) - additionalEventsCornerShift >= mCornerIconsMinStart[cornerIndex];
                if(!enoughSpaceForOneIcon) {
                    // Draw the icons without moving them aside
                    additionalEventsCornerShift = 0;
                } else {
                    moonDrawable = null;
                }
            }
        }

        // Row and column of that icon
        final int row = cornerIndex / 7;
        // Drawn column stored by drawMonthGrid, already corrected for hidden days.
        final int col = mCornerIconsCol[cornerIndex];

        if(timeChangeDrawable != null) {
            drawSpecialDayIcon(canvas, timeChangeDrawable, row, col, false, false, additionalEventsCornerShift);
        }

        if(moonDrawable != null) {
            drawSpecialDayIcon(canvas, moonDrawable, row, col, false, timeChangeDrawable != null, additionalEventsCornerShift);
        }

        // Draw the week number
        if(mCornerWeekNumbers[cornerIndex] > 0) {
            // A buffered week number is drawn only if it fits before the icons that are actually
            // drawn.
            final int weekNumber = mCornerWeekNumbers[cornerIndex];
            // Don't draw the same week number again
            mCornerWeekNumbers[cornerIndex] = 0;

            final String weekNumberStr = mRightToLeftLayout ? Util.getLanguageSpecificDigit(weekNumber, mUseEasternArabicDigits) : String.valueOf(weekNumber);

            // The width includes the paddings before the number.
            final float weekNumberWidth = mPaddingDayNumber + mPaddingWeekNumber + mPaintWeekNumber.measureText(weekNumberStr);

            final int totalIcons = (moonDrawable != null ? 1 : 0) + (timeChangeDrawable != null ? 1 : 0);
            final float iconStart = getCornerIconsStart(totalIcons);

            if (weekNumberWidth + mPaddingDayNumber <= iconStart - additionalEventsCornerShift) {
                final int currentColor = mPaintWeekNumber.getColor();
                mPaintWeekNumber.setColor(mCornerWeekNumberColors[cornerIndex]);

                final float left = mRightToLeftLayout ? mWidth - (col * mWidthPerDay) - mPaddingDayNumber - mPaddingWeekNumber
                        : col * mWidthPerDay + mPaddingDayNumber + mPaddingWeekNumber;
                final float top = (mHeightPerDay * row - mTranslateY) + mCornerWeekNumberPositionVertical;
                canvas.drawText(weekNumberStr, left, top, mPaintWeekNumber);

                mPaintWeekNumber.setColor(currentColor);
            }
        }

        // True when the icons were moved aside.
        return additionalEventsCornerShift > 0;
    }

    // Draw additional icon to the side of the date
    private void drawSpecialDayIcon(Canvas canvas, Drawable drawable, int row, int col, boolean other, boolean next, float shift) {
        // Icons are squares of the day-number height. Bar mode stacks them at the number's start
        // edge (other moves them below a weather icon, next below the first icon); text mode puts
        // them in the far top corner, next one step further in, moved by shift.
        final float dayNumberSize = mDayNumberHeight;
        final int iconSize = (int) dayNumberSize;

        final float left;
        float top;

        if(mDrawLunarDates) {
            top = (mHeightPerDay * row - mTranslateY) + mLunarDayNumberPositionVertical + mPaddingLunarDayNumber;
        } else {
            top = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical;
        }

        if(mBarMode) {
            // Vertical position
            if (mShowDayNumberOnTop) {
                top += mPaddingDayNumber;
            } else {
                top -= (mDayNumberHeight * 2) + mPaddingDayNumber;
            }
            if (other) {
                top += mDayNumberWidth + mPaddingDayNumber;
            }
            if (next) {
                top += iconSize + mPaddingDayNumber;
            }

            // Horizontal position
            left = mRightToLeftLayout ? mWidth - (col * mWidthPerDay) - mPaddingDayNumber - iconSize
                    : col * mWidthPerDay + mPaddingDayNumber;
        } else {
            // Vertical position
            top = (mHeightPerDay * row - mTranslateY) + mDayNumberPositionVertical - mDayNumberHeight;

            // Horizontal position
            float positionH = mRightToLeftLayout ? mWidth - (mWidthPerDay * (col + 1))
                        + mPaddingDayNumber
                    : (col * mWidthPerDay) + mWidthPerDay - mPaddingDayNumber - iconSize;

            // The second icon sits one icon step further in.
            if(next) {
                final float iconSpace = iconSize + mPaddingDayNumber;
                positionH += mRightToLeftLayout ? iconSpace : -iconSpace;
            }
            positionH += mRightToLeftLayout ? shift : -shift;

            left = positionH;
        }

        drawable.setBounds((int) left, (int) top, (int) (left + iconSize), (int) (top + iconSize));
        drawable.draw(canvas);
    }

    // Get the first emoticon that hasn't started yet
    private String getEmoticonForDay(List<? extends BaseItem> items, int startPosition, int rowSize) {
        // Picks the corner emoticon of a day. For today it skips timed items that have begun; the
        // first future timed item wins, else the last all-day item with an emoticon. Later days
        // use the first upcoming item with an emoticon among the shown lines.
        final boolean multidayOverMidnight = Settings.Month.getMonthEventsOverMidnight(mContext);
        if (mJulianToday == items.get(startPosition).getStartDay()) {
            // loop through all events for today
            int nextEmoticonItemPosition = -1;
            // Today: scan every item starting today.
            for(int i = 0; items.size() > startPosition + i && items.get(startPosition + i).getStartDay() <= mJulianToday; i++) {
                // Check for same activity properties
                final boolean sameDateAndActivity =
                        multidayOverMidnight
                                && items.get(startPosition + i).isMultiDayDuplicate()
                                && ((items.get(startPosition + i).getStartDay() - 1) == items.get(startPosition + i).getMultiDayOriginalStartDay())
                                && (items.get(startPosition + i).getEndMinute() < items.get(startPosition + i).getMultiDayOriginalStartMinute());

                // Check if event had already started
                if (items.get(startPosition + i) instanceof Event) {
                    // Only uncancelled events that are not hidden next-day parts and have an
                    // emoticon.
                    if (!((Event) items.get(startPosition + i)).getEventCancelled()
                            && !sameDateAndActivity
                            && ((Event) items.get(startPosition + i)).getEmoticon() != null) {

                        if (items.get(startPosition + i).getBegin() <= System.currentTimeMillis()
                                && !items.get(startPosition + i).isAllDay()) {
                            continue;
                        }

                        if (!items.get(startPosition + i).isAllDay()) {
                            return ((Event) items.get(startPosition + i)).getEmoticon();
                        } else {
                            nextEmoticonItemPosition = startPosition + i;
                        }
                    }
                } else if (items.get(startPosition + i) instanceof Task
                        && !((Task) items.get(startPosition + i)).isStatus()
                        && ((Task) items.get(startPosition + i)).getEmoticon() != null) {

                    // Open tasks with an emoticon follow the same rule.
                    if (items.get(startPosition + i).getBegin() <= System.currentTimeMillis()
                            && !items.get(startPosition + i).isAllDay()) {
                        continue;
                    }

                    if (!items.get(startPosition + i).isAllDay()) {
                        return ((Task) items.get(startPosition + i)).getEmoticon();
                    } else {
                        nextEmoticonItemPosition = startPosition + i;
                    }
                }
            }

            if (nextEmoticonItemPosition < items.size() && nextEmoticonItemPosition != -1) {
                return items.get(nextEmoticonItemPosition) instanceof Event ?
                        ((Event) items.get(nextEmoticonItemPosition)).getEmoticon()
                        : items.get(nextEmoticonItemPosition) instanceof Task ?
                                ((Task) items.get(nextEmoticonItemPosition)).getEmoticon()
                                : null;
            }

            return null;
        } else {
            // check events row
            for(int i = 0; i < rowSize && items.size() > startPosition + i; i++) {
                // Later days: the same filters, limited to rowSize items.
                final boolean sameDateAndActivity =
                        multidayOverMidnight
                                && items.get(startPosition + i).isMultiDayDuplicate()
                                && ((items.get(startPosition + i).getStartDay() - 1) == items.get(startPosition + i).getMultiDayOriginalStartDay())
                                && (items.get(startPosition + i).getEndMinute() < items.get(startPosition + i).getMultiDayOriginalStartMinute());

                if (items.get(startPosition + i) instanceof Event) {
                    if (!((Event) items.get(startPosition + i)).getEventCancelled()
                            && !sameDateAndActivity
                            && ((Event) items.get(startPosition + i)).getEmoticon() != null) {

                        if (items.get(startPosition + i).getStartDay() > mJulianToday) {
                            return ((Event) items.get(startPosition + i)).getEmoticon();
                        }
                    }
                } else if (items.get(startPosition + i) instanceof Task
                        && !((Task) items.get(startPosition + i)).isStatus()
                        && ((Task) items.get(startPosition + i)).getEmoticon() != null) {
                    if (items.get(startPosition + i).getStartDay() > mJulianToday) {
                        return ((Task) items.get(startPosition + i)).getEmoticon();
                    }
                }

            }
            return null;
        }
    }

    // Get the StaticLayout to draw an event text
    private StaticLayout getItemLayout(String text, int rowPosition, TextPaint paint, int initialWidth) {
        // If it's not a row that's currently available, do not return anything
        if(rowPosition < 0 || rowPosition >= mLayouts.length || text == null) return null;

        // Built when not cached, and rebuilt on every call in move mode. The text is cut to what
        // fits the width measured with mPaintText, and right-to-left text gets a U+200F
        // right-to-left mark. An IllegalArgumentException leaves the slot null and the line is not
        // drawn.
        if(mLayouts[rowPosition] == null || mMoveEvents != null) {
            try {
                final int maxTextLength = mPaintText.breakText(text, true, initialWidth, null);
                final int length = Math.min(text.length(), maxTextLength);
                String string = text.substring(0, length);
                if(mRightToLeftLayout) string = '\u200F' + string;
                mLayouts[rowPosition] = new StaticLayout(string, 0, string.length(), paint, initialWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, -3f, true, null, initialWidth);
            } catch(IllegalArgumentException e) {
                mLayouts[rowPosition] = null;
            }
        }

        return mLayouts[rowPosition];
    }

    /**
     * Black text when forced, or when adjusting and white does not suit the item; white otherwise.
     */
    private void setTextPaintTextColor(BaseItem item, TextPaint textPaint) {
        if (mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !item.getTextColorOnColoredBgIsWhite())) {
            textPaint.setColor(Color.BLACK);
        } else {
            textPaint.setColor(Color.WHITE);
        }
    }

	/**
	 * Fades past items (when that setting is on) and cancelled events. In move mode with a target
	 * day, bar mode never fades, and text mode fades only under a copy flag or for items not being
	 * moved.
	 */
	private boolean fadeEvent(BaseItem item) {
		return ((mFadePastEvents && EventUtil.eventIsInPast(item, mContext)) || (item instanceof Event && ((Event) item).getEventCancelled())) && (mMoveEvents == null || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0) || (!mBarMode && mCopyMoveEvents) || (!mBarMode && mMultiCopyMoveEvents) || (!mBarMode && !eventIsMoveEvent(item.getId())));
	}

	/**
	 * Replaces the items. Bar positions are computed now if the scale is known, else on the next
	 * draw. A pending creation day is dropped once items exist for it, the layout cache is
	 * renewed, and during a fling the redraw waits for the animation.
	 */
	public void setEvents(List<BaseItem> events) {
		mEventList = events;
		if (events != null) {
			mEventListSize = events.size();
		} else {
			mEventListSize = 0;
		}

		if (mBarsPixelPerMinute == 0) {
			mComputePositions = true;
		} else {
			computeEventPositions();
		}

		if (mJulianEventCreationDay != -1 && eventsExistingForJulianDay(mJulianEventCreationDay)) {
			mJulianEventCreationDay = -1;
		}

		mLayouts = new StaticLayout[mEventListSize + 1];
		if (!mFlingActive) {
			invalidate();
		}
	}

	/**
	 * True when the item id already fills one of the first dayCount slots of that cell. Example: a
	 * bar reserved at [4][1] is found for day 4 with dayCount 2.
	 */
	public static boolean eventAlreadyDrawn(int day, String id, int dayCount, String[][] draw) {
		for (int slot = 0; slot < dayCount; slot++) {
			if (TextUtils.equals(draw[day][slot], id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All-day items count both ends, timed items the difference. Example: start day 10 and end day
	 * 12 give 3 for an all-day item and 2 for a timed one.
	 */
	public static int getDaysForEvent(BaseItem item) {
		if (!item.isAllDay()) {
			return item.getEndDay() - item.getStartDay();
		} else {
			return (item.getEndDay() - item.getStartDay()) + 1;
		}
	}

	/**
	 * Counts Saturday and Sunday among endDay days from the cell's weekday, counting a day only
	 * when its flag is false; callers pass the show flags. Example: Monday start, cell 3
	 * (Thursday), 4 days, Saturday not shown: Thursday to Sunday includes Saturday, result 1.
	 */
	public static int getNumberOfHiddenDaysBetween(int day, int endDay, int weekStartDay, boolean hideSaturday, boolean hideSunday) {
		int firstDay = weekStartDay + day;
		if (firstDay > Calendar.SATURDAY) {
			firstDay = firstDay - Calendar.SATURDAY;
		}
		int hiddenDays = 0;
		if (!hideSaturday && weekDayIsBetween(Calendar.SATURDAY, firstDay, endDay)) {
			hiddenDays++;
		}

		if (!hideSunday && weekDayIsBetween(Calendar.SUNDAY, firstDay, endDay)) {
			hiddenDays++;
		}
		return hiddenDays;
	}

	/**
	 * Writes the item id into the given line of the cells after day, up to the row end. Example:
	 * day 4 and span 5 stop at 7, filling cells 5 and 6.
	 */
	public static void fillAllDaySlots(String[][] allDayLayout, int day, int allDaySpan, int slot, BaseItem item) {
		int lastDay = day + allDaySpan;
		if (lastDay > Calendar.SATURDAY) {
			lastDay = Calendar.SATURDAY;
		}
		for (int iDay = day + 1; iDay < lastDay; iDay++) {
			allDayLayout[iDay][slot] = item.getId();
		}
	}

	/**
	 * Linear search of the move items by id; items with a null id never match.
	 */
	private boolean eventIsMoveEvent(String id) {
		boolean eventIsMoved = false;
		for (BaseItem item : mMoveEvents) {
			if (item.getId() != null && item.getId().equals(id)) {
				eventIsMoved = true;
				break;
			}
		}
		return eventIsMoved;
	}

	/**
	 * Takes freshly loaded colours and reapplies pending colorize edits, so edits survive a reload
	 * during colorize mode. The removed and added collections are created together, so one null
	 * check covers both.
	 */
	public void setColorizedDays(HashMap<Integer, Integer> colorizedDays) {
		mColorizedDays = colorizedDays;

		if (mColorizedDaysAdded != null) {
			// removed colorized days
			Iterator it = mColorizedDaysRemoved.iterator();
			while (it.hasNext()) {
				mColorizedDays.remove(it.next());
			}

			// added colorized days
			it = mColorizedDaysAdded.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				mColorizedDays.put((Integer) key, (Integer) mColorizedDaysAdded.get(key));
			}
		}
	}

	/**
	 * Converts the minimum bar height into a minimum duration. Example: 3 px at 0.2 px per minute
	 * is 15 minutes, 900000 ms.
	 */
	protected void computeEventPositions() {
		EventUtil.computePositions(mEventList, Math.round(mBarsEventMinHeight / mBarsPixelPerMinute * 60000f), false, true);
		mComputePositions = false;
	}

	/**
	 * Scrolls to a date. Other months, or month-start mode, go to the month layout; today's month
	 * goes to the current week or the week before. Within 180 days it animates; further away it
	 * jumps, notifies and loads.
	 */
	public void scrollToDate(long aStartDay) {
		Calendar cal = Calendar.getInstance();
		int currentDay = cal.get(Calendar.DATE);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);

		cal.setTimeInMillis(aStartDay);

		boolean currentWeek = false;
		boolean isCurrentMonth = false;
		if (cal.get(Calendar.MONTH) != currentMonth || cal.get(Calendar.YEAR) != currentYear || mViewStartWith == MonthViewStartWith.CURRENT_MONTH) {
			cal.set(Calendar.DATE, 1); // always display from first date even if starting point is within month
			isCurrentMonth = false;
		} else {
			if (mViewStartWith == MonthViewStartWith.CURRENT_WEEK) {
				cal.set(Calendar.DATE, currentDay);
				currentWeek = true; // start of current week
			} else {
				cal.set(Calendar.DATE, currentDay);
				isCurrentMonth = true;
			}
		}

		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(mStartDay);
		Calendar targetCal = (Calendar) cal.clone();
		long diff = Math.abs(targetCal.getTimeInMillis() - currentCal.getTimeInMillis());

		// 180 day limit to fast scroll
		if (diff < (180l * 24l * 60l * 60l * 1000l)) {
			// The fast flag keeps the animation step from decaying.
			mFastScroll = true;
			if (currentCal.before(targetCal)) {
				scrollToMonth(cal, 0, currentWeek, isCurrentMonth);
			} else {
				scrollToMonth(cal, 0, currentWeek, isCurrentMonth);
			}

		} else {

			if (currentWeek) {
				currentCal.setTimeInMillis(getFirstDayOfCurrentWeek(cal));
			} else {
				currentCal.setTimeInMillis(getStartDayForMonth(cal, mWeekStartDay, mWeeksToDraw));
			}
			// A jump resets the partial-row offset.
			mStartDay = currentCal.getTimeInMillis();
			mTranslateY = 0;
			checkForCurrentMonth(currentCal.getTimeInMillis(), false, mViewStartWith == MonthViewStartWith.CURRENT_MONTH ? false : true);

			checkEventLoading(SharedDateTimeUtil.getJulianDay(cal), false);
		}
	}

	/**
	 * Inform listeners about current month change
	 */
	public void callMonthChanged() {
		// Forces the month listener with the current first day.
		checkForCurrentMonth(mStartDay, true, false);
	}

	/**
	 * Decides the shown month and notifies. The first day's month counts when at least half of the
	 * grid's days remain in it; otherwise the next month. While today is visible, except in
	 * month-start mode, today's month is used. Example: 42 cells and a first day on the 28th of a
	 * 31-day month leave 4 days, so the next month.
	 */
	protected void checkForCurrentMonth(long firstDay, boolean force, boolean callFirstWeekChanged) {
		Calendar cal = Calendar.getInstance();
		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(firstDay);

		int julianDay = SharedDateTimeUtil.getJulianDay(cal);
		// Today is visible when it lies within weeks * 7 days from the first shown day.
		boolean todayVisible = mJulianToday >= julianDay && mJulianToday < (julianDay + (mWeeksToDraw * 7));

		int daysLeftInMonth = cal.getActualMaximum(Calendar.DATE) - cal.get(Calendar.DATE) + 1;
		if (daysLeftInMonth < (mWeeksToDraw * 7) / 2) {
			cal.add(Calendar.MONTH, 1);
		}

		// change month display
		int newMonth = !todayVisible || mViewStartWith == MonthViewStartWith.CURRENT_MONTH ? cal.get(Calendar.MONTH) : currentMonth;
		int newYear = !todayVisible || mViewStartWith == MonthViewStartWith.CURRENT_MONTH ? cal.get(Calendar.YEAR) : currentYear;

		if (force || mCurrentMonth != newMonth || mCurrentYear != newYear) {
			mLastMonthChange = System.currentTimeMillis();
			mCurrentMonth = newMonth;
			mCurrentYear = newYear;
			cal.set(Calendar.DATE, 1);
			if (mMonthViewChangedListener != null) {
				// call this every month change
				if (mCurrentMonth == currentMonth && mCurrentYear == currentYear) {
					mMonthViewChangedListener.onMonthChanged(SharedDateTimeUtil.setToMidnight(Calendar.getInstance()));
				} else {
					mMonthViewChangedListener.onMonthChanged(cal);
				}
			}
			// calculate current start day of month view
			mCurrentMonthStartDay = getStartDayForMonth(cal, mWeekStartDay, mWeeksToDraw);
		}
		if (callFirstWeekChanged && mMonthViewChangedListener != null) {
			// call this always
			mMonthViewChangedListener.onFirstWeekChanged(julianDay, todayVisible);
		}
	}

	/**
	 * Requests a load when forced or when the first day moved 28 days or more from the last
	 * request. Example: first day D asks for D - 49 to D + 98 and marks D and D + 49.
	 */
	private void checkEventLoading(int newLoadStart, boolean force) {
		if (force || Math.abs(newLoadStart - mLoadedStartDay) >= 28) {
			mLoadedStartDay = newLoadStart;
			mLoadRequestListener.onLoadRequest(newLoadStart - 49, newLoadStart + 98, newLoadStart, newLoadStart + 49);
		}
	}

	/**
	 * initialize automatic scrolling
	 *
	 * @param cal
	 * @param velocity
	 * @param isCurrentWeek
	 * @param isCurrentMonth
	 */
	private void scrollToMonth(Calendar cal, float velocity, boolean isCurrentWeek, boolean isCurrentMonth) {
		// Target first day: current week, week before, or month layout.
		if (isCurrentWeek) {
			cal.setTimeInMillis(getFirstDayOfCurrentWeek(cal));
		} else {
			if (isCurrentMonth) {
				cal.setTimeInMillis(getFirstDayOfLastWeek(cal));
			} else {
				cal.setTimeInMillis(getStartDayForMonth(cal, mWeekStartDay, mWeeksToDraw));
			}
		}

		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(mStartDay);

		int doy;

		// both dates in the same year
		if (cal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
			// Day difference between current and target; across a year boundary the year length of
			// the earlier date is used.
			doy = cal.get(Calendar.DAY_OF_YEAR) - currentCal.get(Calendar.DAY_OF_YEAR);
		} else {
			if (currentCal.before(cal)) {
				doy = currentCal.getActualMaximum(Calendar.DAY_OF_YEAR) - currentCal.get(Calendar.DAY_OF_YEAR) + cal.get(Calendar.DAY_OF_YEAR);
			} else {
				doy = -(cal.getActualMaximum(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) + currentCal.get(Calendar.DAY_OF_YEAR));
			}
		}

		// Pixels to scroll: rows of the difference minus the current offset. Example: 14 days and
		// 100 px rows give 200 px. Without a velocity it is -5 times that distance.
		float translatePosition = mHeightPerDay * (doy / 7.0f);
		float targetPosition = translatePosition - mTranslateY;
		if (velocity == 0) {
			velocity = -5 * targetPosition;
		}
		mRunScrollerVertical.init(targetPosition, velocity, false, false);
		post(mRunScrollerVertical);
	}

	/**
	 * Starts an untargeted scroll that runs until the step slows below 15 px and then snaps.
	 */
	private void initFreeFling(float velocityY) {
		mRunScrollerVertical.init(0.0f, velocityY, true, false);
		post(mRunScrollerVertical);
	}

	private void snapToWeek() {
		// Snap towards the next row when the offset passes a quarter of a row after a positive
		// scroll, or three quarters otherwise. Example: 100 px rows, offset 30 after a positive
		// scroll: 30 > 25, scroll 70 forward.
		float factor = mLastVerticalScrollToTop ? 1 : 3;
		final float middle = (factor * mHeightPerDay) / 4;
		if (mTranslateY > middle) { // top of row
			mRunScrollerVertical.init(mHeightPerDay - mTranslateY, -5 * (mHeightPerDay - mTranslateY), false, true);
		} else { // bottom of row
			mRunScrollerVertical.init(-mTranslateY, 5 * mTranslateY, false, true);
		}
		post(mRunScrollerVertical);
	}

	private void setNextMonth(int next) {
		// Wraps month indices into 0 to 11.
		mNextMonth = next;
		if (mNextMonth < 0) {
			mNextMonth = 11;
		} else if (mNextMonth > 11) {
			mNextMonth = 0;
		}
	}

	/**
	 * Adds the distance to the offset; when snapping, values within 1 px of 0 or a full row are
	 * rounded. Whole rows move mStartDay by a week each. Example: offset 90 plus 30 with 100 px
	 * rows is 120, one week forward and offset 20.
	 */
	private void scrollVertically(float distanceY, boolean snapToBounds) {
		mLastVerticalScrollToTop = distanceY > 0 ? true : false;
		mTranslateY += distanceY;
		if (snapToBounds) {
			if (mTranslateY < 1) {
				mTranslateY = 0;
			} else if (Math.abs(mTranslateY - mHeightPerDay) < 1) {
				mTranslateY = mHeightPerDay;
			}
		}
		mCalendarScroller.setTimeInMillis(mStartDay);
		while (mTranslateY >= mHeightPerDay) { // scroll up
			mTranslateY -= mHeightPerDay;
			mCalendarScroller.add(Calendar.DATE, 1 * 7);
		}
		while (mTranslateY < 0) { // scroll down
			mTranslateY += mHeightPerDay;
			mCalendarScroller.add(Calendar.DATE, -1 * 7);
		}

		// Whether the first shown day changed.
		boolean destroyLayouts = mCalendarScroller.getTimeInMillis() != mStartDay;
		mStartDay = mCalendarScroller.getTimeInMillis();

		// The first-week listener is only told when the first day changed and the setting is not
		// month start.
		checkForCurrentMonth(mStartDay, false, destroyLayouts && mViewStartWith != MonthViewStartWith.CURRENT_MONTH);

		// Choose the other month coloured as present, by whether the grid lies after or before the
		// month's own layout, or shows part of a next row.
		if (mStartDay != mCurrentMonthStartDay) {
			if (mCurrentMonthStartDay < mStartDay) {
				setNextMonth(mCurrentMonth + 1);
			} else {
				setNextMonth(mCurrentMonth - 1);
			}
		} else {
			if (mTranslateY > 0) {
				setNextMonth(mCurrentMonth + 1);
			} else {
				setNextMonth(mCurrentMonth);
			}
		}

		invalidate();
	}

	/**
	 * Routes drags: a grabbed picker handle moves its end of the range; a horizontal drag or an
	 * existing selection extends the day selection when a selection listener exists; otherwise the
	 * grid scrolls vertically. It always returns false.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mFlingActive) {
			return false;
		}
		float deltaX = Math.abs(e1.getX() - e2.getX());
		float deltaY = Math.abs(e1.getY() - e2.getY());

				if (mDatePickerDragMode != 0) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(mStartDay);
					if (mDatePickerDragMode == 1) {
						// The start can move but not past the end.
						int actualStart = SharedDateTimeUtil.getJulianDay(c) + getDraggedCellNumber(e2.getX(), e2.getY(), false);
						if (actualStart <= mDatePickerEndDay && actualStart != mDatePickerStartDay) {
							mDatePickerStartDay = actualStart;
							invalidate();
						}
					} else if (mDatePickerDragMode == 2) {
						int actualEnd = SharedDateTimeUtil.getJulianDay(c) + getDraggedCellNumber(e2.getX(), e2.getY(), true);
						if (actualEnd >= mDatePickerStartDay && actualEnd != mDatePickerEndDay) {
							mDatePickerEndDay = actualEnd;
							invalidate();
						}
					}
				} else if (!mManualScrollActive && (deltaX > deltaY || mMultiDaySelectionActive) && (mOnMultiDaysSelectedListener != null || mOnMultiSingleDaysSelectedListener != null)) {
					resetActiveDay();
					// The selection follows the finger; reaching another cell starts it.
					mMultiDaySelectionEndCell = getCellNumber(e2.getX(), e2.getY());
					if (mMultiDaySelectionStartCell != mMultiDaySelectionEndCell) {
						mMultiDaySelectionActive = true;
						// limit the selection to 30 days
						if (mOnMultiDaysSelectedListener != null && Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) >= 31 && !mDatePickerActive) {
							if (mMultiDaySelectionEndCell > mMultiDaySelectionStartCell) {
								mMultiDaySelectionEndCell = mMultiDaySelectionStartCell + 30;
							} else {
								mMultiDaySelectionStartCell = mMultiDaySelectionEndCell + 30;
							}
						}
					}
					invalidate();
				} else if (!mMultiDaySelectionActive && !mDisableVerticalScrolling) {
					resetActiveDay();
					// A manual scroll blocks selection until ACTION_UP.
					scrollVertically(distanceY, false);
					mManualScrollActive = true;
				}
		return false;
	}

	/**
	 * Long fast flings free-scroll; shorter ones step one month in the fling's direction, but not
	 * again within 500 ms of a month change.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ((mFlingActive && mMultiDaySelectionActive) || mDisableVerticalScrolling) {
			return false;
		}

		float deltaY = Math.abs(e1.getY() - e2.getY());

		if (deltaY > mFastFlingMinDistanceY && Math.abs(velocityY) > mFastFlingMinVelocityY) {
			mFastScroll = true;
			initFreeFling(velocityY);
		} else {

			int direction = 0;
			// Upward finger motion (direction 1) goes to the next month.
			if (e1.getY() - e2.getY() > mFlingMinDistanceY && Math.abs(velocityY) > mFlingMinVelocityY) {
				direction = 1;
			} else if (e2.getY() - e1.getY() > mFlingMinDistanceY && Math.abs(velocityY) > mFlingMinVelocityY) {
				direction = -1;
			}

			if (direction == 0) {
				return false;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, mCurrentMonth);
			cal.set(Calendar.YEAR, mCurrentYear);
			if ((System.currentTimeMillis() - mLastMonthChange) > 500) {
				cal.add(Calendar.MONTH, direction);
			}
			scrollToMonth(cal, velocityY, false, false);
		}
		return true;
	}

    /**
     * Handles touch release and a third finger only when the detector reports the event unhandled
     * and no animation runs; always returns true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mDetector.onTouchEvent(event) && !mFlingActive) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    mManualScrollActive = false;
                    // On release: load around the new position, end the handle drag, snap a
                    // partial row, then finish colorize, range or multi-single selection.
                    checkEventLoading(SharedDateTimeUtil.getJulianDay(mCalendarScroller), false);
                    mDatePickerDragMode = 0;
                    if (mTranslateY != 0) {
                        snapToWeek();
                    }
                    if (mColorizeDaysSelectionActive) {
                        if (Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) > 0) {
                            colorizeMultipleDays();
                        }
                        resetMultiDaySelection();
                        return true;
                    }
                    if (mMultiDaySelectionActive && mOnMultiDaysSelectedListener != null) {
                        if (Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) > 0) {
                            showSelectedDays();
                        } else {
                            resetMultiDaySelection();
                        }
                    }
                    if (mOnMultiSingleDaysSelectedListener != null
                            && Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) > 0) {
                        setMultiSelectedSingleDays();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A third finger triggers the three-finger action outside the picker and
                    // colorize mode.
                    if (event.getPointerCount() == 3 && !mDatePickerActive && !mColorizeDaysSelectionActive) {
                        if (mContext instanceof MainActivity) {
                            Util.performThreeFingerTab((MainActivity) mContext, 1);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Long press selects the day briefly and asks the listener to create an item there; the
     * highlight is cleared 150 ms later.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (mColorizeDaysSelectionActive) {
            return;
        }
        if (mOnCreateNewEventListener != null) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mStartDay);
            int dayNumber = getCellNumber(event.getX(), event.getY());

            mJulianActiveDay = SharedDateTimeUtil.getJulianDay(cal) + dayNumber;
            cal.add(Calendar.DAY_OF_YEAR, dayNumber);
            mOnCreateNewEventListener.onCreateNewEvent(cal.getTimeInMillis());
            invalidate();

            // clear the highlighted day shortly after
            Runnable runnable = () -> mJulianActiveDay = -1;
            new Handler(Looper.getMainLooper()).postDelayed(runnable, 150);
        }
    }

    /**
     * Records which handle, if any, was touched, otherwise the start cell of a possible drag
     * selection.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        if (mDoNotAcceptMoreTaps) {
            return true;
        }

        if (mDatePickerActive && mDatePickerShowHandles) {
            if (mDatePickerRectHandleLeft != null && touchedRect(mDatePickerRectHandleLeft, event)) {
                // dragging the left handle
                mDatePickerDragMode = 1;
                return true;
            }
            if (mDatePickerRectHandleRight != null && touchedRect(mDatePickerRectHandleRight, event)) {
                // dragging the right handle
                mDatePickerDragMode = 2;
                return true;
            }
        }

        mMultiDaySelectionStartCell = getCellNumber(event.getX(), event.getY());
        mMultiDaySelectionEndCell = mMultiDaySelectionStartCell;
        return true;
    }

    /**
     * Tap handling per mode: colorize toggles the colour, multi-copy toggles the day, a second tap
     * on the selected day clears it (creating an item if it was empty), and any other day becomes
     * selected, moves the picker range or is marked for creation.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if ((mMoveEvents != null && mEventList == null) || mDoNotAcceptMoreTaps) {
            return true;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        int dayNumber = getCellNumber(event.getX(), event.getY());
        int julianDay = SharedDateTimeUtil.getJulianDay(cal) + dayNumber;
        cal.add(Calendar.DAY_OF_YEAR, dayNumber);

        if (mColorizeDaysSelectionActive) {
            // Tapping a day of the same colour, or any day with the erase colour, removes its
            // colour; otherwise it is coloured. Each change is recorded for undo first.
            Integer colorInArray = mColorizedDays.get(julianDay);
            if ((colorInArray != null && colorInArray == mColorizeDaysColor) ||
                    (mColorizeDaysColor == Integer.MAX_VALUE)) { // some color was tapped, remove the color
                if (mColorizedDays.containsKey(julianDay)) {
                    addToColorizedDaysUndoList(julianDay);
                    mColorizedDays.remove(julianDay);
                    mColorizedDaysAdded.remove(julianDay);
                    mColorizedDaysRemoved.add(julianDay);
                }
            } else if (mColorizedDays.get(julianDay) == null
                    || mColorizedDays.get(julianDay) != mColorizeDaysColor) {
                addToColorizedDaysUndoList(julianDay);
                mColorizedDays.put(julianDay, mColorizeDaysColor);
                mColorizedDaysAdded.put(julianDay, mColorizeDaysColor);
                mColorizedDaysRemoved.remove(Integer.valueOf(julianDay));
            }
        } else if (mMultiCopyMoveEvents) {
            if (mJulianSelectedDays.contains(julianDay)) {
                mJulianSelectedDays.remove(Integer.valueOf(julianDay));
            } else {
                mJulianSelectedDays.add(julianDay);
            }

            if (mOnMultiSingleDaysSelectedListener != null) {
                mOnMultiSingleDaysSelectedListener.onMultiSingleDaysSelected(mJulianSelectedDays);
            }
        } else if (mJulianActiveDay == julianDay && !mDatePickerActive) { // a day that is already selected was tapped
            if (mJulianEventCreationDay == julianDay && mOnCreateNewEventListener != null) {
                mOnCreateNewEventListener.onCreateNewEvent(cal.getTimeInMillis());
            }

            mJulianActiveDay = -1;
            mJulianEventCreationDay = -1;

            if (mOnSingleDaySelectionChangedListener != null) {
                mOnSingleDaySelectionChangedListener.onSingleDaySelectionChanged(cal.getTimeInMillis(), false, julianDay,
                        getTouchedRect(dayNumber));
            }
        } else { // a day that is not selected was tapped
            mJulianActiveDay = julianDay;

            if (mOnSingleDaySelectionChangedListener != null) {
                mOnSingleDaySelectionChangedListener.onSingleDaySelectionChanged(cal.getTimeInMillis(), true, julianDay,
                        getTouchedRect(dayNumber));
            }

            if (mDatePickerActive) {
                // Picker: the start moves unless only the end is being set and the day is after
                // the start; the end always follows.
                if (!mDatePickerEndDatePressed || mJulianActiveDay <= mDatePickerStartDay) {
                    mDatePickerStartDay = mJulianActiveDay;
                }
                mDatePickerEndDay = mJulianActiveDay;

            } else if (!eventsExistingForJulianDay(julianDay) && !mDisableVerticalScrolling) {
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mJulianEventCreationDay = julianDay;
            } else {
                mJulianEventCreationDay = -1;
            }
        }

        invalidate();
        return true;
    }

    private void addToColorizedDaysUndoList(Integer julianDay) {
        // The undo entry keeps the previous colour, null when the day had none.
        mColorizedDaysUndoList.add(new ColorizedDay(julianDay, mColorizedDays.get(julianDay)));

        if (mActionModeColorizedDaysListener != null) {
            mActionModeColorizedDaysListener.onUndoIconVisibilityChanged(true, true);
        }
    }

    /**
     * Stops at the first later start day, relying on start-day order.
     */
    private boolean eventsExistingForJulianDay(int julianDay) {
        if (mEventList == null || mEventListSize == 0) {
            return false;
        }
        for (int i = 0; i < mEventListSize; i++) {
            int nextDay = ((BaseItem) mEventList.get(i)).getStartDay();
            if (nextDay == julianDay) {
                return true;
            } else if (nextDay > julianDay) {
                return false;
            }
        }

        return false;
    }

    /**
     * Hit test with inclusive edges.
     */
    private boolean touchedRect(Rect rect, MotionEvent event) {
        return event.getX() >= rect.left && event.getX() <= rect.right
                && event.getY() >= rect.top && event.getY() <= rect.bottom;
    }

    /**
     * Rectangle of a cell in view coordinates, written into the shared mBounds. The row top does
     * not include mTranslateY.
     */
    private Rect getTouchedRect(int dayNumber) {
        // Here weekDay is the row index.
        int weekDay = dayNumber / 7;

        if (dayNumber > 6) {
            dayNumber -= 7 * weekDay;
        }

        if (!mShowSaturday || !mShowSunday) {
            if (!mShowSaturday && weekDayIsBetween(java.util.Calendar.SATURDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber--;
            }

            if (!mShowSunday && weekDayIsBetween(java.util.Calendar.SUNDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber--;
            }
        }

        if (mRightToLeftLayout) {
            dayNumber = mDaysPerRow - 1 - dayNumber;
        }

        int top = (int) (weekDay * mHeightPerDay);
        int bottom = (int) ((weekDay + 1) * mHeightPerDay);

        int left;
        int right;

        if (dayNumber == 0) {
            left = 0;
            right = (int) Math.floor(mWidthPerDay);
        } else {
            left = (int) Math.floor((dayNumber + 1) * mWidthPerDay - mWidthPerDay);
            right = (int) Math.floor((dayNumber + 1) * mWidthPerDay);
        }

        mBounds.set(left, top, right, bottom);
        return mBounds;
    }

    /**
     * Cell index for a touch: visible column mirrored right to left, row from y with the offset
     * removed, then the column moved right for hidden weekend days before it. Example: Monday
     * start without Saturday, column 5 finds Saturday and returns cell 6 of the row.
     */
    private int getCellNumber(float x, float y) {
        int dayNumber = (int) Math.floor(x / mWidthPerDay);

        if (mRightToLeftLayout) {
            dayNumber = mDaysPerRow - 1 - dayNumber;
        }

        int weekDay = (int) Math.floor((y - mTranslateY) / mHeightPerDay);

        if (!mShowSaturday || !mShowSunday) {
            if (!mShowSaturday && weekDayIsBetween(java.util.Calendar.SATURDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
            if (!mShowSunday && weekDayIsBetween(java.util.Calendar.SUNDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
        }

        return weekDay * 7 + dayNumber;
    }

    /**
     * Like getCellNumber but rounds to the nearest grid line; an end handle refers to the cell
     * before and above that line. Negative values are clamped to 0.
     */
    private int getDraggedCellNumber(float x, float y, boolean endDay) {
        int dayNumber = Math.round((x / mWidthPerDay));
        int weekDay = Math.round((y - mTranslateY) / mHeightPerDay);

        if (mRightToLeftLayout) {
            dayNumber = mDaysPerRow - 1 - dayNumber;
        }

        if (mRightToLeftLayout) {
            if (!endDay) {
                dayNumber++;
            } else {
                weekDay--;
            }
        } else {
            if (endDay) {
                dayNumber--;
                weekDay--;
            }
        }

        if (dayNumber < 0) {
            dayNumber = 0;
        }

        if (weekDay < 0) {
            weekDay = 0;
        }

        if (!mShowSaturday || !mShowSunday) {
            if (!mShowSaturday && weekDayIsBetween(java.util.Calendar.SATURDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
            if (!mShowSunday && weekDayIsBetween(java.util.Calendar.SUNDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
        }

        return weekDay * 7 + dayNumber;
    }

    /**
     * Reports the selected range in order and resets the selection; in picker mode it also becomes
     * the picker range with handles.
     */
    private void showSelectedDays() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.min(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long start = cal.getTimeInMillis();
        if (mDatePickerActive) {
            mDatePickerStartDay = SharedDateTimeUtil.getJulianDay(cal);
        }

        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.max(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long end = cal.getTimeInMillis();
        if (mDatePickerActive) {
            mDatePickerEndDay = SharedDateTimeUtil.getJulianDay(cal);
            mDatePickerShowHandles = true;
        }

        if (mOnMultiDaysSelectedListener != null) {
            mOnMultiDaysSelectedListener.onMultiDaysSelected(start, end, mMultiDaySelectionStartCell, mMultiDaySelectionEndCell);
        }

        resetMultiDaySelection();
    }

    /**
     * Adds every day of the dragged range to the selected days and reports the list.
     */
    private void setMultiSelectedSingleDays() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.min(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long start = SharedDateTimeUtil.getJulianDay(cal);
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.max(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long end = SharedDateTimeUtil.getJulianDay(cal);

        for (int curJulianDay = (int) start; curJulianDay <= end; curJulianDay++) {
            if (!mJulianSelectedDays.contains(curJulianDay)) {
                mJulianSelectedDays.add(curJulianDay);
            }
        }

        if (mOnMultiSingleDaysSelectedListener != null) {
            mOnMultiSingleDaysSelectedListener.onMultiSingleDaysSelected(mJulianSelectedDays);
        }

        mMultiDaySelectionActive = false;
    }

    /**
     * Colours every day of the dragged range, or removes colours when every day already has the
     * chosen colour or the erase colour is chosen.
     */
    private void colorizeMultipleDays() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.min(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        int start = SharedDateTimeUtil.getJulianDay(cal);
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.max(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long end = SharedDateTimeUtil.getJulianDay(cal);
        boolean removeAll = true;

        if (mColorizeDaysColor != Integer.MAX_VALUE) {
            for (int julianDay = start; julianDay <= end; julianDay++) {
                Integer colorInArray = mColorizedDays.get(julianDay);

                if (colorInArray == null || colorInArray != mColorizeDaysColor) {
                    removeAll = false;
                    break;
                }
            }
        }

        for (int julianDay = start; julianDay <= end; julianDay++) {
            if (removeAll) { // remove colors
                if (mColorizedDays.containsKey(julianDay)) {
                    addToColorizedDaysUndoList(julianDay);

                    mColorizedDays.remove(julianDay);
                    mColorizedDaysAdded.remove(julianDay);
                    mColorizedDaysRemoved.add(julianDay);
                }
            } else {
                if (mColorizedDays.get(julianDay) == null
                        || mColorizedDays.get(julianDay) != mColorizeDaysColor) {
                    addToColorizedDaysUndoList(julianDay);

                    mColorizedDays.put(julianDay, mColorizeDaysColor);
                    mColorizedDaysAdded.put(julianDay, mColorizeDaysColor);
                    mColorizedDaysRemoved.remove(Integer.valueOf(julianDay));
                }
            }
        }
    }

    /**
     * Restores the last undo entry: removes the colour if the day had none, else puts the old
     * colour back and no longer marks the day as removed.
     */
    public void performUndoColorizedDays() {
        if (mColorizedDaysUndoList != null && mColorizedDaysUndoList.size() > 0) {
            ColorizedDay undoItem = (ColorizedDay) mColorizedDaysUndoList.get(mColorizedDaysUndoList.size() - 1);

            if (undoItem.getBgColor() == null) {
                mColorizedDays.remove(undoItem.getJulianDay());
                mColorizedDaysAdded.remove(undoItem.getJulianDay());
            } else {
                if (!mColorizedDays.containsKey(undoItem.getJulianDay())) {
                    mColorizedDaysRemoved.remove(Integer.valueOf(undoItem.getJulianDay()));
                }

                mColorizedDays.put(undoItem.getJulianDay(), undoItem.getBgColor());
                mColorizedDaysAdded.put(undoItem.getJulianDay(), undoItem.getBgColor());
            }

            mColorizedDaysUndoList.remove(mColorizedDaysUndoList.size() - 1);

            if (mActionModeColorizedDaysListener != null) {
                mActionModeColorizedDaysListener.onUndoIconVisibilityChanged(mColorizedDaysUndoList.size() > 0, true);
            }

            invalidate();
        }
    }

    public HashMap<Integer, Integer> getColorizedDaysAdded() {
        return mColorizedDaysAdded;
    }

    public ArrayList<Integer> getColorizedDaysRemoved() {
        return mColorizedDaysRemoved;
    }

    public ArrayList<ColorizedDay> getColorizedDaysUndoList() {
        return mColorizedDaysUndoList;
    }

    public int getColorizeDaysColor() {
        return mColorizeDaysColor;
    }

    /**
     * The end point becomes the start so a later difference check sees an empty range.
     */
    private void resetMultiDaySelection() {
        mMultiDaySelectionActive = false;
        mMultiDaySelectionStartCell = mMultiDaySelectionEndCell;
        invalidate();
    }

    /**
     * Clears the tapped day and tells the selection listener, which must be set whenever a day can
     * be active; multi-copy keeps the day.
     */
    private void resetActiveDay() {
        if (mJulianActiveDay != -1 && !mMultiCopyMoveEvents) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mStartDay);
            int localJulianDay = SharedDateTimeUtil.getJulianDay(calendar);
            calendar.add(Calendar.DAY_OF_YEAR, mJulianActiveDay - localJulianDay);
            mOnSingleDaySelectionChangedListener.onSingleDaySelectionChanged(calendar.getTimeInMillis(), false, 0, null);
            mJulianActiveDay = -1;
            mJulianEventCreationDay = -1;
        }
    }

    /**
     * Picker range as millisecond times of its start and end days, counted from the first shown
     * day.
     */
    public Bundle getDatePickerSelectionBundle() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartDay);
        int actualJulianDay = SharedDateTimeUtil.getJulianDay(calendar);
        calendar.add(Calendar.DAY_OF_YEAR, mDatePickerStartDay - actualJulianDay);
        long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, mDatePickerEndDay - mDatePickerStartDay);
        long endTime = calendar.getTimeInMillis();
        Bundle datePickerBundle = new Bundle();
        datePickerBundle.putLong("month.view.date.picker.selection.time.start", startTime);
        datePickerBundle.putLong("month.view.date.picker.selection.time.end", endTime);
        return datePickerBundle;
    }

    /**
     * First of the shown month at the current time of day.
     */
    public long getStartTimeCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mCurrentYear);
        calendar.set(Calendar.MONTH, mCurrentMonth);
        return calendar.getTimeInMillis();
    }

    /**
     * Double tap selects the single day as a range and blocks further taps until init.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (mOnMultiDaysSelectedListener != null && !mColorizeDaysSelectionActive) {
            mMultiDaySelectionStartCell = getCellNumber(event.getX(), event.getY());
            mMultiDaySelectionEndCell = mMultiDaySelectionStartCell;
            showSelectedDays();
            mDoNotAcceptMoreTaps = true;
            return true;
        }
        return false;
    }

    /**
     * Animation that steps mTranslateY every 16 ms through scrollVertically, either towards a
     * target distance or freely until it slows and then snaps.
     */
    private class RunScrollerVertical implements Runnable {
        private float mMinimumSpeedY;
        private long mFreeSpinTime;
        private float mDy;
        private float mScrolled, mScrollDistanceY;
        private boolean mFreeFling;

        /**
         * Velocity becomes a per-frame step of 2.2%; targeted scrolls keep at least 15 dp per
         * frame, or 1 dp when sloppy. Decay starts after 180 ms.
         */
        public void init(float distanceY, float velocity, boolean freeFling, boolean sloppy) {
            mScrollDistanceY = distanceY;
            mDy = -velocity * 0.022f;
            mFreeFling = freeFling;
            float scale = getResources().getDisplayMetrics().density;

            if (!sloppy) {
                mMinimumSpeedY = 15 * scale;
            } else {
                mMinimumSpeedY = scale;
            }

            mFreeSpinTime = System.currentTimeMillis() + 180;
            mScrolled = 0;
            mFlingActive = true;
            resetActiveDay();
        }

        @Override
        public void run() {
            // After the first 180 ms the step shrinks 30% per frame, except during targeted fast
            // scrolls.
            if (System.currentTimeMillis() > mFreeSpinTime && (!mFastScroll || mFreeFling)) {
                mDy *= 0.7f;
            }

            if (mFreeFling) {
                // A free fling ends with a snap once the step drops to 15 px or less.
                if (Math.abs(mDy) > 15) {
                    scrollVertically(mDy, false);
                    postDelayed(this, 16);
                } else {
                    snapToWeek();
                }
            } else {
                float localDy = mDy;

                //make sure that the speed stays > mMinimumSpeedY because of the previous step
                if (Math.abs(localDy) < mMinimumSpeedY) {
                    mDy = localDy < 0 ? -mMinimumSpeedY : mMinimumSpeedY;
                }

                mScrolled += mDy;

                // The last step moves exactly the remaining distance and snaps to bounds.
                boolean lastStep = Math.abs(mScrolled) >= Math.abs(mScrollDistanceY);

                if (!lastStep) {
                    scrollVertically(mDy, false);
                    postDelayed(this, 16);
                } else {
                    mFastScroll = false;
                    scrollVertically(mScrollDistanceY - (mScrolled - mDy), true);
                    mFlingActive = false;
                    mManualScrollActive = false;
                    checkEventLoading(SharedDateTimeUtil.getJulianDay(mCalendarScroller), false);
                }
            }
        }
    }

    /**
     * Wheel or keyboard step to the next or previous month; within 100 ms of a month change the
     * month just reached is reused.
     */
    public void goToNextPreviousMonth(boolean next) {
        int goTo = next ? 1 : -1;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, mCurrentMonth);
        calendar.set(Calendar.YEAR, mCurrentYear);

        if (System.currentTimeMillis() - mLastMonthChange > 100) {
            calendar.add(Calendar.MONTH, goTo);
        }

        if (mMonthViewChangedListener != null) {
            mMonthViewChangedListener.onMouseOrKeyboardScrollInitiated();
        }

        scrollToMonth(calendar, -mFlingMinVelocityY * goTo * 2f, false, false);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Only scroll events from pointer devices; a negative vertical value goes to the next
        // month.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                goToNextPreviousMonth(value < 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one weekday label per visible day, starting at the week start, to a header row; the
     * labels share the width equally.
     */
    public static void addWeekdaysToHeaderLayout(Context context, LayoutInflater inflater, LinearLayout layout, boolean dialog) {
        TextView weekdayView;
        LinearLayout.LayoutParams weekdayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        int startWeek = Settings.Time.getWeekStartDay(context);
        boolean showSaturday = Settings.Month.getMonthShowSaturday(context);
        boolean showSunday = Settings.Month.getMonthShowSunday(context);

        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK to the week start gives the first label's day.
        calendar.set(Calendar.DAY_OF_WEEK, startWeek);

        SimpleDateFormat sdfWeekday = new SimpleDateFormat("E", Locale.getDefault());

        int weekdaysTextColor;
        int theme = Settings.Themecolor.getTheme(context);

        // Dialog headers use fixed colours for dark or light dialogs.
        if (dialog) {
            weekdaysTextColor = ThemeUtil.isDialogDarkThemed(theme) ? ContextCompat.getColor(context, R.color.dark_month_header_weekdays) : ContextCompat.getColor(context, R.color.month_header_weekdays);
        } else {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.month_header_weekdays, typedValue, true);
            weekdaysTextColor = ContextCompat.getColor(context, typedValue.resourceId);
        }

        for (int i = 0; i < 7; i++) {
            if (!showSaturday && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                continue;
            }

            if (!showSunday && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                continue;
            }

            // Without an inflater, a themed view is inflated for dialogs.
            if (inflater != null) {
                weekdayView = (TextView) inflater.inflate(R.layout.month_header_weekday, layout, false);
            } else {
                weekdayView = (TextView) DialogContentFragment.inflateThemedView(context, R.layout.month_header_weekday);
            }

            weekdayView.setLayoutParams(weekdayParams);
            String dayText = sdfWeekday.format(calendar.getTime());
            weekdayView.setText(dayText);
            weekdayView.setTextColor(weekdaysTextColor);
            layout.addView(weekdayView);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        ThemeUtil.updateWeekdayElevation(context, layout);
    }

    public void setJulianActiveDay(int activeDay) {
        mJulianActiveDay = activeDay;
    }

    public int getJulianActiveDay() {
        return mJulianActiveDay;
    }

    public int getCurrentMonth() {
        return mCurrentMonth;
    }

    public int getCurrentYear() {
        return mCurrentYear;
    }

    public long getStartDay() {
        return mStartDay;
    }

    public void setColorBGToday(int color) {
        mColorBGToday = color;
        invalidate();
    }

    public void setColorBGWeekDays(int[] colors) {
        // The array is stored as passed, so later changes to it change the colours.
        mColorBGWeekDays = colors;
    }

    /**
     * Reloads weekday colours into the existing array and redraws.
     */
    public void invalidateWeekdays() {
        mColorBGWeekDays[0] = SettingsHelper.Themecolor.getSundayColor(mContext);
        mColorBGWeekDays[1] = SettingsHelper.Themecolor.getMondayColor(mContext);
        mColorBGWeekDays[2] = SettingsHelper.Themecolor.getTuesdayColor(mContext);
        mColorBGWeekDays[3] = SettingsHelper.Themecolor.getWednesdayColor(mContext);
        mColorBGWeekDays[4] = SettingsHelper.Themecolor.getThursdayColor(mContext);
        mColorBGWeekDays[5] = SettingsHelper.Themecolor.getFridayColor(mContext);
        mColorBGWeekDays[6] = SettingsHelper.Themecolor.getSaturdayColor(mContext);
        invalidate();
    }

    public void setShowWeekNumbers(boolean showWeekNumbers) {
        mShowWeekNumbers = showWeekNumbers;
        invalidate();
    }

    public void setShowDayNumberOnTop(boolean show) {
        mShowDayNumberOnTop = show;
        invalidate();
    }

    public void invalidateLastNextMonthBackgroundColor(int color) {
        // Takes a theme value and derives the colour from it; no redraw.
        mColorMonthGridBGPast = ThemeUtil.getLastNextMonthColor(getContext(), color);
    }

    public void setLastNextMonthBackgroundColor(int color) {
        mColorMonthGridBGPast = color;
        invalidate();
    }

    public void setPaintLineColor(int color) {
        mPaintLine.setColor(color);
    }

    public void setDayNumberPresentColor(int color) {
        mPaintDayNumberPresent.setColor(color);
    }

    public void setDayNumberPastColor(int color) {
        mPaintDayNumberPast.setColor(color);
    }

    /**
     * Only stored; drawMonthGrid applies it to today's number paint when choosing the today
     * colour.
     */
    public void setDayNumberTodayColor(int color) {
        mColorDayNumberToday = color;
    }

    public void updateWeather(Weather currentWeather, Weather[] weather) {
        mCurrentWeather = currentWeather;
        mWeather = weather;
        invalidate();
    }

    /**
     * Changing weeks also changes fling thresholds and the reported month.
     */
    public void setWeeksToDraw(int weeksToDraw) {
        mWeeksToDraw = weeksToDraw;
        setFlingValues();
        invalidate();
        callMonthChanged();
    }

    /**
     * The minimum fling velocity is 8 times the minimum distance; with fewer than 5 weeks it is
     * multiplied by 7 minus the weeks, so 3 weeks give 4 times.
     */
    private void setFlingValues() {
        mFlingMinDistanceY = getResources().getDimension(R.dimen.month_fling_min_distance_y);
        mFlingMinVelocityY = mFlingMinDistanceY * 8;

        if (mWeeksToDraw < 5) {
            mFlingMinVelocityY *= (7 - mWeeksToDraw);
        }
    }

    /**
     * True when weekDay falls in the range of weeks days starting at startWeekDay, wrapping after
     * 7. Example: start 2 with 3 days covers 2, 3 and 4; start 6 with 3 days covers 6, 7 and 1.
     */
    private static boolean weekDayIsBetween(int weekDay, int startWeekDay, int weeks) {
        int endWeekDay = startWeekDay + weeks;
        endWeekDay = endWeekDay > 7 ? endWeekDay - 7 : endWeekDay;

        if (weekDay >= startWeekDay && (weekDay < endWeekDay || endWeekDay <= startWeekDay)) {
            return true;
        } else if (weekDay < endWeekDay && endWeekDay <= startWeekDay) {
            return true;
        }

        return false;
    }

    //Unused GestureDetector.OnGestureListener and GestureDetector.OnDoubleTapListener methods
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

}
