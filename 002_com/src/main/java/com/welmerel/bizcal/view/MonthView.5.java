package com.welmerel.bizcal.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {

    protected int mWidth;
    protected int mHeight;
    protected float mWidthPerDay;
    protected float mHeightPerDay;

    protected int mDaysPerRow;
    protected int mNumberOfCells;
    protected int mNumberOfRows;

    // Grid lines
    protected Paint mPaintLine = new Paint();

    protected Paint mPaintDayNumberPresent = new Paint();
    protected Paint mPaintDayNumberPast = new Paint();
    protected Paint mPaintDayNumberToday = new Paint();

    private boolean mColorizeDaysSelectionActive = false;
    private HashMap<Integer, Integer> mColorizedDays;
    private boolean mColorizeDaysHide;
    private final boolean mColorizedDaysDisabledForMonthView;

    protected Paint mPaintBG = new Paint();
    protected Paint mPaintBGToday = new Paint();
    protected Paint mPaintBGBorderToday = new Paint();
    private final Paint mPaintBGActive = new Paint();
    private final Paint mPaintMultiDaySelection = new Paint();

    protected Paint mPaintWeekNumber = new Paint();

    protected long mStartDay = 0;

    protected Calendar mCalendarDraw = Calendar.getInstance();

    private float mTranslateY = 0;

    private boolean mFastScroll = false;

    private boolean mMultiDaySelectionActive = false;
    private int mMultiDaySelectionStartCell;
    private int mMultiDaySelectionEndCell;

    private int mJulianToday;
    /**
     * -1 until a day is made active.
     */
    private int mJulianActiveDay = -1;
    private final List<Integer> mJulianSelectedDays = new ArrayList<>();

    private List<Integer> mJulianMoveEventDays = new ArrayList<>();

    /**
     * Day-number strings indexed by day of month - 1.
     */
    private final String[] mDayString = new String[31];
    protected int[] mColorBGWeekDays = new int[7];

    private float mWeatherIconEnd;
    private boolean mDatePickerActive = false;
    private int mDatePickerStartDay;
    private int mDatePickerEndDay;

    protected boolean mDrawBGPrevNextMonth = true;
    protected boolean mDrawBGWeekdays = true;

    private int mCurrentMonth;
    private int mCurrentMonthFirstCell;
    private int mCurrentMonthLastCell;

    private int mNextMonth;

    private final int mWeekStartDay;

    protected int mColorBGToday;
    protected int mColorDayNumberToday;
    private final int mColorDayNumberActiveToday;
    private final int mColorDayNumberActive;

    protected float mPaddingDayNumber;
    private float mDayNumberPositionVertical;
    protected float mDayNumberHeight;
    protected float mDayNumberWidth;

    private float mWeekNumberHeight;

    private boolean mShowWeekNumbers;

    protected float mPaddingWeekNumber;

    private boolean mBarMode;
    protected int mMaxAllDayLines;
    private final float mHeightAllDayLine;
    private float mPaddingAllDayLine;
    private final float mPaddingAllDayLinesTop;
    private float mPaddingBarsTop;

    /**
     * Corner buffers start empty and are sized to mNumberOfCells by drawMonthGrid.
     */
    private Drawable[] mCornerMoonIcons = new Drawable[0];
    private Drawable[] mCornerTimeChangeIcons = new Drawable[0];

    private int[] mCornerIconsCol = new int[0];
    private float[] mCornerIconsMinStart = new float[0];

    private int[] mCornerWeekNumbers = new int[0];
    private int[] mCornerWeekNumberColors = new int[0];
    private float mCornerWeekNumberPositionVertical;

    private boolean mShowSaturday;
    private boolean mShowSunday;

    private final Calendar mCalendarWeek;

    private final boolean mRightToLeftLayout;
    private boolean mUseEasternArabicDigits;

    protected int mColorMonthGridBGPast;

    protected int mDayOfWeekFirstShownDay;

    private final boolean mDrawLunarDates;
    private android.icu.util.Calendar mLunarCalendar;
    private android.icu.util.Calendar mLunarMonthMaxCalendar;
    private int mLunarMaxMonth;
    private String[] mLunarDayStrings = new String[31];
    protected float mLunarDayNumberHeight;
    protected float mLunarDayNumberWidth;
    protected Paint mLunarPaintDayNumberPresent = new Paint();
    protected Paint mLunarPaintDayNumberPast = new Paint();
    protected Paint mLunarPaintDayNumberToday = new Paint();

    protected boolean mDrawDaylightSavingTimeChanges;
    protected float mLunarDayNumberPositionVertical;
    protected boolean mShowDayNumberOnTop;
    private float mPaddingLunarDayNumber;

    private final float mTodayBorderWidth;

    /**
     * Draws the month grid in layers: weekday stripes, then previous- and next-month shading, then
     * grid lines, then each cell's highlight, day number, lunar date, icons and week number.
     * Starts at mStartDay, walks mNumberOfCells days, and shifts everything by mTranslateY.
     */
    protected void drawMonthGrid(Canvas canvas) {

        // set today background color and reset the corner icon buffers

        mPaintBGToday.setColor(mColorBGToday);

        // The corner buffers only grow. When they are already large enough, only the icon and
        // week-number slots are cleared. Column, start and colour entries are overwritten whenever
        // a cell gets icons.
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
        int julianDay = SharedDateTimeUtil.getJulianDay(mCalendarDraw);

        int month = mCalendarDraw.get(Calendar.MONTH);
        int year = mCalendarDraw.get(Calendar.YEAR);
        int mCalendarDayOfMonth = mCalendarDraw.getActualMaximum(Calendar.DATE);
        int day = mCalendarDraw.get(Calendar.DATE);

        int counter = 0;
        for (int i = 0; i < 7; i++) {
            // Converts the Calendar weekday (1 = Sunday … 7 = Saturday) to a 0-based column index,
            // wrapping past Saturday. For example, with a Monday start (2) and i = 6, 2 + 6 = 8
            // becomes index 0, which is Sunday; with i = 0 it gives index 1. mColorBGWeekDays is
            // indexed the same way.
            int day_of_week = mWeekStartDay + i;

            if (day_of_week - 1 >= 7) {
                day_of_week -= 8;
            } else {
                day_of_week--;
            }

            // day_of_week + 1 turns the index back into a Calendar constant. A hidden weekday gets
            // no column and does not advance counter, so the following stripes close the gap.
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
        mCurrentMonthLastCell = -1;
        if (!mFastScroll) {
            mPaintBG.setColor(mColorMonthGridBGPast);

            int cellsBefore = 0;
            if (month != mCurrentMonth) {
                // Counts the cells from the first shown day to the end of its month, inclusive;
                // these are the previous-month cells when the grid starts before the displayed
                // month. For example, starting on the 29th of a 31-day month gives 3 cells.
                cellsBefore = mCalendarDayOfMonth - day + 1;
                // The count is split into full 7-day rows and a partial row. It is based on 7 even
                // when weekend days are hidden, so the partial width is corrected below.
                int rowsBefore = cellsBefore / 7;
                int cellsLeftover = cellsBefore % 7;
                if (rowsBefore > 0 && mDrawBGPrevNextMonth) {
                    canvas.drawRect(0, -mTranslateY, mWidth, mHeightPerDay * rowsBefore - mTranslateY, mPaintBG);
                }
                if (cellsLeftover > 0) {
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
            int nextMonthYear = year;
            if (nextMonth == 12) {
                nextMonth = 0;
                nextMonthYear++;
            }

            int mCalendarDayOfNextMonth = 0;
            if (cellsBefore > 0) {
                // Month is 0-based here, so +1 is passed to getNumberOfDaysInMonth. The length is
                // only needed when the grid starts in the previous month.
                mCalendarDayOfNextMonth = DateTimeUtil.getNumberOfDaysInMonth(nextMonth + 1, nextMonthYear);
            }

            // Gives the index just past the last cell of the displayed month. Starting on day 1 of
            // a 30-day month gives 30. With 3 previous-month cells and a 30-day displayed month it
            // gives 33, so the month spans cells 3 to 32.
            int cellsAfter = cellsBefore == 0 ? mCalendarDayOfMonth - day + 1 : cellsBefore + mCalendarDayOfNextMonth;

            // First and last cell indices (inclusive) of the displayed month. They stay -1 during
            // fast scroll, because this block is skipped.
            mCurrentMonthFirstCell = cellsBefore;
            mCurrentMonthLastCell = (cellsAfter) - 1;

            // Next-month shading is only drawn when the displayed month ends inside the grid.
            if (cellsAfter <= mNumberOfCells) {
                // rowsAfter is the number of rows up to and including the row where the month
                // ends. For 33 cells, 33 / 7 + 1 = 5 rows with 5 leftover cells, so next-month
                // shading starts at column 5 of row index 4. For 35 cells the month ends exactly
                // on a row boundary and rowsAfter stays 5.
                int rowsAfter = cellsAfter / 7 + 1;
                int cellsLefover = cellsAfter % 7;
                if ((cellsLefover) == 0) {
                    rowsAfter--;
                }
                if ((cellsLefover) > 0) {
                    if (!mShowSaturday || !mShowSunday) {
                        int decrement = 0;
                        // A hidden day only narrows the offset when its position from the week
                        // start (7 - start for Saturday, 8 - start for Sunday) lies before the
                        // next-month cells in that row.
                        if (!mShowSaturday && weekDayIsBetween(7, mWeekStartDay, cellsLefover + 1) && (7 - mWeekStartDay) < cellsLefover) {
                            decrement++;
                        }
                        if (!mShowSunday && weekDayIsBetween(1, mWeekStartDay, cellsLefover + 1) && (8 - mWeekStartDay) < cellsLefover) {
                            decrement++;
                        }

                        cellsLefover -= decrement;
                    }
                    // Next-month cells fill the trailing end of the row: the left side in
                    // right-to-left layouts, the right side otherwise.
                    if (mRightToLeftLayout && mDrawBGPrevNextMonth) {
                        canvas.drawRect(0, mHeightPerDay * (rowsAfter - 1) - mTranslateY, mWidth - (mWidthPerDay * (cellsLefover)), mHeightPerDay * rowsAfter - mTranslateY, mPaintBG);
                    } else if (mDrawBGPrevNextMonth) {
                        canvas.drawRect(mWidthPerDay * (cellsLefover), mHeightPerDay * (rowsAfter - 1) - mTranslateY, mWidth, mHeightPerDay * rowsAfter - mTranslateY, mPaintBG);
                    }
                }
                if (rowsAfter < mNumberOfRows && mDrawBGPrevNextMonth) {
                    canvas.drawRect(0, mHeightPerDay * rowsAfter - mTranslateY, mWidth, mHeightPerDay * mNumberOfRows - mTranslateY, mPaintBG);
                }
            }
        }

        // third: draw horizontal and vertical lines over background.
        float[] pointsVertical = new float[(mDaysPerRow + mNumberOfRows - 2) * 4];
        float lineXPos = 0;
        for (int i = 0; i < ((mDaysPerRow - 1) * 4); i = i + 4) {
            lineXPos += mWidthPerDay;
            pointsVertical[i] = lineXPos;
            pointsVertical[i + 1] = 0;
            pointsVertical[i + 2] = lineXPos;
            pointsVertical[i + 3] = mHeight;
        }

        // Horizontal lines start at -mTranslateY so they scroll with the cells. Vertical lines
        // always span the full view height.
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
        month = mCalendarDraw.get(Calendar.MONTH);
        year = mCalendarDraw.get(Calendar.YEAR);
        int mDayOfMonth = mCalendarDraw.getActualMaximum(Calendar.DATE);
        day = mCalendarDraw.get(Calendar.DATE);

        // start day of calendar
        mDayOfWeekFirstShownDay = mCalendarDraw.get(Calendar.DAY_OF_WEEK);

        int dayOfWeek = mDayOfWeekFirstShownDay;

        mCalendarWeek.setTimeInMillis(mStartDay);

        // The week number comes from mCalendarWeek, not mCalendarDraw. weeksInYear marks where it
        // wraps.
        int weekNumber = mCalendarWeek.get(Calendar.WEEK_OF_YEAR);
        int weeksInYear = mCalendarWeek.getActualMaximum(Calendar.WEEK_OF_YEAR);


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
        if (mBarMode) {
            if (mShowDayNumberOnTop) {
                // Vertical positions are text baselines measured from the cell top. With the
                // number on top in bar mode, it sits below mMaxAllDayLines all-day lines. For
                // example, with line height 10, line padding 2, 3 lines, top padding 4, number
                // height 12 and padding 4: (10 + 2 - 1) * 3 + 4 + 12 + 4 = 53.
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

            // row and col come from the 7-day week layout. col is shifted below by the hidden days
            // before it, giving the on-screen column.
            int row = (numberOfCell) / 7;
            int col = numberOfCell % 7;

            // One-pixel insets keep highlight rectangles off the grid lines. They are zero at the
            // outer edges of the grid, where no line is drawn.
            int start = col == 0 ? 0 : 1;
            int stop = col == mDaysPerRow - 1 ? 0 : -1;
            int bottom = row == mNumberOfRows - 1 ? 0 : -1;

            // Cells of hidden weekend days draw nothing, but the day, Julian day and weekday
            // counters at the end of the loop still advance, so the dates stay aligned.
            if ((mShowSaturday || dayOfWeek != Calendar.SATURDAY) && (mShowSunday || dayOfWeek != Calendar.SUNDAY)) {

                // in case that a day is hidden (such as saturday or sunday) a shift to the position is necessary
                int shift = 0;
                // Each hidden Saturday or Sunday earlier in the week moves this cell one column
                // toward the start.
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
                    // A selection may be dragged in either direction, so both start <= cell <= end
                    // and end <= cell <= start count as inside.
                    drawMultiDaySelectionBG = (numberOfCell >= mMultiDaySelectionStartCell && numberOfCell <= mMultiDaySelectionEndCell) ||
                            (numberOfCell >= mMultiDaySelectionEndCell && numberOfCell <= mMultiDaySelectionStartCell);
                } else {
                    drawMultiDaySelectionBG = false;
                }

                boolean drawColorizeDays = mColorizedDays != null && mColorizedDays.containsKey(julianDay) &&
                        !mColorizeDaysHide;

                // When colorizing is disabled for the month view, colorized days still show while
                // a colorize selection is in progress.
                if (mColorizedDaysDisabledForMonthView && !mColorizeDaysSelectionActive) {
                    drawColorizeDays = false;
                }

                // This is the plain-cell branch. Active, today, selected and colorized days take
                // the else branch, which paints their own backgrounds and text colours.
                if (julianDay != mJulianActiveDay && julianDay != mJulianToday && !mJulianSelectedDays.contains(julianDay) && !drawColorizeDays) {

                    if (mJulianMoveEventDays.contains(julianDay) && !mDatePickerActive) {
                        // The colour of mPaintBGActive is saved and restored around
                        // drawDatePickerBG, so a change made inside that call does not carry over
                        // to later cells.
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

                    // Day-number paints are shared by all cells. Any colour changed for this cell
                    // is restored after the text is drawn.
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

                    // Days of the current or next month use the present paint; all others use the
                    // past paint.
                    if (month == mCurrentMonth || month == mNextMonth) {
                        if (!mRightToLeftLayout) {
                            // mDayString has 31 entries indexed by day - 1, so day must be between
                            // 1 and 31.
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
                                    // When the day number sits at the bottom in bar mode, the
                                    // lunar number is lifted above it by two lunar text heights
                                    // plus padding.
                                    lunarDayNumberY -= mLunarDayNumberHeight * 2 + mPaddingLunarDayNumber;
                                }
                            } else {
                                if (!mRightToLeftLayout) {
                                    // Outside bar mode, the lunar number is anchored at the cell's
                                    // trailing edge, inset by its padding.
                                    lunarDayNumberX = (((mWidthPerDay * col) + mWidthPerDay) - mPaddingLunarDayNumber);
                                } else {
                                    lunarDayNumberX = mWidth - (mWidthPerDay * col) - mWidthPerDay + mPaddingLunarDayNumber;
                                }
                                lunarDayNumberY = (mHeightPerDay * row) - mTranslateY + mLunarDayNumberPositionVertical;
                            }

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
                    int textColor = mPaintDayNumberPresent.getColor();


                    // The active or selected highlight is suppressed while the date picker or
                    // colorize selection is active.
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
                        // This overwrites mPaintBG's colour. The background stripes reset it at
                        // the start of each draw.
                        mPaintBG.setColor(mColorizedDays.get(julianDay));

                        int newDayColor;
                        if (month == mCurrentMonth || month == mNextMonth) {
                            // Current- and next-month days get a text colour chosen to stay
                            // readable on the colorized fill. Other days keep the past colour.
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

                        // Today on a colorized day gets a rectangle inset by mTodayBorderWidth on
                        // every side, drawn over the colorized fill.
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

                    if (mDatePickerActive) {
                        if (julianDay >= mDatePickerStartDay && julianDay <= mDatePickerEndDay) {
                            if (!mRightToLeftLayout) {
                                drawDatePickerBG(canvas, mWidthPerDay * col + start, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1) + stop, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                            } else {
                                drawDatePickerBG(canvas, mWidth - (mWidthPerDay * (col + 1)) - stop, mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col) - start, mHeightPerDay * (row + 1) - mTranslateY + bottom);
                            }
                        }
                    }

                    if (mMultiDaySelectionActive && drawMultiDaySelectionBG) {
                        if (!mRightToLeftLayout) {
                            canvas.drawRect(mWidthPerDay * col, mHeightPerDay * row - mTranslateY + 1, mWidthPerDay * (col + 1), mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintMultiDaySelection);
                        } else {
                            canvas.drawRect(mWidth - (mWidthPerDay * (col + 1)), mHeightPerDay * row - mTranslateY + 1, mWidth - (mWidthPerDay * col), mHeightPerDay * (row + 1) - mTranslateY + bottom, mPaintMultiDaySelection);
                        }
                    }

                    if (julianDay == mJulianToday) {
                        // Today's text colour in order of priority: inside the date-picker range
                        // and not multi-selected; then active, selected or multi-selected;
                        // otherwise the normal today colour.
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
                    mPaintDayNumberPresent.setColor(textColor);
                    mLunarPaintDayNumberPresent.setColor(textColor);
                }

                // draw special days (moon / daylight saving time changes)
                Drawable moonPhase = getMoonPhaseDrawable(julianDay);
                Drawable timeChange;
                if (mDrawDaylightSavingTimeChanges) {
                    timeChange = getDaylightSavingTimeChangeDrawable(julianDay);
                } else {
                    timeChange = null;
                }

                if (!mBarMode) {
                    // possibly removing moon phase icon if time change icon and moon phase icon parallel
                    if (moonPhase != null && timeChange != null && getCornerIconsStart(2) < mDayNumberWidth + 2 * mPaddingDayNumber) {
                        moonPhase = null;
                    }
                }

                boolean weatherIconDrawn = false;
                if (!mBarMode) {
                    // The icon count lets drawWeather leave room for the corner icons. In bar mode
                    // those icons are placed separately, so 0 is passed.
                    weatherIconDrawn = drawWeather(canvas, row, col, julianDay, (moonPhase != null ? 1 : 0) + (timeChange != null ? 1 : 0));
                } else {
                    weatherIconDrawn = drawWeather(canvas, row, col, julianDay, 0);
                }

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
                        // Outside bar mode and without lunar dates, icons are not drawn here; they
                        // are stored per cell in the corner buffers.
                        mCornerMoonIcons[numberOfCell] = moonPhase;
                        mCornerTimeChangeIcons[numberOfCell] = timeChange;
                        mCornerIconsCol[numberOfCell] = col;

                        // Corner icons may not start before the weather icon's end when
                        // mWeatherIconEnd is positive, and otherwise not before the day number
                        // plus padding on both sides.
                        mCornerIconsMinStart[numberOfCell] = mWeatherIconEnd > 0f ? mWeatherIconEnd + mPaddingDayNumber : mDayNumberWidth + 2 * mPaddingDayNumber;
                    }
                }

                // show week numbers in the first column
                if (col == 0 && mShowWeekNumbers) {
                    // Outside bar mode a drawn weather icon replaces the week number. weekNumber
                    // is still advanced below, so later rows stay correct.
                    if (!weatherIconDrawn || mBarMode) {

                        int weekNumberColor = mPaintWeekNumber.getColor();
                        if (drawColorizeDays) {
                            int newDayColor = SharedColorUtil.getReadableColorOnColorizedDay(mColorizedDays.get(julianDay), weekNumberColor, 1.5f, false);
                            mPaintWeekNumber.setColor(newDayColor);
                        }

                        // A first-column cell that has corner icons stores its week number and
                        // colour in the corner buffers instead of drawing it.
                        if (!mBarMode && (mCornerMoonIcons[numberOfCell] != null || mCornerTimeChangeIcons[numberOfCell] != null)) {
                            mCornerWeekNumbers[numberOfCell] = weekNumber;
                            mCornerWeekNumberColors[numberOfCell] = mPaintWeekNumber.getColor();
                            mCornerWeekNumberPositionVertical = mWeekNumberPositionVertical;
                        } else if (mBarMode) {
                            if (mRightToLeftLayout) {
                                // Only right-to-left layouts convert the week number to
                                // language-specific digits.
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
                    // Wraps to week 1 after the last week of the first shown day's year. For
                    // example, with 52 weeks, week 52 is followed by week 1.
                    weekNumber++;
                    if (weekNumber > weeksInYear) {
                        weekNumber = 1;
                    }
                }
            }
            // prepare for next cell
            day++;
            julianDay++;
            dayOfWeek++;
            // Calendar weekdays run 1 to 7, so Saturday (7) is followed by Sunday (1).
            if (dayOfWeek > 7) {
                dayOfWeek -= 7;
            }

            // check if month changed
            if (day > mDayOfMonth) {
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
                // Past the end of a lunar month, the next lunar month begins, wrapping to 0 at
                // mLunarMaxMonth. Its length is only recomputed when mLunarMonthMaxCalendar holds
                // a different month.
                if (dayLunar > dayOfMonthLunar) {
                    monthLunar++;
                    if (monthLunar == mLunarMaxMonth) {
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
}
