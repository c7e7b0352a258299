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

/**
 * Handles its own touch, gesture, double-tap and generic-motion input, so this one view object is
 * the listener for all of them.
 */
public class MonthView extends View implements View.OnTouchListener,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        View.OnGenericMotionListener {

    /**
     * Final with no initializer, so each constructor must assign it exactly once.
     */
    private final float mHeightAllDayLine;
    private final float mPaddingAllDayLinesTop;
    private float mPaddingAllDayLine;
    private float mCornerWeekNumberPositionVertical;

    protected float mPaddingTextLeftRight;
    protected float mPaddingDayNumberText;

    private float mAdditionalEventsHeight;
    private float mAdditionalSpaceForEvent;
    protected float mDayNumberHeight;
    protected float mLunarDayNumberHeight;
    private int mLunarMaxMonth;
    private float mWeekNumberHeight;
    private float mPaddingCake;

    protected float mPaddingWeekNumber;
    protected float mDayNumberWidth;
    protected float mLunarDayNumberWidth;

    private LoadRequestListener mLoadRequestListener;
    private List mEventList;

    protected float mWidthForEvents;
    protected float mWidthForConcurrentBars;

    protected float mIndentBars;
    private float mPaddingBarsTop;
    protected float mPaddingBarsLeft;
    protected float mPaddingBarsRight;

    protected float mWidthForBars;
    private int mBarsLastEndMinute;
    private int mBarsLastMaxCol;

    protected float mHeightForBars;
    private float mBarsTrianglePaddingTop;

    protected float mBarsTriangleWidth;
    protected float mBarsTriangleHeight;
    protected float mBarsTriangleMaxWidth;
    protected float mBarsTrianglePaddingBetween;

    protected int mMaxAllDayLines;
    protected int mEventListSize;
    protected int mEventsPerCell;
    private SimpleDateFormat mDateFormatOnlyHours;

    private boolean mBarMode;
    private int mColorizeDaysColor;

    protected float mBarsPixelPerMinute;
    protected float mBarsStartY;
    protected float mBarsStartX;
    private float mBarsEventMinHeight;
    protected int mCoreStartTime;
    protected int mCoreEndTime;
    private int mBarsAllDayPos;
    private int mBarsColorTriangleBeforeCoreHours;
    private int mBarsColorTriangleAfterCoreHours;
    protected int mDayOfWeekFirstShownDay;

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
    protected StaticLayout[] mLayouts;

    /**
     * Final scratch objects, so the same Rect and Path instances are reused rather than replaced.
     */
    private final Rect mBounds = new Rect();
    private final Path mPathTriangle = new Path();

    private int mDrawableSize;
    private Drawable mCakeBlack;
    private Drawable mCakeWhite;
    private int mCakeSize;

    protected Drawable mTaskActiveCheckboxBlack;
    private Drawable mTaskActiveCheckboxWhite;
    private Drawable mTaskInactiveCheckboxBlack;
    private Drawable mTaskInactiveCheckboxWhite;

    private int mHandleWidth;
    private int mHandleHeight;

    /**
     * Final, so one runnable instance serves every vertical scroll.
     */
    private final RunScrollerVertical mRunScrollerVertical = new RunScrollerVertical();
    private final Calendar mCalendarScroller = Calendar.getInstance();
    protected Calendar mCalendarDraw = Calendar.getInstance();
    /**
     * Final with no initializer, unlike mCalendarScroller, so the constructor must supply this
     * calendar.
     */
    private final Calendar mCalendarWeek;

    private OnMonthViewChangedListener mMonthViewChangedListener;

    protected OnSingleDaySelectionChangedListener mOnSingleDaySelectionChangedListener;
    private OnMultiDaysSelectedListener mOnMultiDaysSelectedListener;

    private OnMultiSingleDaysSelectedListener mOnMultiSingleDaysSelectedListener;

    private OnCreateNewEventListener mOnCreateNewEventListener;
    private ActionModeColorizeDaysListener mActionModeColorizedDaysListener;

    protected Weather[] mWeather;
    protected Weather mCurrentWeather;
    private float mWeatherIconEnd;

