package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;
import androidx.core.content.ContextCompat;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import java.util.Calendar;

public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {

    protected int mCoreStartTime, mCoreEndTime;
    protected int mMaxAllDayLines;

    private int mWeeksToDraw;
    private final int mWeekStartDay;

    protected int mDaysPerRow;
    private MonthViewStartWith mViewStartWith;

    protected Context mContext;

    protected int mWidth, mHeight;
    protected float mWidthPerDay, mHeightPerDay;
    private float mTranslateY = 0;

    protected int mNumberOfRows, mNumberOfCells;
    protected int mEventsPerCell;
    private float mAdditionalSpaceForEvent;
    protected float mTextFontSpacing;
    protected float mPaddingDayNumberText;
    protected float mDayNumberWidth, mDayNumberHeight;
    protected float mPaddingDayNumber;
    protected boolean mShowDayNumberOnTop;
    protected float mPaddingTextLeftRight;
    private float mPaddingAllDayLine;
    private final float mHeightAllDayLine;
    private final float mPaddingAllDayLinesTop;

    private boolean mBarMode;
    protected float mWidthForBars, mWidthForConcurrentBars, mHeightForBars, mIndentBars;
    private float mPaddingBarsTop;
    protected float mPaddingBarsLeft, mPaddingBarsRight;
    protected float mBarsStartX, mBarsStartY;
    protected float mBarsPixelPerMinute;
    protected float mBarsTriangleWidth, mBarsTriangleHeight, mBarsTrianglePaddingBetween;
    protected float mBarsTriangleMaxWidth;

    private int mCurrentMonth;
    private int mCurrentYear;

    protected boolean mComputePositions = false;

    private final boolean mRightToLeftLayout;

    private boolean mDatePickerActive = false;

    private final boolean mDrawLunarDates;
    protected Paint mLunarPaintDayNumberPresent = new Paint();
    protected Paint mLunarPaintDayNumberPast = new Paint();
    protected Paint mLunarPaintDayNumberToday = new Paint();
    private Drawable[] mCornerMoonIcons = new Drawable[0];

    protected Drawable mTaskActiveCheckboxBlack;
    protected float mWidthForTasks, mWidthForEvents, mPaddingWeekNumber;

    private int mFadePastEventsTextColorLightTheme;
    private int mFadePastEventsAlpha;


    private OnCreateNewEventListener mOnCreateNewEventListener;


    /**
     * Starts on the current or the previous week only when not in CURRENT_MONTH mode, the current
     * month is shown, and either a create listener is set or the given day is not before today;
     * otherwise the regular month start is used.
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
     * Modifies and returns the given calendar itself.
     */
    private Calendar getFirstDayOfWeekCalendar(Calendar time) {
        // Day-of-week values wrap modulo 7, so a negative difference means the week started in the
        // previous calendar week.
        int dateDifference = time.get(Calendar.DAY_OF_WEEK) - mWeekStartDay;
        if (dateDifference < 0) dateDifference += 7;

        time.add(Calendar.DAY_OF_YEAR, -dateDifference);
        SharedDateTimeUtil.setToMidnight(time);
        return time;
    }

    protected long getFirstDayOfCurrentWeek(Calendar time) {
        return getFirstDayOfWeekCalendar(time).getTimeInMillis();
    }

    private long getFirstDayOfLastWeek(Calendar time) {
        // Depends on getFirstDayOfWeekCalendar moving time in place.
        getFirstDayOfWeekCalendar(time);
        time.add(Calendar.DAY_OF_YEAR, -7);
        return time.getTimeInMillis();
    }

    /**
     * Moves c to the returned start day.
     */
    public static long getStartDayForMonth(Calendar c, int weekStartDay, int weeksToDraw) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);

        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        int differenceFirstWeekDay = c.get(Calendar.DAY_OF_WEEK) - weekStartDay;
        // When the 1st already falls on the week start and six or more weeks are drawn, a whole
        // week is stepped back so a row of the previous month shows. Example: week start 2, the
        // 1st on 4 gives 2 days back.
        if (differenceFirstWeekDay < 0 || (differenceFirstWeekDay == 0 && weeksToDraw >= 6)) differenceFirstWeekDay += 7;

        c.add(Calendar.DAY_OF_YEAR, -differenceFirstWeekDay);

        if (weeksToDraw < 6) {
            // The last drawn day of the month is weeksToDraw * 7 - difference. Example: 2 weeks,
            // difference 3, day 20 gives 11 < 20, so the start moves ((20 + 3 - 1 - 14) / 7 + 1) *
            // 7 = 14 days.
            if (weeksToDraw * 7 - differenceFirstWeekDay < day) {
                // Shift forward by whole weeks so the given day lies within the drawn weeks
                c.add(Calendar.DAY_OF_MONTH, ((day + differenceFirstWeekDay - 1 - weeksToDraw * 7) / 7 + 1) * 7);
            } else {
                Calendar today = Calendar.getInstance();
                today = SharedDateTimeUtil.setToMidnight(today);

                // Shift forward by whole weeks so today lies within the drawn weeks
                if (today.get(Calendar.MONTH) == month && today.get(Calendar.YEAR) == year) {
                    // Rounding absorbs days that are not exactly 24 hours long, such as across a
                    // daylight saving change.
                    int diff = Math.round((float) (today.getTimeInMillis() - c.getTimeInMillis()) / (1000f * 60 * 60 * 24));
                    if (diff >= weeksToDraw * 7) {
                        c.add(Calendar.DAY_OF_MONTH, ((diff - weeksToDraw * 7) / 7 + 1) * 7);
                    }
                }
            }
        }

        return c.getTimeInMillis();
    }

    public void setBarMode(boolean barMode) {
        mBarMode = barMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw(canvas);
    }

    protected void doDraw(Canvas canvas) {
        // All sizes come from the current canvas, so they must be set before anything is drawn.
        setValues(canvas);

        drawMonthGrid(canvas);

        // Positions are only computed for a positive pixels-per-minute, which fails when the core
        // end is not after the core start.
        if (mComputePositions && mBarsPixelPerMinute > 0) {
            computeEventPositions();
        }
        drawEvents(canvas);

        int cmi = mCornerMoonIcons.length;
        for (int j = 0; j < cmi; j++) {
            drawCornerIcons(canvas, j, 0);
        }

        if(mDatePickerActive) {
            drawDatePickerSelectionBorderAndHandles(canvas);
        }
    }

    protected void setValues(Canvas canvas) {
        mHeight = canvas.getHeight();
        mWidth = canvas.getWidth();

        mWidthPerDay = (float) mWidth / mDaysPerRow;

        mHeightPerDay = (float) mHeight / mWeeksToDraw;

        mNumberOfRows = mWeeksToDraw;
        // A vertical offset exposes part of an extra week, so one more row is laid out.
        if (mTranslateY != 0) {
            mNumberOfRows++;
        }

        mNumberOfCells = mNumberOfRows * 7;
        if (mBarMode) {
            mEventsPerCell = mMaxAllDayLines;
            mHeightForBars = mHeightPerDay - mPaddingDayNumber - mBarsStartY - mBarsTriangleHeight;
            mWidthForBars = (mWidthPerDay - mPaddingWeekNumber - mPaddingBarsRight - mPaddingBarsLeft) * 0.8f;
            // Bars never take more than half the day width.
            if (mWidthForBars > mWidthPerDay / 2f) {
                mWidthForBars = mWidthPerDay / 2f;
            }
            mWidthForConcurrentBars = mWidthForBars * 0.7f;
            mIndentBars = (mWidthPerDay - mDayNumberWidth - mPaddingDayNumber - mPaddingBarsRight - mPaddingBarsLeft -
                    mWidthForConcurrentBars) / 2f;

            if (!mRightToLeftLayout) {
                mBarsStartX = mWidthPerDay - mWidthForBars - mPaddingBarsRight;
            } else {
                mBarsStartX = mPaddingBarsRight;
            }
            mBarsPixelPerMinute = mHeightForBars / (mCoreEndTime - mCoreStartTime);
            // Each triangle gets at most half the bar width minus the gap, capped at the maximum
            // width.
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
            float spaceForEvent = mHeightPerDay - mDayNumberHeight - mPaddingDayNumber;

            if (mShowDayNumberOnTop) {
                spaceForEvent -= mPaddingDayNumberText;
            }


            // Never negative when a cell is too small for a single line.
            mEventsPerCell = (int) Math.max(0, Math.floor(spaceForEvent / mTextFontSpacing));

            // Leftover height is spread over the lines. Example: 100 px of space at 30 px spacing
            // gives 3 lines with about 3.3 px extra each.
            mAdditionalSpaceForEvent = mEventsPerCell > 0 ? spaceForEvent / mEventsPerCell - mTextFontSpacing : 0;

            int currentTheme = Settings.Themecolor.getTheme(mContext);
            boolean darkTheme = ThemeUtil.isDarkTheme(currentTheme);
            mFadePastEventsAlpha = darkTheme ? 100 : 150;


            // Lunar text aligns opposite to bar mode, since there the bars occupy the other side.
            if (mDrawLunarDates) {
                mLunarPaintDayNumberPresent.setTextAlign(mRightToLeftLayout ? Paint.Align.LEFT : Paint.Align.RIGHT);
                mLunarPaintDayNumberPast.setTextAlign(mRightToLeftLayout ? Paint.Align.LEFT : Paint.Align.RIGHT);
                mLunarPaintDayNumberToday.setTextAlign(mRightToLeftLayout ? Paint.Align.LEFT : Paint.Align.RIGHT);
            }
        }

        mWidthForEvents = mWidthPerDay - 2 * mPaddingTextLeftRight;

        // Needs mTaskActiveCheckboxBlack to be set before the first draw.
        mWidthForTasks = mWidthPerDay - 3 * mPaddingTextLeftRight - mTaskActiveCheckboxBlack.getIntrinsicWidth();

        mFadePastEventsTextColorLightTheme = ContextCompat.getColor(mContext, R.color.fade_text_color_light_theme);
    }

    private void recalculateValuesForBars(int row) {
        // Bars start below the all-day lines of this row, so height and scale are recomputed for
        // each row.
        mBarsStartY = row * (mHeightAllDayLine + mPaddingAllDayLine) + mPaddingAllDayLinesTop + mPaddingBarsTop;
        mHeightForBars = mHeightPerDay - mPaddingDayNumber - mBarsStartY - mBarsTriangleHeight;
        mBarsPixelPerMinute = mHeightForBars / (mCoreEndTime - mCoreStartTime);
    }


}
