/*
 * Draws one seven-day row of a watch month calendar: day cells with backgrounds, day numbers and
 * grid lines, then each day's events as bars. All-day items become horizontal strips at the top,
 * and timed items become vertical bars scaled to a configured core time window. setRowStartTime
 * must run before drawing or touch, and setItems expects a list sorted by start day with each
 * day's all-day items first. Each draw derives geometry from the canvas in setValues, paints cells
 * in drawMonthGrid, and drawEvents walks the list once, passing each day's run of items to
 * drawEventsForDayAsBars. A touch records the tapped column and its day start, and after
 * setJustClicked that column flashes for one frame.
 */
package com.welmerel.bizcal.watch.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.WatchBaseItem;

import java.util.ArrayList;
import java.util.Calendar;

public class WatchMonthRow extends View implements View.OnTouchListener {

    private final Paint mPaintLine;
    private final Paint mPaintBG;
    private final int mBgColorNextPreviousMonth;
    private final Paint mPaintText;
    private final Paint mPaintBorder;
    private final Paint mPaintBars;
    private final Calendar mTouchCalendar;
    private final int mJulianToday;
    private final float mTextPaddingStart;
    private final float mTextPaddingTop;
    private final float mHeightAllDayLine;
    private final float mSpacingAllDayLine;
    private final float mPaddingAllDayLineVertical;
    private final float mPaddingAllDayLinesTop;
    private final float mPaddingBarsLeftRight;
    private final float mPaddingBarsTopBottom;
    private final float mBarsEventMinHeight;
    private final int mBgColorToday;
    private final int mBgColorActive;
    private final int mColorBorderOverlappingEventsDefault;
    /**
     * Items in start-day order; the view keeps the caller's list and caches its size only when
     * setItems runs, so later changes to the list are not seen until setItems is called again.
     */
    private ArrayList<WatchBaseItem> mItemList;
    private int mItemListSize;
    /**
     * For each column and each all-day line, the id of the item whose strip already covers that
     * line; rebuilt on every drawEvents call.
     */
    private String[][] mAllDaySlots;
    private Calendar mRowStartCalendar;
    /**
     * Day of month, 0-based Calendar month and that month's length for the row's first day;
     * drawMonthGrid counts forward from these.
     */
    private int mRowStartDayOfMonth;
    private int mRowStartMonth;
    private int mRowStartMonthMax;
    private int mRowStartJulianDay;
    /**
     * 0-based month being shown; cells of any other month get the shaded background.
     */
    private int mCurrentMonth;
    /**
     * Column last touched, or -1; cleared by the next draw that paints the click highlight.
     */
    private int mActiveCol = -1;
    private boolean mJustClicked = false;
    /**
     * Next all-day line to try for the current day; reset before each day's events.
     */
    private int mBarsAllDayPos;
    /**
     * Bar geometry, recomputed from the canvas size by setValues on every draw.
     */
    private float mBarsStartX;
    private float mBarsStartY;
    private float mBarsPixelPerMinute;
    private float mWidthForBars;
    private float mWidthForConcurrentBars;
    private float mIndentBars;
    /**
     * End minute and column count of the previously drawn timed bar, used to separate back-to-back
     * bars.
     */
    private int mBarsLastEndMinute;
    private int mBarsLastMaxCol;
    /**
     * Holds -2 until the first overlapping bar of the day is drawn, then the default border color.
     */
    private int mColorBorderOverlappingEvents;
    private long mLastClickedDayStartTime;
    private float mWidth, mHeight, mWidthPerDay;
    /**
     * Core window bounds, compared against minutes of the day; read once from settings, and timed
     * bars are clipped to this range.
     */
    private final int mCoreStartTime;
    private final int mCoreEndTime;

    private static final int MAX_ALL_DAY_LINES = 2;
    private static final int MAX_SLOT_BARS = 3;

    public WatchMonthRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();

        mPaintLine = new Paint();
        mPaintLine.setColor(context.getColor(R.color.lines_color));
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeWidth(0);
        mPaintLine.setAntiAlias(true);