    protected boolean mShowTimes;
    protected boolean mFadePastEvents;
    protected boolean mShowDayNumberOnTop;
    protected int mColorBGToday;
    protected int mColorDayNumberToday;
    protected int mColorMonthGridBGPast;
    private final int mColorDisabledEvents;

    private float mFontSpaceReduction;
    protected float mTextFontSpacing;

    private float mDayNumberPositionVertical;
    protected float mLunarDayNumberPositionVertical;

    private int mCurrentMonth;
    private int mCurrentYear;
    private int mNextMonth;
    private int mCurrentMonthFirstCell;
    private int mCurrentMonthLastCell;
    private long mLastMonthChange;
    /**
     * Starts false, so taps are accepted until this is set.
     */
    private boolean mDoNotAcceptMoreTaps = false;

    private int mFadePastEventsAlpha;
    private int mFadePastEventsTextColorLightTheme;
    private boolean mDrawEmoticons;
    private int mEmoticonCornerSize;
    private boolean mDrawEmoticonsBeforeTitle;

    private final int mColorBorderOverlappingEventsDefault;
    private final int mColorAdditionalEventsDefault;
    private int mColorBorderOverlappingEvents;

    private float mTextSpacingTopBottom;

    protected int mWidth;
    protected int mHeight;
    protected float mWidthPerDay;
    protected float mHeightPerDay;
    protected int mDaysPerRow;
    protected int mNumberOfRows;
    protected int mNumberOfCells;
    protected long mStartDay;
    private long mCurrentMonthStartDay;

    private BaseItem[] mMoveEvents;
    private boolean mColorizeDaysSelectionActive = false;
    private HashMap mColorizedDaysAdded;
    private ArrayList mColorizedDaysRemoved;
    private HashMap mColorizedDays;
    private ArrayList mColorizedDaysUndoList;
    private final boolean mColorizedDaysDisabledForMonthView;
    private boolean mColorizeDaysHide;
    private float mFlingMinDistanceY;
    private float mFlingMinVelocityY;
    /**
     * Vertical offset starts at zero, and no fling, fast scroll or manual scroll is active at
     * construction.
     */
    private float mTranslateY = 0;
    private boolean mFlingActive = false;
    private boolean mFastScroll = false;
    private boolean mManualScrollActive = false;
    protected boolean mComputePositions = false;
    private boolean mMultiDaySelectionActive = false;
    private int mMultiDaySelectionStartCell;
    private int mMultiDaySelectionEndCell;
    private int mJulianToday;
    /**
     * Starts at -1, before any active day has been set.
     */
    private int mJulianActiveDay = -1;
    /**
     * Final list: the reference never changes, only its contents. mJulianMoveEventDays below is
     * not final and may be replaced.
     */
    private final List mJulianSelectedDays = new ArrayList();
    private List mJulianMoveEventDays = new ArrayList();
    /**
     * Starts at -1, before any creation day has been set.
     */
    private int mJulianEventCreationDay = -1;
    private SimpleDateFormat mDateFormatHoursMinutes;
    private String mAmString;
    private String mPmString;
    private boolean mTimeFormat24Hours;
    /**
     * One slot per possible day of a month, 1 to 31, so the array is indexed by day number minus
     * one and never grows.
     */
    private final String[] mDayString = new String[31];
    /**
     * One background color per weekday, so an index must stay within 0 to 6.
     */
    protected int[] mColorBGWeekDays = new int[7];
    private MonthViewStartWith mViewStartWith;
    private boolean mEventTextColorAlwaysBlack;
    private boolean mAdjustEventTextColor;
    private final int mColorDayNumberActiveToday;
    private final int mColorBGActive;
    private final int mColorDayNumberActive;
    private boolean mCopyMoveEvents = false;
    private boolean mMultiCopyMoveEvents = false;

    private int mBGColorForSemiTransparentColors;
    private final float mFastFlingMinVelocityY;
    private final float mFastFlingMinDistanceY;

    private boolean mDatePickerEndDatePressed;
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
     * Drag mode starts at 0 for the date picker.
     */
    private int mDatePickerDragMode = 0;
    /**
     * Final scratch rectangle, separate from the two handle rectangles, which are not final and
     * may be reassigned.
     */
    private final Rect mRect = new Rect();
    private int mDatePickerColorSelection;
    private float mDatePickerBorder;
    private final int mWeekStartDay;

