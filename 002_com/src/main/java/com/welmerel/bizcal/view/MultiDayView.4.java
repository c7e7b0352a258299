package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener,
        View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {
    protected Context mContext;
    private List mEventList;
    protected int mEventListSize;
    private int mMinDay, mMaxDay;
    /**
     * Julian day of the first (leftmost) visible day.
     */
    private int mJulianStartDay;
    protected int mWidth;
    protected int mHeight;
    private int mNumberOfHorizontalLines;
    private boolean mTimeFormat24Hours;
    private float mEventTextSize;
    private float mAllDayTextFontSpacing;
    private int mAllDayTextClipBottom1Line;
    private int mAllDayTextClipBottom2Lines;
    private float mEventMinHeight;
    private float mEventMinHeightTwoLines;
    private float mEventMinVerticalTextAreaBeforeScroll;
    private float mTimeTextWidth;
    private float mTextMinWidth;
    private float mTextPadding;
    private float mTextPaddingTopAllDayEvent;
    private float mTextPaddingReduceVertical;
    private int mTaskCheckboxWidth;
    private int mTaskCheckboxHeight;
    private float mTextLayoutExtraSpace;
    private final TextPaint mPaintWhiteText = new TextPaint();
    private final TextPaint mPaintBlackText = new TextPaint();
    private final TextPaint mPaintTaskText = new TextPaint();
    private final TextPaint mPaintColoredText = new TextPaint();
    private final TextPaint mPaintFadePastEventsLightThemeText = new TextPaint();
    private final Calendar mCalendar = Calendar.getInstance();
    private boolean mFastScroll = false;
    private final HeaderAnimator mHeaderAnimator = new HeaderAnimator();
    private final AllDayAreaAnimator mAllDayAreaAnimator = new AllDayAreaAnimator();
    private boolean mComputePositions = false;
    private final Rect mBounds = new Rect();
    protected boolean mCalculateTextSizesCalled;
    private int mJulianToday;

    private LoadRequestListener mLoadRequestListener;
    private boolean mOverlappingItemsMode;
    protected boolean mAllDayAreaCanBeCollapsed;
    private int mCurrentLinesAllDayEvents;
    protected int mCoreStartTime;
    /**
     * Number of visible days.
     */
    private int mDayNumber;
    private String mEventCreationDrawerEventId;
    private BaseItem mEventCreationDrawerNewEvent;
    protected int mDurationCoreTime;
    private float mScaleFactorY;
    private float mHeightPerMinuteDefault;
    private float mHeightPerMinute;
    protected float mHeightBarTop;
    protected float mWidthBarLeft;
    private float mDaysTopPaddingLeft;
    private float mHeightPerHour;
    protected float mFontSizeTitleFactor;
    private float mHeightAllDayArea;
    private float mAllDayEventHeight;
    private float mPaddingAllDayEvent;
    private float mHeightForEvents;
    private float mWidthPerDay;
    private float mTranslateY;
    private float mIndentOverlapping;
    private float mWidthDayLong, mWidthDayShort, mWidthDayVeryShort, mWidthDayOnlyNumber;
    private  int mAbbrevDayStrings;
    private final String[] mDayOfWeekStrings;
    protected boolean mRecalculateValues, mResetValues;
    private float mDragVerticalAccuracy;
    protected boolean mDrawBGWeekdays;
    private Drawable mTaskActiveCheckbox;
    private int mDragAndDropMode;
    private BaseItem mDraggedEvent;
    private boolean mDraggedEventShowHandles;
    private boolean mViewDisabled;

    public interface LoadRequestListener {
        void onLoadRequest(int minDay, int maxDay, int loadStartDay, int loadEndDay);
    }

    private void addEventCreationDrawerEventToList(boolean notify) {
        if (mEventList == null) {
            mEventList = new ArrayList();
        }
        //remove previous event from creation drawer
        Iterator iterator = mEventList.iterator();
        while (iterator.hasNext()) {
            BaseItem baseItem = (BaseItem) iterator.next();
            // Items with a null id never match, so only the previous drawer item is removed.
            if (baseItem.getItemId() != null && baseItem.getItemId().equals(mEventCreationDrawerEventId)) {
                iterator.remove();
            }
        }

        mEventList.add(mEventCreationDrawerNewEvent);

        //create duplicates for the following days
        if (mEventCreationDrawerNewEvent instanceof Event &&
                mEventCreationDrawerNewEvent.getStartDay() < mEventCreationDrawerNewEvent.getEndDay()) {

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mEventCreationDrawerNewEvent.getTimeZone()));

            // Duplicates are capped at 31 days after the start day, so a start day of 100 and an
            // end day of 150 yield duplicates for days 101 to 131 only.
            int loadingEndDay = Math.min(mEventCreationDrawerNewEvent.getStartDay() + 31,
                    mEventCreationDrawerNewEvent.getEndDay());
            for (int i = mEventCreationDrawerNewEvent.getStartDay() + 1; i <= loadingEndDay; i++) {
                Event multiEvent = (Event) mEventCreationDrawerNewEvent.cloneSimple();
                // Each duplicate's begin is rebuilt from the original begin, set to midnight in
                // the event's own time zone, then shifted by whole calendar days, so day offsets
                // stay calendar days rather than fixed 24-hour steps.
                calendar.setTimeInMillis(mEventCreationDrawerNewEvent.getBegin());
                SharedDateTimeUtil.setToMidnight(calendar);
                calendar.add(Calendar.DAY_OF_YEAR, i - mEventCreationDrawerNewEvent.getStartDay());
                multiEvent.setMultiDayDuplicate(true);
                multiEvent.setBegin(calendar.getTimeInMillis());
                multiEvent.setStartDay(i);
                multiEvent.setStartMinute(0);

                //if the end minute is zero, then the endDay is not included
                if (multiEvent.isAllDay() || multiEvent.getEndMinute() != 0 ||
                        i != mEventCreationDrawerNewEvent.getEndDay()) {
                    mEventList.add(multiEvent);
                }
            }
        }

        // The size is updated even without notify, but sorting and the change callback happen only
        // with notify.
        mEventListSize = mEventList.size();
        if (notify) {
            EventUtil.sortEvents(mEventList);
            eventsChanged();
        }
    }

    public void initialLoad() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendar);

        // Keeps 42 days loaded on each side of the visible days, while 14 days are requested
        // first. Example: start day 1000 with 7 days gives bounds 958 to 1049 and a load of 986 to
        // 1021.
        mMinDay = mJulianStartDay - 42;
        mMaxDay = mJulianStartDay + mDayNumber + 42;

        loadRequest();

        if (mDragAndDropMode == 3) {
            endNewEventDrag();
        }
    }

    public void loadRequest() {
        if (mLoadRequestListener != null) {
             mLoadRequestListener.onLoadRequest(mMinDay, mMaxDay, mJulianStartDay - 14, mJulianStartDay + mDayNumber + 14);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw(canvas);
    }

    private void doDraw(Canvas canvas) {
        setValues(canvas);
        if (mDrawBGWeekdays) {
            drawBGColors(canvas);
        }
        drawHorizontalLines(canvas);
        if (mComputePositions) {
            computeEventPositions();
        }
        drawNonAllDayEvents(canvas);

        if (mHeightBarTop != 0) {
            drawDayBarTop(canvas);
        }

        drawVerticalLines(canvas);

        //draw WeekStartDivider and DraggedEvent above VerticalLines, but below AllDayEvents
        if (mDragAndDropMode != 0 && !mViewDisabled) {
            if (mDraggedEventShowHandles) {
                drawWeekStartDivider(canvas, false, true);
            }
            if (mDraggedEvent != null && !mDraggedEvent.isAllDay()) {
                drawDraggedEvent(canvas);
            }
        }

        drawAllDayAreaBGAndLines(canvas);

        //draw WeekStartDivider above AllDayAreaBG, but below AllDayEvents
        drawWeekStartDivider(canvas, true, !mDraggedEventShowHandles);

        drawAllDayEvents(canvas);

        if (mDragAndDropMode != 0 && mDraggedEvent != null &&
                mDraggedEvent.isAllDay() && !mViewDisabled) {
            // A dragged all-day event is drawn after the all-day events so it stays on top.
            drawDraggedEvent(canvas);
        }

        drawTimeBarLeft(canvas);

        drawBorders(canvas);

        if (mAllDayAreaCanBeCollapsed) {
            drawExpandCollapse(canvas);
        }

        if (mViewDisabled) {
            drawDisableRect(canvas);
        }
    }

    private void setValues(Canvas canvas) {
        if (mResetValues || mRecalculateValues) {
            mHeight = canvas.getHeight();
            mWidth = canvas.getWidth();

            recalculateValues(mResetValues);

            mResetValues = false;
            mRecalculateValues = false;
        }
    }

    private void recalculateValues(boolean initialSetup) {
        int duration;
        int coreStartTime;
        if (initialSetup) {
            duration = mDurationCoreTime;
            coreStartTime = mCoreStartTime;
        } else {
            // Outside the initial setup the visible time window is preserved. These use the old
            // scroll offset, height and scale, so they must run before the fields below are
            // overwritten. Example: mTranslateY 480 at 1 px per minute gives a start of minute
            // 480.
            coreStartTime = Math.round(mTranslateY / mHeightPerMinute);
            duration = Math.round((mTranslateY + mHeightForEvents) / mHeightPerMinute) - coreStartTime;
        }

        mHeightForEvents = mHeight - mHeightBarTop - mHeightAllDayArea + 1;
        mWidthPerDay = (mWidth - mWidthBarLeft + 1) / mDayNumber;

        if (mOverlappingItemsMode) {
            mIndentOverlapping = mWidthPerDay / 4;
        }

        // Duration must be above zero; a zero duration gives an infinite float height per minute.
        mHeightPerMinute = mHeightForEvents / duration;
        mHeightPerHour = 60 * mHeightPerMinute;

        if (mDragAndDropMode != 0) {
            recalculateDragAndDropAccuracy();
        }

        mTranslateY = coreStartTime * mHeightPerMinute;
        // One line more than the visible hours cover. Example: 600 px at 100 px per hour gives 7
        // lines.
        mNumberOfHorizontalLines = (int) Math.ceil(mHeightForEvents / mHeightPerHour) + 1;

        if (initialSetup) {
            mHeightPerMinuteDefault = mHeightPerMinute;
            mScaleFactorY = 1;
            // A value of 0 means the day label style has never been chosen.
            if (mAbbrevDayStrings == 0 || !mCalculateTextSizesCalled) {
                dayNumberChanged();  //computes mMaxColumnAllDayEvents and calculates text sizes if necessary
            }
        } else {
            // The scale factor is measured against the height per minute that would show exactly
            // the core time duration.
            mHeightPerMinuteDefault = mHeightForEvents / mDurationCoreTime;
            mScaleFactorY = mHeightPerMinute / mHeightPerMinuteDefault;
        }
    }

    private void recalculateDragAndDropAccuracy() {
        int accuracy = Settings.Week.getWeekDragAndDropInterval(mContext);
        if (accuracy == 0) {
            // Hour height converted to density-independent units; a larger hour leads to a finer
            // snap interval below.
            float gridLineHeight = mHeightPerHour / getResources().getDisplayMetrics().density;
            if (Util.isWindows() && Util.drawerIsShownPermanently(mContext)) {
                gridLineHeight /= 1.4f;
            }

            if (gridLineHeight > 200) {
                mDragVerticalAccuracy = 1f / 60;    //1 minute
            } else if (gridLineHeight > 55) {
                mDragVerticalAccuracy = 5f / 60;    //5 minutes
            } else if (gridLineHeight > 35) {
                mDragVerticalAccuracy = 15f / 60;    //15 minutes
            } else if (gridLineHeight > 20) {
                mDragVerticalAccuracy = 30f / 60;    //30 minutes
            } else {
                mDragVerticalAccuracy = 1;    //1 hour
            }
        } else {
            // The setting is in minutes and the accuracy is a fraction of an hour, so 15 gives
            // 0.25.
            mDragVerticalAccuracy = (float) accuracy / 60;
        }
    }

    private void animateAllDayArea() {
        if (mFastScroll || !mAllDayAreaCanBeCollapsed) {
            // Area height is lines times (row height plus padding) plus one padding. Example: 2
            // lines, height 20 and padding 4 give 52.
            mHeightAllDayArea = mCurrentLinesAllDayEvents * (mAllDayEventHeight + mPaddingAllDayEvent) +
                    mPaddingAllDayEvent;
        } else {
            mAllDayAreaAnimator.init(mCurrentLinesAllDayEvents * (mAllDayEventHeight + mPaddingAllDayEvent) +
                    mPaddingAllDayEvent);
            post(mAllDayAreaAnimator);
        }
    }

    private void addHeader() {
        mHeaderAnimator.init(false);
        post(mHeaderAnimator);
    }

    private void removerHeader() {
        mHeaderAnimator.init(true);
        post(mHeaderAnimator);
    }

    private void calculateTextSizes() {
        mCalculateTextSizesCalled = true;

        // Scales text with the number of days, clamped to 0.85 to 1.15 before the title factor
        // applies. Examples: 7 days give 1, 1 day gives 1.25 clamped to 1.15, and 14 days give
        // about 0.81 clamped to 0.85.
        float factor = Math.min(1 / (1 + (mDayNumber - 7) / 30f), 1.15f);
        factor = Math.max(factor, 0.85f);
        if (mFontSizeTitleFactor != 1f) {
            factor = factor * mFontSizeTitleFactor;
        }
        mPaintWhiteText.setTextSize(Math.round(mEventTextSize * factor));
        mPaintBlackText.setTextSize(Math.round(mEventTextSize * factor));
        mPaintTaskText.setTextSize(Math.round(mEventTextSize * factor));
        mPaintColoredText.setTextSize(Math.round(mEventTextSize * factor));
        mPaintFadePastEventsLightThemeText.setTextSize(Math.round(mEventTextSize * factor));

        mTaskCheckboxWidth = Math.round(mTaskActiveCheckbox.getIntrinsicWidth() * factor);
        mTaskCheckboxHeight = Math.round(mTaskActiveCheckbox.getIntrinsicHeight() * factor);

        // measure a sample time string in the current time format
        if (mTimeFormat24Hours) {
            // mBounds from this time string is read below for the font height and the time text
            // width. It must be measured before the all-day sample overwrites mBounds.
            mPaintWhiteText.getTextBounds("88:88", 0, 5, mBounds);
            mTextMinWidth = mBounds.width() * 0.8f;
        } else {
            mPaintWhiteText.getTextBounds("88:8888", 0, 7, mBounds);
            mTextMinWidth = mBounds.width() * 0.55f;
        }

        float fontHeight = mBounds.height();
        float verticalPadding = (mPaintWhiteText.getFontSpacing() - fontHeight) / 2;
        mTextPaddingReduceVertical = verticalPadding;
        if (mDayNumber <= 3) {
            mTextPadding = Math.round(verticalPadding);
        } else {
            mTextPadding = Math.round(verticalPadding * 0.67);
        }
        mTimeTextWidth = mBounds.width() + mTextPadding * 2;

        mPaintColoredText.getTextBounds("AgT", 0, 3, mBounds);
        mAllDayTextFontSpacing = mPaintColoredText.getFontSpacing();

        mAllDayTextClipBottom1Line = Math.round(mAllDayEventHeight);
        // Three font spacings are used for two lines only when they fit within twice the one-line
        // height. The padding is subtracted afterwards, so the comparison uses the unpadded
        // height.
        if (mAllDayTextFontSpacing * 3 < mAllDayTextClipBottom1Line * 2) {
            mAllDayTextClipBottom2Lines = Math.round(mAllDayTextFontSpacing * 3);
        } else {
            mAllDayTextClipBottom2Lines = Math.round(mAllDayTextFontSpacing * 2);
        }
        mAllDayTextClipBottom1Line -= Math.round(mPaddingAllDayEvent);

        // Centers the sample text's bounds vertically inside an all-day event row.
        mTextPaddingTopAllDayEvent = (mAllDayEventHeight - mBounds.height()) / 2 - (mAllDayTextFontSpacing - mBounds.height()) / 2 - 1;

        mEventMinHeight = fontHeight + 4 * mTextPadding;
        mEventMinHeightTwoLines = fontHeight + 2 * mTextPadding + mPaintWhiteText.getFontSpacing() - mTextLayoutExtraSpace;
        mEventMinVerticalTextAreaBeforeScroll = 2 * (mPaintWhiteText.getFontSpacing()) + mTextPadding;
    }

    private void dayNumberChanged() {
        // Width is 0 before the first draw has captured the canvas size, so nothing is computed
        // until then.
        if (mWidth != 0) {
            computeMaxColumnAllDayEvents();
            calculateTextSizes();
            mWidthPerDay = (mWidth - mWidthBarLeft + 1) / mDayNumber;
            if (mOverlappingItemsMode) {
                mIndentOverlapping = mWidthPerDay / 4;
            }
            recalculateDayPaddingAndStrings();
        }
    }

    private void recalculateDayPaddingAndStrings() {
        int previousAbbrevs = mAbbrevDayStrings;
        // These values are the DateUtils length constants for long, short and shortest names; -1
        // shows only the day number.
        if (mWidthPerDay > mWidthDayLong) {
            mAbbrevDayStrings = 10;
            recalculateDaysTopPaddingLeft(mWidthDayLong);
        } else if (mWidthPerDay > mWidthDayShort) {
            mAbbrevDayStrings = 30;
            recalculateDaysTopPaddingLeft(mWidthDayShort);
        } else if (mWidthPerDay > mWidthDayVeryShort) {
            mAbbrevDayStrings = 50;
            recalculateDaysTopPaddingLeft(mWidthDayVeryShort);
        } else {
            mAbbrevDayStrings = -1;
            recalculateDaysTopPaddingLeft(mWidthDayOnlyNumber);
        }

        // Day names are rebuilt only when the label length changes.
        if (mAbbrevDayStrings != previousAbbrevs) {
            recalculateDayStrings();
        }
    }

    private void recalculateDayStrings() {
        if (mAbbrevDayStrings == -1) {
            // With only numbers shown, the previous day names stay in the array unchanged.
            return;
        }
        for (int i = 0; i < 7; i++) {
            // i + 1 runs through Calendar.SUNDAY to Calendar.SATURDAY. A trailing space is
            // appended to each name.
            mDayOfWeekStrings[i] = DateUtils.getDayOfWeekString(i + 1, mAbbrevDayStrings) + " ";
        }
    }

    private void recalculateDaysTopPaddingLeft(float widthText) {
        float padding = getResources().getDimension(R.dimen.week_bar_top_padding_left);

        // When the free space is under twice the padding, the text is centered instead, and the
        // result is never negative.
        if (mWidthPerDay - widthText < padding * 2) {
            mDaysTopPaddingLeft = (mWidthPerDay - widthText) / 2;
            if (mDaysTopPaddingLeft < 0) {
                mDaysTopPaddingLeft = 0;
            }
        } else {
            mDaysTopPaddingLeft = padding;
        }
    }
}
