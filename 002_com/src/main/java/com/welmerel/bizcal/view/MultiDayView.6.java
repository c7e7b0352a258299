package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.content.res.AppCompatResources;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.ScreenshotUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Multi-day calendar view with one column per day, a time bar on the left and a day bar on top.
 * Content is shifted by mTranslateX and mTranslateY. In right-to-left layout the columns are
 * mirrored and the left bar width is not added to column positions.
 */
public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener,
        PopupMenu.OnMenuItemClickListener {

    private final Paint mPaintRect = new Paint();
    protected Paint mPaintTimeAndDays = new Paint();
    protected Paint mPaintTimeAndDaysBold = new Paint();
    private final Paint mPaintCurrentTimeLine = new Paint();
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Drawable caches. Moon icons are keyed by phase ordinal and daylight saving icons by drawable
     * resource id. Each entry keeps the tint it was created with.
     */
    private final SparseArray mMoonDrawables;
    private final SparseArray mDaylightSavingTimeChangeDrawables;
    protected Context mContext;
    protected int mHeight;
    protected boolean mDrawCurrentTimeLine;
    protected float mHeightBarTopDefault;
    protected float mHeightBarTop;
    protected float mWidthBarLeft;
    protected boolean mDrawDaylightSavingTimeChanges;
    private List mEventList;
    private String[] mLunarDayOfMonthStrings;
    private BaseActivity mActivity;
    private long mStartDay;
    private int mJulianStartDay;
    private boolean mRightToLeftLayout;
    private boolean mDrawMoonPhases;
    private boolean mDrawLunarDates;
    private Set mMoonPhases;
    private int mMoonTintColor;
    private ZoneId mDaylightSavingTimeChangeZoneId;
    private int mDaylightSavingTimeChangeTintColor;
    private int mJulianToday;
    private int mColorTriangleTop, mColorTriangleBottom;
    private float mTimeAndDaysHeight;
    private float mTimeLeftPaddingTop;
    private float mCurrentTimeLineY1, mCurrentTimeLineY2;
    private float mTranslateX, mTranslateY;
    private int mDragAndDropMode;
    private BaseItem mDraggedEvent;
    private float mDraggedEventShadowY1, mDraggedEventShadowY2;
    private int mDraggedEventCurrentJulianDay;
    private android.icu.util.Calendar mLunarCalendar;
    private float mHeightPerHour;
    private float mHeightPerMinute;
    private float mHeightAllDayArea;
    private int mDayNumber;
    private int mColorDraggedEventShadow;
    private float mDaysTopPaddingTop;
    private float mDaysTopPaddingLeft;
    private float mWidthPerDay;
    private boolean mMultiSelectionMode;
    private ArrayList mMultiSelectionSelectedItems;
    private OnNewEventPutInPlaceListener mOnNewEventPutInPlaceListener;
    protected int mEventListSize;
    private int mIndexFirstVisibleEvent;
    private boolean mShowArrowsToOutOfSightEvents;
    private float mTriangleHeight, mTriangleWidth, mPaddingTriangle;
    private float mHeightForEvents;

    /**
     * Does nothing without a listener. Picks the hour at the vertical centre of the visible range
     * on the start day and snaps its minutes to the drag-and-drop interval. For example, with
     * centerHour 10.4 and an interval of 15, the 24 minutes round to 30. A fraction near 1 can
     * round to 60 minutes, which the lenient Calendar carries into the next hour.
     */
    public void createEventInCenterOfView() {
        if (mOnNewEventPutInPlaceListener != null) {
            float dayTop = mHeightBarTop + mHeightAllDayArea + mTimeAndDaysHeight + mTimeLeftPaddingTop;
            // The scroll offset expressed in hours, e.g. mTranslateY 480 at 60 per hour gives 8.0.
            float firstVisibleHour = mTranslateY / mHeightPerHour;
            float lastVisibleHour = (mHeight + mTimeAndDaysHeight - (dayTop - mHeightPerHour + mHeightPerHour - mTranslateY)) / mHeightPerHour;
            float centerHour = firstVisibleHour + (lastVisibleHour - firstVisibleHour) / 2;
            int hour = (int) Math.floor(centerHour);
            int interval = Settings.Week.getWeekDragAndDropInterval(mContext);
            // Round the minutes to the drag and drop interval
            int minute = interval * Math.round((float) Math.round((centerHour - hour) * 60) / interval);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mStartDay);
            cal.set(Calendar.HOUR, hour);
            cal.set(Calendar.MINUTE, minute);
            mOnNewEventPutInPlaceListener.onNewEventPutInPlace(cal.getTimeInMillis(), false);
        }
    }

    /**
     * Scrolls so the first timed event at or after mIndexFirstVisibleEvent starts at the top edge.
     * Events drawn as all-day are skipped. scrollVertically takes a delta, so the current offset
     * is subtracted. Nothing moves if only all-day events remain.
     */
    public void moveViewToTopEvent() {
        if (mEventList != null) {
            int currentEvent = mIndexFirstVisibleEvent;
            while (mEventList.size() > currentEvent && ((BaseItem) mEventList.get(currentEvent)).drawAsAllDay()) {
                currentEvent++;
            }
            if (currentEvent < mEventList.size()) {
                scrollVertically(((BaseItem) mEventList.get(currentEvent)).getStartMinute() * mHeightPerMinute - mTranslateY);
            }
        }
    }

    /**
     * Scrolls so the last event starting on or before the start day ends at the bottom of the
     * event area. This relies on mEventList being sorted by start day.
     */
    public void moveViewToBottomEvent() {
        if (mEventList != null) {
            int currentEvent = mIndexFirstVisibleEvent;
            while (mEventList.size() > currentEvent && ((BaseItem) mEventList.get(currentEvent)).getStartDay() <= mJulianStartDay) {
                currentEvent++;
            }
            currentEvent--; //Subtract one, as the loop exits at the first event with startDay > mJulianStartDay
            // currentEvent is -1 when the first candidate already starts after the start day;
            // nothing is scrolled then.
            if (currentEvent >= 0 && currentEvent < mEventList.size()) {
                int endMinute;
                if (((BaseItem) mEventList.get(currentEvent)).getEndDay() > mJulianStartDay)
                    endMinute = 24*60; //Out of view -> set to end of day
                else
                    endMinute = ((BaseItem) mEventList.get(currentEvent)).getEndMinute();
                // Example: end 18:00 (1080 minutes) at 1 px per minute, mTranslateY 400 and
                // mHeightForEvents 500 gives a delta of 180.
                scrollVertically(endMinute * mHeightPerMinute - mTranslateY - mHeightForEvents);
            }
        }
    }

    private void drawDayBarTop(Canvas canvas) {
        // The drag shadow column is drawn only while dragging, and only once both shadow bounds
        // are set (not -1) or the dragged item is all-day.
        if(mDragAndDropMode != 0 && mDraggedEvent != null && ((mDraggedEventShadowY1 != -1 && mDraggedEventShadowY2 != -1) || mDraggedEvent.isAllDay())) {
            float dragAndDropColumnX, dragAndDropColumnWidth;
            mPaintRect.setColor(mColorDraggedEventShadow);

            if (mRightToLeftLayout) {
                // Mirrored column index: with 7 days, an offset of 0 lands in column 6.
                dragAndDropColumnX = -mTranslateX + mWidthPerDay * (mDayNumber - (mDraggedEventCurrentJulianDay - mJulianStartDay) - 1);
                dragAndDropColumnWidth = mWidthPerDay;
            } else {
                dragAndDropColumnX = mWidthBarLeft - mTranslateX + mWidthPerDay * (mDraggedEventCurrentJulianDay - mJulianStartDay);
                dragAndDropColumnWidth = mWidthPerDay;
            }
            canvas.drawRect(dragAndDropColumnX, 0, dragAndDropColumnX + dragAndDropColumnWidth, mHeightBarTop, mPaintRect);
        }

        int dayNum = getDaysToDraw();
        float dayStringX;
        if (mRightToLeftLayout) {
            // In right-to-left layout the label is anchored at the right edge of the first day
            // column, minus the padding.
            dayStringX = -mTranslateX + mWidthPerDay * mDayNumber - mDaysTopPaddingLeft;
        } else {
            dayStringX = mWidthBarLeft - mTranslateX + mDaysTopPaddingLeft;
        }
        mCalendar.setTimeInMillis(mStartDay);
        // Weekday, day of month and lunar day are advanced by counters instead of recomputing the
        // calendar per column. Weekday wraps from 7 to 1. The day of month wraps at the length of
        // the start day's month.
        int initialDay = mCalendar.get(Calendar.DAY_OF_WEEK);
        int realDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int realLunarDay = 0;
        int maxLunarDay = 0;
        if (mDrawLunarDates) {
            mLunarCalendar.setTimeInMillis(mStartDay);
            realLunarDay = mLunarCalendar.get(android.icu.util.Calendar.DAY_OF_MONTH);
            maxLunarDay = mLunarCalendar.getActualMaximum(android.icu.util.Calendar.DAY_OF_MONTH);
        }
        // Shifts the labels and icons up by as much as the bar is shorter than default, e.g. 100
        // vs 80 moves them 20 px up.
        float headerIconsOffset = mHeightBarTopDefault - mHeightBarTop;
        // Header icons are drawn only for up to 7 days, or always on tablets.
        boolean hasSpaceForIcons = mDayNumber <= 7 || Util.isTablet(mContext);
        boolean drawMoonPhases = mDrawMoonPhases && hasSpaceForIcons;
        boolean drawDaylightSavingChanges = mDrawDaylightSavingTimeChanges && hasSpaceForIcons;
        for (int i = 0; i < dayNum; i++) {
            if (mJulianStartDay + i == mJulianToday)
                canvas.drawText(getDayString(initialDay, realDay), dayStringX, mDaysTopPaddingTop + mTimeAndDaysHeight - headerIconsOffset, mPaintTimeAndDaysBold);
            else
                canvas.drawText(getDayString(initialDay, realDay), dayStringX, mDaysTopPaddingTop + mTimeAndDaysHeight - headerIconsOffset, mPaintTimeAndDays);

            if (mDrawLunarDates) {
                // The lunar text array is 0-based: lunar day 1 is at index 0. It needs at least
                // maxLunarDay entries.
                float factor = 4; //4 times mTimeAndDaysHeight below the original day of month text
                if (Util.isTablet(mContext))
                    factor = 3.2f;
                if (mJulianStartDay + i == mJulianToday)
                    canvas.drawText(mLunarDayOfMonthStrings[realLunarDay - 1], dayStringX, mDaysTopPaddingTop + mTimeAndDaysHeight * factor - headerIconsOffset, mPaintTimeAndDaysBold);
                else
                    canvas.drawText(mLunarDayOfMonthStrings[realLunarDay - 1], dayStringX, mDaysTopPaddingTop + mTimeAndDaysHeight * factor - headerIconsOffset, mPaintTimeAndDays);
            }

            if (drawMoonPhases || drawDaylightSavingChanges) {
                final Drawable moonDrawable = drawMoonPhases ? getMoonDrawable(mJulianStartDay + i) : null;
                final Drawable daylightSavingTimeDrawable = drawDaylightSavingChanges ? getDaylightSavingTimeChangeDrawable(mJulianStartDay + i) : null;
                if (moonDrawable != null || daylightSavingTimeDrawable != null) {
                    final Paint paint = mJulianStartDay + i == mJulianToday ? mPaintTimeAndDaysBold : mPaintTimeAndDays;
                    // Icons are placed next to the day label
                    float iconOffsetX = paint.measureText(getDayString(initialDay, realDay));
                    // The moon icon comes first. When it is missing or doesn't fit, the offset is
                    // unchanged and the daylight saving icon takes its slot.
                    iconOffsetX = drawDayHeaderIcon(canvas, moonDrawable, paint, dayStringX, iconOffsetX, headerIconsOffset);
                    drawDayHeaderIcon(canvas, daylightSavingTimeDrawable, paint, dayStringX, iconOffsetX, headerIconsOffset);
                }
            }

            if (mRightToLeftLayout) {
                dayStringX -= mWidthPerDay;
            } else {
                dayStringX += mWidthPerDay;
            }
            if (initialDay < 7) {
                initialDay++;
            } else {
                initialDay = 1;
            }
            if (realDay < maxDay) {
                realDay++;
            } else {
                realDay = 1;
            }
            if (mDrawLunarDates) {
                if (realLunarDay < maxLunarDay) {
                    realLunarDay++;
                } else {
                    realLunarDay = 1;
                }
            }
        }
    }

    /**
     * Returns the offset after the drawn icon. It returns the given offset unchanged when the icon
     * is null or would overflow the column. The icon is 1.4 times the text height, e.g. 28 px for
     * 20 px text, and is centred on the text's vertical middle. (ascent is negative, so (ascent +
     * descent) / 2 is the middle relative to the baseline.) In right-to-left layout the icon
     * extends leftwards from the label.
     */
    private float drawDayHeaderIcon(Canvas canvas, Drawable icon, Paint timeAndDaysPaint, float dayStringX, float offsetX, float headerIconsOffset) {
        if (icon == null) {
            return offsetX;
        }

        final float iconSpacing = getResources().getDimension(R.dimen.moon_phase_padding);
        final int iconSize = (int) (mTimeAndDaysHeight * 1.4f);
        final float newOffsetX = offsetX + iconSpacing + iconSize;
        // Check if the space between neighboring day titles is large enough to fit the icon
        if (newOffsetX > mWidthPerDay - mDaysTopPaddingLeft) {
            return offsetX;
        }
        final int top = Math.round(mDaysTopPaddingTop + mTimeAndDaysHeight - headerIconsOffset + (timeAndDaysPaint.ascent() + timeAndDaysPaint.descent()) / 2 - iconSize / 2f);
        final int left = (int) (mRightToLeftLayout ? dayStringX - offsetX - iconSpacing - iconSize : dayStringX + offsetX + iconSpacing);
        icon.setBounds(left, top, left + iconSize, top + iconSize);
        icon.draw(canvas);

        return newOffsetX;
    }

    private Drawable getMoonDrawable(final int julianDay) {
        final Set moonPhases = mMoonPhases;
        final MoonPhase principalPhase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay);
        if (!MoonPhaseUtil.isPhaseEnabled(moonPhases, principalPhase)) {
            return null;
        }
        // Drawables that fail to load are not cached, so they are retried on every draw.
        Drawable moonDrawable = (Drawable) mMoonDrawables.get(principalPhase.ordinal());
        if (moonDrawable == null) {
            moonDrawable = AppCompatResources.getDrawable(mContext, MoonPhaseUtil.getDrawableRes(principalPhase));
            if (moonDrawable != null) {
                // mutate() keeps the tint from reaching other drawables that share state loaded
                // from the same resource.
                moonDrawable = moonDrawable.mutate();
                moonDrawable.setTint(mMoonTintColor);
                mMoonDrawables.put(principalPhase.ordinal(), moonDrawable);
            }
        }
        return moonDrawable;
    }

    private Drawable getDaylightSavingTimeChangeDrawable(final int julianDay) {
        final DaylightSavingTimeChange change = DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay, mDaylightSavingTimeChangeZoneId);
        if (change == null) {
            return null;
        }
        final int drawableRes = DaylightSavingTimeChangeUtil.getDrawableRes(change);
        // Changes that map to the same resource share one cached, tinted drawable.
        Drawable drawable = (Drawable) mDaylightSavingTimeChangeDrawables.get(drawableRes);
        if (drawable == null) {
            drawable = DaylightSavingTimeChangeUtil.getTintedDrawable(mContext, change, mDaylightSavingTimeChangeTintColor);
            if (drawable != null) {
                mDaylightSavingTimeChangeDrawables.put(drawableRes, drawable);
            }
        }
        return drawable;
    }

    /**
     * Walks the sorted event list once with a single cursor across all columns. Each column gets
     * only the events starting on that day. The current time line is drawn before the events, so
     * events paint over it.
     */
    private void drawNonAllDayEvents(Canvas canvas) {
        mCalendar.setTimeInMillis(mStartDay);
        int dayNumberAhead = mJulianStartDay;

        if (mEventList != null && mEventListSize > 0) {
            // Get the first event index
            int initialEvent = mIndexFirstVisibleEvent;
            int dayNum = getDaysToDraw();

            for (int i = 0; i < dayNum; i++) {
                if (mJulianStartDay + i == mJulianToday && mDrawCurrentTimeLine)
                    drawCurrentTimeLine(canvas, i);


                // Move to the first event of the current day
                while (initialEvent < mEventListSize && ((BaseItem) (mEventList.get(initialEvent))).getStartDay() < dayNumberAhead)
                    initialEvent++;


                if (initialEvent < mEventListSize) {
                    // Find last event for the day
                    int lastEvent = initialEvent;
                    while (lastEvent < mEventListSize && ((BaseItem) mEventList.get(lastEvent)).getStartDay() == dayNumberAhead) {
                        lastEvent++;
                    }
                    lastEvent--; //Subtract one, as the loop exits at the first event that doesn't start on the current day
                    // False when the next event starts on a later day. initialEvent then stays
                    // unchanged for the following column.
                    if (initialEvent <= lastEvent) {
                        drawEventsForDay(canvas, i, initialEvent, lastEvent);
                    }
                    initialEvent = lastEvent + 1; //Set initialEvent to first element of next day
                }
                dayNumberAhead++;
            }
        }
    }

    /**
     * Draw all the events of a particular day.
     *
     * @param canvas        The canvas to draw on.
     * @param translatedDay The day position from the left.
     * @param firstEvent    The first event to draw.
     * @param lastEvent     The last event to draw.
     */
    private void drawEventsForDay(Canvas canvas, int translatedDay, int firstEvent, int lastEvent) {

        // Reset the top- and bottom triangle color
        mColorTriangleTop = -1;
        mColorTriangleBottom = -1;

        // Loop through all the events for the day.
        for (int currentEvent = firstEvent; currentEvent <= lastEvent; currentEvent++) {
            BaseItem event = (BaseItem) mEventList.get(currentEvent);
            if (!event.drawAsAllDay()) {
                drawOneEvent(canvas, event, translatedDay, currentEvent, false);
            }
        }

        if (mColorTriangleTop != -1 && mShowArrowsToOutOfSightEvents) {
            // Arrows go in the column's top corner: left in right-to-left layout, right otherwise.
            // The final argument is false for the top arrow and true for the bottom arrow.
            if (mRightToLeftLayout)
                drawTriangle(-mTranslateX + mWidthPerDay * (mDayNumber - translatedDay - 1) + mPaddingTriangle, mHeightBarTop + mHeightAllDayArea + mPaddingTriangle, mColorTriangleTop, canvas, false);
            else
                drawTriangle(-mTranslateX + mWidthBarLeft  + mWidthPerDay * (translatedDay + 1) - mTriangleWidth - mPaddingTriangle, mHeightBarTop + mHeightAllDayArea + mPaddingTriangle, mColorTriangleTop, canvas, false);
        }

        if (mColorTriangleBottom != -1 && mShowArrowsToOutOfSightEvents) {
            if (mRightToLeftLayout)
                drawTriangle(-mTranslateX + mWidthPerDay * (mDayNumber - translatedDay - 1) + mPaddingTriangle, mHeightBarTop + mHeightAllDayArea + mHeightForEvents - mTriangleHeight - mPaddingTriangle, mColorTriangleBottom, canvas, true);
            else
                drawTriangle(-mTranslateX  + mWidthBarLeft + mWidthPerDay * (translatedDay + 1) - mTriangleWidth - mPaddingTriangle, mHeightBarTop + mHeightAllDayArea + mHeightForEvents - mTriangleHeight - mPaddingTriangle, mColorTriangleBottom, canvas, true);
        }
    }

    private void drawCurrentTimeLine(Canvas canvas, int translatedDay) {
        float left;
        // Screenshot mode draws the line at a fixed time instead of now.
        if (mActivity.mScreenshotMode) {
            mCalendar.setTimeInMillis(ScreenshotUtil.getScreenshotModeTimeInMillis(mContext));
        } else {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        if (mRightToLeftLayout) {
            // The line is inset by 1 px on each side of the column.
            left = -mTranslateX + (mWidthPerDay * (mDayNumber - translatedDay - 1)) + 1;
        } else {
            left = -mTranslateX + mWidthBarLeft + (mWidthPerDay * translatedDay) + 1;
        }
        float right = left + mWidthPerDay - 2;

        // Minutes since midnight scaled to pixels, e.g. 14:30 is 870 minutes.
        mCurrentTimeLineY1 = mHeightBarTop + mHeightAllDayArea + (mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE)) * mHeightPerMinute - mTranslateY;
        // The thickness is density + 1 px, e.g. 3 px at density 2.
        mCurrentTimeLineY2 = mCurrentTimeLineY1 + getResources().getDisplayMetrics().density + 1;

        // Draw the line only if it fits.
        if (mCurrentTimeLineY2 >= mHeightBarTop + mHeightAllDayArea && mCurrentTimeLineY1 <= mHeightBarTop + mHeightAllDayArea + mHeightForEvents)
            canvas.drawRect(left, mCurrentTimeLineY1, right, mCurrentTimeLineY2, mPaintCurrentTimeLine);
    }

    /**
     * mMultiSelectionSelectedItems must be non-null whenever mMultiSelectionMode is true. The
     * short-circuit avoids reading it otherwise.
     */
    private boolean isMultiSelectionEvent(BaseItem event) {
        return mMultiSelectionMode && mMultiSelectionSelectedItems.contains(event);
    }
}