    /**
     * Vertical scrolling is enabled by default.
     */
    protected boolean mDisableVerticalScrolling = false;
    private final HashMap mEmoticons = new HashMap();
    /**
     * Backgrounds for neighbouring months and for weekdays are drawn by default.
     */
    protected boolean mDrawBGPrevNextMonth = true;
    protected boolean mDrawBGWeekdays = true;
    /**
     * Like mDayString, sized for at most 31 days of a month, but not final, so the whole array can
     * be replaced later.
     */
    private String[] mLunarDayStrings = new String[31];
    private final boolean mDrawLunarDates;
    private android.icu.util.Calendar mLunarCalendar;
    private android.icu.util.Calendar mLunarMonthMaxCalendar;
    protected Paint mLunarPaintDayNumberPresent = new Paint();
    protected Paint mLunarPaintDayNumberPast = new Paint();
    protected Paint mLunarPaintDayNumberToday = new Paint();
    private float mPaddingLunarDayNumber;
    private final SparseArray mMoonDrawables = new SparseArray();
    private final Set mMoonPhases;
    private final boolean mDrawMoonPhases;
    private final int mMoonTintColor;
    private final SparseArray mDaylightSavingTimeChangeDrawables = new SparseArray();
    private final ZoneId mDaylightSavingTimeChangeZoneId;
    protected boolean mDrawDaylightSavingTimeChanges;
    private final int mDaylightSavingTimeChangeTintColor;
    /**
     * These corner arrays start at length zero rather than null, so reading their length before
     * they are filled gives zero.
     */
    private Drawable[] mCornerMoonIcons = new Drawable[0];
    private Drawable[] mCornerTimeChangeIcons = new Drawable[0];
    private int[] mCornerIconsCol = new int[0];
    private float[] mCornerIconsMinStart = new float[0];
    private int[] mCornerWeekNumbers = new int[0];
    private int[] mCornerWeekNumberColors = new int[0];

    protected Context mContext;
    private int mWeeksToDraw;
    private boolean mShowWeekNumbers;
    private final boolean mRightToLeftLayout;
    private boolean mUseEasternArabicDigits;
    private final boolean mDrawRoundCorners;
    private final float mTodayBorderWidth;
    private final float mRoundCorners;

    private final float mTitlePadding;
    protected float mPaddingDayNumber;

    /**
     * Compat gesture detector; its callbacks arrive through the listener interfaces this class
     * implements.
     */
    protected GestureDetectorCompat mDetector;

    /**
     * Notified when the shown month or first week changes, and when scrolling starts from a mouse
     * or keyboard.
     */
    public interface OnMonthViewChangedListener {
        void onMonthChanged(Calendar month);

        /**
         * Passes the number of the first shown week and whether it is in the past or today.
         */
        void onFirstWeekChanged(int firstWeekNumber, boolean isPastOrToday);

        void onMouseOrKeyboardScrollInitiated();
    }

    /**
     * Asks for items to be loaded for a range given both as Julian days and as start and end days.
     */
    public interface LoadRequestListener {
        void onLoadRequest(int juliandayStart, int julianDayEnd, int startDay, int endDay);
    }

    public interface OnSingleDaySelectionChangedListener {
        /**
         * Passes the start of the chosen day, whether it came from a long press, its cell index
         * and the cell's bounds.
         */
        void onSingleDaySelectionChanged(long startOfDay, boolean isLongPress, int selectedCell, Rect selectedCellRect);
    }

    /**
     * Passes the start of the day on which a new event should be created.
     */
    public interface OnCreateNewEventListener {
        void onCreateNewEvent(long startOfDay);
    }

    /**
     * Tells the action mode whether to show the undo icon and whether it is enabled.
     */
    public interface ActionModeColorizeDaysListener {
        void onUndoIconVisibilityChanged(boolean showIcon, boolean enabled);
    }

    /**
     * Passes a contiguous range as start and end days, together with the matching start and end
     * cells.
     */
    public interface OnMultiDaysSelectedListener {
        void onMultiDaysSelected(long startDay, long endDay, int startCell, int endCell);
    }

    public interface OnMultiSingleDaysSelectedListener {
        /**
         * Passes a list of individually chosen days.
         */
        void onMultiSingleDaysSelected(List dayList);
    }

}