        mBgColorNextPreviousMonth = context.getColor(R.color.next_previous_month_bg);
        mPaintBG = new Paint();
        mPaintBG.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBG.setStrokeWidth(1);
        mPaintBG.setAntiAlias(true);
        mPaintBG.setColor(mBgColorNextPreviousMonth);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setTextSize(context.getResources().getDimension(R.dimen.text_size_day_number));
        mPaintText.setColor(context.getColor(R.color.month_day_numbers));

        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);

        mColorBorderOverlappingEventsDefault = Color.BLACK;
        mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);

        mPaintBorder.setStrokeWidth(0);

        mPaintBars = new Paint();
        mPaintBars.setStyle(Paint.Style.FILL);

        mBgColorToday = context.getColor(R.color.month_bg_color_today);
        mBgColorActive = context.getColor(R.color.month_bg_color_active);
        mTextPaddingStart = res.getDimension(R.dimen.text_padding_start);
        mTextPaddingTop = res.getDimension(R.dimen.text_padding_top);
        mHeightAllDayLine = res.getDimension(R.dimen.month_height_all_day_line);
        mSpacingAllDayLine = res.getDimension(R.dimen.month_spacing_all_day_line);
        mPaddingAllDayLineVertical = res.getDimension(R.dimen.month_padding_all_day_line_vertical);
        mPaddingAllDayLinesTop = res.getDimension(R.dimen.month_padding_all_day_lines_top);
        mPaddingBarsLeftRight = res.getDimension(R.dimen.month_padding_bars_left_right);
        mPaddingBarsTopBottom = res.getDimension(R.dimen.month_padding_bars_top_bottom);
        // Never below 3 pixels, so very short events stay visible.
        mBarsEventMinHeight = Math.max(res.getDimension(R.dimen.month_bars_event_min_height), 3);

        mTouchCalendar = Calendar.getInstance();
        // Today is fixed when the view is built, so the highlighted day does not move if the view
        // lives past midnight.
        mJulianToday = SharedDateTimeUtil.getJulianDay(mTouchCalendar);

        mCoreStartTime = WatchSettingsHelper.Time.getStartTime(context);
        mCoreEndTime = WatchSettingsHelper.Time.getEndTime(context);

        this.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setValues(canvas);
        drawMonthGrid(canvas);
        drawEvents(canvas);

        // drawMonthGrid has already painted the highlight and cleared mActiveCol, so clearing the
        // flag and redrawing after 20 ms removes it again.
        if (mJustClicked) {
            mJustClicked = false;
            postInvalidateDelayed(20);
        }
    }

    /**
     * Example: a 280-pixel-wide canvas gives 40 pixels per day; with 2 pixels of side padding a
     * single bar is 36 wide, a concurrent bar 25.2, mIndentBars is 5.4, and bars start 2 pixels
     * into the cell.
     */
    private void setValues(Canvas canvas) {
        mHeight = canvas.getHeight();
        mWidth = canvas.getWidth();
        mWidthPerDay = mWidth / 7;
        float barsHeight = mHeight - mTextPaddingTop - 2 * mPaddingBarsTopBottom;
        mWidthForBars = mWidthPerDay - 2 * mPaddingBarsLeftRight;
        mWidthForConcurrentBars = mWidthForBars * 0.7f;
        mIndentBars = (mWidthPerDay - (2 * mPaddingBarsLeftRight) -mWidthForConcurrentBars) / 2;
        mBarsStartX = mWidthPerDay - mWidthForBars - mPaddingBarsLeftRight;
        // Pixels per core minute: a 60-pixel bar area over a 480 to 1080 window gives 0.1.
        mBarsPixelPerMinute = barsHeight / (mCoreEndTime - mCoreStartTime);
        // The bar area is bottom-aligned, ending mPaddingBarsTopBottom above the bottom edge.
        mBarsStartY = mHeight - barsHeight - mPaddingBarsTopBottom;
    }

    /**
     * Background order per cell: the just-clicked column first, then today, then shading for days
     * outside mCurrentMonth; other days keep the view background. Each special fill restores the
     * shade color because the plain branch relies on it.
     */
    private void drawMonthGrid(Canvas canvas) {
        int day = mRowStartDayOfMonth;
        int month = mRowStartMonth;
        int julianDay = mRowStartJulianDay;

        for (int i = 0; i < 7; i++) {

            if (i == mActiveCol && mJustClicked) {
                mActiveCol = -1;
                mPaintBG.setColor(mBgColorActive);
                canvas.drawRect(i * mWidthPerDay, 0, (i +1) * mWidthPerDay - 1, mHeight, mPaintBG);
                mPaintBG.setColor(mBgColorNextPreviousMonth);
            } else {
                if (julianDay == mJulianToday) {
                    mPaintBG.setColor(mBgColorToday);
                    canvas.drawRect(i * mWidthPerDay, 0, (i + 1) * mWidthPerDay - 1, mHeight, mPaintBG);
                    mPaintBG.setColor(mBgColorNextPreviousMonth);
                } else {
                    if (month != mCurrentMonth) {
                        canvas.drawRect(i * mWidthPerDay, 0, (i +1) * mWidthPerDay - 1, mHeight, mPaintBG);
                    }
                }
            }

            canvas.drawText(String.valueOf(day), i * mWidthPerDay + mTextPaddingStart, mTextPaddingTop, mPaintText);

            day++;
            julianDay++;
            // A row crosses at most one month change: starting on the 29th of a 30-day month gives
            // 29, 30, 1, 2, 3, 4, 5, with month rolling from 11 back to 0 at year end.
            if (day > mRowStartMonthMax) {
                if (++month == 12) month = 0;
                day = 1;
            }
        }

        // eight vertical lines plus the bottom line, four coordinates each
        float x = -mWidthPerDay;
        // 36 floats: the loop fills the first 32 with verticals at x = 0, 40, ..., 280 for
        // 40-pixel cells (x starts one cell to the left), and the last four hold the bottom edge.
        int count = 9 * 2 * 2;
        float[] pts = new float[count];
        for (int i = 0; i < count - 4; i += 2 * 2) {
            x += mWidthPerDay;
            pts[i] = x;
            pts[i + 1] = 0;
            pts[i + 2] = x;
            pts[i + 3] = mHeight;
        }
        pts[count - 4] = 0;
        pts[count - 3] = mHeight;
        pts[count - 2] = mWidth;
        pts[count - 1] = mHeight;

        canvas.drawLines(pts, mPaintLine);
    }


    /**
     * Walks the sorted list with two indices: for each column it skips items starting before that
     * day, then takes the run that starts on it. The list is traversed once per draw, and items
     * starting before the row's first day are never drawn.
     */
    protected void drawEvents(Canvas canvas) {
        int julianDay = mRowStartJulianDay;

        if (mItemList != null && mItemListSize > 0) {

            // A fresh table per draw, so reservations from the previous frame do not carry over.
            mAllDaySlots = new String[7][MAX_ALL_DAY_LINES];

            int firstIndexOfCurDay = 0;

            for (int i = 0; i < 7; i++) {
                // search for the first index that is not before the current day
                while (firstIndexOfCurDay < mItemListSize
                        && mItemList.get(firstIndexOfCurDay).getStartDay() < julianDay) {
                    firstIndexOfCurDay++;
                }

                if (firstIndexOfCurDay < mItemListSize) {
                    int firstIndexOfNextDay = firstIndexOfCurDay;
                    // search for the first index that is not within the current day
                    while (firstIndexOfNextDay < mItemListSize
                            && mItemList.get(firstIndexOfNextDay).getStartDay() == julianDay) {
                        firstIndexOfNextDay++;
                    }
                    int lastIndexOfCurDay = firstIndexOfNextDay - 1;

                    if (firstIndexOfCurDay <= lastIndexOfCurDay) {
                        drawEventsForDayAsBars(canvas, i, firstIndexOfCurDay, lastIndexOfCurDay);
                    }
                    firstIndexOfCurDay = firstIndexOfNextDay;
                }
                julianDay++;
            }
        }
    }

    /**
     * Resets the per-day state, draws the leading all-day items, then draws timed items in up to
     * three passes. Pass 0 draws column 0, pass 1 column 1, and pass 2 column 2 with every higher
     * column merged into it, so later columns paint over earlier ones. Passes stop early once no
     * remaining item has a higher column.
     */
    private void drawEventsForDayAsBars(Canvas canvas, int column, int firstIndexOfCurDay, int lastIndexOfCurDay) {

        mBarsAllDayPos = 0;
        mBarsLastEndMinute = 0;
        mBarsLastMaxCol = 0;
        mColorBorderOverlappingEvents = -2;

        // Draw all events of the day
        boolean containsEventsWithHigherColumn = true;

        // First, draw all-day events. The all-day events are always in the front of the list.
        int index = 0;
        while (firstIndexOfCurDay + index <= lastIndexOfCurDay
                && mItemList.get(firstIndexOfCurDay + index).drawAsAllDay()) {
            drawOneEventAsBar(canvas, column, mItemList.get(firstIndexOfCurDay + index));
            index++;
        }

        for (int numberOfColumnsDrawn = 0; numberOfColumnsDrawn < MAX_SLOT_BARS && containsEventsWithHigherColumn; numberOfColumnsDrawn++) {
            containsEventsWithHigherColumn = false;
            for (int i = index; firstIndexOfCurDay + i <= lastIndexOfCurDay; i++) {
                WatchBaseItem curItem = mItemList.get(firstIndexOfCurDay + i);
                if (curItem.getColumn() == numberOfColumnsDrawn || (numberOfColumnsDrawn == MAX_SLOT_BARS - 1 && curItem.getColumn() >= MAX_SLOT_BARS - 1)) {
                    // after the last possible column, all higher event's columns will be merged to the last possible column
                    drawOneEventAsBar(canvas, column, curItem);

                } else if (curItem.getColumn() > numberOfColumnsDrawn) {
                    containsEventsWithHigherColumn = true;
                }
            }
        }

        // The tracker only ever holds -2 or the default, so this resets the border paint on days
        // where no overlapping bar was drawn.
        if (mColorBorderOverlappingEvents != mColorBorderOverlappingEventsDefault) {
            mPaintBorder.setColor(mColorBorderOverlappingEventsDefault);
        }
    }

    /**
     * The all-day path takes the next free all-day line, draws a strip across this week's share of
     * the event's days and reserves that line in later columns. The timed path clips minutes to
     * the core window, picks a horizontal slot from the item's column and the day's concurrency,
     * and draws a filled bar, with a border when events overlap.
     */
    private void drawOneEventAsBar(Canvas canvas, int column, WatchBaseItem evt) {
        int startMinute, endMinute;
        if (evt.drawAsAllDay()) {
            // Column 0 always draws, so an event continuing from the previous week starts a new
            // strip.
            if (column == 0) {
                // the first column always draws the bar
            } else if (evt.isMultiDayDuplicate() && (evt.isAllDay() || evt.getMultiDayOriginalStartDay() != evt.getStartDay() - 1) && eventAlreadyDrawn(column, evt.getItemId(), MAX_ALL_DAY_LINES, mAllDaySlots)) {
                return;
            }

            // Skips lines taken by earlier items of this day or reserved by strips started in
            // earlier columns.
            while (mBarsAllDayPos < MAX_ALL_DAY_LINES && mAllDaySlots[column][mBarsAllDayPos] != null) {
                mBarsAllDayPos++;
            }

            // Only two lines fit; further all-day items of the day are dropped.
            if (mBarsAllDayPos >= MAX_ALL_DAY_LINES) {
                return;
            }

            int allDaysCount = getDaysForEvent(evt);

            // Continuations get no left gap, so the strip reads as running on from the day before;
            // only all-day items that end within this week get a right gap.
            float spaceLeftForBar = evt.isMultiDayDuplicate() ? 0 : mSpacingAllDayLine;
            int daysInCurWeek = 7 - column;
            float spaceRightForBar = 0;
            if (evt.isAllDay()) {
                spaceRightForBar = allDaysCount <= daysInCurWeek ? mSpacingAllDayLine : 0;
            }

            if (allDaysCount > 1) {
                // Example: a 4-day event at column 5 is drawn over columns 5 and 6 and reserves
                // its line in column 6; the remaining days are left to the next row.
                fillAllDaySlots(mAllDaySlots, column, allDaysCount, mBarsAllDayPos, evt);
            }

            int days;
            if (allDaysCount <= daysInCurWeek) {
                days = allDaysCount;
            } else {
                days = daysInCurWeek;
            }

            setBarColor(evt);

            // Line n sits n times (line height plus vertical padding) below
            // mPaddingAllDayLinesTop, and every edge is pushed out by half a pixel.
            canvas.drawRect(column * mWidthPerDay + spaceLeftForBar - 0.5f, mBarsAllDayPos * (mHeightAllDayLine + mPaddingAllDayLineVertical) + mPaddingAllDayLinesTop - 0.5f, (column + days) * mWidthPerDay - spaceRightForBar + 0.5f, mBarsAllDayPos * (mHeightAllDayLine + mPaddingAllDayLineVertical) + mPaddingAllDayLinesTop + mHeightAllDayLine + 0.5f, mPaintBars);

            mBarsAllDayPos++;
            return;
        } else {
            startMinute = evt.getStartMinute();
            endMinute = evt.getEndMinute();

            // A continuation day of a multi-day event starts at midnight; an event that ends on a
            // later day, or whose end is before its start, runs to 1440, the end of this day.
            if (evt.getMultiDayOriginalStartDay() != evt.getStartDay()) {
                startMinute = 0;
            } else if (evt.getStartDay() == evt.getEndDay() && startMinute <= endMinute) {
                // leave endMinute where it is
            } else {
                endMinute = 24 * 60;
            }
        }

        // A bar that only touches a window edge is also skipped unless it has zero length, e.g.
        // 1020 to 1080 against a window starting at 1080.
        if (endMinute < mCoreStartTime || startMinute > mCoreEndTime
                || (endMinute == mCoreStartTime && endMinute != startMinute)
                || (startMinute == mCoreEndTime && endMinute != startMinute)) {
            // outside the visible core time, nothing to draw
            return;
        }

        // Continuations start at the top of the window, and anything ending on a later day stops
        // at its bottom.
        if (startMinute < mCoreStartTime || evt.isMultiDayDuplicate()) {
            startMinute = mCoreStartTime;
        }
        if (endMinute > mCoreEndTime || evt.getEndDay() > evt.getStartDay()) {
            endMinute = mCoreEndTime;
        }

        int maxCol = evt.getColumn();

        // Columns 3 and above share the last slot.
        if (maxCol >= MAX_SLOT_BARS) {
            maxCol = MAX_SLOT_BARS - 1;
        }

        float height = (endMinute - startMinute) * mBarsPixelPerMinute;
        if (height < mBarsEventMinHeight) {
            height = mBarsEventMinHeight;
        }

        float startX = column * mWidthPerDay + mBarsStartX;
        // With a 10.8-pixel gap between full and concurrent width, two columns put column 0 at
        // +10.8 and column 1 at 0. Three or more put columns 0, 1 and 2 at +10.8, +5.4 and 0, i.e.
        // right, centre and left.
        if (evt.getMaxColumns() > 1) {
            float add = mIndentBars;
            if (evt.getMaxColumns() == 2) {
                add = mWidthForBars - mWidthForConcurrentBars;
            }
            startX = startX + (mWidthForBars - mWidthForConcurrentBars) - ((maxCol) * add);
        }

        float startY = mBarsStartY + (startMinute - mCoreStartTime) * mBarsPixelPerMinute;

        float endX = startX + ((evt.getMaxColumns() == 1) ? mWidthForBars : mWidthForConcurrentBars);
        float endY = startY + height;

        // Back-to-back single-column bars: the top moves down 1 pixel after an overlapped bar,
        // otherwise 2, to keep them apart; endY is unchanged, so the bar gets shorter.
        if (evt.getMaxColumns() == 1) {
            if (mBarsLastEndMinute == startMinute) {
                startY += mBarsLastMaxCol > 1 ? 1 : 2;
            }
        }

        setBarColor(evt);
        canvas.drawRect(startX, startY, endX, endY, mPaintBars);

        if (evt.getMaxColumns() > 1) { // draw a border around event
            if (mColorBorderOverlappingEvents == -2) {
                mColorBorderOverlappingEvents = mColorBorderOverlappingEventsDefault;
            }
            canvas.drawRect(startX, startY, endX, endY, mPaintBorder);
        }

        mBarsLastEndMinute = endMinute;
        mBarsLastMaxCol = evt.getMaxColumns();
    }

    private void setBarColor(WatchBaseItem item) {
        mPaintBars.setColor(item.getColor());
    }

    /**
     * True when any of the first allDayLines lines of that column holds itemId; TextUtils.equals
     * also counts two nulls as equal.
     */
    public static boolean eventAlreadyDrawn(int column, String itemId, int allDayLines, String[][] allDaySlots) {
        for (int i = 0; i < allDayLines; i++) {
            if (TextUtils.equals(allDaySlots[column][i], itemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * All-day items count both end days, and timed items count day boundaries crossed: start day
     * 10 and end day 12 give 3 for all-day and 2 for timed.
     */
    public static int getDaysForEvent(WatchBaseItem event) {
        int allDaysCount;
        if (event.isAllDay()) {
            allDaysCount = event.getEndDay() - event.getStartDay() + 1;
        } else {
            allDaysCount = event.getEndDay() - event.getStartDay();
        }
        return allDaysCount;
    }

    /**
     * Starts after column because the strip's own cell is drawn directly, and stops at 7 so a
     * strip never reserves past the row.
     */
    public static void fillAllDaySlots(String[][] allDaySlots, int column, int daysForEvent, int pos, WatchBaseItem item) {
        int last = daysForEvent + column;
        if (last > 7) {
            last = 7;
        }
        for (int i = column + 1; i < last; i++) {
            allDaySlots[i][pos] = item.getItemId();
        }
    }

    /**
     * start is the first day's time in millis; currentMonth is the 0-based Calendar month whose
     * days stay unshaded.
     */
    public void setRowStartTime(long start, int currentMonth) {
        mRowStartCalendar = Calendar.getInstance();
        mRowStartCalendar.setTimeInMillis(start);
        mRowStartDayOfMonth = mRowStartCalendar.get(Calendar.DAY_OF_MONTH);
        mRowStartMonth = mRowStartCalendar.get(Calendar.MONTH);
        mRowStartMonthMax = mRowStartCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mRowStartJulianDay = SharedDateTimeUtil.getJulianDay(mRowStartCalendar);
        mCurrentMonth = currentMonth;

        invalidate();
    }


    /**
     * Maps x to a column by flooring against the cell width, then adds that many days to the row
     * start through Calendar, which carries month and year changes. Returns false so the view's
     * own touch handling, including clicks, still runs; the highlight appears only if
     * setJustClicked is called before the next draw.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float touchX = event.getX();
        float touchDay = touchX / mWidthPerDay;
        int dayOffset = (int) Math.floor(touchDay);
        mActiveCol = dayOffset;

        mTouchCalendar.setTimeInMillis(mRowStartCalendar.getTimeInMillis());
        mTouchCalendar.add(Calendar.DAY_OF_MONTH, dayOffset);

        mLastClickedDayStartTime = mTouchCalendar.getTimeInMillis();
        invalidate();
        return false;
    }


    public long getLastClickedDay() {
        return mLastClickedDayStartTime;
    }

    public void setJustClicked() {
        mJustClicked = true;
    }

    public void setItems(ArrayList<WatchBaseItem> itemsList) {
        mItemList = itemsList;
        if (itemsList != null) {
            mItemListSize = itemsList.size();
        }
    }

}
