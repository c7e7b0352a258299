package com.welmerel.bizcal.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.data.model.BaseItem;
import java.util.List;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    private final TextPaint mPaintBlackText = new TextPaint();
    private int mMaxColumnAllDayEvents;
    private float mAllDayEventHeight;

    private boolean mIsDarkTheme;
    private int mJulianStartDay;
    private float mWidthPerDay;

    protected boolean mAllDayAreaIsExpanded = false;

    private float mDraggedEventX;
    private float mDraggedEventShadowY1;
    private float mDraggedEventShadowY2;

    private float mPaddingAllDayEvent;

    private boolean mDragActive;
    private boolean mRightToLeftLayout;

    private int mMaxFullAllDayLinesNotExpanded;
    private int mDayNumber;
    protected float mHeightBarTop;

    protected float mWidthBarLeft;
    protected int mWidth;
    protected int mEventListSize;
    private float mTranslateX;

    private BaseItem mDraggedEvent;
    private boolean mEventCreationDrawerTaskWithoutDueDate;

    private List mEventList;

    private int mIndexFirstVisibleEvent;

    private int mDraggedEventCurrentJulianDay;
    private int mDraggedEventIndex;

    private int mCurrentLinesAllDayEvents;
    private boolean mAdjustEventTextColor;
    private boolean mEventTextColorAlwaysBlack;

    private float mTriangleWidth;
    private final Paint mPaintTriangle = new Paint();
    private final Paint mPaintTriangleBorder = new Paint();
    private Rect mRect = new Rect();
    private final Path mPathTriangle = new Path();
    private int mNumberSharedEventsLastDay;
    private final TextPaint mPaintWhiteText = new TextPaint();
    private final TextPaint mPaintFadePastEventsLightThemeText = new TextPaint();

    private TextPaint getTextPaint(BaseItem baseItem) {

        if (mEventTextColorAlwaysBlack ||
                (mAdjustEventTextColor && !baseItem.getTextColorOnColoredBgIsWhite())) {    // black text

            if (fadeEvent(baseItem)) { // fading event

                if (mIsDarkTheme) {
                    return mPaintBlackText;
                } else {
                    return mPaintFadePastEventsLightThemeText;
                }

            } else { // Defaults to black text.

                return mPaintBlackText;
            }
        } else { // white text

            if (fadeEvent(baseItem)) {

                if (mIsDarkTheme) {
                    return mPaintBlackText;
                } else {
                    return mPaintWhiteText;
                }
            } else {
                return mPaintWhiteText;
            }
        }
    }

    /**
     * Draws two small triangles at opposite corners of the item's rect, each filled light grey and
     * then outlined with the border paint.
     */
    private void drawMultiSelectionMarker(Canvas canvas, float left, float top, float right, float bottom) {

        // Each triangle is capped at two thirds of the rect's size, so a 30 px wide rect gets at
        // most a 20 px wide triangle.
        float widthTriangleBottom = Math.min(mTriangleWidth, Math.abs(right - left) / 1.5f);
        float heightTriangle = Math.min(mTriangleWidth, Math.abs(bottom - top) / 1.5f);

        mPathTriangle.reset();
        // In right-to-left layouts the vertical ends swap, so the first triangle sits at the
        // bottom right and the second at the top left.
        float startHeight = mRightToLeftLayout ? bottom : top;
        float endHeight = mRightToLeftLayout ? top : bottom;

        mPathTriangle.moveTo(right, startHeight);

        mPathTriangle.lineTo(right - widthTriangleBottom, startHeight);

        mPathTriangle.lineTo(right, mRightToLeftLayout ? startHeight - heightTriangle : startHeight + heightTriangle);

        mPathTriangle.close();

        mPaintTriangle.setColor(Color.LTGRAY);
        canvas.drawPath(mPathTriangle, mPaintTriangle);
        canvas.drawPath(mPathTriangle, mPaintTriangleBorder);

        mPathTriangle.reset();
        mPathTriangle.moveTo(left, endHeight);

        mPathTriangle.lineTo(left + widthTriangleBottom, endHeight);

        mPathTriangle.lineTo(left, mRightToLeftLayout ? endHeight + heightTriangle : endHeight - heightTriangle);

        mPathTriangle.close();

        mPaintTriangle.setColor(Color.LTGRAY);
        canvas.drawPath(mPathTriangle, mPaintTriangle);
        canvas.drawPath(mPathTriangle, mPaintTriangleBorder);
    }


    private int getMaxSlot() {
        // The expanded all-day area allows 10 lines; otherwise the configured limit applies.
        int maxSlot = mAllDayAreaIsExpanded ? 10 : mMaxFullAllDayLinesNotExpanded;

        // When only one column would overflow, it gets its own line instead of a shared overflow
        // line. For example, with a limit of 2 and 3 columns, 3 lines are used.
        if (mMaxColumnAllDayEvents == maxSlot + 1) {

            maxSlot += 1;
        }
        return maxSlot;
    }

    private int getDaysToDraw() {
        // While scrolled part-way, one extra day is drawn so the partly visible day at the edge is
        // filled.
        return mTranslateX == 0 ? mDayNumber : mDayNumber + 1;
    }

    private void drawDraggedEvent(Canvas canvas) {

        if (mDraggedEventIndex != -1 && mDraggedEvent != null && !mEventCreationDrawerTaskWithoutDueDate) {

            // A value of -1 for both shadow positions means no timed-grid shadow; only the timed
            // branch below can set them again.
            mDraggedEventShadowY1 = mDraggedEventShadowY2 = -1;

            if (mDraggedEvent.isAllDay()) {

                int customDomainSize = getDaysToDraw();
                int startDay = mDraggedEventCurrentJulianDay - mJulianStartDay;
                // Clamped so an item from a hidden column is drawn on the last visible line.
                int column = Math.min(mDraggedEvent.getColumn(), (mCurrentLinesAllDayEvents - 1));
                // Capped so the rect does not run past the end of the drawn day range.
                int daysForEvent = Math.min(getDaysForEvent(mDraggedEvent), (customDomainSize + 1) - startDay);


                // A padding of -1 pushes the edge one pixel outward, so a continued segment joins
                // its neighbour without a gap.
                float paddingLeft = mDraggedEvent.isMultiDayDuplicate() ? -1 : mPaddingAllDayEvent;
                float paddingRight = (startDay + daysForEvent - 1 <= customDomainSize) ? mPaddingAllDayEvent : -1;

                final Rect rectRound;

                // During a drag, the horizontal position follows the touch point rather than the
                // item's day.
                if (mDragActive) {

                    int left = mRightToLeftLayout ? Math.round(mDraggedEventX - (daysForEvent - 1) * mWidthPerDay + paddingRight)
                            : Math.round(mDraggedEventX + paddingLeft);

                    int right = mRightToLeftLayout ? Math.round(mDraggedEventX + mWidthPerDay - paddingLeft)
                            : Math.round(mDraggedEventX + (daysForEvent * mWidthPerDay) - paddingRight);

                    rectRound = new Rect(
                            left,
                            Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * column + mPaddingAllDayEvent),
                            right,
                            Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (column + 1))
                    );

                } else {

                    int left = mRightToLeftLayout ? Math.round((mDayNumber - startDay - daysForEvent) * mWidthPerDay - mTranslateX + paddingRight)
                            : Math.round(mWidthBarLeft + startDay * mWidthPerDay - mTranslateX + paddingLeft);

                    int right = mRightToLeftLayout ? Math.round((mDayNumber - startDay) * mWidthPerDay - mTranslateX - paddingLeft)
                            : Math.round(mWidthBarLeft + (startDay + daysForEvent) * mWidthPerDay - mTranslateX - paddingRight);


                    rectRound = new Rect(
                            left,
                            Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * column + mPaddingAllDayEvent),
                            right,
                            Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (column + 1))
                    );
                }

                // An item with id "-42", or a one-day item alone in its day, is drawn two lines
                // tall.
                boolean drawTwoLines = mDraggedEvent.getItemId().equals("-42")
                        || (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() && mDraggedEvent.getMaxColumns() == 1);

                if (drawTwoLines) {

                    rectRound.bottom = Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (column + 2));
                }

                // The last drawn rect is kept in mRect.
                mRect = rectRound;

                drawOneAllDayEvent(canvas, mDraggedEvent, rectRound, mDraggedEventIndex, false, true, drawTwoLines);

            } else {

                drawOneEvent(canvas, mDraggedEvent, mDraggedEventCurrentJulianDay - mJulianStartDay, mDraggedEventIndex, true);
            }
        }
    }


    private void drawAllDayEvents(Canvas canvas) {

        int startDay = mJulianStartDay;

        if (mEventList != null && (mEventListSize > 0)) {

            int firstVisibleEvent = mIndexFirstVisibleEvent;
            int customDomainSize = getDaysToDraw();
            int maxSlot = getMaxSlot();

            mNumberSharedEventsLastDay = 0;

            // This assumes mEventList is sorted by start day. Each day resumes scanning where the
            // previous day stopped.
            for (int day = 0; day < customDomainSize; day++) {

                int eventIndex = firstVisibleEvent;

                while ((eventIndex < mEventListSize) && (((BaseItem) mEventList.get(eventIndex)).getStartDay() < startDay)) {
                    eventIndex++;
                }

                if (eventIndex < mEventListSize) {

                    int firstIndex = eventIndex;

                    // Only the leading run of all-day items for this start day is collected;
                    // anything after the first non-all-day item of that day is not drawn here.
                    while ((eventIndex < mEventListSize) && (((BaseItem) mEventList.get(eventIndex)).getStartDay() == startDay)
                            && ((BaseItem) mEventList.get(eventIndex)).drawAsAllDay()) {
                        eventIndex++;
                    }

                    int lastIndex = eventIndex - 1;

                    if (firstIndex <= lastIndex) {

                        drawAllDayEventsForDay(canvas, day, firstIndex, lastIndex, maxSlot, customDomainSize);
                    }
                }

                firstVisibleEvent = eventIndex;
                startDay++;
            }
        }
    }

    private void drawAllDayEventsForDay(Canvas canvas, int currentDay, int firstIndex, int lastIndex,
                                        int maxSlot, int customDomainSize) {

        int i;

        for (i = firstIndex; i <= lastIndex; i++) {

            BaseItem baseItemEvent = (BaseItem) mEventList.get(i);

            // skip if current day is not the first visible one and event has been started before
            if (!(((currentDay != 0) && baseItemEvent.isMultiDayDuplicate())
                    && (baseItemEvent.isAllDay() || baseItemEvent.isExchangeAllDay()
                    || (baseItemEvent.getMultiDayOriginalStartDay() != (baseItemEvent.getStartDay() - 1))))) {

                // A max column count of 0 means the item's column has not been computed yet.
                if (baseItemEvent.getMaxColumns() == 0) {
                    computeMultiDayDuplicateColumn(baseItemEvent, (lastIndex - firstIndex) + 1, i);
                }

                int column = baseItemEvent.getColumn();

                // Items at or beyond maxSlot are not drawn here; they go to the shared overflow
                // line below.
                if (column < maxSlot) {

                    int daysForEvent = Math.min(getDaysForEvent(baseItemEvent), customDomainSize + 1);

                    float paddingLeft = baseItemEvent.isMultiDayDuplicate() ? -1 : mPaddingAllDayEvent;
                    float paddingRight = (currentDay + daysForEvent - 1 <= customDomainSize) ? mPaddingAllDayEvent : -1;

                    if (!baseItemEvent.isAllDay() && !baseItemEvent.isExchangeAllDay()) {

                        // Timed items drawn in the all-day area get no padding on either side.
                        paddingLeft = paddingRight = 0;
                    }

                    // Despite its name, this counts line heights: a lone one-day item for the day
                    // is drawn two lines tall.
                    int daysToDraw = 1;

                    if ((firstIndex == lastIndex)
                            && (baseItemEvent.getMultiDayOriginalStartDay() == baseItemEvent.getEndDay())) {
                        daysToDraw = 2;
                    }

                    if (mRightToLeftLayout) {

                        // The right-to-left rect is mirrored from mWidth minus the left bar width.
                        mRect = new Rect(
                                Math.round(mWidth - mWidthBarLeft - (currentDay + daysForEvent) * mWidthPerDay - mTranslateX + paddingRight),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * column + mPaddingAllDayEvent),
                                Math.round(mWidth - mWidthBarLeft - (currentDay) * mWidthPerDay - mTranslateX - paddingLeft),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (column + daysToDraw))
                        );

                    } else {

                        mRect = new Rect(
                                Math.round(mWidthBarLeft + currentDay * mWidthPerDay - mTranslateX + paddingLeft),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * column + mPaddingAllDayEvent),
                                Math.round(mWidthBarLeft + (currentDay + daysForEvent) * mWidthPerDay - mTranslateX - paddingRight),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (column + daysToDraw))
                        );
                    }

                    drawOneAllDayEvent(canvas, baseItemEvent, mRect, i, false, false, daysToDraw == 2);
                }
            }
        }

        // All items in columns at or beyond maxSlot share a single line at row maxSlot, splitting
        // the day's width. If numberEvents is 0, nothing matches and nothing is drawn.
        if (mMaxColumnAllDayEvents >= maxSlot) { // overload

            int startIndexOverload = firstIndex;
            int numberEvents = 0;

            while (startIndexOverload <= lastIndex) {

                BaseItem currentEvent = (BaseItem) mEventList.get(startIndexOverload);

                if (currentEvent.getMaxColumns() == 0) {
                    computeMultiDayDuplicateColumn(currentEvent, (lastIndex - firstIndex) + 1, startIndexOverload);
                }
                if (currentEvent.getColumn() >= maxSlot) {
                    numberEvents++;
                }
                startIndexOverload++;
            }

            // For example, with 120 px per day and 3 overflow items, each gets 40 px and the third
            // starts at x offset 80.
            float overloadWidthPerDay = mWidthPerDay / (float) numberEvents;
            startIndexOverload = 0;
            int countEvents = 0;


            while (startIndexOverload + firstIndex <= lastIndex) {

                BaseItem overloadEvent = (BaseItem) mEventList.get(firstIndex + startIndexOverload);

                // A continued overflow item is drawn only when the line is shared, when it starts
                // on this day, or on the first visible day.
                if ((overloadEvent.getColumn() >= maxSlot) && overloadEvent.drawAsAllDay() &&
                        ((mNumberSharedEventsLastDay > 1) ||
                                (numberEvents > 1) ||
                                (overloadEvent.getMultiDayOriginalStartDay() == overloadEvent.getStartDay()) ||
                                (currentDay == 0)
                        )) {

                    // A lone overflow item may stretch over following days; a shared one always
                    // covers a single day.
                    int daysToDraw = numberEvents == 1
                            ? getDaysToDrawInSharedLine(overloadEvent, lastIndex + 1, maxSlot, customDomainSize - currentDay) : 1;

                    float width = overloadWidthPerDay * daysToDraw;

                    // Right padding is only applied when a stretched item ends within the
                    // stretched range.
                    float paddingRight = (daysToDraw > 1) && ((overloadEvent.getStartDay() + daysToDraw) - 1 == overloadEvent.getEndDay()) ? mPaddingAllDayEvent : 0;

                    float xPositionInMainLine = countEvents * overloadWidthPerDay;

                    if (mRightToLeftLayout) {

                        mRect = new Rect(
                                Math.round((mDayNumber - currentDay) * mWidthPerDay - mTranslateX - xPositionInMainLine - width + paddingRight + 1f),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * maxSlot + mPaddingAllDayEvent),
                                Math.round((mDayNumber - currentDay) * mWidthPerDay - mTranslateX - xPositionInMainLine - 1f),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (maxSlot + 1))
                        );
                    } else {

                        // The 1 px insets on both sides keep adjacent overflow items from
                        // touching.
                        mRect = new Rect(
                                Math.round(mWidthBarLeft + currentDay * mWidthPerDay - mTranslateX + xPositionInMainLine + 1f),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * maxSlot + mPaddingAllDayEvent),
                                Math.round(mWidthBarLeft + currentDay * mWidthPerDay - mTranslateX + xPositionInMainLine + width - paddingRight - 1f),
                                Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (maxSlot + 1))
                        );
                    }

                    drawOneAllDayEvent(canvas, overloadEvent, mRect, firstIndex + startIndexOverload, numberEvents > 1, false, false);
                    countEvents++;
                }
                startIndexOverload++;
            }
            // The count carries over to the next day's overflow check; it is reset to 0 at the
            // start of each drawing pass.
            mNumberSharedEventsLastDay = numberEvents;
        }
    }

    /**
     * Returns how many days a lone overflow item may span: until another overflow item with a
     * different id starts, until the item ends, or until the drawn range ends. For example, an
     * item on days 10 to 12 with 5 days left gives min(15, 13) - 10 = 3, or 1 if another overflow
     * item starts on day 11.
     */
    private int getDaysToDrawInSharedLine(BaseItem baseItem, int index, int maxSlot, int monthViewDays) {
        // When there is no later item in the list, the result is always 1.
        if (index < mEventListSize) {

            int startDay = baseItem.getStartDay();
            int endDay = Math.min(startDay + monthViewDays, baseItem.getEndDay() + 1);

            while (index < mEventListSize) {

                BaseItem nextSlot0Event = (BaseItem) mEventList.get(index);

                if (nextSlot0Event.getColumn() >= maxSlot && nextSlot0Event.drawAsAllDay() &&
                        (nextSlot0Event.getId() != null && !nextSlot0Event.getId().equals(baseItem.getId()))) {

                    endDay = nextSlot0Event.getStartDay();
                    break;

                } else if (nextSlot0Event.getStartDay() < endDay) {

                    index++;
                } else break;
            }
            return endDay - startDay;
        } else return 1;
    }
}
