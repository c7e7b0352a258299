package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.content.res.AppCompatResources;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.CustomTypefaceSpan;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener,
        PopupMenu.OnMenuItemClickListener {
    private final Paint mPaintBGBorderToday = new Paint();
    private final TextPaint mPaintColoredText = new TextPaint();
    private final int[] mColorBGWeekDays = new int[7];
    private final Calendar mCalendar = Calendar.getInstance();
    private final Rect mBounds = new Rect();
    private final String[] mDayOfMonthStrings;
    private final String[] mTimeStrings;
    protected Context mContext;
    protected boolean mResetValues;
    private OnDaysChangedListener mOnDaysChangedListener;
    private LoadRequestListener mLoadRequestListener;
    private OnShowEventListener mOnShowEventListener;
    private ActionModeDragAndDropListener mActionModeDragAndDropListener;
    private ActionModeMultiSelectionListener mActionModeMultiSelectionListener;
    private OnDoubleTapOnEventAreaListener mOnDoubleTapOnEventAreaListener;
    private int mWeekStartDay;
    private long mStartDay;
    private long mStartDayBeforeScroll;
    private int mJulianStartDay;
    private int mJulianToday;
    private int mDayNumber;
    private int mColorToday;
    protected float mHeightBarTop;
    protected float mWidthBarLeft;
    protected Paint mPaintTimeAndDays = new Paint();
    protected Paint mPaintTimeAndDaysBold = new Paint();
    private float mTimeAndDaysHeight;
    private float mWidthDayLong;
    private float mWidthDayShort;
    private float mWidthDayVeryShort;
    private float mWidthDayOnlyNumber;
    private float mDaysTopPaddingLeft;
    private float mDaysTopPaddingTop;
    private float mTimeLeftPaddingLeft;
    private float mTimeLeftPaddingTop;
    private boolean mShowTimes;
    private CustomTypefaceSpan mTypefaceSpanTime;
    private CustomTypefaceSpan mTypefaceSpanLocation;
    private float mTextLayoutExtraSpace;
    private int mTaskLine;
    private Drawable mTaskActiveCheckbox;
    private Drawable mTaskInactiveCheckbox;
    private float mAllDayEventHeight;
    private float mHeightAllDayArea;
    private int mMaxFullAllDayLinesNotExpanded;
    private int mCurrentLinesAllDayEvents;
    private Drawable mIconExpand;
    private Drawable mIconCollapse;
    private int mIconExpandCollapseWidth;
    private int mPaddingLeftIconExpandCollapse;
    private int mIconExpandCollapseHeight;
    private float mFlingMinDistanceY;
    private DragScrollerHorizontal mDragScrollerHorizontal;
    private DragScrollerVertical mDragScrollerVertical;
    private float mHandleTopBottomLineHeight;
    private float mStaticLayoutTolerance;
    private float mTodayBorderWidth;
    private boolean mDrawLunarDates;
    private String[] mLunarDayOfMonthStrings;
    private boolean mDragAndDropFastModeEnabled;
    private int mDragNewEventDefaultDurationMinutes;
    private int mDragAndDropModeLongPressDefault;
    private boolean mDragAndDropCopyIncludesAttendees;
    private OnNewEventPutInPlaceListener mOnNewEventPutInPlaceListener;
    private boolean mShowArrowsToOutOfSightEvents;
    private boolean mIndicateStatus;
    private OnSelectProFeatureListener mOnSelectProFeatureListener;
    private boolean mAdjustEventTextColor;
    private boolean mEventTextColorAlwaysBlack;
    private Drawable mCakeWhite;
    private Drawable mCakeBlack;
    protected boolean mFadePastEvents;
    private int mFadePastEventsAlpha;
    private boolean mOverlappingItemsMode;
    private boolean mUseEasternArabicDigits;
    private boolean mRightToLeftLayout;
    private float mPaddingAllDayEvent;
    private float mEventTextSize;
    private boolean mIsDarkTheme;
    protected float mFontSizeTitleFactor;
    private boolean mTimeFormat24Hours;
    private SimpleDateFormat mDateFormatOnlyHours;
    private SimpleDateFormat mDateFormatHoursMinutes;

    protected void setValuesPartlyDependingOnTextSize(Context context, float factorTimeTextSize, float factorLocationTextSize) {
        float textSizePrimary = mEventTextSize * 1.15f * mFontSizeTitleFactor;

        mPaintColoredText.setAntiAlias(true);
        mPaintColoredText.setTextSize(textSizePrimary);
        mPaintColoredText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        float textHeight = mPaintColoredText.getFontSpacing();
        // An all-day row is one line of text plus padding above and below. For example, a spacing
        // of 40 and a padding of 4 give 48.
        mAllDayEventHeight = textHeight + 2 * mPaddingAllDayEvent;
        // The collapsed area holds two rows and three paddings: above, between and below. With the
        // numbers above that is 2 * 48 + 12 = 108.
        mHeightAllDayArea = 2 * mAllDayEventHeight + 3 * mPaddingAllDayEvent;

        // The digit "8" gives the height used for the time and day labels. Text alignment set
        // below does not change it.
        mPaintTimeAndDays.getTextBounds("8",0, 1, mBounds);

        if (mRightToLeftLayout) {
            mPaintTimeAndDays.setTextAlign(Paint.Align.RIGHT);
            mPaintTimeAndDaysBold.setTextAlign(Paint.Align.RIGHT);
        }
        mTimeAndDaysHeight = mBounds.height();
        mTimeLeftPaddingLeft = getResources().getDimension(R.dimen.week_bar_left_padding_left);
        mTimeLeftPaddingTop = getResources().getDimension(R.dimen.week_bar_left_padding_top);
        mDaysTopPaddingLeft = getResources().getDimension(R.dimen.week_bar_top_padding_left);
        if (mDrawLunarDates) {
            // Half the free height centres a single line. With lunar dates only a quarter goes
            // above the date.
            mDaysTopPaddingTop = (mHeightBarTop - mTimeAndDaysHeight) / 4;
        } else {
            mDaysTopPaddingTop = (mHeightBarTop - mTimeAndDaysHeight) / 2;
        }

        // create static time strings
        for (int i = 0; i < 24; i++) {
            if (mRightToLeftLayout) {
                mTimeStrings[i] = Util.getLanguageSpecificDigit(i, mUseEasternArabicDigits);
            } else {
                mTimeStrings[i] = i < 10 ? "0" + i : String.valueOf(i);
            }
        }

        // create static day of month strings
        for (int i = 0; i < 31; i++) {
            if (mRightToLeftLayout) {
                mDayOfMonthStrings[i] = Util.getLanguageSpecificDigit(i + 1, mUseEasternArabicDigits);
            } else {
                mDayOfMonthStrings[i] = String.valueOf(i + 1);
            }
        }

        // The today border is 80 % of the left time padding.
        mTodayBorderWidth = mTimeLeftPaddingLeft * 0.8f;
        mPaintBGBorderToday.setStyle(Paint.Style.FILL);
        mPaintBGBorderToday.setColor(mColorToday);
        mPaintBGBorderToday.setAntiAlias(true);

        int longestWeekDay = getLongestWeekDay();
        mWidthDayLong = getWidthOfDayString(10, longestWeekDay);
        mWidthDayShort = getWidthOfDayString(30, longestWeekDay);
        mWidthDayVeryShort = getWidthOfDayString(50, longestWeekDay);
        mWidthDayOnlyNumber = getWidthOfDayString(-1, longestWeekDay);

        mFlingMinDistanceY = getResources().getDimension(R.dimen.week_fling_min_distance_y);

        // The array is Sunday-first, indices 0 to 6.
        mColorBGWeekDays[0] = SettingsHelper.Themecolor.getSundayColor(mContext);
        mColorBGWeekDays[1] = SettingsHelper.Themecolor.getMondayColor(mContext);
        mColorBGWeekDays[2] = SettingsHelper.Themecolor.getTuesdayColor(mContext);
        mColorBGWeekDays[3] = SettingsHelper.Themecolor.getWednesdayColor(mContext);
        mColorBGWeekDays[4] = SettingsHelper.Themecolor.getThursdayColor(mContext);
        mColorBGWeekDays[5] = SettingsHelper.Themecolor.getFridayColor(mContext);
        mColorBGWeekDays[6] = SettingsHelper.Themecolor.getSaturdayColor(mContext);

        mWeekStartDay = Settings.Time.getWeekStartDay(mContext);

        mShowTimes = Settings.Week.getWeekShowEventTime(mContext);

        mTimeFormat24Hours = android.text.format.DateFormat.is24HourFormat(context);

        Typeface tfLight = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
        mTypefaceSpanLocation = new CustomTypefaceSpan("", tfLight, factorLocationTextSize);

        if (mShowTimes) {
            // When times are hidden, mTypefaceSpanTime is not created here.
            mTypefaceSpanTime = new CustomTypefaceSpan("", tfLight, factorTimeTextSize);
        }

        mTextLayoutExtraSpace = getResources().getDimension(R.dimen.week_text_layout_extra_space_vertical);

        mTaskLine = getResources().getDimensionPixelSize(R.dimen.week_task_line);

        mTaskActiveCheckbox = AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp);
        mTaskInactiveCheckbox = AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp);

        mMaxFullAllDayLinesNotExpanded = Settings.Week.getWeekViewAllDayLines(mContext);
        // This starts at two lines, matching the two rows mHeightAllDayArea is sized for.
        mCurrentLinesAllDayEvents = 2;

        mIconExpand = Util.getThemeDrawable(context, AppCompatResources.getDrawable(mContext, R.drawable.ic_expand_more_24dp));
        mIconCollapse = Util.getThemeDrawable(context, AppCompatResources.getDrawable(mContext, R.drawable.ic_expand_less_24dp));
        // Icons are drawn at two thirds of their minimum size and centred in the left bar. For
        // example, 72 px becomes 48, and a 100 px bar gives a padding of 26.
        mIconExpandCollapseWidth = Math.round(mIconExpand.getMinimumWidth() / 1.5F);
        mIconExpandCollapseHeight = Math.round(mIconExpand.getMinimumHeight() / 1.5F);
        mPaddingLeftIconExpandCollapse = Math.round((mWidthBarLeft - mIconExpandCollapseWidth) / 2F);

        mDragScrollerHorizontal = new DragScrollerHorizontal();
        mDragScrollerVertical = new DragScrollerVertical();

        // This is density minus one, never below zero. It is 0 at density 1 and 2 px at density 3.
        mHandleTopBottomLineHeight = Math.max(0, getResources().getDisplayMetrics().density - 1);

        mDragAndDropFastModeEnabled = false;
        // The tolerance is never below 1 px.
        mStaticLayoutTolerance = Math.max(1, getResources().getDisplayMetrics().density);

        // The default duration of a dragged new event never exceeds one day (1440 minutes).
        mDragNewEventDefaultDurationMinutes = Math.min(Settings.EventDefaults.getStandardEventTime(mContext), 1440);

        mShowArrowsToOutOfSightEvents = Settings.Week.getWeekOutOfSightEvents(mContext);

        mIndicateStatus = Settings.Week.getWeekIndicateStatus(mContext);

        mOverlappingItemsMode = Settings.Week.getWeekViewOverlappingEvents(mContext) == 1;

        mAdjustEventTextColor = Settings.Ui.getTextColor(mContext) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;

        // This maps setting 0 to 1 and setting 1 to 2; every other value gives 4.
        mDragAndDropModeLongPressDefault = Settings.Week.getWeekLongPress(mContext) == 0 ? 1 : Settings.Week.getWeekLongPress(mContext) == 1 ? 2 : 4;

        mDragAndDropCopyIncludesAttendees = Settings.Week.getWeekCopyIncludesAttendees(mContext);

        mCakeWhite = AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp);
        mCakeBlack = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.BLACK);

        mFadePastEvents = Settings.Ui.getFadePastEvents(mContext);
        mIsDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext));
        // Dark themes fade past events more strongly: alpha 75 against 150 out of 255.
        mFadePastEventsAlpha = mIsDarkTheme ? 75 : 150;

        Locale loc = Locale.getDefault();
        mDateFormatHoursMinutes = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(mTimeFormat24Hours, true, true, loc.getLanguage()), loc);
        // The hours-only format is built only for 12-hour time, so in 24-hour mode
        // mDateFormatOnlyHours is not set here.
        if (!mTimeFormat24Hours) {
            mDateFormatOnlyHours = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(false, false, true, loc.getLanguage()), loc);
        }
    }

    /**
     * @param startDay       the first day which is displayed
     * @param dayNumber      the number of days which are displayed
     */
    public void init(long startDay, int dayNumber, OnDaysChangedListener listener, LoadRequestListener requestListener,
                     OnShowEventListener onShowEventListener, ActionModeDragAndDropListener actionModeDragAndDropListener,
                     OnNewEventPutInPlaceListener onNewEventPutInPlaceListener, OnDoubleTapOnEventAreaListener onDoubleTapOnEventAreaListener,
                     OnSelectProFeatureListener onSelectProFeatureListener, ActionModeMultiSelectionListener actionModeMultiSelectionListener) {
        mStartDay = startDay;
        mDayNumber = dayNumber;
        mOnDaysChangedListener = listener;
        mLoadRequestListener = requestListener;
        mOnShowEventListener = onShowEventListener;
        mActionModeDragAndDropListener = actionModeDragAndDropListener;
        mOnNewEventPutInPlaceListener = onNewEventPutInPlaceListener;
        mOnDoubleTapOnEventAreaListener = onDoubleTapOnEventAreaListener;
        mOnSelectProFeatureListener = onSelectProFeatureListener;
        mActionModeMultiSelectionListener = actionModeMultiSelectionListener;

        // A one-day view has no top day bar.
        if (dayNumber == 1) {
            mHeightBarTop = 0;
        }

        setFlingMinDistanceX(dayNumber);

        // This keeps the start day as the baseline for comparing after a scroll.
        mStartDayBeforeScroll = mStartDay;
        mResetValues = true;

        // mCalendar is reused and ends up holding the current time, not the start day.
        mCalendar.setTimeInMillis(mStartDay);
        mJulianStartDay = SharedDateTimeUtil.getJulianDay(mCalendar);

        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendar);

        if (mDrawLunarDates) {
            mLunarDayOfMonthStrings = LunarDateTimeUtil.getLunarDaysInMonth(false, Util.useEasternArabicDigits());
        }

        updateEmoticons(mDayNumber, -1);
        computeShowColorizedDays();
    }

    public void initEventCreationDrawerView(Calendar day, Calendar endDay, boolean isAllDay, int minutes,
                                            String id, String calendarId, long multiDayOriginalBegin, boolean isTask,
                                            boolean taskWithoutDueDate, OnNewEventChangedListener listener) {
        mOnNewEventChangedListener = listener;
        mEventCreationDrawerEventId = id;
        mEventCreationDrawerEventMultiDayOriginalBegin = multiDayOriginalBegin;

        // Move mode has to be started before the drawer event is built and placed.
        startDragAndDropModeMove(true);
        updateEventCreationDrawerView(day, endDay, isAllDay, minutes, calendarId, isTask, taskWithoutDueDate);
    }

    public void setOnPopupMenuActionListener(OnPopupMenuActionListener listener) {
        mOnPopupMenuActionListener = listener;
    }

    private void adjustCoreHoursToIncludeNewEvent() {
        // All-day events have no start or end minute, so the core hours stay as they are.
        if (mEventCreationDrawerNewEvent.isAllDay()) { return; }

        // keep one hour of space around the new event within the core hours
        int newCoreStartTime = Math.max(mEventCreationDrawerNewEvent.getStartMinute() - 60, 0);
        int newCoreEndTime = Math.min(mEventCreationDrawerNewEvent.getEndMinute() + 60, 1440);

        if (newCoreStartTime < mCoreStartTime) {
            // The window keeps its length, and its end is capped at 1440. For example, a duration
            // of 600 and a new start of 900 give a start of 840 and an end of 1440.
            mCoreStartTime = Math.min(newCoreStartTime, (1440 - mDurationCoreTime));
            mCoreEndTime = mCoreStartTime + mDurationCoreTime;
        } else if (newCoreEndTime > mCoreEndTime &&
                (mEventCreationDrawerNewEvent.getMultiDayOriginalStartDay() == mEventCreationDrawerNewEvent.getEndDay())) {
            mCoreStartTime = Math.max(0, newCoreEndTime - mDurationCoreTime);
            mCoreEndTime = mCoreStartTime + mDurationCoreTime;
        } else if (mEventCreationDrawerNewEvent.getEndMinute() == 0 &&
                (mEventCreationDrawerNewEvent.getMultiDayOriginalStartDay() == mEventCreationDrawerNewEvent.getEndDay() - 1) &&
                mCoreEndTime < 1440) {
            mCoreStartTime = 1440 - mDurationCoreTime;
            mCoreEndTime = 1440;
        }

        // This forces the layout values to be recomputed after the core window moved.
        mResetValues = true;
    }

    public void setTaskWithoutDueDate(boolean taskWithoutDueDate) {
        mEventCreationDrawerTaskWithoutDueDate = taskWithoutDueDate;
    }

    public void updateEventCreationDrawerView(Calendar day, Calendar endDay, boolean isAllDay, int minutes, String calendarId, boolean isTask, boolean taskWithoutDueDate) {
        updateEventCreationDrawerEvent(day, endDay, isAllDay, minutes, calendarId, isTask, taskWithoutDueDate);
        adjustCoreHoursToIncludeNewEvent();
        invalidate();
    }

    private void updateEventCreationDrawerEvent(Calendar day, Calendar endDay, boolean isAllDay, int minutes, String calendarId, boolean isTask, boolean taskWithoutDueDate) {
        mDragActive = false;
        mEventCreationDrawerNewEvent = getNewEventToDrag(day, endDay, isAllDay, minutes, calendarId, isTask, taskWithoutDueDate);
        // The new event is added to the list before getDraggedEventIndex looks it up.
        addEventCreationDrawerEventToList(true);

        mDraggedEvent = mEventCreationDrawerNewEvent;
        mDraggedEventIndex = getDraggedEventIndex();
        mDraggedEventCurrentJulianDay = SharedDateTimeUtil.getJulianDay(day);
        mDraggedEventLastJulianDay = mDraggedEventCurrentJulianDay;
        // The hour is kept as a fraction. For example, a start minute of 570 gives 9.5.
        mDraggedEventCurrentHour = mEventCreationDrawerNewEvent.getStartMinute() / 60F;
        mDraggedEventLastHour = mDraggedEventCurrentHour;
        // A partial copy keeps the pre-drag state for comparison or restore.
        mDraggedOriginalEventList.add(mDraggedEvent.createPartialCopy());

        mDraggedOriginalStartMinute = mDraggedEvent.getStartMinute();
        mDraggedOriginalEndMinute = mDraggedEvent.getEndMinute();
        mEventCreationDrawerEventMultiDayOriginalBegin = mDraggedEvent.getBegin();
        mEventCreationDrawerEventMultiDayOriginalStartMinute = mDraggedEvent.getStartMinute();
        mEventCreationDrawerEventEndMinute = mDraggedEvent.getEndMinute();
        mEventCreationDrawerEventEnd = mDraggedEvent.getEnd();
        mEventCreationDrawerEventTimezone = day.getTimeZone().getID();

        if (!mDraggedEvent.isAllDay()) {
            // Resize handles exist only for timed events.
            initDragAndDropHandles();
        }
        calculateTextSizes();
    }

    public void updateEmoticons(int dayNumber, int direction) {
        // This is true only for a one-day view with direction 1 or -1. Any other direction, even
        // with one day shown, takes the else branch.
        if (direction == 1 && (dayNumber == 1) || (direction == -1 && dayNumber == 1)) {
            // The one-day view and other views use different keys for the emoticon setting.
            mDrawEmoticon = EmoticonsUtil.showEmoticonsInView(mContext, String.valueOf(3));
        } else {
            mDrawEmoticon = EmoticonsUtil.showEmoticonsInView(mContext, String.valueOf(2));
        }
        if (mDrawEmoticon) {
            mEmoticonSize = (int) (getResources().getDimension(R.dimen.week_emoticon_size) * mFontSizeTitleFactor);
            mEmoticonPaddingTop = (int) getResources().getDimension(R.dimen.elevation_card);
        }
    }

    /**
     * This repeats itself every 16 ms while an event is dragged, scrolling by mDy each tick. It
     * stops on its own once mDraggedEvent is null.
     */
    private class DragScrollerVertical implements Runnable {
        private final float mMaxSpeed = getResources().getDisplayMetrics().density * 20;
        private float mDy;

        public void setDy(float dy) {
            mDy = dy;
            // The speed is capped at 20 dp per tick. For example, at density 3 a dy of -90 becomes
            // -60.
            if (Math.abs(mDy) > mMaxSpeed) {
                mDy = mDy < 0 ? -mMaxSpeed : mMaxSpeed;
            }
        }

        @Override
        public void run() {
            if (mDraggedEvent != null) {
                float lastTranslateY = mTranslateY;

                scrollVertically(mDy);

                // The dragged event's y is moved against the scroll delta, so it stays under the
                // finger while the content moves.
                mDraggedEventY -= mTranslateY - lastTranslateY;
                checkDraggedEventHour();
                postDelayed(this, 16L);
            }
        }

    }
}
