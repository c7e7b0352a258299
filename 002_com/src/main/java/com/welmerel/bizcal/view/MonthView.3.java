package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Month grid view. It handles touch, gestures, double taps and generic motion events itself, so it
 * acts as its own listener for each.
 */
public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {

    public interface OnMonthViewChangedListener {
        void onFirstWeekChanged(int weekNumber, boolean activateAlpha);
        void onMonthChanged(Calendar startOfMonth);
        void onMouseOrKeyboardScrollInitiated();
    }

    public interface OnMultiDaysSelectedListener {
        void onMultiDaysSelected(long startDay, long endDay, int pickerStartDay, int pickerEndDay);
    }

    public interface OnMultiSingleDaysSelectedListener {
        void onMultiSingleDaysSelected(List<Integer> days);
    }

    public interface OnSingleDaySelectionChangedListener {
        void onSingleDaySelectionChanged(long selectedDay, boolean longPress, int julianDay, Rect viewRect);
    }

    public interface ActionModeColorizeDaysListener {
        void onUndoIconVisibilityChanged(boolean visible, boolean animate);
    }

    private LoadRequestListener mLoadRequestListener;
    protected Context mContext;
    private OnMonthViewChangedListener mMonthViewChangedListener;
    protected OnSingleDaySelectionChangedListener mOnSingleDaySelectionChangedListener;
    private OnMultiDaysSelectedListener mOnMultiDaysSelectedListener;
    private OnCreateNewEventListener mOnCreateNewEventListener;
    private OnMultiSingleDaysSelectedListener mOnMultiSingleDaysSelectedListener;

    /**
     * Julian days covered by the events being moved or copied. Rebuilt from scratch on every
     * move-event update.
     */
    private List<Integer> mJulianMoveEventDays = new ArrayList<>();
    private boolean mCopyMoveEvents = false;
    private boolean mMultiCopyMoveEvents = false;

    protected Paint mLunarPaintDayNumberPresent = new Paint();

    public interface OnCreateNewEventListener {
        void onCreateNewEvent(long startTime);
    }

    public interface LoadRequestListener {
        void onLoadRequest(int julianStartDay, int julianEndDay, int startDay, int eventLoadingLimit);
    }

    private BaseItem[] mMoveEvents;
    protected int mColorMonthGridBGPast;
    protected long mStartDay;
    private int mWeeksToDraw;
    private boolean mBarMode;
    protected int mMaxAllDayLines;

    // Dimens
    protected float mBarsStartY;
    private float mPaddingBarsTop;
    private float mBarsEventMinHeight;
    protected float mPaddingBarsLeft;
    protected float mPaddingBarsRight;
    protected float mBarsTriangleHeight;
    private float mBarsTrianglePaddingTop;
    protected float mBarsTrianglePaddingBetween;
    private float mTextSpacingTopBottom;
    protected int mCoreStartTime;
    protected int mCoreEndTime;
    protected float mBarsTriangleMaxWidth;
    protected int mDaysPerRow;
    protected float mTextFontSpacing;
    private float mWeekNumberHeight;
    private float mFontSpaceReduction;
    private float mDatePickerBorder;

    // Paint objects
    protected Paint mPaintText = new Paint();
    private boolean mColorizeDaysSelectionActive = false;

    // Variables for ColorizeDays action mode
    private int mColorizeDaysColor;
    private ArrayList mColorizedDaysUndoList;
    private ArrayList mColorizedDaysRemoved;
    private HashMap mColorizedDaysAdded;
    private boolean mColorizeDaysHide;
    private ActionModeColorizeDaysListener mActionModeColorizedDaysListener;

    protected Paint mPaintAdditionalEvents = new Paint();

    protected Paint mPaintDayNumberPresent = new Paint();
    protected Paint mPaintWeekNumber = new Paint();
    protected boolean mShowTimes;
    protected boolean mFadePastEvents;

    // Data
    private boolean mShowSaturday;
    private boolean mShowSunday;

    private int mCakeSize;
    private int mDrawableSize;
    private float mPaddingCake;
    private Drawable mCakeBlack;
    private Drawable mCakeWhite;

    protected Drawable mTaskActiveCheckboxBlack;
    private Drawable mTaskInactiveCheckboxBlack;
    private Drawable mTaskActiveCheckboxWhite;
    private Drawable mTaskInactiveCheckboxWhite;

    // Additional
    private final Rect mBounds = new Rect();

    private boolean mShowWeekNumbers;
    protected boolean mShowDayNumberOnTop;

    private float mAdditionalEventsHeight;
    private float mPaddingAllDayLine;
    private final float mPaddingAllDayLinesTop;
    private final float mHeightAllDayLine;
    protected float mDayNumberHeight;
    protected float mDayNumberWidth;
    protected float mLunarDayNumberHeight;
    protected float mLunarDayNumberWidth;
    protected float mPaddingWeekNumber;

    // Other
    private long mCurrentMonthStartDay;
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mJulianToday;

    private boolean mDoNotAcceptMoreTaps = false;

    // DatePicker
    private int mDatePickerColorSelection;

    private MonthViewStartWith mViewStartWith;
    private boolean mAdjustEventTextColor;
    private boolean mEventTextColorAlwaysBlack;
    private boolean mDrawEmoticonsBeforeTitle;

    private boolean mDrawEmoticons;
    private int mEmoticonCornerSize;

    // Time formats
    private boolean mTimeFormat24Hours;
    private SimpleDateFormat mDateFormatHoursMinutes;
    private SimpleDateFormat mDateFormatOnlyHours;
    private String mPmString;
    private String mAmString;


    protected void setValuesPartlyDependingOnTextSize() {
        Resources r = getResources();

        // Measures two digits so that the day number area fits any day of the month.
        mPaintDayNumberPresent.getTextBounds("88", 0, 2, mBounds);
        mDayNumberHeight = mBounds.height() + r.getDimension(R.dimen.month_day_number_padding_height);
        mDayNumberWidth = mBounds.width();
        mPaddingWeekNumber = mDayNumberWidth + r.getDimension(R.dimen.month_week_number_padding_left);

        // One digit is enough to size the week number height.
        mPaintWeekNumber.getTextBounds("8", 0, 1, mBounds);
        mWeekNumberHeight = mBounds.height() + r.getDimension(R.dimen.month_day_number_padding_height);

        if (mShowDayNumberOnTop) {
            mPaintAdditionalEvents.getTextBounds("8", 0, 1, mBounds);
            mAdditionalEventsHeight = mBounds.height();
        }

        mFontSpaceReduction = r.getDimension(R.dimen.month_text_fontspacing_reduction);
        mTextFontSpacing = mPaintText.getFontSpacing() - mFontSpaceReduction;
        mPaintText.getTextBounds("A", 0, 1, mBounds);
        // Gap above and below a capital letter within one text line. For example, a spacing of 20
        // and a glyph height of 12 give 4.
        mTextSpacingTopBottom = (mTextFontSpacing - mBounds.height()) / 2;

        mShowWeekNumbers = Settings.Month.getShowWeekNumbers(mContext);
        mMaxAllDayLines = Settings.Month.getMonthViewAllDayLines(mContext);
        mPaddingBarsRight = r.getDimension(R.dimen.month_bars_padding_right);
        mPaddingBarsLeft = r.getDimension(R.dimen.month_bars_padding_left);
        mPaddingBarsTop = r.getDimension(R.dimen.month_bars_padding_top);
        // Never below 3 px, so that short events stay visible as bars.
        mBarsEventMinHeight = Math.max(r.getDimension(R.dimen.month_bars_event_min_height), 3f);
        // Bars start below the reserved all-day lines. With line height 10, padding 2 and 3 lines,
        // this is 36 plus both top paddings. mMaxAllDayLines must be read before this line.
        mBarsStartY = ((mHeightAllDayLine + mPaddingAllDayLine) * mMaxAllDayLines)
                + mPaddingAllDayLinesTop + mPaddingBarsTop;
        mBarsTriangleHeight = r.getDimension(R.dimen.month_bars_triangle_height);
        mBarsTriangleMaxWidth = r.getDimension(R.dimen.month_bars_triangle_max_width);
        mBarsTrianglePaddingTop = r.getDimension(R.dimen.month_bars_triangle_padding_top);
        mBarsTrianglePaddingBetween = r.getDimension(R.dimen.month_bars_triangle_padding_between);
        mCoreStartTime = Settings.Time.getStartTime(mContext);
        mCoreEndTime = Settings.Time.getEndTime(mContext);

        // Starts from a full week and drops hidden weekend days, so a row holds 5 to 7 days.
        mDaysPerRow = 7;
        mShowSaturday = Settings.Month.getMonthShowSaturday(mContext);
        mShowSunday = Settings.Month.getMonthShowSunday(mContext);
        if (!mShowSaturday) mDaysPerRow--;
        if (!mShowSunday) mDaysPerRow--;
        mTaskActiveCheckboxBlack = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.BLACK, 0, 0));
        mTaskInactiveCheckboxBlack = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.BLACK, 0, 0));

        mTaskActiveCheckboxWhite = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp), Color.WHITE, 0, 0));
        mTaskInactiveCheckboxWhite = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp), Color.WHITE, 0, 0));

        mViewStartWith = MonthViewStartWith.fromPref(Settings.Month.getMonthViewStartWith(mContext));

        // Setting 1 adjusts event text color, setting 2 forces black, and any other value enables
        // neither.
        mAdjustEventTextColor = Settings.Ui.getTextColor(mContext) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;

        // Cake is 90% of the text size, the drawable is 80% of the cake, and the padding centers
        // it. For example, text size 20 gives a cake of 18, a drawable of 14 (14.4 truncated) and
        // a padding of 2.
        mCakeSize = (int) (mPaintText.getTextSize() * 0.9f);
        mDrawableSize = (int) (mCakeSize  * 0.8f);
        mPaddingCake = ((float) mCakeSize - mDrawableSize) / 2f;
        mCakeBlack = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.BLACK, 0, 0));
        mCakeWhite = new BitmapDrawable(r, Util.colorizeDrawable(
                AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.WHITE, 0, 0));

        mDrawEmoticonsBeforeTitle = EmoticonsUtil.showEmoticonsInView(mContext, String.valueOf(1));
        mDrawEmoticons = Settings.UiEmoticons.getEmoticonsMonth(mContext);
        // When emoticons are off, the corner size keeps whatever value it had before.
        if (mDrawEmoticons) mEmoticonCornerSize = (int) r.getDimension(R.dimen.month_emoticon_corner_size);
        mFadePastEvents = Settings.Ui.getFadePastEvents(mContext);

        // Time formats are only built when times are shown, so mShowTimes must be set before this
        // method runs.
        if (mShowTimes) initTimeFormatObjects();

        // Measures the bracketed two-digit lunar label in the same way.
        mLunarPaintDayNumberPresent.getTextBounds("(88)", 0, 4, mBounds);
        mLunarDayNumberHeight = mBounds.height();
        mLunarDayNumberWidth = mBounds.width();
    }

    protected void initTimeFormatObjects() {
        mTimeFormat24Hours = DateFormat.is24HourFormat(mContext);
        Locale locale = Locale.getDefault();
        mDateFormatHoursMinutes = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(mTimeFormat24Hours, true, true, locale.getLanguage()), locale);
        mDateFormatOnlyHours = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternOnlyHours(mTimeFormat24Hours, true, locale.getLanguage()), locale);
        // Lowercased with the default locale.
        mAmString = mContext.getString(R.string.am).toLowerCase();
        mPmString = mContext.getString(R.string.pm).toLowerCase();
    }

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

        // Today is taken from the current time before the calendar is moved to the requested day.
        Calendar time = Calendar.getInstance();
        mJulianToday = SharedDateTimeUtil.getJulianDay(time);
        time.setTimeInMillis(day);
        long gmtOffset = time.getTimeZone().getOffset(day);

        // For time zone offsets of -2 h and -3 h, put 1 am as time
        if (gmtOffset == -7200000 || gmtOffset == -10800000) time.set(Calendar.HOUR_OF_DAY, 1);
        mCurrentMonth = time.get(Calendar.MONTH);
        mCurrentYear = time.get(Calendar.YEAR);
        mStartDay = getInitialStartDay(time);
        // The first visible start day and the current month's start day begin equal.
        mCurrentMonthStartDay = mStartDay;
        // Reopens tap handling for the newly initialized month.
        mDoNotAcceptMoreTaps = false;
        setFlingValues();
    }

    /**
     * Collects each distinct Julian day covered by the moved events, from the original start
     * through the end day inclusive. For example, start 100 and end 102 adds 100, 101 and 102.
     * mMoveEvents must be non-null, or the loop throws.
     */
    private void updateJulianMoveEventDays() {
        mJulianMoveEventDays = new ArrayList<>();

        for (BaseItem event : mMoveEvents) {
            if (!mJulianMoveEventDays.contains(event.getMultiDayOriginalStartDay()))
                mJulianMoveEventDays.add(event.getMultiDayOriginalStartDay());

            // Adds the following days only when the event spans several days. A single-day event,
            // or one whose end lies before its original start, adds just its start day.
            if (event.getMultiDayOriginalStartDay() < event.getEndDay()) {

                for (int i = event.getMultiDayOriginalStartDay() + 1; i <= event.getEndDay(); i++) {
                    if (!mJulianMoveEventDays.contains(i))
                        mJulianMoveEventDays.add(i);
                }
            }
        }

        // An empty array adds no days and keeps the previous selection color.
        if (mMoveEvents.length > 0) {
            mDatePickerColorSelection = mMoveEvents[0].getColor();
        }

        // Theme 1 reads the light last/next month background from settings. Every other theme gets
        // its color from ThemeUtil.
        mColorMonthGridBGPast = Settings.Themecolor.getTheme(mContext) == 1 ?
                Settings.Themecolor.getLastNextMonthBackgroundColorLight(mContext) :
                ThemeUtil.getLastNextMonthColor(mContext, Settings.Themecolor.getTheme(mContext));
    }

    /**
     * Sets only the single-copy flag. The multi-copy flag keeps its previous value.
     */
    public void setMoveEvents(BaseItem[] moveEvents, boolean copyMoveEvents) {
        mMoveEvents = moveEvents;
        mCopyMoveEvents = copyMoveEvents;
        updateJulianMoveEventDays();
    }

    /**
     * Sets only the multi-copy flag. The single-copy flag keeps its previous value.
     */
    public void setMoveEventsMultiCopy(BaseItem[] moveEvents, boolean copyMoveEvents) {
        mMoveEvents = moveEvents;
        mMultiCopyMoveEvents = copyMoveEvents;
        updateJulianMoveEventDays();
    }

    /**
     * Deactivating keeps the previous color, collections and listener. Activating always starts
     * with empty added, removed and undo collections.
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

    public void setColorizedDaysHide(boolean value) {
        mColorizeDaysHide = value;
        invalidate();
    }

    /**
     * Replaces the collections without redrawing. The undo icon is shown, without animation, only
     * when the undo list is non-null and non-empty. It only works if a listener was set while
     * activating.
     */
    public void restoreColorizedDaysActionMode(HashMap added, ArrayList removed, ArrayList undoList) {
        mColorizedDaysAdded = added;
        mColorizedDaysRemoved = removed;
        mColorizedDaysUndoList = undoList;

        if (mActionModeColorizedDaysListener != null)
            mActionModeColorizedDaysListener.onUndoIconVisibilityChanged(mColorizedDaysUndoList != null && mColorizedDaysUndoList.size() > 0, false);
    }

    /**
     * Does not invalidate, so the new color appears on the next redraw.
     */
    public void setColorizeDaysColor(int colorizeDaysColor) {
        mColorizeDaysColor = colorizeDaysColor;
    }

    /**
     * The active day follows whichever handle was pressed: the end day if endDatePressed,
     * otherwise the start day. All four handle bitmaps are tinted with the selection color.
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
        Calendar time = Calendar.getInstance();
        mJulianToday = SharedDateTimeUtil.getJulianDay(time);
        time.setTimeInMillis(mStartDay);
        checkEventLoading(SharedDateTimeUtil.getJulianDay(time), true);
    }

}
