package com.welmerel.bizcal.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.View;
import androidx.core.graphics.ColorUtils;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.util.SharedColorUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {

    private final Paint mPaintBars = new Paint();
    private final Paint mPaintBorder = new Paint();

    private final Paint mPaintTriangle = new Paint();
    private final Path mPathTriangle = new Path();
    private String[][] mAllDaySlots;

    private int mCurrentMonthFirstCell;
    private int mCurrentMonthLastCell;
    private int mJulianToday;

    private int mBGColorForSemiTransparentColors;

    private int mBarsColorTriangleBeforeCoreHours;
    private int mBarsColorTriangleAfterCoreHours;
    private final int mColorAdditionalEventsDefault;
    private final int mColorDisabledEvents;
    protected int mColorMonthGridBGPast;
    protected int mColorBGToday;
    private final int mColorBGActive;
    private final int mColorBorderOverlappingEventsDefault;

    private int mColorBorderOverlappingEvents;

    private int mFadePastEventsAlpha;

    protected Paint mPaintBG = new Paint();

    protected float mHeightPerDay;
    protected float mWidthPerDay;
    protected int mDaysPerRow;
    protected int mDayOfWeekFirstShownDay; // day of week, 1 to 7
    protected int mEventsPerCell;
    private int mBarsLastEndMinute;
    protected float mBarsStartX;
    protected float mBarsStartY;
    protected float mBarsPixelPerMinute;
    protected float mIndentBars;
    protected float mWidthForBars;
    protected float mWidthForConcurrentBars;
    private int mBarsLastMaxCol;
    private float mBarsEventMinHeight;
    protected int mCoreStartTime;
    protected int mCoreEndTime;
    private float mTranslateY = 0;
    protected float mBarsTriangleHeight;
    protected float mBarsTriangleWidth;
    protected int mMaxAllDayLines;
    private float mBarsTrianglePaddingTop;
    private int mBarsAllDayPos;

    private boolean mColorizeDaysSelectionActive = false;
    private boolean mMultiDaySelectionActive = false;
    private int mMultiDaySelectionStartCell;
    private int mMultiDaySelectionEndCell;
    private int mJulianActiveDay = -1;
    private final List mJulianSelectedDays = new ArrayList<>();
    protected int[] mColorBGWeekDays = new int[7];
    private boolean mCopyMoveEvents = false;
    private boolean mMultiCopyMoveEvents = false;
    private BaseItem[] mMoveEvents;
    private boolean mDatePickerActive = false;

    private final boolean mRightToLeftLayout;
    private final float mRoundCorners;
    protected float mPaddingTextLeftRight;
    private final float mHeightAllDayLine;
    private float mPaddingAllDayLine;
    private final float mPaddingAllDayLinesTop;
    private final int mWeekStartDay;
    private boolean mShowSaturday;
    private boolean mShowSunday;

    private boolean mColorizeDaysHide;
    private final boolean mColorizedDaysDisabledForMonthView;
    private HashMap mColorizedDays;

    private void drawOneEventAsBar(Canvas canvas, int row, int cell, int column, BaseItem event) {
        // column is important for side position of bar (left or right)
        // cell is important for bars for multi day events

        // mirrored column for right-to-left layouts
        int drawColumn = column;
        if (mRightToLeftLayout) {
            // Mirrors the column. With 7 days per row, column 0 draws at 6.
            drawColumn = mDaysPerRow - 1 - column;
        }

        // To make the multi select easier on copy mode for movable events, don't draw them if in copymode. But still draw events not movable
        if (mMoveEvents == null || !mCopyMoveEvents || !mMultiCopyMoveEvents || mJulianActiveDay != -1 || mJulianSelectedDays.size() > 0 || !event.isEventCopy()) {
            float rowTop = mHeightPerDay * row - mTranslateY;
            if (event.drawAsAllDay()) {
                // For multi day events starting in the previous month we also need to skip this bar, otherwise it is drawn twice
                if (column != 0 && event.isMultiDayDuplicate() && (event.isAllDay() || event.isExchangeAllDay() || event.getMultiDayOriginalStartDay() != event.getStartDay() - 1) && eventAlreadyDrawn(cell, event.getId(), mEventsPerCell, mAllDaySlots)) {
                    // Event was already drawn, skip new drawing
                    return;
                }

                // Skips lines already taken in this cell by earlier multi-day events. Bounds are
                // checked before indexing, so mAllDaySlots[cell] is read only for positions below
                // mMaxAllDayLines.
                while (mBarsAllDayPos < mMaxAllDayLines && mAllDaySlots[cell][mBarsAllDayPos] != null)
                    mBarsAllDayPos++;

                // Not enough space? Add +x for the last event
                if (mBarsAllDayPos >= mMaxAllDayLines) {
                    boolean colorizeDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);
                    if (mBarsColorTriangleAfterCoreHours == -1) {
                        if (fadeEvent(event)) {
                            mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        } else {
                            mBarsColorTriangleAfterCoreHours = colorizeDay ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor();
                        }
                    } else if (event.getColor() != mBarsColorTriangleAfterCoreHours) {
                        if (fadeEvent(event)) {
                            mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        } else {
                            mBarsColorTriangleAfterCoreHours = mColorAdditionalEventsDefault;
                            if (colorizeDay)
                                mBarsColorTriangleAfterCoreHours = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), mBarsColorTriangleAfterCoreHours, 1, false);
                        }
                    }
                } else {
                    int numberDays = getDaysForEvent(event);

                    // Left inset only on the event's own first day, not on continuation days.
                    float paddingLeft = event.isMultiDayDuplicate() ? 0 : mPaddingTextLeftRight / 2;
                    // Right inset only when the event ends in this row. With 7 per row, cell 5 and
                    // 2 days, 2 <= 2 gives the inset.
                    float paddingRight = numberDays <= mDaysPerRow - cell ? mPaddingTextLeftRight / 2 : 0;
                    float padding = (event.isAllDay() || event.isExchangeAllDay()) ? paddingRight : 0;

                    // Receives the full day count, before hidden weekend days are subtracted
                    // below.
                    if (numberDays > 1)
                        fillAllDaySlots(mAllDaySlots, cell, numberDays, mBarsAllDayPos, event);

                    // Don't draw hidden days
                    if (!mShowSaturday || !mShowSunday) {
                        // Hidden weekend days are removed so the bar spans only visible columns.
                        int hiddenDays = getNumberOfHiddenDaysBetween(cell, numberDays, mWeekStartDay, mShowSaturday, mShowSunday);
                        numberDays -= hiddenDays;
                    }

                    // Check if event exceeds the current row and reduce it to the current row
                    if (numberDays > mDaysPerRow - column) {
                        numberDays = mDaysPerRow - column;
                    }

                    if (fadeEvent(event)) {
                        int barColor = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        mPaintBars.setColor(barColor);
                    } else {
                        setBarColor(event);
                    }

                    if (mRightToLeftLayout) {
                        // Mirrored: the bar grows leftward from drawColumn, so the left and right
                        // insets swap sides. The ±0.5f widens the rect by half a pixel on each
                        // edge.
                        canvas.drawRoundRect(mWidthPerDay * (drawColumn - numberDays + 1) + padding - 0.5f, rowTop + (mHeightAllDayLine + mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop - 0.5f, mWidthPerDay * (drawColumn + 1) - paddingLeft + 0.5f, rowTop + mHeightAllDayLine * (mBarsAllDayPos + 1) + (mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop + 0.5f, mRoundCorners, mRoundCorners, mPaintBars);
                    } else {
                        canvas.drawRoundRect(mWidthPerDay * column + paddingLeft - 0.5f, rowTop + (mHeightAllDayLine + mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop - 0.5f, mWidthPerDay * (column + numberDays) - padding + 0.5f, rowTop + mHeightAllDayLine * (mBarsAllDayPos + 1) + (mPaddingAllDayLine) * mBarsAllDayPos + mPaddingAllDayLinesTop + 0.5f, mRoundCorners, mRoundCorners, mPaintBars);
                    }

                    mBarsAllDayPos++;
                }
            } else {
                int startMinute = event.getStartMinute();
                int endMinute = event.getEndMinute();

                // A continuation day of a timed multi-day event starts at minute 0. Its first day
                // runs to 1440 (24 * 60).
                if (event.getMultiDayOriginalStartDay() != event.getStartDay()) {
                    startMinute = 0;
                } else if (event.getStartDay() != event.getEndDay()) {
                    endMinute = 24 * 60;
                }

                // A bar is skipped when the event lies wholly outside core hours, or merely
                // touches a boundary: it ends exactly at core start or starts exactly at core end,
                // with nonzero length. With core 480–1080, 420–480 counts as before core hours,
                // while a zero-length 480–480 event is still drawn.
                if (!(endMinute >= mCoreStartTime && startMinute <= mCoreEndTime) || ((endMinute == mCoreStartTime && endMinute != startMinute) || (startMinute == mCoreEndTime && endMinute != startMinute))) {
                    boolean coloredDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);

                    // Anything ending at or before core start marks the upper triangle. Everything
                    // else marks the lower one.
                    if (endMinute <= mCoreStartTime) {
                        if (mBarsColorTriangleBeforeCoreHours == -1) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleBeforeCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleBeforeCoreHours = coloredDay ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor();
                            }
                        } else if (event.getColor() != mBarsColorTriangleBeforeCoreHours) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleBeforeCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleBeforeCoreHours = mColorAdditionalEventsDefault;
                                if (coloredDay) {
                                    mBarsColorTriangleBeforeCoreHours = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), mBarsColorTriangleBeforeCoreHours, 1, false);
                                }
                            }
                        }
                    } else {
                        if (mBarsColorTriangleAfterCoreHours == -1) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleAfterCoreHours = coloredDay ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor();
                            }
                        } else if (event.getColor() != mBarsColorTriangleAfterCoreHours) {
                            if (fadeEvent(event)) {
                                mBarsColorTriangleAfterCoreHours = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                            } else {
                                mBarsColorTriangleAfterCoreHours = mColorAdditionalEventsDefault;
                                if (coloredDay) {
                                    mBarsColorTriangleAfterCoreHours = SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), mBarsColorTriangleAfterCoreHours, 1, false);
                                }
                            }
                        }
                    }
                } else {
                    // Clamps to the core window. Continuation days start at core start, and events
                    // ending on a later day stop at core end.
                    if (startMinute < mCoreStartTime || event.isMultiDayDuplicate()) {
                        startMinute = mCoreStartTime;
                    }
                    if (endMinute > mCoreEndTime || event.getEndDay() > event.getStartDay()) {
                        endMinute = mCoreEndTime;
                    }

                    int column_event = event.getColumn();
                    // Caps the overlap position at 2, so there are at most three horizontal
                    // offsets.
                    if (column_event >= 3) {
                        column_event = 2;
                    }

                    // For example, 90 minutes at 0.5 px per minute gives 45 px, raised to
                    // mBarsEventMinHeight if smaller.
                    float barHeight = (endMinute - startMinute) * mBarsPixelPerMinute;
                    if (barHeight < mBarsEventMinHeight)
                        barHeight = mBarsEventMinHeight;

                    float xLeft;

                    if (event.getMaxColumns() > 1) {
                        float distX;
                        // Two overlapping columns offset by the width difference. Three or more
                        // step by mIndentBars.
                        if (event.getMaxColumns() == 2) {
                            distX = mWidthForBars - mWidthForConcurrentBars;
                        } else {
                            distX = mIndentBars;
                        }

                        if (!mRightToLeftLayout) {
                            // Left-to-right: column 0 sits rightmost and higher columns shift
                            // left. In the mirrored layout they shift right.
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

                    // A single-column bar that starts exactly where the previous bar ended is
                    // pushed down 1 px (2 px if the previous one was not in an overlap group) to
                    // leave a visible gap. This depends on the call order and on
                    // mBarsLastEndMinute from the previous call.
                    if (event.getMaxColumns() == 1 && mBarsLastEndMinute == startMinute) {
                        yTop += mBarsLastMaxCol > 1 ? 1 : 2;
                    }

                    // An opaque background goes under the faded bar so its alpha blends with a
                    // fixed color rather than with whatever was drawn beneath.
                    if (fadeEvent(event)) {
                        mPaintBG.setColor(mBGColorForSemiTransparentColors);
                        canvas.drawRoundRect(xLeft, yTop, xRight, yBottom, mRoundCorners, mRoundCorners, mPaintBG);

                        int barColor = ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha);
                        mPaintBars.setColor(barColor);
                    } else {
                        setBarColor(event);
                    }

                    canvas.drawRoundRect(xLeft, yTop, xRight, yBottom, mRoundCorners, mRoundCorners, mPaintBars);
                    if (event.getMaxColumns() > 1) {
                        // -2 means the border color is not yet computed. It is taken once from the
                        // cell background and then reused for later bars.
                        if (mColorBorderOverlappingEvents == -2) {
                            // The cell index passed on is row * 7 + cell.
                            mColorBorderOverlappingEvents = getColorBorderOverlappingEvents(event.getStartDay(), row * 7 + cell);
                            if (mColorBorderOverlappingEvents != mColorBorderOverlappingEventsDefault) {
                                mPaintBorder.setColor(mColorBorderOverlappingEvents);
                            }
                        }
                        canvas.drawRoundRect(xLeft, yTop, xRight, yBottom, mRoundCorners, mRoundCorners, mPaintBorder);
                    }
                    // Kept for the gap rule above on the next call.
                    mBarsLastEndMinute = endMinute;
                    mBarsLastMaxCol = event.getMaxColumns();
                }
            }
        }
    }

    /**
     * Returns the background color of a cell. The priority is multi-day selection, then active or
     * selected day (unless the date picker or colorize selection is active), then today, then the
     * weekday color inside the current month, and otherwise the past-month color.
     */
    private int getColorBorderOverlappingEvents(int julianDay, int cell) {
        int colorBGMonthGrid;
        // The selection range may run backwards, with the end cell before the start cell.
        boolean isMultiSelected = mMultiDaySelectionActive && (cell >= mMultiDaySelectionStartCell && cell <= mMultiDaySelectionEndCell || (cell >= mMultiDaySelectionEndCell && cell <= mMultiDaySelectionStartCell));

        if (mMultiDaySelectionActive && isMultiSelected) {
            colorBGMonthGrid = mColorBGActive;
        } else if (((julianDay == mJulianActiveDay) || (mJulianSelectedDays.contains(julianDay))) && (!mDatePickerActive) && (!mColorizeDaysSelectionActive)) {
            colorBGMonthGrid = mColorBGActive;
        } else if (julianDay == mJulianToday) {
            colorBGMonthGrid = mColorBGToday;
        } else {
            // mCurrentMonthLastCell == -1 treats every cell as part of the current month. The day
            // of week wraps past 7 and then becomes 0-based. With first shown day 2 and cell 6, 2
            // + 6 = 8 wraps to 1, giving index 0.
            if (cell >= mCurrentMonthFirstCell && cell <= mCurrentMonthLastCell || (mCurrentMonthLastCell == -1))
                colorBGMonthGrid = mColorBGWeekDays[((mDayOfWeekFirstShownDay + cell % 7) > 7 ? ((mDayOfWeekFirstShownDay + cell % 7) - 7) : (mDayOfWeekFirstShownDay + cell % 7)) - 1];
            else
                colorBGMonthGrid = mColorMonthGridBGPast;

        }
        return colorBGMonthGrid;
    }

    private void setBarColor(BaseItem event) {
        // Normal color unless move events exist, this event is not one of them, and a day is
        // active or selected. In that case the disabled color is used.
        if (mMoveEvents == null || eventIsMoveEvent(event.getId()) || (mJulianActiveDay == -1 && mJulianSelectedDays.size() == 0)) {
            boolean colorizeDay = mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay()) && !mColorizeDaysHide && (!mColorizedDaysDisabledForMonthView || mColorizeDaysSelectionActive);
            mPaintBars.setColor(colorizeDay ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 1, false) : event.getColor());
        } else {
            mPaintBars.setColor(mColorDisabledEvents);
        }
    }

    /**
     * With drawUp the flat edge is on top and the tip below. Otherwise the shape is flipped.
     * Height is mBarsTriangleHeight minus the top padding already added to startY.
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

        // In move mode with an active or selected day, the given color is replaced by the default
        // additional-events color.
        if (mMoveEvents != null && (mJulianActiveDay != -1 || mJulianSelectedDays.size() > 0)) {
            mPaintTriangle.setColor(mColorAdditionalEventsDefault);
        }
        canvas.drawPath(mPathTriangle, mPaintTriangle);
    }
}
