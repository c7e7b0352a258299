/*
 * Draws an interactive multi-day calendar grid: one column per day with an hour axis on one side,
 * a strip of all-day rows above it and a day-name header on top, and handles scrolling, flinging,
 * pinch zoom, taps, long presses, dragging, resizing, copying, deleting and multi-selection of
 * items. Items arrive through setEvents and are kept sorted by start day. Column and row layout is
 * computed once per change, and onDraw walks the list day by day from mIndexFirstVisibleEvent.
 * Geometry lives in shared fields that setValues rebuilds at the next draw when a dirty flag is
 * set. Runnables posted every 16 ms animate scrolling and dragging.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import androidx.core.view.GestureDetectorCompat;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.misc.CustomTypefaceSpan;
import com.welmerel.bizcal.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import androidx.core.content.ContextCompat;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import androidx.appcompat.content.res.AppCompatResources;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import java.util.Locale;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.util.EventUtil;
import java.util.Iterator;
import java.util.TimeZone;
import com.welmerel.bizcal.debug.screenshot.ScreenshotActivity;
import com.welmerel.bizcal.util.ScreenshotUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.graphics.ColorUtils;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.util.SharedColorUtil;
import android.graphics.RectF;
import android.text.TextUtils;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.WindowManager;
import android.view.MotionEvent;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import android.view.HapticFeedbackConstants;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import java.util.Collections;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

/**
 * The view is its own touch, gesture, scale, generic-motion and popup-menu listener, so every
 * input path reads and writes the same fields declared below without any extra listener objects.
 */
@SuppressWarnings("deprecation")
public class MultiDayView extends View implements View.OnTouchListener,
        GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener,
        View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Receives the first and the last displayed day in milliseconds; scrollHorizontally and
     * setDayNumber pass mStartDay and mStartDay advanced by mDayNumber - 1 days.
     */
    public interface OnDaysChangedListener {
        void onDaysChanged(long daySelectedIndicated, long daySelectedActive);
    }

    /**
     * Called from onSingleTapConfirmed with the item that onDown marked, and only when no
     * drag-and-drop mode and no multi-selection is active.
     */
    public interface OnShowEventListener {
        void onShowEvent(BaseItem item);
    }

    /**
     * Notified when the event-creation-drawer item is moved, resized or restored; the shown
     * callers pass begin and end in milliseconds, the all-day flag and the flag pair false/false,
     * or false/true from draggedEventTimeOrDateChanged.
     */
    public interface OnNewEventChangedListener {
        void onNewEventChanged(long startTime, long endTime, boolean allDay, boolean start, boolean end);
    }

    /**
     * Asked to create an item at a point in time; createEventInCenterOfView passes false as the
     * second argument, createDraggedNewEvent passes the dragged item's all-day flag.
     */
    public interface OnNewEventPutInPlaceListener {
        void onNewEventPutInPlace(long time, boolean startHandleMoved);
    }

    /**
     * loadRequest fills the four arguments with mMinDay, mMaxDay, the Julian day 14 days before
     * mJulianStartDay and the Julian day 14 days after the last displayed day, in that order.
     */
    public interface LoadRequestListener {
        void onLoadRequest(int startJulianDay, int minusDays, int plusDays, int flag);
    }

    /**
     * Lets the hosting screen run an action mode for moving and copying: it learns when the mode
     * starts, receives title and subtitle data and the undo/delete icon state, and at the end gets
     * the full item list, the undo history, the changed items and the mode number.
     */
    public interface ActionModeDragAndDropListener {
        void onActionModeStarted();
        void onActionModeTitleChanged(String text);
        void onActionModeSubtitleChanged(boolean showDate, int startHour, int endHour,
                                         long date, int startMinute, boolean isAllDayEvent);
        void onActionIconStatusChanged(boolean showUndo, boolean showDelete);
        void onActionModeFinished(List deletedEvents, List movedEvents, List copiedEvents,
                                  int itemOnPopupMenuPosition);
    }

    /**
     * Reports the start of multi-selection and the number of selected items after each toggle, so
     * the host can update its action bar.
     */
    public interface ActionModeMultiSelectionListener {
        void onActionModeMultiSelectionStarted();
        void onActionModeMultiSelectionItemSelectionChanged(int selectedItemsSize);
    }

    /**
     * doubleTappedToChangeView fills the arguments with the tapped day's start in milliseconds,
     * mStartDay and mDayNumber, in that order.
     */
    public interface OnDoubleTapOnEventAreaListener {
        void onDoubleTapOnEventArea(long time, long allDayEventStartDay, int startMinute);
    }

    /**
     * onMenuItemClick maps each popup entry to a number: edit 0, delete 1, copy 2, multi copy 3,
     * move to 4, change color 5, change calendar or list 6.
     */
    public interface OnPopupMenuActionListener {
        void onPopupMenuAction(int actionId, BaseItem item);
    }

    /**
     * onLongPress passes feature number 4 when long-press dragging is not enabled by ProUtil and
     * an item lies under the finger.
     */
    public interface OnSelectProFeatureListener {
        void onSelectProFeature(int feature);
    }


    // Slides the top bar in or out in steps of an eighth of its default height.
    private class HeaderAnimator implements Runnable {

        /**
         * Signed pixel step per frame; negative while the bar shrinks.
         */
        private float mDy;

        /**
         * A step of one eighth of the default height means a full slide takes eight frames; e.g. a
         * 48 px header moves 6 px per frame. animUp flips the sign so the bar shrinks.
         */
        public void init(boolean animUp) {

            mDy = mHeightBarTopDefault / 8;
            if(animUp) {
                mDy = -mDy;
            }

        }

        /**
         * Moves the bar one step and reposts itself every 16 ms until the height passes 0 or the
         * default height, where it is clamped and the loop ends. mRecalculateValues makes the next
         * draw rebuild the grid for the new header height, so the event area grows or shrinks with
         * the bar.
         */
        @Override
        public void run() {
            mHeightBarTop += mDy;
            if(mHeightBarTop < 0) mHeightBarTop = 0;
            else if(mHeightBarTop > mHeightBarTopDefault) mHeightBarTop = mHeightBarTopDefault;
            else {
                postDelayed(this, 16);
            }
            mRecalculateValues = true;
            invalidate();
        }
    }

    /**
     * Scrolls the time grid while a dragged item is held in the top or bottom hot zone that
     * checkDragArea computes, reposting every 16 ms while a dragged item exists.
     */
    private class DragScrollerVertical implements Runnable {

        private float mDy;
        /**
         * Upper bound of 20 dp per frame, so holding the finger far outside the hot zone does not
         * race through the day.
         */
        private final float mMaxSpeed;

        DragScrollerVertical() {
            mMaxSpeed  = getResources().getDisplayMetrics().density * 20;
        }

        /**
         * Clamps to plus or minus mMaxSpeed; with density 3 the limit is 60 px, so a requested -90
         * becomes -60.
         */
        public void setDy(float dy) {
            mDy = dy;
            if(Math.abs(mDy) > mMaxSpeed) {
                mDy = (mDy < 0) ? -mMaxSpeed : mMaxSpeed;
            }
        }

        @Override
        public void run() {
            // Stops reposting once the drag has ended and mDraggedEvent is null. The item moves by
            // the real change of mTranslateY, not by mDy, because scrollVertically clamps at the
            // top and bottom of the day; this keeps the item under the finger at the limits.
            if(mDraggedEvent != null) {
                float oldTranslateY = mTranslateY;
                scrollVertically(mDy);
                mDraggedEventY -= (mTranslateY - oldTranslateY);

                // The finger now sits over another time of day, so the snapped hour and the
                // animation target are recomputed.
                checkDraggedEventHour();
                //noinspection AndroidLintPostDelayedRunnable
                postDelayed(this, 16);
            }
        }

    }

    /**
     * Horizontal counterpart of DragScrollerVertical: pages through days while a dragged item is
     * held in the left or right hot zone.
     */
    private class DragScrollerHorizontal implements Runnable {

        private float mDx;
        /**
         * Upper bound of 30 dp per frame.
         */
        private final float mMaxSpeed;

        DragScrollerHorizontal() {
            mMaxSpeed  = getResources().getDisplayMetrics().density * 30;
        }

        /**
         * Clamps to plus or minus mMaxSpeed, as in the vertical scroller.
         */
        public void setDx(float dX) {
            this.mDx = dX;

            if(Math.abs(this.mDx) > mMaxSpeed) {
                this.mDx = (this.mDx < 0) ? -mMaxSpeed : mMaxSpeed;
            }
        }

        @Override
        public void run() {
            // Runs only while an item is dragged. The full mDx is subtracted from the item
            // position because scrollHorizontally does not clamp; crossing a day boundary there
            // moves mStartDay, and checkDraggedEventDay then works out the new target day.
            if(mDraggedEvent != null) {
                scrollHorizontally(mDx, false);
                mDraggedEventX -= mDx;
                checkDraggedEventDay();
                //noinspection AndroidLintPostDelayedRunnable
                postDelayed(this, 16);
            }
        }

    }

    protected Context mContext;
    protected int mWidth;
    protected int mHeight;
    protected Paint mPaintLine = new Paint();

    private int mJulianToday; // The Julian day for the today of the calendar.

    /**
     * Julian day of mStartDay; init, scrollToDate and scrollHorizontally set both together so day
     * arithmetic and millisecond arithmetic agree.
     */
    private int mJulianStartDay;
    /**
     * Start of the first fully or partly shown column in milliseconds; when mTranslateX is not
     * zero one extra partial column is drawn.
     */
    private long mStartDay;
    /**
     * Hour lines to draw: ceil(event height / hour height) + 1, so a partial hour at each end
     * still gets its line.
     */
    private int mNumberOfHorizontalLines;
    /**
     * Pixels per day column, (view width - left bar width + 1) / mDayNumber; e.g. 1080 px wide
     * with a 121 px bar and 7 days gives about 137.1 px.
     */
    private float mWidthPerDay;
    /**
     * Pixels per minute of the grid; zooming changes it, and every item's y is top of grid +
     * minute × this value - mTranslateY.
     */
    private float mHeightPerMinute;
    private float mHeightPerHour;
    private Drawable mCakeBlack;
    private Drawable mCakeWhite;

    private float mEventTextSize;
    private final Paint mPaintWeekStartLine = new Paint();
    private final Paint mPaintRect = new Paint();
    private final Paint mPaintBGBorderToday = new Paint();

    protected Paint mPaintAllDayAreaBG = new Paint();
    protected Paint mPaintRectBorder = new Paint();
    protected Paint mPaintBodyBG = new Paint();
    protected Paint mPaintTimeAndDays = new Paint();
    protected Paint mPaintTimeAndDaysBold = new Paint();
    private final Paint mPaintCurrentTimeLine = new Paint();
    /**
     * Vertical extent of the current-time line from the last drawCurrentTimeLine call;
     * drawOneEvent reuses it to paint the line again over an item that covers the present moment.
     */
    private float mCurrentTimeLineY1;
    private float mCurrentTimeLineY2;

    private final TextPaint mPaintWhiteText = new TextPaint();
    private final TextPaint mPaintBlackText = new TextPaint();
    private final TextPaint mPaintTaskText = new TextPaint();
    private final TextPaint mPaintColoredText = new TextPaint();
    private final TextPaint mPaintFadePastEventsLightThemeText = new TextPaint();

    /**
     * Minimum width for item text, derived in calculateTextSizes from the width of a sample time
     * string.
     */
    private float mTextMinWidth;
    /**
     * Horizontal and vertical inset of item text; mTextPaddingReduceVertical is half the leading
     * of the text paint and pulls the text rectangle up by that much.
     */
    private float mTextPadding, mTextPaddingReduceVertical;
    private float mTextPaddingTopAllDayEvent;
    private float mTextLayoutExtraSpace;

    private final Paint mPaintTriangle = new Paint();
    private final Paint mPaintTriangleBorder = new Paint();
    private final Paint mPaintOverlappingBorder = new Paint();

    private Drawable mIconCollapse;
    private Drawable mIconExpand;
    private Drawable mTaskInactiveCheckbox;
    private Drawable mTaskActiveCheckbox;
    private int mTaskCheckboxWidth, mTaskCheckboxHeight, mTaskLine;

    private Bitmap mBitmapHandleTop;
    private Bitmap mBitmapHandleBottom;

    private int mIconExpandCollapseWidth;
    private int mIconExpandCollapseHeight;
    private int mEmoticonSize;
    private int mEmoticonPaddingTop;
    private boolean mDrawEmoticon;

    /**
     * Arrow colors for the column being drawn; -1 means no hidden item in that direction,
     * mColorTriangleDefault marks hidden items of mixed colors.
     */
    private int mColorTriangleDefault, mColorTriangleTop, mColorTriangleBottom;

    /**
     * Alpha applied to past or cancelled items: 75 in dark themes, 150 in light themes.
     */
    private int mFadePastEventsAlpha;

    /**
     * End time of the last horizontal fling; onFling and goToNextPreviousWeek ignore a page change
     * requested within 100 ms of it.
     */
    private long mLastWeekChange;

    private LoadRequestListener mLoadRequestListener;

    /**
     * Background color per weekday, indexed by Calendar.DAY_OF_WEEK - 1, so Sunday is index 0.
     */
    private final int[] mColorBGWeekDays =new int[7];

    /**
     * Swipe thresholds set by setFlingMinDistanceX; a swipe counts as a page fling only above both
     * distance and velocity, and as a free fast fling only above the larger pair.
     */
    private float mFlingMinDistanceX;
    private float mFlingMinDistanceY;
    private float mFlingMinVelocityX;
    private float mFastFlingMinDistanceX;
    private float mFastFlingMinVelocityX;

    /**
     * Scratch calendar shared by drawing and layout code; each user sets it before reading, and
     * its value only lasts until the next such call.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Used only by scrollHorizontally to step the start day, so it never clashes with mCalendar
     * during a draw.
     */
    private final Calendar mCalendarScroller = Calendar.getInstance();

    /**
     * Set while RunScrollerHorizontal or RunScrollerVertical runs; onScroll and onTouch ignore
     * input during a fling and onDown stops it.
     */
    private boolean mFlingActiveHorizontal = false;
    private boolean mFlingActiveVertical = false;
    /**
     * Locks a scroll gesture to the axis it started on until the finger lifts.
     */
    private boolean mScrollActiveHorizontal = false;
    private boolean mScrollActiveVertical = false;

    /**
     * mTranslateY is the vertical scroll in pixels from midnight; mTranslateX is the offset into
     * the start column, kept in [0, mWidthPerDay) left-to-right and in (-mWidthPerDay, 0]
     * right-to-left.
     */
    private float mTranslateY, mTranslateX;

    /**
     * Start day at the beginning of the current gesture, so a page fling moves a whole page from
     * where the swipe began rather than from where it ended.
     */
    private long mStartDayBeforeScroll;

    /**
     * True during an animated jump to a date: the all-day area then resizes without animation,
     * event loading waits until the jump ends and the scroller skips friction.
     */
    private boolean mFastScroll = false;

    private final RunScrollerHorizontal mRunScrollerHorizontal = new RunScrollerHorizontal();
    private final RunScrollerVertical mRunScrollerVertical = new RunScrollerVertical();

    private boolean mIndicateStatus;
    private boolean mIsDarkTheme;

    /**
     * True between onScaleBegin and onScaleEnd; scroll, fling, drag selection and long press are
     * ignored meanwhile.
     */
    private boolean mZoomActive = false;

    /**
     * Double-tap outcomes, carried out on the finger's release in onTouch; any scroll, fling or
     * zoom longer than 120 ms clears them.
     */
    private boolean mDoubleTappedToResetZoom = false;
    private boolean mDoubleTappedToChangeView = false;

    /**
     * Dirty flags read by setValues at the next draw: mResetValues refits the core hours,
     * mRecalculateValues keeps the currently visible time range.
     */
    protected boolean mRecalculateValues;
    protected boolean mResetValues;
    /**
     * Set when items change before the scale is known; doDraw then computes columns once
     * mHeightPerMinute exists.
     */
    private boolean mComputePositions = false;

    private final Rect mBounds = new Rect();
    private Rect mRect = new Rect();
    private final Path mPathTriangle = new Path();

    /**
     * One cached StaticLayout per index of mEventList plus a spare slot; eventsChanged replaces
     * the whole array whenever the list changes, so a cached layout never belongs to another item.
     */
    protected StaticLayout[] mLayouts = null;

    /**
     * Items sorted by EventUtil.sortEvents; every drawing and hit-test loop depends on start days
     * never decreasing along the list. A multi-day item appears once per day, later days flagged
     * as duplicates.
     */
    private List mEventList;

    private final HeaderAnimator mHeaderAnimator = new HeaderAnimator();
    private final AllDayAreaAnimator mAllDayAreaAnimator = new AllDayAreaAnimator();

    private float mDaysTopPaddingLeft;
    private float mDaysTopPaddingTop;
    private float mTimeLeftPaddingLeft;
    private float mTimeLeftPaddingTop;

    private int mPaddingLeftIconExpandCollapse;
    /**
     * All-day rows shown while collapsed; the value 10 switches the expand/collapse control off in
     * drawExpandCollapse and checkExpandCollapse.
     */
    private int mMaxFullAllDayLinesNotExpanded;

    protected boolean mAllDayAreaIsExpanded = false;

    /**
     * Julian day to color, used for days the user colored; only consulted while mShowColorizedDays
     * is true.
     */
    private HashMap mColorizedDays;

    /**
     * From the text color setting: value 2 forces black text, value 1 picks black or white per
     * item color.
     */
    private boolean mEventTextColorAlwaysBlack;
    private boolean mAdjustEventTextColor;

    /**
     * Width of the today frame, 80% of the left padding of the time labels.
     */
    private float mTodayBorderWidth;

    private float mRoundCorners;

    /**
     * Row cap while expanded; getMaxSlot and getTouchedEvent use the same literal 10.
     */
    private final int mMaxFullAllDayLinesExpanded = 10;
    /**
     * Count of mEventList, refreshed wherever the list is changed; the loops use it instead of
     * size().
     */
    protected int mEventListSize;
    /**
     * Index of the first item starting on or after mJulianStartDay, stored by
     * computeMaxColumnAllDayEvents so the draw and hit-test loops skip earlier items without
     * checking them again.
     */
    private int mIndexFirstVisibleEvent;
    /**
     * All-day rows currently shown: at least 2, at most the cap plus one line for overflow.
     */
    private int mCurrentLinesAllDayEvents;

    /**
     * Bounds of the last drawn expand or collapse icon.
     */
    private final Rect mIconBoundsExpandCollapse = new Rect();
    /**
     * True while the left part of the all-day strip is pressed; drawBorders paints it in the
     * active color until release or the end of the area animation.
     */
    protected boolean mExpandCollapseAreaTouched = false;

    private boolean mShowTimes;
    protected boolean mFadePastEvents;
    private boolean mShowColorizedDays;

    private float mTimeTextWidth;

    /**
     * Smallest drawn height of a timed item, so short items stay readable; also decides which
     * items overlap in computeEventPositions.
     */
    private float mEventMinHeight;
    private float mEventMinHeightTwoLines;
    /**
     * Text area kept visible when an item starts above the visible grid: two font spacings plus
     * padding.
     */
    private float mEventMinVerticalTextAreaBeforeScroll;

    /**
     * Size and inset of the out-of-sight arrows; the width is twice the height.
     */
    private float mPaddingTriangle;
    private float mTriangleHeight;
    private float mTriangleWidth;

    /**
     * Protected switches that change what doDraw paints: the current-time line, weekday
     * backgrounds, and whether calculateTextSizes has already run.
     */
    protected boolean mDrawCurrentTimeLine = true;
    protected boolean mDrawBGWeekdays = true;
    protected boolean mCalculateTextSizesCalled = false;

    /**
     * Widths of the widest weekday label in four forms, measured once;
     * recalculateDayPaddingAndStrings picks the longest form that fits a column.
     */
    private float mWidthDayLong;
    private float mWidthDayShort;
    private float mWidthDayOnlyNumber;
    private float mWidthDayVeryShort;
    /**
     * Header height now and at rest; the HeaderAnimator moves mHeightBarTop between 0 and the
     * default.
     */
    protected float mHeightBarTop;
    protected float mHeightBarTopDefault;
    protected float mWidthBarLeft;
    private float mTimeAndDaysHeight;

    /**
     * Number of day columns shown.
     */
    private int mDayNumber;

    /**
     * When false, the all-day area has no expand icon and resizes without animation.
     */
    protected boolean mAllDayAreaCanBeCollapsed = true;

    /**
     * Gap between all-day rows and around them; one row with padding is mAllDayEventHeight +
     * mPaddingAllDayEvent high.
     */
    private float mPaddingAllDayEvent;
    private float mAllDayEventHeight;
    /**
     * Clip heights for one- and two-line all-day text, computed in calculateTextSizes.
     */
    private int mAllDayTextClipBottom1Line;
    private int mAllDayTextClipBottom2Lines;
    private float mAllDayTextFontSpacing;

    private final String[] mDayOfWeekStrings = new String[7];

    /**
     * DateUtils length value used for weekday names (10, 30 or 50), or -1 when only the day number
     * fits.
     */
    private int mAbbrevDayStrings;

    private boolean mTimeFormat24Hours;
    private SimpleDateFormat mDateFormatHoursMinutes;
    private SimpleDateFormat mDateFormatOnlyHours;
    /**
     * Labels prebuilt so drawing allocates no strings: day numbers 1 to 31 and hours 0 to 23, with
     * localized digits in right-to-left layouts.
     */
    private final String[] mDayOfMonthStrings = new String[31];
    private final String[] mTimeStrings = new String[24];

    /**
     * Theme colors: pressed background, active item fill, disabled items, drag shadow, today and
     * body background.
     */
    private int mColorActiveBG, mColorActiveIndicator, mColorDisabledEvents;
    private int mColorDraggedEventShadow, mColorToday, mColorBodyBG;

    /**
     * When true items are drawn as outlines with colored text instead of filled boxes.
     */
    protected boolean mOnlyDrawFrame = false;

    /**
     * Positions and size of the resize handles as last drawn; checkResizeMode hit-tests touches
     * against them.
     */
    private float mHandleBottomX, mHandleBottomY;
    private float mHandleTopX, mHandleTopY;
    /**
     * Thickness of the lines drawn along the top and bottom edge of a selected item: density - 1,
     * and 0 at density 1.
     */
    private float mHandleTopBottomLineHeight;
    private float mHandleHeight;
    private float mHandleWidth;

    /**
     * 0 none, 1 dragging the top handle (start time), 2 dragging the bottom handle (end time), as
     * set by checkResizeMode.
     */
    private int mResizeMode = 0;
    /**
     * True while a selected timed item shows its resize handles.
     */
    private boolean mDraggedEventShowHandles = false;

    /**
     * Print mode pulls the right border of items in the last column in by one padding.
     */
    protected boolean mUseForPrinting = false;

    /**
     * Enables the arrows at the top and bottom of a column that point to items scrolled out of
     * sight.
     */
    private boolean mShowArrowsToOutOfSightEvents;
    /**
     * Long-press behavior mapped from the setting: 1 move, 2 copy, 4 multi-selection.
     */
    private int mDragAndDropModeLongPressDefault;
    /**
     * In copy mode, true once a copy exists or an existing item is tapped, so further drags move
     * that item instead of making another copy.
     */
    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    /**
     * Set while a resize changes times, so a long press during resizing does not start another
     * drag.
     */
    private boolean mDragAndDropDisableLongPress = false;
    /**
     * Set by selectDragAndDropEvent when the pressed item cannot be dragged, which keeps
     * onLongPress from starting a new item there.
     */
    private boolean mLongPressOnReadOnlyEvent = false;
    /**
     * True while the drawer item is a task without a due date; drawDraggedEvent then draws no
     * dragged item.
     */
    private boolean mEventCreationDrawerTaskWithoutDueDate = false;
    /**
     * True when the new item was started by a long press, so dropDraggedEvent asks the listener to
     * create it on release.
     */
    private boolean mDragNewEventCreateByRelease;

    /**
     * When true a veil is drawn over the whole view.
     */
    private boolean mViewDisabled = false;

    /**
     * Lunar day labels, filled by init when lunar dates are drawn.
     */
    private String[] mLunarDayOfMonthStrings = new String[31];
    /**
     * Tinted moon drawables keyed by the phase's enum ordinal, loaded lazily.
     */
    private final SparseArray mMoonDrawables = new SparseArray();

    /**
     * Tinted daylight-saving drawables keyed by drawable resource id.
     */
    private final SparseArray mDaylightSavingTimeChangeDrawables = new SparseArray();

    private boolean mMultiSelectionMode = false;
    /**
     * Items chosen in multi-selection mode, compared with List.contains.
     */
    private ArrayList mMultiSelectionSelectedItems;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 50 ms after a width change; onSizeChanged removes a pending run first, so a series of
     * resizes rebuilds the day labels once.
     */
    private final Runnable mRefreshDayStringsRunnable = () -> {
		recalculateDayPaddingAndStrings();
		invalidate();
	};
    /**
     * Set by onDown when a tap ends a pending new-item drag, so the following onSingleTapUp does
     * not start another one.
     */
    private boolean mDoNotCreateNewEventOnTapUp = false;
    /**
     * Delayed start of a new item after a tap; onDoubleTap removes it so a double tap does not
     * leave a placeholder behind.
     */
    private final Runnable mStartDragAndDropModeNewEventRunnable;

    /**
     * Always false in the shown code; when true, taps would not reselect items in move mode.
     */
    private boolean mDragAndDropFastModeEnabled;
    private boolean mDrawMoonPhases;
    protected boolean mDrawDaylightSavingTimeChanges;

    private OnShowEventListener mOnShowEventListener;
    private OnDaysChangedListener mOnDaysChangedListener;
    private OnNewEventChangedListener mOnNewEventChangedListener;
    private OnNewEventPutInPlaceListener mOnNewEventPutInPlaceListener;
    private OnSelectProFeatureListener mOnSelectProFeatureListener;
    private OnPopupMenuActionListener mOnPopupMenuActionListener;
    private ActionModeDragAndDropListener mActionModeDragAndDropListener;
    private ActionModeMultiSelectionListener mActionModeMultiSelectionListener;
    private OnDoubleTapOnEventAreaListener mOnDoubleTapOnEventAreaListener;

    private BaseActivity mActivity;
    private PopupMenu mPopupMenu;
    private BaseItem mPopupMenuItem;

    /**
     * Spans applied to the location part and the time part of item text, each with its own size
     * factor.
     */
    private CustomTypefaceSpan mTypefaceSpanLocation;
    private CustomTypefaceSpan mTypefaceSpanTime;

    /**
     * Gesture detectors fed by onTouch.
     */
    private GestureDetectorCompat mDetector;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Right-to-left layout mirrors every x computation; Eastern Arabic digits are only looked up
     * for such layouts.
     */
    private boolean mRightToLeftLayout;
    private boolean mUseEasternArabicDigits;

    private boolean mDrawLunarDates;
    private android.icu.util.Calendar mLunarCalendar;
    private Set mMoonPhases;
    private int mMoonTintColor;
    private ZoneId mDaylightSavingTimeChangeZoneId;
    private int mDaylightSavingTimeChangeTintColor;

    /**
     * Core working hours in minutes of the day; the initial zoom makes this range fill the grid.
     */
    protected int mCoreStartTime;
    protected int mCoreEndTime;
    protected int mDurationCoreTime;

    /**
     * Vertical zoom relative to the core-hour fit; 1 means the core hours fill the grid, and
     * onScale keeps it between mScaleFactorYMin and mScaleFactorYMax.
     */
    private float mScaleFactorY;
    private float mScaleFactorYMin;
    private float mScaleFactorYMax;

    /**
     * Start and end time of the last pinch; taps up to 120 ms after a pinch do not toggle
     * multi-selection.
     */
    private long mScaleBeginTime;
    private long mScaleEndime;

    /**
     * True while an item follows the finger.
     */
    private boolean mDragActive = false;
    /**
     * Running flags for the drag scrollers, so checkDragArea posts each one at most once.
     */
    private boolean mDragScrollerVerticalRunning = false;
    private boolean mDragScrollerHorizontalRunning = false;
    /**
     * Last finger position during a drag.
     */
    private float mDragCurrentX;
    private float mDragCurrentY;
    /**
     * Distance in pixels from the item's top to the touch point, so the grabbed item does not jump
     * to the finger.
     */
    private float mDragOffsetY;
    /**
     * For all-day multi-day items, the days between the grabbed piece and the first day, so the
     * item keeps its start relative to the finger.
     */
    private int mDragOffsetDays;
    /**
     * Item under the last onDown, opened on a confirmed single tap.
     */
    private BaseItem mEventToOpen;
    /**
     * Instance id drawn in the active color while pressed or while its popup menu opens.
     */
    private String mActiveEventInstanceId;
    /**
     * Drawer item end values and time zone, kept current by updateEventCreationDrawerEventValues
     * and reported to the drawer listener.
     */
    private long mEventCreationDrawerEventEnd;
    private String mEventCreationDrawerEventId;
    private int mEventCreationDrawerEventEndMinute;
    private String mEventCreationDrawerEventTimezone;

    /**
     * Julian day range of loaded items; checkEventLoading widens it and requests a reload when the
     * view comes within 14 days of either edge.
     */
    private int mMinDay;
    private int mMaxDay;

    /**
     * Week start as a Calendar.DAY_OF_WEEK value, used for the week-start divider.
     */
    private int mWeekStartDay;

    /**
     * Drawer item's begin and start minute on its first day; used to match its pieces and to
     * report its begin.
     */
    private long mEventCreationDrawerEventMultiDayOriginalBegin;
    private int mEventCreationDrawerEventMultiDayOriginalStartMinute;
    /**
     * Item shown by the event-creation drawer, null outside the drawer.
     */
    private BaseItem mEventCreationDrawerNewEvent;

    /**
     * Tap position saved for the delayed new-item start.
     */
    private float mNewEventX;
    private float mNewEventY;

    /**
     * Duration of a new item placed by tap or long press, capped at 1440 minutes.
     */
    private int mDragNewEventDefaultDurationMinutes;

    /**
     * Julian day of a double tap; the listener gets it on release.
     */
    private int mDoubleTappedJulianDay;
    /**
     * Undo history of partial copies taken before each change, and the latest state of every
     * changed item; both go to the listener when the action mode ends.
     */
    private List mDraggedOriginalEventList;
    private List mDraggedChangedEventList;

    /**
     * Item being moved, selected or created.
     */
    private BaseItem mDraggedEvent;
    /**
     * Item id of the original when a copy is dragged, used to find the copy's index while it is
     * not in the list.
     */
    private String mDraggedEventOriginalItemId;
    /**
     * Snapped start hour of the dragged item, and the value already animated to.
     */
    private float mDraggedEventCurrentHour;
    private float mDraggedEventLastHour;
    /**
     * Julian day under the dragged item, and the value already animated to.
     */
    private int mDraggedEventCurrentJulianDay;
    private int mDraggedEventLastJulianDay;
    /**
     * Start and end minute when the drag began; getTouchedTime snaps back to them for small moves.
     */
    private int mDraggedOriginalStartMinute;
    private int mDraggedOriginalEndMinute;
    /**
     * -1 when nothing is dragged; in mode 3 it is mEventListSize, an index outside the list.
     */
    private int mDraggedEventIndex = -1;
    /**
     * Animated screen position of the dragged item.
     */
    private float mDraggedEventX;
    private float mDraggedEventY;
    /**
     * Forces getEventLayout to rebuild the dragged item's text, so the time shown follows the
     * drag.
     */
    private boolean mDraggedEventNewStaticLayoutNeeded;

    /**
     * Vertical band of the dragged item for the shadow in the time bar; -1 when none.
     */
    private float mDraggedEventShadowY1;
    private float mDraggedEventShadowY2;

    /**
     * State of the action mode icons, and whether its subtitle shows a date range or the dragged
     * item's time.
     */
    private boolean mActionModeDeleteAvailable;
    private boolean mActionModeUndoAvailable;
    private boolean mActionModeShowDateRange;

    /**
     * When true overlapping items are stacked with a quarter-day indent per column instead of
     * splitting the day width.
     */
    private boolean mOverlappingItemsMode;

    /**
     * 0 idle, 1 move (startDragAndDropModeMove), 2 copy (startDragAndDropModeCopy), 3 placing a
     * new item (startDragAndDropModeNewEvent).
     */
    private int mDragAndDropMode = 0;
    /**
     * Snap step of dragging in hours; 0.5 means 30 minutes.
     */
    private float mDragVerticalAccuracy = 0.5f;
    /**
     * Indent per overlapping column: a quarter of the day width.
     */
    private float mIndentOverlapping;
    private boolean mDragAndDropCopyIncludesAttendees;

    /**
     * Width change in pixels that a cached layout tolerates before it is rebuilt.
     */
    private float mStaticLayoutTolerance;

    /**
     * Overflow items of the previous day; drawAllDayEventsForDay reads it on the next day.
     */
    private int mNumberSharedEventsLastDay;

    /**
     * Height of the timed grid and of the all-day area in pixels.
     */
    private float mHeightForEvents;
    private float mHeightAllDayArea;
    /**
     * Rows needed by the visible all-day items, from computeMaxColumnAllDayEvents.
     */
    private int mMaxColumnAllDayEvents;
    /**
     * Pixels per minute at zoom 1; onScale multiplies it by mScaleFactorY.
     */
    private float mHeightPerMinuteDefault;

    private final EventAnimatorVertical mEventAnimatorVertical = new EventAnimatorVertical();
    private final EventAnimatorHorizontal mEventAnimatorHorizontal = new EventAnimatorHorizontal();

    /**
     * Direction of the last horizontal scroll step; snapToDay picks its threshold from it.
     */
    private boolean mLastHorizontalScrollToLeft;
    private DragScrollerHorizontal mDragScrollerHorizontal;
    private DragScrollerVertical mDragScrollerVertical;

    /**
     * Title font size setting as a factor; 1 means 100%.
     */
    protected float mFontSizeTitleFactor;

	/**
	 * Reads settings and theme attributes once and prepares all paints; values that depend on the
	 * view size are computed at the first draw in setValues.
	 */
	public MultiDayView(Context context, AttributeSet attr) {
		super(context, attr);
		// Runs 130 ms after a tap, from startDragAndDropModeNewEventLater, and starts a new item
		// at the stored tap position as a non-long-press placement.
		mStartDragAndDropModeNewEventRunnable = new Runnable() {
			@Override
			public void run() {
				startDragAndDropModeNewEvent(mNewEventX, mNewEventY, false, false);
			}
		};

		mContext = context;
		// Only these two activity types set mActivity; with any other context it stays null, which
		// turns off the screenshot-mode checks and snackbars that test it.
		if(mContext instanceof MainActivity) {
			mActivity = ((MainActivity) mContext);
		} else if(mContext instanceof EditActivity) {
			mActivity = ((EditActivity) mContext);
		}

		setHapticFeedbackEnabled(true);
		// Right-to-left layouts mirror all x positions and may use Eastern Arabic digits for
		// labels.
		mRightToLeftLayout = Util.isRightToLeft(mContext);
		if (mRightToLeftLayout) {
			mUseEasternArabicDigits = Util.useEasternArabicDigits();
		}

		// Lunar dates need a separate ICU calendar for their day of month.
		mDrawLunarDates = LunarDateTimeUtil.showLunarCalendar(mContext);
		if (mDrawLunarDates) {
			mLunarCalendar = android.icu.util.Calendar.getInstance(LunarDateTimeUtil.getULocale(context));
		}

		mMoonPhases = MoonPhaseUtil.getSelectedPhases(mContext);
		// Moon icons are drawn only when at least one phase is selected.
		mDrawMoonPhases = mMoonPhases != null && !mMoonPhases.isEmpty();
		mMoonTintColor = mDrawMoonPhases ? MoonPhaseUtil.getTintColor(mContext) : 0;

		mDrawDaylightSavingTimeChanges = DaylightSavingTimeChangeUtil.isEnabled(mContext);
		// The change dates are computed in the system default zone.
		mDaylightSavingTimeChangeZoneId = mDrawDaylightSavingTimeChanges ? ZoneId.systemDefault() : null;
		mDaylightSavingTimeChangeTintColor = mDrawDaylightSavingTimeChanges ? DaylightSavingTimeChangeUtil.getTintColor(mContext) : 0;

		mDetector = new GestureDetectorCompat(context, this);
		mScaleDetector = new ScaleGestureDetector(context, this);
		// Quick scale allows zooming by double tap and drag with one finger.
		mScaleDetector.setQuickScaleEnabled(true);

		// Touch and generic motion both come here; onTouch feeds the detectors.
		setOnTouchListener(this);
		setOnGenericMotionListener(this);

		mCoreStartTime = Settings.Time.getStartTime(mContext);
		mCoreEndTime = Settings.Time.getEndTime(mContext);
		// Zoom limits are relative to the core range: with core hours 480 to 1080 (600 minutes)
		// the factor spans 600/1440 ≈ 0.42, the whole day visible, to 600/60 = 10, one hour
		// filling the grid.
		mDurationCoreTime = mCoreEndTime - mCoreStartTime;
		mScaleFactorYMin = mDurationCoreTime / 1440.0f; // max zoom out: 24 hours
		mScaleFactorYMax = mDurationCoreTime / 60.0f; // max zoom in: 1 hour

		// Initial column count from settings; init may replace it.
		mDayNumber = Settings.Week.getWeekViewStartupDays(mContext);
		computeShowColorizedDays();
		TypedValue typedValue = new TypedValue();

		// Each theme color is resolved from an attribute to a resource id and then read from
		// resources.
		mContext.getTheme().resolveAttribute(R.attr.body_bg, typedValue, true);
		mColorBodyBG = getResources().getColor(typedValue.resourceId);

		// get today color
		mColorToday = SettingsHelper.Themecolor.getTodayColor(mContext);

		// get active color
		mContext.getTheme().resolveAttribute(R.attr.active_bg, typedValue, true);
		mColorActiveBG = getResources().getColor(typedValue.resourceId);

		mContext.getTheme().resolveAttribute(R.attr.active_indicator, typedValue, true);
		mColorActiveIndicator = getResources().getColor(typedValue.resourceId);

		mContext.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValue, true);
		mColorDisabledEvents = getResources().getColor(typedValue.resourceId);

		mContext.getTheme().resolveAttribute(R.attr.week_dragged_event_shadow, typedValue, true);
		mColorDraggedEventShadow = getResources().getColor(typedValue.resourceId);
		
		mContext.getTheme().resolveAttribute(R.attr.month_additional_events, typedValue, true);
		mColorTriangleDefault = getResources().getColor(typedValue.resourceId);

		// The header is taller when a lunar date is drawn under the day label; the default is kept
		// so the HeaderAnimator can slide the bar back after a one-day view removes it.
		mHeightBarTop = mDrawLunarDates ? getResources().getDimension(R.dimen.lunar_week_bar_top_height) : getResources().getDimension(R.dimen.week_bar_top_height);
		mHeightBarTopDefault = mHeightBarTop;
		// The extra pixel makes the left bar overlap the first vertical line.
		mWidthBarLeft = getResources().getDimension(R.dimen.week_bar_left_width) + 1;
		mPaddingAllDayEvent = getResources().getDimension(R.dimen.week_all_day_event_padding);

		// prepare paints
		mContext.getTheme().resolveAttribute(R.attr.week_grid_dividers, typedValue, true);
		// Stroke width 0 draws one-pixel hairlines whatever the canvas scale.
		mPaintLine.setColor(getResources().getColor(typedValue.resourceId));
		mPaintLine.setStyle(Paint.Style.STROKE);
		mPaintLine.setStrokeWidth(0);
		mPaintLine.setAntiAlias(true);

		// prepare paint for week start line
		mContext.getTheme().resolveAttribute(R.attr.week_grid_divider_week_start, typedValue, true);
		mPaintWeekStartLine.setColor(getResources().getColor(typedValue.resourceId));
		mPaintWeekStartLine.setStyle(Paint.Style.STROKE);
		mPaintWeekStartLine.setStrokeWidth(0);
		mPaintWeekStartLine.setAntiAlias(true);

		mPaintRect.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintRect.setStrokeWidth(1);
		mPaintRect.setAntiAlias(true);

		mPaintCurrentTimeLine.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintCurrentTimeLine.setStrokeWidth(1);
		mPaintCurrentTimeLine.setAntiAlias(true);
		mContext.getTheme().resolveAttribute(R.attr.week_current_time_line, typedValue, true);
		mPaintCurrentTimeLine.setColor(getResources().getColor(typedValue.resourceId));

		mPaintAllDayAreaBG.setStyle(Paint.Style.FILL_AND_STROKE);
		mContext.getTheme().resolveAttribute(R.attr.week_allday_area_bg, typedValue, true);
		mPaintAllDayAreaBG.setColor(getResources().getColor(typedValue.resourceId));
		mPaintAllDayAreaBG.setStrokeWidth(1);

		mPaintRectBorder.setStyle(Paint.Style.STROKE);
		mPaintRectBorder.setStrokeWidth(1);
		mPaintRectBorder.setAntiAlias(true);

		mPaintOverlappingBorder.setStyle(Paint.Style.STROKE);
		mPaintOverlappingBorder.setStrokeWidth(1);
		mPaintOverlappingBorder.setColor(getResources().getColor(R.color.week_overlapping_events_border));
		mPaintOverlappingBorder.setAntiAlias(true);

		mPaintBodyBG.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintBodyBG.setColor(mColorBodyBG);
		mPaintBodyBG.setStrokeWidth(1);

		mPaintTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintTriangle.setAntiAlias(true);
		mPaintTriangle.setStrokeWidth(1);

		mPaintTriangleBorder.setStyle(Paint.Style.STROKE);
		mPaintTriangleBorder.setAntiAlias(true);
		mPaintTriangleBorder.setStrokeWidth(1);
		mPaintTriangleBorder.setColor(Color.BLACK);

		mTriangleHeight = getResources().getDimension(R.dimen.month_bars_triangle_height);
		// The arrow triangles are twice as wide as high.
		mTriangleWidth = 2 * mTriangleHeight;

		mPaddingTriangle = getResources().getDimension(R.dimen.week_triangle_padding);

		// Condensed font for item text.
		Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

		mEventTextSize = getResources().getDimension(R.dimen.week_event_text);

		mPaintWhiteText.setAntiAlias(true);
		mPaintWhiteText.setTypeface(font);
		mPaintWhiteText.setColor(Color.WHITE);

		mPaintBlackText.setAntiAlias(true);
		mPaintBlackText.setTypeface(font);
		mPaintBlackText.setColor(Color.BLACK);

		mPaintTaskText.setAntiAlias(true);
		mPaintTaskText.setTypeface(font);
		mPaintTaskText.setColor(Color.BLACK);

		mPaintFadePastEventsLightThemeText.setAntiAlias(true);
		mPaintFadePastEventsLightThemeText.setTypeface(font);
		mPaintFadePastEventsLightThemeText.setColor(ContextCompat.getColor(context, R.color.fade_text_color_light_theme));

		mPaintTimeAndDays.setAntiAlias(true);
		mPaintTimeAndDays.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		mPaintTimeAndDays.setTextSize(getResources().getDimension(R.dimen.week_time_and_days));
		mContext.getTheme().resolveAttribute(R.attr.week_time_and_days, typedValue, true);
		mPaintTimeAndDays.setColor(getResources().getColor(typedValue.resourceId));

		mPaintTimeAndDaysBold.setAntiAlias(true);
		mPaintTimeAndDaysBold.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
		mPaintTimeAndDaysBold.setTextSize(getResources().getDimension(R.dimen.week_time_and_days));
		mPaintTimeAndDaysBold.setColor(getResources().getColor(typedValue.resourceId));

		// Font sizing
		mFontSizeTitleFactor = Settings.UiFontsize.getFontWeekTitle(mContext) / 100.0f;
		// Spans for time and location are applied on top of the title text size, so their factors
		// are divided by the title factor to keep their own absolute size: title 120% and time
		// 100% gives a span factor of 1/1.2 ≈ 0.83.
		float splitFontSizeFactor = Settings.UiFontsize.getFontWeekTime(mContext) / 100.0f;
		float locationFontSizeFactor = Settings.UiFontsize.getFontWeekLocation(mContext) / 100.0f;
		if (mFontSizeTitleFactor != 1.0f) {
			splitFontSizeFactor /= mFontSizeTitleFactor;
			locationFontSizeFactor /= mFontSizeTitleFactor;
		}

		// Corner radius 0 draws square items.
		mRoundCorners = Settings.Ui.getRoundCorners(mContext) ? getResources().getDimension(R.dimen.week_view_round_corners) : 0;

		setValuesPartlyDependingOnTextSize(context, splitFontSizeFactor, locationFontSizeFactor);

	}

    /**
     * Computes values that depend on text metrics and settings; the constructor calls it with the
     * time and location span factors after the base paints exist.
     */
    protected void setValuesPartlyDependingOnTextSize(Context context, float factorTimeTextSize, float factorLocationTextSize) {
        // Base size for all-day rows: 15% above the base event text size, scaled by the title
        // factor. calculateTextSizes later resizes the text paints, but row height keeps this
        // basis.
        float textSizePrimary = mEventTextSize * 1.15f * mFontSizeTitleFactor;

        mPaintColoredText.setAntiAlias(true);
        mPaintColoredText.setTextSize(textSizePrimary);
        mPaintColoredText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        float textHeight = mPaintColoredText.getFontSpacing();
        // One all-day row is a text line plus padding above and below; the area starts with two
        // rows and three paddings.
        mAllDayEventHeight = textHeight + 2 * mPaddingAllDayEvent;
        mHeightAllDayArea = 2 * mAllDayEventHeight + 3 * mPaddingAllDayEvent;

        // The height of the digit 8 serves as cap height for placing header and hour labels.
        mPaintTimeAndDays.getTextBounds("8",0, 1, mBounds);

        // Right alignment makes labels end at their x position in mirrored layouts.
        if (mRightToLeftLayout) {
            mPaintTimeAndDays.setTextAlign(Paint.Align.RIGHT);
            mPaintTimeAndDaysBold.setTextAlign(Paint.Align.RIGHT);
        }
        mTimeAndDaysHeight = mBounds.height();
        mTimeLeftPaddingLeft = getResources().getDimension(R.dimen.week_bar_left_padding_left);
        mTimeLeftPaddingTop = getResources().getDimension(R.dimen.week_bar_left_padding_top);
        mDaysTopPaddingLeft = getResources().getDimension(R.dimen.week_bar_top_padding_left);
        if (mDrawLunarDates) {
            // With lunar dates the day label sits a quarter of the free height down so the lunar
            // number fits below; otherwise it is centered.
            mDaysTopPaddingTop = (mHeightBarTop - mTimeAndDaysHeight) / 4;
        } else {
            mDaysTopPaddingTop = (mHeightBarTop - mTimeAndDaysHeight) / 2;
        }

        // create static time strings
        for (int i = 0; i < 24; i++) {
            if (mRightToLeftLayout) {
                mTimeStrings[i] = Util.getLanguageSpecificDigit(i, mUseEasternArabicDigits);
            } else {
                // Zero-padded hours, e.g. 7 becomes "07".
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

        // Today frame in the today color, filled.
        mTodayBorderWidth = mTimeLeftPaddingLeft * 0.8f;
        mPaintBGBorderToday.setStyle(Paint.Style.FILL);
        mPaintBGBorderToday.setColor(mColorToday);
        mPaintBGBorderToday.setAntiAlias(true);

        // Widest weekday name, then its width in the long (10), short (30) and shortest (50)
        // DateUtils forms and as number only (-1).
        int longestWeekDay = getLongestWeekDay();
        mWidthDayLong = getWidthOfDayString(10, longestWeekDay);
        mWidthDayShort = getWidthOfDayString(30, longestWeekDay);
        mWidthDayVeryShort = getWidthOfDayString(50, longestWeekDay);
        mWidthDayOnlyNumber = getWidthOfDayString(-1, longestWeekDay);

        mFlingMinDistanceY = getResources().getDimension(R.dimen.week_fling_min_distance_y);

        mColorBGWeekDays[0] = SettingsHelper.Themecolor.getSundayColor(mContext);
        mColorBGWeekDays[1] = SettingsHelper.Themecolor.getMondayColor(mContext);
        mColorBGWeekDays[2] = SettingsHelper.Themecolor.getTuesdayColor(mContext);
        mColorBGWeekDays[3] = SettingsHelper.Themecolor.getWednesdayColor(mContext);
        mColorBGWeekDays[4] = SettingsHelper.Themecolor.getThursdayColor(mContext);
        mColorBGWeekDays[5] = SettingsHelper.Themecolor.getFridayColor(mContext);
        mColorBGWeekDays[6] = SettingsHelper.Themecolor.getSaturdayColor(mContext);

        // Also read here so a change of settings takes effect when this method runs.
        mWeekStartDay = Settings.Time.getWeekStartDay(mContext);

        mShowTimes = Settings.Week.getWeekShowEventTime(mContext);

        mTimeFormat24Hours = android.text.format.DateFormat.is24HourFormat(context);

        Typeface tfLight = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
        // Location text uses a light condensed face at its own size factor.
        mTypefaceSpanLocation = new CustomTypefaceSpan("", tfLight, factorLocationTextSize);

        // The time span exists only when times are shown; buildEventString adds time text only
        // then.
        if (mShowTimes) {
            mTypefaceSpanTime = new CustomTypefaceSpan("", tfLight, factorTimeTextSize);
        }

        mTextLayoutExtraSpace = getResources().getDimension(R.dimen.week_text_layout_extra_space_vertical);

        mTaskLine = getResources().getDimensionPixelSize(R.dimen.week_task_line);

        // Checked and unchecked task boxes, recolored per item when drawn.
        mTaskActiveCheckbox = AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_checked_8dp);
        mTaskInactiveCheckbox = AppCompatResources.getDrawable(mContext, R.drawable.ic_check_box_unchecked_8dp);

        // Collapsed row count from settings; the area starts with two lines.
        mMaxFullAllDayLinesNotExpanded = Settings.Week.getWeekViewAllDayLines(mContext);
        mCurrentLinesAllDayEvents = 2;

        mIconExpand = Util.getThemeDrawable(context, AppCompatResources.getDrawable(mContext, R.drawable.ic_expand_more_24dp));
        mIconCollapse = Util.getThemeDrawable(context, AppCompatResources.getDrawable(mContext, R.drawable.ic_expand_less_24dp));
        // Expand and collapse icons at two thirds of their size, centered in the left bar.
        mIconExpandCollapseWidth = Math.round(mIconExpand.getMinimumWidth() / 1.5F);
        mIconExpandCollapseHeight = Math.round(mIconExpand.getMinimumHeight() / 1.5F);
        mPaddingLeftIconExpandCollapse = Math.round((mWidthBarLeft - mIconExpandCollapseWidth) / 2F);

        // Created here because their speed limits depend on display density.
        mDragScrollerHorizontal = new DragScrollerHorizontal();
        mDragScrollerVertical = new DragScrollerVertical();

        // 0 at density 1, so handle lines only show on denser screens.
        mHandleTopBottomLineHeight = Math.max(0, getResources().getDisplayMetrics().density - 1);

        mDragAndDropFastModeEnabled = false;
        // At least one pixel, so rounding alone never forces a layout rebuild.
        mStaticLayoutTolerance = Math.max(1, getResources().getDisplayMetrics().density);

        // Capped at one day so a new item never runs past the next midnight.
        mDragNewEventDefaultDurationMinutes = Math.min(Settings.EventDefaults.getStandardEventTime(mContext), 1440);

        mShowArrowsToOutOfSightEvents = Settings.Week.getWeekOutOfSightEvents(mContext);

        mIndicateStatus = Settings.Week.getWeekIndicateStatus(mContext);

        // Overlap setting 1 stacks overlapping items with an indent.
        mOverlappingItemsMode = Settings.Week.getWeekViewOverlappingEvents(mContext) == 1;

        mAdjustEventTextColor = Settings.Ui.getTextColor(mContext) == 1;
        mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mContext) == 2;

        // Maps setting 0 to move (1), 1 to copy (2), anything else to multi-selection (4).
        mDragAndDropModeLongPressDefault = Settings.Week.getWeekLongPress(mContext) == 0 ? 1 : Settings.Week.getWeekLongPress(mContext) == 1 ? 2 : 4;

        mDragAndDropCopyIncludesAttendees = Settings.Week.getWeekCopyIncludesAttendees(mContext);

        mCakeWhite = AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp);
        // Black cake icon for dark text; the white one is used as loaded.
        mCakeBlack = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), Color.BLACK);

        mFadePastEvents = Settings.Ui.getFadePastEvents(mContext);
        mIsDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext));
        // Fading is weaker in dark themes (alpha 75) than in light themes (150).
        mFadePastEventsAlpha = mIsDarkTheme ? 75 : 150;

        Locale loc = Locale.getDefault();
        // Time formats for item labels; the hours-only format exists only for 12-hour mode, where
        // buildEventString uses it for full hours.
        mDateFormatHoursMinutes = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(mTimeFormat24Hours, true, true, loc.getLanguage()), loc);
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

        // A one-day view has no day-name header.
        if (dayNumber == 1) {
            mHeightBarTop = 0;
        }

        // Fling thresholds depend on whether one day or several are shown.
        setFlingMinDistanceX(dayNumber);

        // Gesture bookkeeping starts from the new day, and the next draw refits the core hours.
        mStartDayBeforeScroll = mStartDay;
        mResetValues = true;

        mCalendar.setTimeInMillis(mStartDay);
        // Julian start day and today are computed with the same calendar so they compare directly.
        mJulianStartDay = SharedDateTimeUtil.getJulianDay(mCalendar);

        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendar);

        if (mDrawLunarDates) {
            // Lunar labels are built here because they depend on digit settings.
            mLunarDayOfMonthStrings = LunarDateTimeUtil.getLunarDaysInMonth(false, Util.useEasternArabicDigits());
        }

        // The emoticon setting uses key "3" for a one-day view and "2" otherwise, the same keys
        // computeShowColorizedDays checks.
        updateEmoticons(mDayNumber, -1);
        computeShowColorizedDays();
    }

    /**
     * Enters move mode around the drawer's item; move mode must start first because it creates the
     * undo and change lists that updateEventCreationDrawerEvent appends to.
     */
    public void initEventCreationDrawerView(Calendar day, Calendar endDay, boolean isAllDay, int minutes,
                                            String id, String calendarId, long multiDayOriginalBegin, boolean isTask,
                                            boolean taskWithoutDueDate, OnNewEventChangedListener listener) {
        mOnNewEventChangedListener = listener;
        mEventCreationDrawerEventId = id;
        mEventCreationDrawerEventMultiDayOriginalBegin = multiDayOriginalBegin;

        startDragAndDropModeMove(true);
        updateEventCreationDrawerView(day, endDay, isAllDay, minutes, calendarId, isTask, taskWithoutDueDate);
    }

    public void setOnPopupMenuActionListener(OnPopupMenuActionListener listener) {
        mOnPopupMenuActionListener = listener;
    }

    /**
     * Shifts the core-hour window, keeping its length, so the drawer item with an hour on each
     * side is visible at the next reset. With core 480–1080, an item 6:30–7:30 moves the window to
     * 330–930; a same-day item 19:00–20:00 moves it to 660–1260.
     */
    private void adjustCoreHoursToIncludeNewEvent() {
        if (mEventCreationDrawerNewEvent.isAllDay()) { return; }

        // keep one hour of space around the new event within the core hours
        int newCoreStartTime = Math.max(mEventCreationDrawerNewEvent.getStartMinute() - 60, 0);
        int newCoreEndTime = Math.min(mEventCreationDrawerNewEvent.getEndMinute() + 60, 1440);

        if (newCoreStartTime < mCoreStartTime) {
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

        // The next draw refits the grid to the new core hours.
        mResetValues = true;
    }

    public void setTaskWithoutDueDate(boolean taskWithoutDueDate) {
        mEventCreationDrawerTaskWithoutDueDate = taskWithoutDueDate;
    }

    /**
     * Rebuilds the drawer item, moves the visible hours to it and redraws.
     */
    public void updateEventCreationDrawerView(Calendar day, Calendar endDay, boolean isAllDay, int minutes, String calendarId, boolean isTask, boolean taskWithoutDueDate) {
        updateEventCreationDrawerEvent(day, endDay, isAllDay, minutes, calendarId, isTask, taskWithoutDueDate);
        adjustCoreHoursToIncludeNewEvent();
        invalidate();
    }

    /**
     * Builds a fresh drawer item, swaps it into the list and makes it the dragged item, recording
     * its begin, end and time zone in the fields that later drags and listener calls use.
     */
    private void updateEventCreationDrawerEvent(Calendar day, Calendar endDay, boolean isAllDay, int minutes, String calendarId, boolean isTask, boolean taskWithoutDueDate) {
        // The item is selected, not following the finger, until the user touches it.
        mDragActive = false;
        mEventCreationDrawerNewEvent = getNewEventToDrag(day, endDay, isAllDay, minutes, calendarId, isTask, taskWithoutDueDate);
        addEventCreationDrawerEventToList(true);

        mDraggedEvent = mEventCreationDrawerNewEvent;
        // Looked up after adding, because the list was re-sorted.
        mDraggedEventIndex = getDraggedEventIndex();
        mDraggedEventCurrentJulianDay = SharedDateTimeUtil.getJulianDay(day);
        mDraggedEventLastJulianDay = mDraggedEventCurrentJulianDay;
        mDraggedEventCurrentHour = mEventCreationDrawerNewEvent.getStartMinute() / 60F;
        mDraggedEventLastHour = mDraggedEventCurrentHour;
        // Snapshot for undo, taken before any change.
        mDraggedOriginalEventList.add(mDraggedEvent.createPartialCopy());

        mDraggedOriginalStartMinute = mDraggedEvent.getStartMinute();
        mDraggedOriginalEndMinute = mDraggedEvent.getEndMinute();
        mEventCreationDrawerEventMultiDayOriginalBegin = mDraggedEvent.getBegin();
        mEventCreationDrawerEventMultiDayOriginalStartMinute = mDraggedEvent.getStartMinute();
        mEventCreationDrawerEventEndMinute = mDraggedEvent.getEndMinute();
        mEventCreationDrawerEventEnd = mDraggedEvent.getEnd();
        // The drawer zone is kept so end times can be converted between it and the default zone.
        mEventCreationDrawerEventTimezone = day.getTimeZone().getID();

        if (!mDraggedEvent.isAllDay()) {
            // Resize handles exist only for timed items.
            initDragAndDropHandles();
        }
        // Text sizes must exist before the item is laid out.
        calculateTextSizes();
    }

    /**
     * Chooses the emoticon setting key "3" when the resulting view shows one day and "2"
     * otherwise, and sizes emoticons by the title factor.
     */
    public void updateEmoticons(int dayNumber, int direction) {
        if (direction == 1 && (dayNumber == 1) || (direction == -1 && dayNumber == 1)) {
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
     * Replaces every list entry with the drawer's id by the current drawer item and, for an Event
     * spanning days, by one duplicate per later day.
     */
    private void addEventCreationDrawerEventToList(boolean notify) {
        if (mEventList == null) {
            mEventList = new ArrayList();
        }
        //remove previous event from creation drawer
        Iterator iterator = mEventList.iterator();
        // The iterator's remove is used because the list is changed while walking it.
        while (iterator.hasNext()) {
            BaseItem baseItem = (BaseItem) iterator.next();
            if (baseItem.getItemId() != null && baseItem.getItemId().equals(mEventCreationDrawerEventId)) {
                iterator.remove();
            }
        }

        mEventList.add(mEventCreationDrawerNewEvent);

        //create duplicates for the following days
        if (mEventCreationDrawerNewEvent instanceof Event &&
                mEventCreationDrawerNewEvent.getStartDay() < mEventCreationDrawerNewEvent.getEndDay()) {

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mEventCreationDrawerNewEvent.getTimeZone()));

            // At most 31 duplicates; e.g. start day 100 and end day 103 give duplicates for days
            // 101, 102 and 103.
            int loadingEndDay = Math.min(mEventCreationDrawerNewEvent.getStartDay() + 31,
                    mEventCreationDrawerNewEvent.getEndDay());
            for (int i = mEventCreationDrawerNewEvent.getStartDay() + 1; i <= loadingEndDay; i++) {
                Event multiEvent = (Event) mEventCreationDrawerNewEvent.cloneSimple();
                // Each duplicate begins at midnight of its own day, computed in the item's time
                // zone.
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

        mEventListSize = mEventList.size();
        // restoreDraggedEvents passes false because setEvents sorts and rebuilds afterwards.
        if (notify) {
            EventUtil.sortEvents(mEventList);
            eventsChanged();
        }
    }

    /**
     * Loads 42 days on each side of the visible range and drops any pending new-item placement.
     */
    public void initialLoad() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mJulianToday = SharedDateTimeUtil.getJulianDay(mCalendar);

        mMinDay = mJulianStartDay - 42;
        mMaxDay = mJulianStartDay + mDayNumber + 42;

        loadRequest();

        if (mDragAndDropMode == 3) {
            endNewEventDrag();
        }
    }

    /**
     * The loaded range mMinDay to mMaxDay is passed together with a narrower range of 14 days
     * around the view.
     */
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

    /**
     * Draws in painter's order: body backgrounds, hour lines, timed items, header, column lines,
     * then the all-day strip over timed items scrolled beneath it, all-day items, the left time
     * bar over items scrolled sideways beneath it, borders, the expand icon and the disable veil.
     */
    private void doDraw(Canvas canvas) {
        setValues(canvas);
        if (mDrawBGWeekdays) {
            drawBGColors(canvas);
        }
        drawHorizontalLines(canvas);
        // Column layout is deferred here when items arrived before the scale was known.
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

    /**
     * Runs at every draw but recomputes only when a dirty flag is set, using the canvas size as
     * the view size.
     */
    private void setValues(Canvas canvas) {
        if (mResetValues || mRecalculateValues) {
            mHeight = canvas.getHeight();
            mWidth = canvas.getWidth();

            recalculateValues(mResetValues);

            mResetValues = false;
            mRecalculateValues = false;
        }
    }

    /**
     * Rebuilds scale and offsets. On initial setup the core hours fill the grid; otherwise the
     * minutes at the top and bottom edge are kept, so a resize or a change of header or all-day
     * height keeps the same time range. E.g. 600 px for 600 minutes gives 1 px per minute; if the
     * all-day area grows 60 px, 540 px for the same 600 minutes gives 0.9.
     */
    private void recalculateValues(boolean initialSetup) {
        int duration;
        int coreStartTime;
        if (initialSetup) {
            duration = mDurationCoreTime;
            coreStartTime = mCoreStartTime;
        } else {
            // The visible range is read with the old scale and old height before they are
            // replaced.
            coreStartTime = Math.round(mTranslateY / mHeightPerMinute);
            duration = Math.round((mTranslateY + mHeightForEvents) / mHeightPerMinute) - coreStartTime;
        }

        // The extra pixel lets the grid overlap the bottom line.
        mHeightForEvents = mHeight - mHeightBarTop - mHeightAllDayArea + 1;
        mWidthPerDay = (mWidth - mWidthBarLeft + 1) / mDayNumber;

        if (mOverlappingItemsMode) {
            mIndentOverlapping = mWidthPerDay / 4;
        }

        // A zero duration would make this infinite; the core hours from settings provide the range
        // on setup.
        mHeightPerMinute = mHeightForEvents / duration;
        mHeightPerHour = 60 * mHeightPerMinute;

        if (mDragAndDropMode != 0) {
            recalculateDragAndDropAccuracy();
        }

        // The visible range starts at its first minute.
        mTranslateY = coreStartTime * mHeightPerMinute;
        mNumberOfHorizontalLines = (int) Math.ceil(mHeightForEvents / mHeightPerHour) + 1;

        if (initialSetup) {
            mHeightPerMinuteDefault = mHeightPerMinute;
            mScaleFactorY = 1;
            // Text sizes depend on the column count, so they are first computed when the width is
            // known.
            if (mAbbrevDayStrings == 0 || !mCalculateTextSizesCalled) {
                dayNumberChanged();  //computes mMaxColumnAllDayEvents and calculates text sizes if necessary
            }
        } else {
            // The default scale follows the new height so zoom limits stay relative to the core
            // hours.
            mHeightPerMinuteDefault = mHeightForEvents / mDurationCoreTime;
            mScaleFactorY = mHeightPerMinute / mHeightPerMinuteDefault;
        }
    }

    /**
     * Setting 0 derives the snap step from the height of one hour in dp: above 200 dp 1 minute,
     * above 55 5 minutes, above 35 15 minutes, above 20 30 minutes, else a full hour. E.g. 90 px
     * per hour at density 2 is 45 dp, giving 15 minutes. Any other setting is the step in minutes.
     */
    private void recalculateDragAndDropAccuracy() {
        int accuracy = Settings.Week.getWeekDragAndDropInterval(mContext);
        if (accuracy == 0) {
            float gridLineHeight = mHeightPerHour / getResources().getDisplayMetrics().density;
            if (Util.isWindows() && Util.drawerIsShownPermanently(mContext)) {
                // In that desktop case with a permanent drawer the height is divided by 1.4, so
                // finer steps need taller hours.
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
            mDragVerticalAccuracy = (float) accuracy / 60;
        }
    }

    /**
     * Target height is lines × (row + padding) + padding; e.g. 3 lines with 40 px rows and 4 px
     * padding give 136 px. During a fast jump or without collapsing the height is set at once;
     * otherwise it is animated.
     */
    private void animateAllDayArea() {
        if (mFastScroll || !mAllDayAreaCanBeCollapsed) {
            mHeightAllDayArea = mCurrentLinesAllDayEvents * (mAllDayEventHeight + mPaddingAllDayEvent) +
                    mPaddingAllDayEvent;
        } else {
            mAllDayAreaAnimator.init(mCurrentLinesAllDayEvents * (mAllDayEventHeight + mPaddingAllDayEvent) +
                    mPaddingAllDayEvent);
            post(mAllDayAreaAnimator);
        }
    }

    /**
     * Both start the same animator; only the direction differs.
     */
    private void addHeader() {
        mHeaderAnimator.init(false);
        post(mHeaderAnimator);
    }

    private void removerHeader() {
        mHeaderAnimator.init(true);
        post(mHeaderAnimator);
    }

    /**
     * Scales item text by column count: factor = 1 / (1 + (days - 7) / 30), clamped to 0.85–1.15.
     * 3 days give about 1.154, capped at 1.15; 5 days give about 1.07; 14 days give about 0.81,
     * raised to 0.85.
     */
    private void calculateTextSizes() {
        mCalculateTextSizesCalled = true;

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

        // Checkboxes scale with the text.
        mTaskCheckboxWidth = Math.round(mTaskActiveCheckbox.getIntrinsicWidth() * factor);
        mTaskCheckboxHeight = Math.round(mTaskActiveCheckbox.getIntrinsicHeight() * factor);

        // measure a sample time string in the current time format
        if (mTimeFormat24Hours) {
            mPaintWhiteText.getTextBounds("88:88", 0, 5, mBounds);
            // Minimum text width is 80% of "88:88", or 55% of "88:8888" in 12-hour mode.
            mTextMinWidth = mBounds.width() * 0.8f;
        } else {
            mPaintWhiteText.getTextBounds("88:8888", 0, 7, mBounds);
            mTextMinWidth = mBounds.width() * 0.55f;
        }

        // fontHeight is the glyph height of the sample; verticalPadding is half the leading around
        // it.
        float fontHeight = mBounds.height();
        float verticalPadding = (mPaintWhiteText.getFontSpacing() - fontHeight) / 2;
        mTextPaddingReduceVertical = verticalPadding;
        // Full padding for up to three columns, two thirds of it otherwise.
        if (mDayNumber <= 3) {
            mTextPadding = Math.round(verticalPadding);
        } else {
            mTextPadding = Math.round(verticalPadding * 0.67);
        }
        // Width reserved for a time label with padding on both sides.
        mTimeTextWidth = mBounds.width() + mTextPadding * 2;

        // "AgT" covers cap height, ascender and descender, so bounds match mixed text.
        mPaintColoredText.getTextBounds("AgT", 0, 3, mBounds);
        mAllDayTextFontSpacing = mPaintColoredText.getFontSpacing();

        mAllDayTextClipBottom1Line = Math.round(mAllDayEventHeight);
        // Two-line clip: three font spacings while that is under two rows, otherwise two. E.g.
        // spacing 20 and a 30 px row: 60 is not below 60, so the clip is 40.
        if (mAllDayTextFontSpacing * 3 < mAllDayTextClipBottom1Line * 2) {
            mAllDayTextClipBottom2Lines = Math.round(mAllDayTextFontSpacing * 3);
        } else {
            mAllDayTextClipBottom2Lines = Math.round(mAllDayTextFontSpacing * 2);
        }
        mAllDayTextClipBottom1Line -= Math.round(mPaddingAllDayEvent);

        // Offset that vertically centers one line of text inside an all-day row.
        mTextPaddingTopAllDayEvent = (mAllDayEventHeight - mBounds.height()) / 2 - (mAllDayTextFontSpacing - mBounds.height()) / 2 - 1;

        // Minimum item height is one glyph height plus four paddings; two lines need a glyph
        // height, two paddings and one more font spacing.
        mEventMinHeight = fontHeight + 4 * mTextPadding;
        mEventMinHeightTwoLines = fontHeight + 2 * mTextPadding + mPaintWhiteText.getFontSpacing() - mTextLayoutExtraSpace;
        mEventMinVerticalTextAreaBeforeScroll = 2 * (mPaintWhiteText.getFontSpacing()) + mTextPadding;
    }

    /**
     * Needs the view width; while mWidth is 0 before the first draw it does nothing and
     * recalculateValues calls it later.
     */
    private void dayNumberChanged() {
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

    /**
     * Picks the longest weekday form that fits a column. E.g. a 120 px column with long width 140
     * and short width 90 uses the short form.
     */
    private void recalculateDayPaddingAndStrings() {
        int previousAbbrevs = mAbbrevDayStrings;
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

        // Day strings are rebuilt only when the chosen form changes.
        if (mAbbrevDayStrings != previousAbbrevs) {
            recalculateDayStrings();
        }
    }

    /**
     * Number-only mode draws no weekday names; each name gets a trailing space before the day
     * number.
     */
    private void recalculateDayStrings() {
        if (mAbbrevDayStrings == -1) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            mDayOfWeekStrings[i] = DateUtils.getDayOfWeekString(i + 1, mAbbrevDayStrings) + " ";
        }
    }

    /**
     * Centers the label when less than two paddings remain, never below 0; otherwise uses the
     * standard padding.
     */
    private void recalculateDaysTopPaddingLeft(float widthText) {
        float padding = getResources().getDimension(R.dimen.week_bar_top_padding_left);

        if (mWidthPerDay - widthText < padding * 2) {
            mDaysTopPaddingLeft = (mWidthPerDay - widthText) / 2;
            if (mDaysTopPaddingLeft < 0) {
                mDaysTopPaddingLeft = 0;
            }
        } else {
            mDaysTopPaddingLeft = padding;
        }
    }

    // Draws background colors and vertical lines of the all day area
    private void drawAllDayAreaBGAndLines(Canvas canvas) {

        if (mRightToLeftLayout) {
            canvas.drawRect(0, mHeightBarTop + 1, mWidth - mWidthBarLeft - 1, mHeightBarTop + mHeightAllDayArea - 1, mPaintAllDayAreaBG);
        } else {
            canvas.drawRect(mWidthBarLeft + 1, mHeightBarTop + 1, mWidth, mHeightBarTop + mHeightAllDayArea - 1, mPaintAllDayAreaBG);
        }

        // Weekday of the first column, 0 for Sunday, to index mColorBGWeekDays.
        mCalendar.setTimeInMillis(mStartDay);
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int julianDay = mJulianStartDay;
        int endJulian;

        // A partly scrolled view shows one extra column.
        if (mTranslateX == 0) {
            endJulian = julianDay + mDayNumber;
        } else {
            endJulian = julianDay + mDayNumber + 1;
        }

        // x of the first column; right-to-left starts from the rightmost column and moves left.
        float xStart = -mTranslateX;

        if (mRightToLeftLayout) {
            xStart += (mDayNumber - 1) * mWidthPerDay;
        } else {
            xStart += mWidthBarLeft;
        }

        while (julianDay < endJulian) {

            final int bgColor;
            boolean isToday = false;

            // A colored day overrides the weekday and today colors; today then gets only the
            // frame.
            if (mShowColorizedDays && mColorizedDays != null && mColorizedDays.containsKey(julianDay)) {
                bgColor = (Integer) mColorizedDays.get(julianDay);
                if (julianDay == mJulianToday) {
                    // The activity's screenshot mode (BaseActivity.mScreenshotMode) is read here.
                    // In single-day screenshot mode the today border is suppressed.
                    isToday = !((mActivity != null && mActivity.mScreenshotMode) &&
                            mDayNumber == 1);
                }
            } else {
                if (julianDay == mJulianToday) {
                    if (mActivity != null && mActivity.mScreenshotMode &&
                            mDayNumber == 1) {
                        // In single-day screenshot mode today gets the plain weekday color
                        bgColor = mColorBGWeekDays[dayOfWeek];
                    } else {
                        bgColor = mColorToday;
                    }
                } else {
                    bgColor = mColorBGWeekDays[dayOfWeek];
                }
            }

            // Columns in the body color need no fill; the weekday switch applies here too.
            if (bgColor != mColorBodyBG && mDrawBGWeekdays) {
                mPaintRect.setColor(bgColor);
                // The left edge is clamped to the time bar so a partly scrolled first column does
                // not paint over it.
                final float sxStart = Math.max(xStart, mWidthBarLeft + 1);
                final float xUp = mRightToLeftLayout ? xStart : sxStart;
                canvas.drawRect(
                        xUp, mHeightBarTop + 1, xStart + mWidthPerDay,
                        mHeightBarTop + mHeightAllDayArea - 1, mPaintRect);

                // Today frame in the all-day strip: left, right and top edges.
                if (isToday) {
                    canvas.drawRect(xUp, mHeightBarTop + 1, xUp + mTodayBorderWidth, mHeightBarTop + mHeightAllDayArea - 1, mPaintBGBorderToday);
                    canvas.drawRect(xStart + mWidthPerDay - mTodayBorderWidth, mHeightBarTop + 1, xStart + mWidthPerDay, mHeightBarTop + mHeightAllDayArea - 1, mPaintBGBorderToday);
                    canvas.drawRect(xUp, mHeightBarTop + 1, xStart + mWidthPerDay, mHeightBarTop + 1 + mTodayBorderWidth, mPaintBGBorderToday);
                }
            }
            julianDay++;
            if (++dayOfWeek >= 7) {
                dayOfWeek -= 7;
            }
            if (!mRightToLeftLayout) {
                xStart += mWidthPerDay;
            } else {
                xStart -= mWidthPerDay;
            }
        }

        // Second pass draws column separators over the fills.
        julianDay = mJulianStartDay;

        if (mRightToLeftLayout) {
            xStart = -mTranslateX;
        } else {
            xStart = -mTranslateX + mWidthBarLeft;
        }

        while (julianDay < endJulian) {
            // Lines at or left of the time bar are skipped in left-to-right layouts.
            if (xStart > mWidthBarLeft || mRightToLeftLayout) {
                canvas.drawLine(xStart, mHeightBarTop + 1, xStart, mHeightBarTop + mHeightAllDayArea - 1, mPaintLine);
            }
            julianDay++;
            xStart += mWidthPerDay;
        }
    }

    // Draw day background colors of the event body
    private void drawBGColors(Canvas canvas) {
        // Same column walk as the all-day strip, for the timed grid; today's frame there has left,
        // right and bottom edges.
        mCalendar.setTimeInMillis(mStartDay);
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int julianDay = mJulianStartDay;
        int endJulian;

        if (mTranslateX == 0) {
            endJulian = julianDay + mDayNumber;
        } else {
            endJulian = julianDay + mDayNumber + 1;
        }

        float xStart = -mTranslateX;

        if (mRightToLeftLayout) {
            xStart += (mDayNumber - 1) * mWidthPerDay;
        } else {
            xStart += mWidthBarLeft;
        }

        while (julianDay < endJulian) {

            final int bgColor;
            boolean isToday = false;

            if (mShowColorizedDays && mColorizedDays != null && mColorizedDays.containsKey(julianDay)) {
                bgColor = (Integer) mColorizedDays.get(julianDay);
                if (julianDay == mJulianToday) {
                    isToday = !((mActivity != null && mActivity.mScreenshotMode) &&
                            mDayNumber == 1);
                }
            } else {
                if (julianDay == mJulianToday) {
                    if (mActivity != null && mActivity.mScreenshotMode &&
                            mDayNumber == 1) {
                        // In single-day screenshot mode today gets the plain weekday color
                        bgColor = mColorBGWeekDays[dayOfWeek];
                    } else {
                        bgColor = mColorToday;
                    }
                } else {
                    bgColor = mColorBGWeekDays[dayOfWeek];
                }
            }

            if (bgColor != mColorBodyBG) {
                mPaintRect.setColor(bgColor);
                // The left edge is clamped to the time bar.
                final float sxStart = Math.max(xStart, mWidthBarLeft);
                final float xUp = mRightToLeftLayout ? xStart : sxStart;
                canvas.drawRect(xUp, mHeightBarTop + mHeightAllDayArea + 1, xStart + mWidthPerDay, mHeight, mPaintRect);


                if (isToday) {
                    canvas.drawRect(xUp, mHeightBarTop + mHeightAllDayArea + 1, xUp + mTodayBorderWidth, mHeight, mPaintBGBorderToday);
                    canvas.drawRect(xStart + mWidthPerDay - mTodayBorderWidth, mHeightBarTop + mHeightAllDayArea + 1, xStart + mWidthPerDay, mHeight, mPaintBGBorderToday);
                    canvas.drawRect(xUp, mHeight - mTodayBorderWidth, xStart + mWidthPerDay, mHeight, mPaintBGBorderToday);
                }
            }

            julianDay++;
            if (++dayOfWeek >= 7) {
                dayOfWeek -= 7;
            }
            if (!mRightToLeftLayout) {
                xStart += mWidthPerDay;
            } else {
                xStart -= mWidthPerDay;
            }
        }
    }

    // Draw horizontal hour lines
    private void drawHorizontalLines(Canvas canvas) {
        // First line is the first full hour below the grid top. E.g. top 100, 60 px per hour,
        // mTranslateY 150: 150 % 60 = 30, so y = 100 - 30 + 60 = 130, the 3:00 line.
        float y = mHeightBarTop + mHeightAllDayArea - mTranslateY % mHeightPerHour + mHeightPerHour;
        // Four coordinates per line for one drawLines call.
        float[] pts = new float[mNumberOfHorizontalLines * 4];

        for (int n = 0; n < mNumberOfHorizontalLines * 4; n += 4) {
            pts[n + 0] = mRightToLeftLayout ? 0 : mWidthBarLeft;
            pts[n + 1] = y;
            pts[n + 2] = mRightToLeftLayout ? mWidth - mWidthBarLeft : mWidth;
            pts[n + 3] = y;
            y += mHeightPerHour;
        }
        canvas.drawLines(pts, mPaintLine);

        // Last line
        if (y != mHeightBarTop + mHeightAllDayArea + mHeightForEvents) {
            float yLine = mHeightBarTop + mHeightAllDayArea + mHeightForEvents;
            if (mRightToLeftLayout) {
                canvas.drawLine(0, yLine, mWidth - mWidthBarLeft, yLine, mPaintLine);
            } else {
                canvas.drawLine(mWidthBarLeft, yLine, mWidth, yLine, mPaintLine);
            }
        }
    }

    // Draw vertical lines
    private void drawVerticalLines(Canvas canvas) {
        // One line per column boundary shifted by mTranslateX; the first line falls at the end of
        // the first column.
        float[] pts = new float[mDayNumber * 4];
        float x;
        if (mRightToLeftLayout) {
            x = -mTranslateX - mWidthPerDay;
        } else {
            x = -mTranslateX + mWidthBarLeft;
        }
        for (int n = 0; n < mDayNumber * 4; n += 4) {
            x += mWidthPerDay;
            pts[n + 0] = x;
            pts[n + 1] = mHeightBarTop + mHeightAllDayArea;
            pts[n + 2] = x;
            pts[n + 3] = mHeight;
        }
        canvas.drawLines(pts, mPaintLine);
    }

    // Draw a vertical line at the start of each week
    private void drawWeekStartDivider(Canvas canvas, boolean fromTop, boolean toBottom) {
        // dayOfWeek comes from mCalendar, and julianDay starts one past mJulianStartDay, so the
        // line for a week start is placed at x of column (julianDay - mJulianStartDay - 1); the
        // loop runs one column past the drawn ones.
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        int julianDay = mJulianStartDay + 1;
        int endJulian;

        if (mTranslateX == 0) {
            endJulian = julianDay + mDayNumber;
        } else {
            endJulian = julianDay + mDayNumber + 1;
        }

        // Vertical extent: from the header or from the grid top, down to the bottom or to the grid
        // top.
        float yStart = fromTop ? mHeightBarTop : mHeightBarTop + mHeightAllDayArea;
        float yEnd = toBottom ? mHeight : mHeightBarTop + mHeightAllDayArea;

        while (julianDay < endJulian + 1) {
            if (dayOfWeek == mWeekStartDay) {
                final float x;
                if (mRightToLeftLayout) {
                    x = -mTranslateX + mWidth - mWidthBarLeft - mWidthPerDay * (julianDay - mJulianStartDay - 1);
                } else {
                    x = -mTranslateX + mWidthBarLeft + mWidthPerDay * (julianDay - mJulianStartDay - 1);
                }
                // Lines at or left of the time bar are skipped in left-to-right layouts.
                if (x > mWidthBarLeft || mRightToLeftLayout) {
                    canvas.drawLine(x, yStart, x, yEnd, mPaintWeekStartLine);
                }
            }
            if (++dayOfWeek > 7) {
                dayOfWeek -= 7;
            }
            julianDay++;
        }
    }

    /**
     * Paints the time-bar column over the header and all-day area, in the active color while the
     * expand/collapse area is pressed, then the separating lines.
     */
    private void drawBorders(Canvas canvas) {
        final float x1;
        final float x2;

        if (mRightToLeftLayout) {
            x1 = mWidth - mWidthBarLeft;
        } else {
            x1 = 0;
        }

        if (mRightToLeftLayout) {
            x2 = mWidth;
        } else {
            x2 = mWidthBarLeft;
        }

        if (!mExpandCollapseAreaTouched) {
            canvas.drawRect(x1, 1, x2, mHeightBarTop + mHeightAllDayArea, mPaintBodyBG);
        } else {
            canvas.drawRect(x1, 1, x2, mHeightBarTop, mPaintBodyBG);
            mPaintRect.setColor(mColorActiveBG);
            canvas.drawRect(x1, mHeightBarTop + 1, x2, mHeightBarTop + mHeightAllDayArea, mPaintRect);
        }

        canvas.drawLine(mRightToLeftLayout ? x1 : x2, mHeightBarTop, mRightToLeftLayout ? x1 : x2, mHeight, mPaintLine);
        canvas.drawLine(0, mHeightBarTop + mHeightAllDayArea, mWidth, mHeightBarTop + mHeightAllDayArea, mPaintLine);
        canvas.drawLine(0, mHeightBarTop, mWidth, mHeightBarTop, mPaintLine);
    }

    /**
     * Translucent veil at alpha 50; alpha is reset because mPaintRect is shared.
     */
    private void drawDisableRect(Canvas canvas) {
        mPaintRect.setColor(mColorDisabledEvents);
        mPaintRect.setAlpha(50);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaintRect);
        mPaintRect.setAlpha(255);
    }

    /**
     * A collapsed row count of 10 disables the control, matching checkExpandCollapse; the expand
     * icon shows only when more lines exist than are shown.
     */
    private void drawExpandCollapse(Canvas canvas) {
        // Paint expand icon if more lines exist than are shown with the all day area collapsed
        if (!mAllDayAreaIsExpanded && mCurrentLinesAllDayEvents < mMaxColumnAllDayEvents && 10 != mMaxFullAllDayLinesNotExpanded && mIconExpand != null) {
            // Draw drawable to indicate that all day event lines can be shown by tapping it
            if (mRightToLeftLayout) {
                mIconBoundsExpandCollapse.set(mWidth - mPaddingLeftIconExpandCollapse - mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mWidth - mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            } else {
                mIconBoundsExpandCollapse.set(mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mPaddingLeftIconExpandCollapse + mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            }
            mIconExpand.setBounds(mIconBoundsExpandCollapse);
            mIconExpand.draw(canvas);
        }
        // Paint collapse if current lines are more than max not expanded lines
        else if (mAllDayAreaIsExpanded && mCurrentLinesAllDayEvents > mMaxFullAllDayLinesNotExpanded && mIconCollapse != null) {
            // Draw drawable to indicate that all day event lines can be hidden by tapping it
            if (mRightToLeftLayout) {
                mIconBoundsExpandCollapse.set(mWidth - mPaddingLeftIconExpandCollapse - mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mWidth - mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            } else {
                mIconBoundsExpandCollapse.set(mPaddingLeftIconExpandCollapse,
                        Math.round(mHeightBarTop + mHeightAllDayArea - mIconExpandCollapseHeight),
                        mPaddingLeftIconExpandCollapse + mIconExpandCollapseWidth,
                        Math.round(mHeightBarTop + mHeightAllDayArea));
            }
            mIconCollapse.setBounds(mIconBoundsExpandCollapse);
            mIconCollapse.draw(canvas);
        }
    }

    // Draw hour texts and hour numbers at the left
    private void drawTimeBarLeft(Canvas canvas) {
        // Covering the left bar first hides items scrolled sideways beneath it.
        if (mRightToLeftLayout) {
            canvas.drawRect(mWidth - mWidthBarLeft, mHeightBarTop + mHeightAllDayArea, mWidth, mHeight, mPaintBodyBG);
        } else {
            canvas.drawRect(0, mHeightBarTop + mHeightAllDayArea, mWidthBarLeft, mHeight, mPaintBodyBG);
        }

        // Shadow band marks the dragged item's time range in the time bar.
        if (mDragAndDropMode != 0 && mDraggedEvent != null) {
            if (mDraggedEventShadowY1 != -1 && mDraggedEventShadowY2 != -1) {
                mPaintRect.setColor(mColorDraggedEventShadow);
                if (mRightToLeftLayout) {
                    canvas.drawRect(mWidth - mWidthBarLeft + 1, mDraggedEventShadowY1, mWidth, mDraggedEventShadowY2, mPaintRect);
                } else {
                    canvas.drawRect(0, mDraggedEventShadowY1, mWidthBarLeft - 1, mDraggedEventShadowY2, mPaintRect);
                }
            }
        }

        // Draw for each visible hour...
        float hrHeight = mHeightPerHour;
        // If hours are too close together, label only every second hour
        boolean showOddHours = (hrHeight < 2 * mTimeLeftPaddingTop + mTimeAndDaysHeight);

        float y, yTop, yMax;
        // yTop is the baseline one hour above the first label; adding one hour and subtracting the
        // scroll gives hour 0's baseline. Labels are drawn only while their baseline lies between
        // yTop and the bottom plus one text height.
        yTop = mHeightBarTop + mHeightAllDayArea + mTimeAndDaysHeight + mTimeLeftPaddingTop - hrHeight;
        yMax = mHeight + mTimeAndDaysHeight;
        y = yTop + hrHeight - mTranslateY;
        int realHour;
        for (int i = 0; i < 24; i++) {
            if (y >= yTop && y < yMax) {
                if (mTimeFormat24Hours) {
                    realHour = i;
                } else {
                    // 12-hour labels: 0 becomes 12, 13 becomes 1, 12 stays 12.
                    realHour = i != 0 ? (i > 12) ? i - 12 : i : 12;
                }
                if (!showOddHours || i % 2 == 0) {
                    if (mRightToLeftLayout) {
                        canvas.drawText(mTimeStrings[realHour], mWidth - mTimeLeftPaddingLeft, y, mPaintTimeAndDays);
                    } else {
                        canvas.drawText(mTimeStrings[realHour], mTimeLeftPaddingLeft, y, mPaintTimeAndDays);
                    }
                }
            }
            y += hrHeight;
        }
    }

    /**
     * Finds the hour at the middle of the visible grid and rounds its minutes to the snap step.
     * E.g. visible 8.0 to 16.5 gives 12.25: hour 12, 15 minutes, 12:15 with a 15-minute step.
     */
    public void createEventInCenterOfView() {
        if (mOnNewEventPutInPlaceListener != null) {
            float dayTop = mHeightBarTop + mHeightAllDayArea + mTimeAndDaysHeight + mTimeLeftPaddingTop;
            float firstVisibleHour = mTranslateY / mHeightPerHour;
            float lastVisibleHour = (mHeight + mTimeAndDaysHeight - (dayTop - mHeightPerHour + mHeightPerHour - mTranslateY)) / mHeightPerHour;
            float centerHour = firstVisibleHour + (lastVisibleHour - firstVisibleHour) / 2;
            int hour = (int) Math.floor(centerHour);
            recalculateDragAndDropAccuracy();
            // Snap step in minutes, e.g. 0.25 hours gives 15.
            int interval = Math.round(mDragVerticalAccuracy * 60);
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
     * Scrolls so the first non-all-day item from mIndexFirstVisibleEvent on sits at the top edge;
     * scrollVertically clamps the offset.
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
     * Takes the last item starting on or before the first visible day and scrolls so its end is at
     * the bottom edge; items ending on a later day count as ending at midnight.
     */
    public void moveViewToBottomEvent() {
        if (mEventList != null) {
            int currentEvent = mIndexFirstVisibleEvent;
            while (mEventList.size() > currentEvent && ((BaseItem) mEventList.get(currentEvent)).getStartDay() <= mJulianStartDay) {
                currentEvent++;
            }
            currentEvent--; //Subtract one, as the loop exits at the first event with startDay > mJulianStartDay
            if (currentEvent >= 0 && currentEvent < mEventList.size()) {
                int endMinute;
                if (((BaseItem) mEventList.get(currentEvent)).getEndDay() > mJulianStartDay)
                    endMinute = 24*60; //Out of view -> set to end of day
                else
                    endMinute = ((BaseItem) mEventList.get(currentEvent)).getEndMinute();
                scrollVertically(endMinute * mHeightPerMinute - mTranslateY - mHeightForEvents);
            }
        }
    }

    /**
     * Header: highlights the dragged item's column, then for each visible column draws the day
     * label (bold for today), the optional lunar day and moon or daylight-saving icons.
     */
    private void drawDayBarTop(Canvas canvas) {
        if(mDragAndDropMode != 0 && mDraggedEvent != null && ((mDraggedEventShadowY1 != -1 && mDraggedEventShadowY2 != -1) || mDraggedEvent.isAllDay())) {
            float dragAndDropColumnX, dragAndDropColumnWidth;
            mPaintRect.setColor(mColorDraggedEventShadow);

            if (mRightToLeftLayout) {
                // Column of the dragged item, mirrored in right-to-left layouts.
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
            dayStringX = -mTranslateX + mWidthPerDay * mDayNumber - mDaysTopPaddingLeft;
        } else {
            dayStringX = mWidthBarLeft - mTranslateX + mDaysTopPaddingLeft;
        }
        mCalendar.setTimeInMillis(mStartDay);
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
        // As the header shrinks, labels move up by the missing height so they slide out with the
        // bar.
        float headerIconsOffset = mHeightBarTopDefault - mHeightBarTop;
        // Icons are drawn only up to seven columns, or on tablets.
        boolean hasSpaceForIcons = mDayNumber <= 7 || Util.isTablet(mContext);
        boolean drawMoonPhases = mDrawMoonPhases && hasSpaceForIcons;
        boolean drawDaylightSavingChanges = mDrawDaylightSavingTimeChanges && hasSpaceForIcons;
        for (int i = 0; i < dayNum; i++) {
            if (mJulianStartDay + i == mJulianToday)
                canvas.drawText(getDayString(initialDay, realDay), dayStringX, mDaysTopPaddingTop + mTimeAndDaysHeight - headerIconsOffset, mPaintTimeAndDaysBold);
            else
                canvas.drawText(getDayString(initialDay, realDay), dayStringX, mDaysTopPaddingTop + mTimeAndDaysHeight - headerIconsOffset, mPaintTimeAndDays);

            if (mDrawLunarDates) {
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
                    // Each call returns the new offset, so the second icon follows the first.
                    iconOffsetX = drawDayHeaderIcon(canvas, moonDrawable, paint, dayStringX, iconOffsetX, headerIconsOffset);
                    drawDayHeaderIcon(canvas, daylightSavingTimeDrawable, paint, dayStringX, iconOffsetX, headerIconsOffset);
                }
            }

            if (mRightToLeftLayout) {
                dayStringX -= mWidthPerDay;
            } else {
                dayStringX += mWidthPerDay;
            }
            // Weekday wraps from 7 back to 1, the Calendar values.
            if (initialDay < 7) {
                initialDay++;
            } else {
                initialDay = 1;
            }
            // Day of month wraps to 1 after the starting month's last day.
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
     * Draws an icon beside the day label (to its left in right-to-left layouts), vertically
     * centered on the text: (ascent + descent) / 2 is the text middle relative to the baseline.
     * Returns the unchanged offset when there is no icon or it would not fit.
     */
    private float drawDayHeaderIcon(Canvas canvas, Drawable icon, Paint timeAndDaysPaint, float dayStringX, float offsetX, float headerIconsOffset) {
        if (icon == null) {
            return offsetX;
        }

        final float iconSpacing = getResources().getDimension(R.dimen.moon_phase_padding);
        final int iconSize = (int) (mTimeAndDaysHeight * 1.4f);
        // Offset after this icon, returned so the next icon goes after it.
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

    /**
     * One tinted drawable per principal phase, cached by ordinal; mutate() keeps the tint from
     * changing other users of the same resource drawable.
     */
    private Drawable getMoonDrawable(final int julianDay) {
        final Set moonPhases = mMoonPhases;
        final MoonPhase principalPhase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay);
        if (!MoonPhaseUtil.isPhaseEnabled(moonPhases, principalPhase)) {
            return null;
        }
        Drawable moonDrawable = (Drawable) mMoonDrawables.get(principalPhase.ordinal());
        if (moonDrawable == null) {
            moonDrawable = AppCompatResources.getDrawable(mContext, MoonPhaseUtil.getDrawableRes(principalPhase));
            if (moonDrawable != null) {
                moonDrawable = moonDrawable.mutate();
                moonDrawable.setTint(mMoonTintColor);
                mMoonDrawables.put(principalPhase.ordinal(), moonDrawable);
            }
        }
        return moonDrawable;
    }

    /**
     * Returns null on days without a change; tinted drawables are cached by resource id.
     */
    private Drawable getDaylightSavingTimeChangeDrawable(final int julianDay) {
        final DaylightSavingTimeChange change = DaylightSavingTimeChangeUtil.getChangeForJulianDay(julianDay, mDaylightSavingTimeChangeZoneId);
        if (change == null) {
            return null;
        }
        final int drawableRes = DaylightSavingTimeChangeUtil.getDrawableRes(change);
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
     * Walks the sorted list once across all visible columns: for each day it skips to the first
     * item starting that day, finds the run with that start day and passes the index range on.
     */
    private void drawNonAllDayEvents(Canvas canvas) {
        mCalendar.setTimeInMillis(mStartDay);
        int dayNumberAhead = mJulianStartDay;

        if (mEventList != null && mEventListSize > 0) {
            // Get the first event index
            int initialEvent = mIndexFirstVisibleEvent;
            int dayNum = getDaysToDraw();

            for (int i = 0; i < dayNum; i++) {
                // Drawn before the day's items so they cover it; drawOneEvent repaints the line
                // over an item that spans now using the Y values set here, so this must come
                // first.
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
        // Only this column's hidden items decide its arrows.
        mColorTriangleBottom = -1;

        // Loop through all the events for the day.
        for (int currentEvent = firstEvent; currentEvent <= lastEvent; currentEvent++) {
            BaseItem event = (BaseItem) mEventList.get(currentEvent);
            if (!event.drawAsAllDay()) {
                drawOneEvent(canvas, event, translatedDay, currentEvent, false);
            }
        }

        // Arrows go into the column's top or bottom right corner (left corner in right-to-left
        // layouts), only when drawOneEvent found a hidden item in that direction.
        if (mColorTriangleTop != -1 && mShowArrowsToOutOfSightEvents) {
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

    /**
     * The line is density + 1 px thick at the current minute; in screenshot mode the time comes
     * from ScreenshotUtil.
     */
    private void drawCurrentTimeLine(Canvas canvas, int translatedDay) {
        float left;
        if (mActivity.mScreenshotMode) {
            mCalendar.setTimeInMillis(ScreenshotUtil.getScreenshotModeTimeInMillis(mContext));
        } else {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        if (mRightToLeftLayout) {
            left = -mTranslateX + (mWidthPerDay * (mDayNumber - translatedDay - 1)) + 1;
        } else {
            left = -mTranslateX + mWidthBarLeft + (mWidthPerDay * translatedDay) + 1;
        }
        float right = left + mWidthPerDay - 2;

        // y = grid top + minutes since midnight × px per minute - scroll; e.g. 14:30 at 1.2 px per
        // minute lies 1044 px below midnight.
        mCurrentTimeLineY1 = mHeightBarTop + mHeightAllDayArea + (mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE)) * mHeightPerMinute - mTranslateY;
        mCurrentTimeLineY2 = mCurrentTimeLineY1 + getResources().getDisplayMetrics().density + 1;

        // Draw the line only if it fits.
        if (mCurrentTimeLineY2 >= mHeightBarTop + mHeightAllDayArea && mCurrentTimeLineY1 <= mHeightBarTop + mHeightAllDayArea + mHeightForEvents)
            canvas.drawRect(left, mCurrentTimeLineY1, right, mCurrentTimeLineY2, mPaintCurrentTimeLine);
    }

    /**
     * Matching uses List.contains, so it depends on BaseItem equality.
     */
    private boolean isMultiSelectionEvent(BaseItem event) {
        return mMultiSelectionMode && mMultiSelectionSelectedItems.contains(event);
    }

    /**Draws one event or task of the given day onto the canvas, together with its text, task checkbox and emoticon.<br>
     * For the dragged item it also draws the resize handles.*/
    private void drawOneEvent(Canvas canvas, BaseItem event, int dayIndex, int eventIndex, boolean drawAsTransparentOverlay) {
        // The original is hidden while it is moved, or in copy mode once the copy is being moved;
        // drawDraggedEvent draws it instead with drawAsTransparentOverlay set.
        if (eventIndex == mDraggedEventIndex && !drawAsTransparentOverlay && (mDragAndDropMode == 1 || mDragAndDropMode == 2 && mDragAndDropResizeAndMoveCopiedEvent))
            return;

        if (event.isMarkedForDeletion()) // hide items marked for deletion
            return;

        boolean isMultiSelectionEvent = isMultiSelectionEvent(event);
            int startOffsetMinute = event.getStartMinute();
            int endOffsetMinute = event.getEndMinute();

            // Later-day pieces start at midnight.
            if (event.isMultiDayDuplicate())
                startOffsetMinute = 0;

            // Items continuing to another day run to the bottom of the column.
            if (event.getEndDay() > event.getStartDay())
                endOffsetMinute = 60 * 24;

            float left, right;
            int totalColumns = event.getMaxColumns();

            if (totalColumns == 1) {
                left = mRightToLeftLayout? (-mTranslateX + mWidthPerDay * ((mDayNumber - dayIndex) - 1) + 1) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * dayIndex + 1);
                right = mWidthPerDay + left - 2;
            }
            else {
                int currentColumn = event.getColumn();

                // Overlapping mode indents each later column by a quarter day and extends it to
                // the column's right edge.
                if (mOverlappingItemsMode) {
                    left = mRightToLeftLayout ? (-mTranslateX + mWidthPerDay * (mDayNumber - dayIndex - 1) + 1) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * dayIndex + 1 + currentColumn * mIndentOverlapping);
                    right = mRightToLeftLayout ? (-mTranslateX + mWidthPerDay * (mDayNumber - dayIndex - 1) - 1 + (mWidthPerDay - currentColumn * mIndentOverlapping)) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * (dayIndex + 1) - 1);
                }
                else {
                    // Split mode uses equal columns with 2 px gaps; e.g. width 100 and 3 columns
                    // give (100 - 2 - 4) / 3 ≈ 31.3 px, starting 1, 34.3 and 67.7 px into the day.
                    float columnWidth = (mWidthPerDay - 2 - (totalColumns - 1) * 2) / totalColumns;
                    left = mRightToLeftLayout ? (-mTranslateX + mWidthPerDay * (mDayNumber - dayIndex - 1) + 1 + (mWidthPerDay - currentColumn * (columnWidth + 2) - columnWidth)) : (-mTranslateX + mWidthBarLeft + mWidthPerDay * dayIndex + 1 + currentColumn * (columnWidth + 2));
                    right = left + columnWidth;
                }
            }

            // 1 px inset top and bottom keeps neighbors apart.
            float top = mHeightBarTop + mHeightAllDayArea + startOffsetMinute * mHeightPerMinute - mTranslateY + 1;
            float bottom = mHeightBarTop + mHeightAllDayArea + endOffsetMinute * mHeightPerMinute - mTranslateY - 1;

            // Short items grow to the minimum height; near midnight they grow upward instead, so
            // they never cross the day bottom.
            if (bottom - top < mEventMinHeight) {
                bottom = top + mEventMinHeight;
                float dayBottom = mHeightBarTop + mHeightAllDayArea + 24 * mHeightPerHour - mTranslateY;
                if (bottom > dayBottom) {
                    top = dayBottom - mEventMinHeight;
                    bottom = top + mEventMinHeight;
                }
            }

            // While dragging, the overlay keeps the computed height but sits at the animated drag
            // position with a full day width.
            if (drawAsTransparentOverlay && mDragActive) {
                float height = bottom - top;
                float width = mWidthPerDay - 2;
                float x = mDraggedEventX;
                float y = mDraggedEventY;
                left = x;
                top = y;
                right = x + width;
                bottom = y + height;
            }

            float layoutLeft;

            // Visible items are drawn; hidden ones only update the arrow colors below.
            if (bottom >= mHeightBarTop + mHeightAllDayArea && top <= mHeightBarTop + mHeightAllDayArea + mHeightForEvents) {
                final boolean dayIsColorized = mShowColorizedDays && mColorizedDays != null && mColorizedDays.containsKey(event.getStartDay());
                boolean isTask = (event instanceof Task);
                boolean transparentStrokeView = false;
                final TextPaint paint;

                if (!isTask) {
                    // Availability 1 with status indication on, or frame-only mode, draws the item
                    // as an outline with colored text.
                    transparentStrokeView = ((Event) event).getAvailability() == 1 && mIndicateStatus || mOnlyDrawFrame;

                    if (transparentStrokeView) {
                        paint = mPaintColoredText;
                        // A pressed outline item is filled with the active color and white text
                        // instead.
                        if (mActiveEventInstanceId != null && mActiveEventInstanceId.equals(event.getId()) && !drawAsTransparentOverlay && !isMultiSelectionEvent) {
                            mPaintColoredText.setColor(Color.WHITE);
                            transparentStrokeView = false;
                        }
                        else
                            mPaintColoredText.setColor(dayIsColorized ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2, false) : event.getTextColorOnBlankBg());
                    }
                    else
                        paint = getTextPaint(event);
                }
                else {
                    paint = mPaintTaskText;

                    // Task text follows the same black-or-white choice, faded for past tasks.
                    final boolean setTextColorBlack = mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite());

                    if (!drawAsTransparentOverlay
                            && !isMultiSelectionEvent && fadeEvent(event))
                        mPaintTaskText.setColor(ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha));
                    else
                        mPaintTaskText.setColor(drawAsTransparentOverlay || isMultiSelectionEvent ? (setTextColorBlack ? Color.BLACK : Color.WHITE) : (dayIsColorized ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2, false) : event.getTextColorOnBlankBg()));
                }

                boolean isEvent = (event instanceof Event);

                // Cancelled events get strike-through; the flag is cleared otherwise because
                // paints are shared.
                if (isEvent && ((Event) event).getEventCancelled())
                    paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                else
                    paint.setFlags(paint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                float allocatedEventMinWidth = mTextMinWidth;
                // Height available for text, used to count whole lines.
                float availableHeight = bottom + mTextLayoutExtraSpace - (top - mTextPaddingReduceVertical + mTextPadding);

                String emoticonString = mDrawEmoticon?(isEvent?((Event)event).getEmoticon():((Task)event).getEmoticon()):null;

                // Text rectangle inset by the padding.
                mRect.set(Math.round(left + mTextPadding), Math.round(top - mTextPaddingReduceVertical + mTextPadding), Math.round(right - mTextPadding), Math.round(bottom + mTextLayoutExtraSpace));

                StaticLayout layout;
                // Wrapping layout when times are hidden or the item is tall enough for two lines;
                // otherwise a single line may overflow and is clipped.
                boolean useDoubleLineDisplay = !mShowTimes || bottom - top >= mEventMinHeightTwoLines;
                float emoticonWidth = emoticonString != null?mEmoticonSize + mTextPadding * 2:0;

                if (useDoubleLineDisplay) {
                    // keep the text visible when the item starts above the visible events area
                    int visibleAreaTop = Math.round(mHeightBarTop + mHeightAllDayArea + 1 - mTextPaddingReduceVertical + mTextPadding);

                    // If enough of the item is visible, text starts at the visible top; otherwise
                    // it is pinned to the last mEventMinVerticalTextAreaBeforeScroll pixels of the
                    // item.
                    if (mRect.top < visibleAreaTop && mRect.bottom - visibleAreaTop > mEventMinVerticalTextAreaBeforeScroll) {
                        availableHeight -= visibleAreaTop - mRect.top;
                        mRect.top = visibleAreaTop;
                    }
                    else if (mRect.top < visibleAreaTop) {
                        availableHeight -= mRect.bottom - mEventMinVerticalTextAreaBeforeScroll - mRect.top;
                        mRect.top = Math.round(mRect.bottom - mEventMinVerticalTextAreaBeforeScroll);
                    }

                    layout = getEventLayout(mLayouts, eventIndex, event, paint, mRect, mRect.width(), false, drawAsTransparentOverlay || isMultiSelectionEvent, allocatedEventMinWidth, emoticonString);
                }
                else if (!mRightToLeftLayout) {
                    // mRect is widened by five view widths so the layout does not wrap, then
                    // restored; the clip later cuts the text at the item edge.
                    final int availableWidthToRight = mWidth * 5;
                    mRect.right += availableWidthToRight;
                    layout = getEventLayout(mLayouts, eventIndex, event, paint, mRect, mRect.width() - availableWidthToRight, true, drawAsTransparentOverlay || isMultiSelectionEvent, allocatedEventMinWidth, emoticonString);
                    mRect.right -= availableWidthToRight;
                }
                else {
                    // Right-to-left single line: the first word of the title sets the minimum
                    // width so at least that word fits.
                    String eventTitle = event.getEventTitleOrNoTitle(mContext);

                    if (eventTitle != null) {
                        int firstSpaceOccurrence = eventTitle.indexOf(" ");

                        if (firstSpaceOccurrence != -1)
                            eventTitle = eventTitle.substring(0, firstSpaceOccurrence);

                        paint.getTextBounds(eventTitle, 0, eventTitle.length(), mBounds);
                        float width = mBounds.width();
                        allocatedEventMinWidth = Math.max(emoticonString != null?width + emoticonWidth:width, mTextMinWidth);
                    }

                    layout = getEventLayout(mLayouts, eventIndex, event, paint, mRect, mRect.width(), true, drawAsTransparentOverlay || isMultiSelectionEvent, allocatedEventMinWidth, emoticonString);
                }

                // The fill starts right of the time bar in left-to-right layouts.
                layoutLeft = mRightToLeftLayout ? left : Math.max(mWidthBarLeft + 1, left);
                float rectTop = Math.max(mHeightBarTop + mHeightAllDayArea + 1, top);
                float rectBottom = Math.min(mHeightBarTop + mHeightAllDayArea + mHeightForEvents - 1, bottom);

                // Fill priority: read-only items in move mode are greyed, the selected original in
                // copy mode and a pressed item get the active color, else the item color, faded
                // for past or cancelled items.
                if (mDragAndDropMode == 1 && !event.isCanModify()) {
                    mPaintRect.setColor(mColorDisabledEvents);
                }
                else if (mDragAndDropMode == 2 && eventIndex == mDraggedEventIndex && !drawAsTransparentOverlay) {
                    mPaintRect.setColor(mColorActiveIndicator);
                }
                else if (mActiveEventInstanceId != null && (mActiveEventInstanceId).equals(event.getId()) && !drawAsTransparentOverlay) {
                    mPaintRect.setColor(mColorActiveIndicator);
                } else {
                    if (!transparentStrokeView || (drawAsTransparentOverlay && mDraggedEventShowHandles)) {
                        if (fadeEvent(event)) {
                            if (mOverlappingItemsMode) {
                                if (mIsDarkTheme)
                                    mPaintRect.setColor(SharedColorUtil.getDarkerCalendarColor(event.getColor()));
                                else
                                    mPaintRect.setColor(SharedColorUtil.getLighterCalendarColor(event.getColor(), 0.45f));
                            }
                            else
                                mPaintRect.setColor(ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha));
                        }
                        else
                            mPaintRect.setColor(event.getColor());
                    }
                }

                // Nothing is drawn when the item lies fully under the time bar.
                if (right > layoutLeft) {
                    // Events show the emoticon when the layout exists and it fits beside the time
                    // (wrapped text) or beside the minimum text width (one line); tasks need only
                    // the minimum text width.
                    boolean showEmoticon = isEvent ? emoticonString != null && layout != null && (layout.getLineCount() != 1 && mRect.width() >= mTimeTextWidth + mEmoticonSize || (layout.getLineCount() == 1 || !useDoubleLineDisplay) && mRect.width() >= mEmoticonSize + allocatedEventMinWidth) : (emoticonString != null && mRect.width() >= allocatedEventMinWidth);

                    Drawable checkboxDrawable = null;
                    boolean showTaskCheckbox = false;

                    if (isTask) {
                        checkboxDrawable = ((Task)event).isStatus() ? mTaskActiveCheckbox : mTaskInactiveCheckbox;
                        // The checkbox fits if the width exceeds one checkbox, or two when an
                        // emoticon is also shown.
                        showTaskCheckbox = showEmoticon ? right - mTextPadding * 2 - layoutLeft > mTaskCheckboxWidth * 2 : right - mTextPadding * 2 - layoutLeft > mTaskCheckboxWidth;
                    }

                    if (!drawAsTransparentOverlay && !isMultiSelectionEvent) {
                        // Tasks are drawn as a colored bar mTaskLine high instead of a filled box;
                        // indented overlapping columns also get a background and outline so they
                        // stand out over the item beneath.
                        if (isTask && showTaskCheckbox) {
                            if (fadeEvent(event))
                                mPaintRect.setColor(ColorUtils.setAlphaComponent(event.getTextColorOnBlankBg(), mFadePastEventsAlpha));
                            else
                                mPaintRect.setColor(dayIsColorized ? SharedColorUtil.getReadableColorOnColorizedDay((Integer) mColorizedDays.get(event.getStartDay()), event.getColor(), 2, false) : event.getTextColorOnBlankBg());

                            if (mOverlappingItemsMode && totalColumns > 1) {
                                if (event.getColumn() > 0) {
                                    // In print mode the right border of the last column is pulled
                                    // in.
                                    float borderRight = (mUseForPrinting && dayIndex == mDayNumber - 1) ? (right - mPaddingAllDayEvent) : right;
                                    canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom + mTaskLine, mRoundCorners, mRoundCorners, mPaintBodyBG);
                                    mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                                    canvas.drawRoundRect(layoutLeft, rectTop, borderRight, rectBottom + mTaskLine, mRoundCorners, mRoundCorners, mPaintRectBorder);
                                }
                            }

                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectTop + mTaskLine, mRoundCorners, mRoundCorners, mPaintRect);
                        } else {
                            if (transparentStrokeView) {
                                float borderRight = (mUseForPrinting && dayIndex == mDayNumber - 1) ? (right - mPaddingAllDayEvent) : right;
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintBodyBG);
                                mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                                canvas.drawRoundRect(layoutLeft, rectTop, borderRight, rectBottom, mRoundCorners, mRoundCorners, mPaintRectBorder);
                            }
                            else {
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRect);
                                if (mOverlappingItemsMode) {
                                    if (totalColumns > 1) {
                                        if (event.getColumn() > 0)
                                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintOverlappingBorder);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // The dragged overlay gets the body background only while resting, so it
                        // looks solid when selected and see-through while moving.
                        if (!mDragActive)
                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintBodyBG);

                        if (transparentStrokeView) {
                            // Alpha is restored because the paints are shared.
                            mPaintBodyBG.setAlpha(190);
                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintBodyBG);
                            mPaintBodyBG.setAlpha(255);
                            mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                            canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRectBorder);

                            if (isMultiSelectionEvent)
                                drawMultiSelectionMarker(canvas, layoutLeft, rectTop, right, rectBottom);
                        }
                        else {
                            if (isMultiSelectionEvent) {
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRect);
                                mPaintRect.setAlpha(255);
                                drawMultiSelectionMarker(canvas, layoutLeft, rectTop, right, rectBottom);
                            }
                            else {
                                mPaintRect.setAlpha(190);
                                canvas.drawRoundRect(layoutLeft, rectTop, right, rectBottom, mRoundCorners, mRoundCorners, mPaintRect);
                                mPaintRect.setAlpha(255);
                            }
                        }

                        // The overlay's vertical band feeds the time-bar shadow.
                        if (!isMultiSelectionEvent) {
                            mDraggedEventShadowY1 = rectTop;
                            mDraggedEventShadowY2 = rectBottom;
                        }
                    }

                    // The current-time line is repainted over an item covering now.
                    if (mJulianStartDay + dayIndex == mJulianToday) {
                        if (mCurrentTimeLineY1 >= rectTop && mCurrentTimeLineY2 <= rectBottom && !drawAsTransparentOverlay && !isMultiSelectionEvent)
                            canvas.drawRect(layoutLeft, mCurrentTimeLineY1, right, mCurrentTimeLineY2, mPaintCurrentTimeLine);
                    }

                    // Emoticon size equals the text size, reduced for enlarged fonts.
                    int textHeight = (int) paint.getTextSize();

                    if (mFontSizeTitleFactor > 1.0f)
                        textHeight = (int) (textHeight - mFontSizeTitleFactor * mEmoticonPaddingTop);

                    // also decides whether there is enough room to draw the text
                    boolean hasMininumHorizontalSpace;

                    // The checkbox sits three quarters down the spare height (three fifths with
                    // fewer than four columns); e.g. a 40 px rect and a 12 px box give 21 px.
                    // Without room for text, icons are centered horizontally.
                    if (showTaskCheckbox && showEmoticon) {
                        hasMininumHorizontalSpace = right - left - mTaskCheckboxWidth * 2 - mTextPadding >= mTextMinWidth;
                        int checkBoxTop = mRect.top + (mRect.bottom - mRect.top - mTaskCheckboxHeight) * 3 / (mDayNumber >= 4 ? 4 : 5);
                        int checkBoxLeft = mRightToLeftLayout ? (mRect.right - mTaskCheckboxWidth) : mRect.left;

                        if (!hasMininumHorizontalSpace)
                            checkBoxLeft += mRightToLeftLayout ? -(((mRect.right - mRect.left) - mTaskCheckboxWidth * 2) / 2) : ((mRect.right - mRect.left) - mTaskCheckboxWidth * 2) / 2;

                        // A colorized bitmap is made per draw so the box matches the text color.
                        checkboxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkboxDrawable, paint.getColor(), 0, 0));
                        checkboxDrawable.setBounds(checkBoxLeft, checkBoxTop, checkBoxLeft + mTaskCheckboxWidth, checkBoxTop + mTaskCheckboxHeight);
                        checkboxDrawable.draw(canvas);

                        // The emoticon follows the checkbox, with extra padding when centered.
                        int emoticonLeft = mRightToLeftLayout?(int)(checkBoxLeft - (mTaskCheckboxWidth + mTextPadding)):(int)(checkBoxLeft + (mTaskCheckboxWidth + mTextPadding));
                        if (!hasMininumHorizontalSpace)
                            emoticonLeft = mRightToLeftLayout?(int)(emoticonLeft - mTextPadding):(int)(emoticonLeft + mTextPadding);

                        Drawable emoticonDrawable = EmoticonsUtil.getEmoticon(mContext, emoticonString);
                        if (emoticonDrawable != null) {
                            emoticonDrawable.setBounds(emoticonLeft, checkBoxTop, emoticonLeft + mTaskCheckboxWidth, checkBoxTop + mTaskCheckboxHeight);
                            emoticonDrawable.draw(canvas);
                        }
                    }
                    else if (showTaskCheckbox) {
                        hasMininumHorizontalSpace = right - left - mTaskCheckboxWidth - mTextPadding >= mTextMinWidth;
                        int checkBoxTop = mRect.top + (mRect.bottom - mRect.top - mTaskCheckboxHeight) * 3 / (mDayNumber >= 4 ? 4 : 5);
                        int checkBoxLeft = mRightToLeftLayout ? (mRect.right - mTaskCheckboxWidth) : mRect.left;

                        if (!hasMininumHorizontalSpace)
                            checkBoxLeft += mRightToLeftLayout ? -(((mRect.right - mRect.left) - mTaskCheckboxWidth) / 2) : ((mRect.right - mRect.left) - mTaskCheckboxWidth) / 2;

                        checkboxDrawable = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkboxDrawable, paint.getColor(), 0, 0));
                        checkboxDrawable.setBounds(checkBoxLeft, checkBoxTop, checkBoxLeft + mTaskCheckboxWidth, checkBoxTop + mTaskCheckboxHeight);
                        checkboxDrawable.draw(canvas);
                    }
                    else if (showEmoticon) {
                        // Emoticon alone: placed at the start of the text, moved down by its
                        // padding when tall enough.
                        hasMininumHorizontalSpace = right - left - textHeight - mTextPadding >= mTextMinWidth;
                        int imageTop = mRect.bottom - mRect.top - mEmoticonPaddingTop * 2 >= textHeight ? mRect.top + mEmoticonPaddingTop : mRect.top;
                        int imageLeft = mRightToLeftLayout?mRect.right - textHeight:mRect.left;

                        if (!hasMininumHorizontalSpace)
                            imageLeft += mRightToLeftLayout ? -(((mRect.right - mRect.left) - textHeight) / 2) : ((mRect.right - mRect.left) - textHeight) / 2;

                        Drawable emoticonDrawable =  EmoticonsUtil.getEmoticon(mContext, emoticonString);
                        if (emoticonDrawable != null) {
                            emoticonDrawable.setBounds(imageLeft, imageTop, imageLeft + textHeight, imageTop + textHeight);
                            emoticonDrawable.draw(canvas);
                        }
                    }
                    else
                        hasMininumHorizontalSpace = !isTask && right - left >= mTextMinWidth;

                    if (isTask) {
                        if (layout != null && hasMininumHorizontalSpace) {
                            // Task text starts below the colored bar.
                            mRect.top += mTaskLine;
                            mRect.bottom += mTaskLine;

                            // The text edge moves past the checkbox and emoticon.
                            if (showTaskCheckbox && showEmoticon) {
                                if (mRightToLeftLayout)
                                    mRect.left = (int) (mRect.left - (mTaskCheckboxWidth * 2 + mTextPadding * 2));
                                else
                                    mRect.left = (int) (mRect.left + (mTaskCheckboxWidth * 2 + mTextPadding * 2));
                            }
                            else if (showTaskCheckbox) {
                                if (mRightToLeftLayout)
                                    mRect.left = (int) (mRect.left - (mTaskCheckboxWidth + mTextPadding));
                                else
                                    mRect.left = (int) (mRect.left + (mTaskCheckboxWidth + mTextPadding));
                            }

                            // Counts whole lines fitting availableHeight so no line is cut in
                            // half; e.g. line bottoms 18, 36, 54 with 40 available clip at 38.
                            int visibleW = mRect.right - mRect.left;
                            int lineCount = layout.getLineCount();
                            int currentLineBottom = 0;

                            for (int i = 0; i < lineCount; i++) {
                                int thisLineBottom = layout.getLineBottom(i);
                                if (thisLineBottom <= availableHeight) {
                                    currentLineBottom = thisLineBottom;
                                } else {
                                    break;
                                }
                            }

                            // Translate, clip to visible width and whole lines, draw, restore.
                            canvas.save();
                            canvas.translate(mRect.left, mRect.top);
                            // In right-to-left layouts the origin moved left by the icon space, so
                            // the clip starts that far in and ends at visibleW, keeping text
                            // within the rect's original edges.
                            mRect.left = mRightToLeftLayout && showTaskCheckbox?Math.round(showEmoticon ? mTaskCheckboxWidth * 2 + mTextPadding * 2 : mTaskCheckboxWidth + mTextPadding):(mRightToLeftLayout && showEmoticon?Math.round(textHeight + mTextPadding):0);
                            mRect.right = visibleW;
                            mRect.top = 0;
                            mRect.bottom = currentLineBottom + 2;
                            canvas.clipRect(mRect);
                            layout.draw(canvas);
                            canvas.restore();
                        }
                    }
                    else {
                        if (layout != null && hasMininumHorizontalSpace) {
                            // The emoticon occupies the start of the text area.
                            if (showEmoticon) {
                                if (mRightToLeftLayout)
                                    mRect.left = mRect.left - (textHeight + mEmoticonPaddingTop);
                                else
                                    mRect.left = mRect.left + (textHeight + mEmoticonPaddingTop);
                            }

                            int visibleW = mRect.right - mRect.left;
                            int lineCount = layout.getLineCount();
                            int currentLineBottom = 0;

                            for (int i = 0; i < lineCount; i++) {
                                int thisLineBottom = layout.getLineBottom(i);
                                if (thisLineBottom <= availableHeight) {
                                    currentLineBottom = thisLineBottom;
                                } else {
                                    break;
                                }
                            }

                            canvas.save();
                            canvas.translate(mRect.left, mRect.top);
                            // Same clipping as for tasks.
                            mRect.left = mRightToLeftLayout && showEmoticon?Math.round(textHeight + mTextPadding):0;
                            mRect.right = visibleW;
                            mRect.top = 0;
                            mRect.bottom = currentLineBottom + 2;
                            canvas.clipRect(mRect);
                            layout.draw(canvas);
                            canvas.restore();
                        }
                    }
                }
            }
            else {
                // The first hidden item sets the arrow to its color; a later hidden item of
                // another color switches it to the default color. Faded items apply the faded
                // alpha.
                if (bottom < mHeightBarTop + mHeightAllDayArea) {
                    if (fadeEvent(event))
                        mColorTriangleTop = mColorTriangleTop == -1 || mColorTriangleTop == event.getColor() ? ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha) : ColorUtils.setAlphaComponent(mColorTriangleDefault, mFadePastEventsAlpha);
                    else
                        mColorTriangleTop = mColorTriangleTop == -1 || mColorTriangleTop == event.getColor() ? event.getColor() : mColorTriangleDefault;
                }
                else if (top > mHeightBarTop + mHeightAllDayArea + mHeightForEvents) {
                    if (fadeEvent(event))
                        mColorTriangleBottom = mColorTriangleBottom == -1 || mColorTriangleBottom == event.getColor() ? ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha) : ColorUtils.setAlphaComponent(mColorTriangleDefault, mFadePastEventsAlpha);
                    else
                        mColorTriangleBottom = mColorTriangleBottom == -1 || mColorTriangleBottom == event.getColor() ? event.getColor() : mColorTriangleDefault;
                }
                layoutLeft = left;
            }
        // Handles: lines along the top and bottom edges, then the bitmaps placed by fixed
        // fractions of their size and pulled back inside the grid so they stay reachable at the
        // view edges.
        if (drawAsTransparentOverlay && mDraggedEventShowHandles) {
            if (top + mHandleTopBottomLineHeight > mHeightBarTop + mHeightAllDayArea && top < mHeightBarTop + mHeightAllDayArea + mHeightForEvents)
                canvas.drawRect(layoutLeft + mRoundCorners / 2, top, right - mRoundCorners / 2, top + mHandleTopBottomLineHeight, mPaintRect);

            if (bottom - mHandleTopBottomLineHeight < mHeightBarTop + mHeightAllDayArea + mHeightForEvents && bottom > mHeightBarTop + mHeightAllDayArea)
                canvas.drawRect(layoutLeft + mRoundCorners / 2, bottom - mHandleTopBottomLineHeight, right - mRoundCorners / 2, bottom, mPaintRect);

            // Handle size is measured on the first draw with handles.
            if (mHandleWidth == 0) {
                mHandleWidth = mBitmapHandleTop.getScaledWidth(canvas);
                mHandleHeight = mBitmapHandleTop.getScaledHeight(canvas);
            }

            mHandleTopX = left - mHandleWidth / 2.36f;
            mHandleTopY = top - mHandleHeight / 1.335f;

            mHandleBottomX = right - mHandleWidth / 1.85f;
            mHandleBottomY = bottom - mHandleHeight / 3.92f;

            if (mRightToLeftLayout) {
                if (layoutLeft < 0)
                    mHandleTopX = Math.max(mHandleTopX, - mHandleWidth / 3.1f) + layoutLeft;
                else
                    mHandleTopX = Math.max(mHandleTopX, - mHandleWidth / 3.1f);

                if (right > mWidth - mWidthBarLeft)
                    mHandleBottomX = Math.min(mHandleBottomX, (mWidth - mWidthBarLeft) - mHandleWidth / 1.55f) + (right - (mWidth - mWidthBarLeft));
                else
                    mHandleBottomX = Math.min(mHandleBottomX, (mWidth - mWidthBarLeft) - mHandleWidth / 1.55f);
            }
            else {
                if (left < layoutLeft)
                    mHandleTopX = Math.max(mHandleTopX, mWidthBarLeft - mHandleWidth / 3.1f) - (layoutLeft - left);
                else
                    mHandleTopX = Math.max(mHandleTopX, mWidthBarLeft - mHandleWidth / 3.1f);

                if (right > mWidth)
                    mHandleBottomX = Math.min(mHandleBottomX, mWidth - mHandleWidth / 1.55f) + (right - mWidth);
                else
                    mHandleBottomX = Math.min(mHandleBottomX, mWidth - mHandleWidth / 1.55f);
            }

            // The top handle appears only on the item's first day and the bottom one only for a
            // single-day piece, each only when on screen.
            if (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getStartDay() && ((!mRightToLeftLayout && mHandleTopX < mWidth && mHandleTopX + mHandleWidth > mWidthBarLeft) || (mRightToLeftLayout && mHandleTopX < mWidth - mWidthBarLeft && mHandleTopX + mHandleWidth > 0)) && mHandleTopY < mHeight && mHandleTopY + mHandleHeight > mHeightBarTop + mHeightAllDayArea) {
                canvas.drawBitmap(mBitmapHandleTop, mHandleTopX, mHandleTopY, mPaintRect);
            }

            if (mDraggedEvent.getStartDay() == mDraggedEvent.getEndDay() && ((!mRightToLeftLayout && mHandleBottomX < mWidth && mHandleBottomX + mHandleWidth > mWidthBarLeft) || (mRightToLeftLayout && mHandleBottomX < mWidth - mWidthBarLeft && mHandleBottomX + mHandleWidth > 0)) && mHandleBottomY < mHeight && mHandleBottomY + mHandleHeight > mHeightBarTop + mHeightAllDayArea) {
                canvas.drawBitmap(mBitmapHandleBottom, mHandleBottomX, mHandleBottomY, mPaintRect);
            }
        }
    }

    /**
     * Chooses the text paint: black text (forced, or chosen for light item colors) uses the black
     * paint, or the fade paint for past items in light themes; white text uses the white paint,
     * but black for faded items in dark themes.
     */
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
     * Two grey corner triangles with a black outline: top-right and bottom-left, mirrored to
     * bottom-right and top-left in right-to-left layouts, each at most two thirds of the item
     * size.
     */
    private void drawMultiSelectionMarker(Canvas canvas, float left, float top, float right, float bottom) {

        float widthTriangleBottom = Math.min(mTriangleWidth, Math.abs(right - left) / 1.5f);
        float heightTriangle = Math.min(mTriangleWidth, Math.abs(bottom - top) / 1.5f);

        mPathTriangle.reset();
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
        int maxSlot = mAllDayAreaIsExpanded ? 10 : mMaxFullAllDayLinesNotExpanded;

        if (mMaxColumnAllDayEvents == maxSlot + 1) {

            maxSlot += 1;
        }
        return maxSlot;
    }

    /**
     * One more column is drawn while scrolled partway.
     */
    private int getDaysToDraw() {
        return mTranslateX == 0 ? mDayNumber : mDayNumber + 1;
    }

    /**
     * Draws the moving or selected item on top. All-day items go into their row at the drag
     * position or their day; timed items reuse drawOneEvent in overlay mode.
     */
    private void drawDraggedEvent(Canvas canvas) {

        if (mDraggedEventIndex != -1 && mDraggedEvent != null && !mEventCreationDrawerTaskWithoutDueDate) {

            // Cleared first; drawOneEvent sets the band again for timed items.
            mDraggedEventShadowY1 = mDraggedEventShadowY2 = -1;

            if (mDraggedEvent.isAllDay()) {

                int customDomainSize = getDaysToDraw();
                int startDay = mDraggedEventCurrentJulianDay - mJulianStartDay;
                // Row clamped to the shown lines.
                int column = Math.min(mDraggedEvent.getColumn(), (mCurrentLinesAllDayEvents - 1));
                // Span clamped to the visible columns.
                int daysForEvent = Math.min(getDaysForEvent(mDraggedEvent), (customDomainSize + 1) - startDay);


                // Later-day pieces extend past their left edge so the item looks continuous.
                float paddingLeft = mDraggedEvent.isMultiDayDuplicate() ? -1 : mPaddingAllDayEvent;
                float paddingRight = (startDay + daysForEvent - 1 <= customDomainSize) ? mPaddingAllDayEvent : -1;

                final Rect rectRound;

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

                // The placeholder "-42" and single-day items without overlaps use two rows.
                boolean drawTwoLines = mDraggedEvent.getItemId().equals("-42")
                        || (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() && mDraggedEvent.getMaxColumns() == 1);

                if (drawTwoLines) {

                    rectRound.bottom = Math.round(mHeightBarTop + (mAllDayEventHeight + mPaddingAllDayEvent) * (column + 2));
                }

                // mRect is reassigned because drawOneAllDayEvent changes the rect it gets.
                mRect = rectRound;

                drawOneAllDayEvent(canvas, mDraggedEvent, rectRound, mDraggedEventIndex, false, true, drawTwoLines);

            } else {

                drawOneEvent(canvas, mDraggedEvent, mDraggedEventCurrentJulianDay - mJulianStartDay, mDraggedEventIndex, true);
            }
        }
    }


    /**
     * Same day-by-day walk as timed items, but each day draws only the leading run of all-day
     * items starting that day.
     */
    private void drawAllDayEvents(Canvas canvas) {

        int startDay = mJulianStartDay;

        if (mEventList != null && (mEventListSize > 0)) {

            int firstVisibleEvent = mIndexFirstVisibleEvent;
            int customDomainSize = getDaysToDraw();
            int maxSlot = getMaxSlot();

            // The overflow count starts fresh for each draw.
            mNumberSharedEventsLastDay = 0;

            for (int day = 0; day < customDomainSize; day++) {

                int eventIndex = firstVisibleEvent;

                while ((eventIndex < mEventListSize) && (((BaseItem) mEventList.get(eventIndex)).getStartDay() < startDay)) {
                    eventIndex++;
                }

                if (eventIndex < mEventListSize) {

                    int firstIndex = eventIndex;

                    while ((eventIndex < mEventListSize) && (((BaseItem) mEventList.get(eventIndex)).getStartDay() == startDay)
                            && ((BaseItem) mEventList.get(eventIndex)).drawAsAllDay()) {
                        eventIndex++;
                    }

                    int lastIndex = eventIndex - 1;

                    if (firstIndex <= lastIndex) {

                        drawAllDayEventsForDay(canvas, day, firstIndex, lastIndex, maxSlot, customDomainSize);
                    }
                }

                // The next day's search starts after this day's all-day run.
                firstVisibleEvent = eventIndex;
                startDay++;
            }
        }
    }

    /**
     * Draws the day's all-day items in their rows, across the days they cover, then items beyond
     * maxSlot side by side in a shared overflow line.
     */
    private void drawAllDayEventsForDay(Canvas canvas, int currentDay, int firstIndex, int lastIndex,
                                        int maxSlot, int customDomainSize) {

        int i;

        for (i = firstIndex; i <= lastIndex; i++) {

            BaseItem baseItemEvent = (BaseItem) mEventList.get(i);

            // skip if current day is not the first visible one and event has been started before
            if (!(((currentDay != 0) && baseItemEvent.isMultiDayDuplicate())
                    && (baseItemEvent.isAllDay() || baseItemEvent.isExchangeAllDay()
                    || (baseItemEvent.getMultiDayOriginalStartDay() != (baseItemEvent.getStartDay() - 1))))) {

                // Duplicates without columns copy them from an earlier piece.
                if (baseItemEvent.getMaxColumns() == 0) {
                    computeMultiDayDuplicateColumn(baseItemEvent, (lastIndex - firstIndex) + 1, i);
                }

                int column = baseItemEvent.getColumn();

                // Only rows below the cap; the rest go into the overflow line.
                if (column < maxSlot) {

                    // Span clamped to the visible columns.
                    int daysForEvent = Math.min(getDaysForEvent(baseItemEvent), customDomainSize + 1);

                    // Padding is dropped on a side where the item continues.
                    float paddingLeft = baseItemEvent.isMultiDayDuplicate() ? -1 : mPaddingAllDayEvent;
                    float paddingRight = (currentDay + daysForEvent - 1 <= customDomainSize) ? mPaddingAllDayEvent : -1;

                    // Timed items spanning days have no padding.
                    if (!baseItemEvent.isAllDay() && !baseItemEvent.isExchangeAllDay()) {

                        paddingLeft = paddingRight = 0;
                    }

                    int daysToDraw = 1;

                    // A lone single-day item of the day gets two rows of height.
                    if ((firstIndex == lastIndex)
                            && (baseItemEvent.getMultiDayOriginalStartDay() == baseItemEvent.getEndDay())) {
                        daysToDraw = 2;
                    }

                    if (mRightToLeftLayout) {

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

        // Overflow: items in rows at or past maxSlot share one line.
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

            // Equal share of the day width, e.g. 120 px and 3 items give 40 px each.
            float overloadWidthPerDay = mWidthPerDay / (float) numberEvents;
            startIndexOverload = 0;
            int countEvents = 0;


            while (startIndexOverload + firstIndex <= lastIndex) {

                BaseItem overloadEvent = (BaseItem) mEventList.get(firstIndex + startIndexOverload);

                // Overflow items are drawn on their first day, in the first column, or when
                // several share the line today or yesterday.
                if ((overloadEvent.getColumn() >= maxSlot) && overloadEvent.drawAsAllDay() &&
                        ((mNumberSharedEventsLastDay > 1) ||
                                (numberEvents > 1) ||
                                (overloadEvent.getMultiDayOriginalStartDay() == overloadEvent.getStartDay()) ||
                                (currentDay == 0)
                        )) {

                    // A single overflow item may span several days.
                    int daysToDraw = numberEvents == 1
                            ? getDaysToDrawInSharedLine(overloadEvent, lastIndex + 1, maxSlot, customDomainSize - currentDay) : 1;

                    float width = overloadWidthPerDay * daysToDraw;

                    // Right padding only where the item really ends.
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
            // Kept for the next day's check.
            mNumberSharedEventsLastDay = numberEvents;
        }
    }

    /**
     * How many days one overflow item may span: up to its end or the view edge, stopping where
     * another overflow item starts. E.g. start 100, end 104, next overflow item at 102 gives 2.
     * Returns 1 when no items follow.
     */
    private int getDaysToDrawInSharedLine(BaseItem baseItem, int index, int maxSlot, int monthViewDays) {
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

    /**
     * Draws one all-day item: background by state, then its checkbox, cake or emoticon, then the
     * text clipped to its row. continuesBefore marks overflow items sharing the line.
     */
    private void drawOneAllDayEvent(Canvas canvas, BaseItem event, Rect rect, int eventIndex, boolean continuesBefore, boolean isEventToBeDraggedOrCopied, boolean allowTwoLines) {
        // Titles starting with a right-to-left character are laid out right-to-left too.
        boolean rightToLeftLayout = mRightToLeftLayout || (!TextUtils.isEmpty(event.getTitle()) && (Character.getDirectionality(event.getTitle().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT || Character.getDirectionality(event.getTitle().charAt(0)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC));

        /** drag and drop modes 1 and 2: don't draw original event */
        if ((mDragAndDropMode == 1 || (mDragAndDropMode == 2 && mDragAndDropResizeAndMoveCopiedEvent)) && (eventIndex == mDraggedEventIndex || (mDraggedEvent != null && EventUtil.eventsAreSameInstancesAndType(event, mDraggedEvent) && (mDraggedEvent.getStartDay() == event.getStartDay() || mDraggedEvent.isAllDay())))) {
            if (!isEventToBeDraggedOrCopied) {
                return;
            }
        }
        if (event.isMarkedForDeletion()) {
            return;
        }

        boolean multiSelectionEvent = isMultiSelectionEvent(event);

        boolean drawAvailabilityPattern = (event instanceof Event && ((Event) event).getAvailability() == 1 && mIndicateStatus || mOnlyDrawFrame);

        float marginForRoundedCorner = 1f;

        // Clipped to the all-day area so the rounded corner stays visible.
        if (rect.bottom > mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner) {
            rect.bottom =  Math.round(mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner);
        }

        RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);

        TextPaint paintText;

        // Pressed items and the selected original in copy mode get the active color with white
        // text.
        if (!isEventToBeDraggedOrCopied && ((mActiveEventInstanceId != null && mActiveEventInstanceId.equals(event.getId())) || (mDragAndDropMode == 2 && eventIndex == mDraggedEventIndex))) {
            paintText = mPaintColoredText;
            mPaintColoredText.setColor(Color.WHITE);
            mPaintRect.setColor(mColorActiveIndicator);
            canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRect);

        } else if (!isEventToBeDraggedOrCopied) { // normal mode
            // Outline items: body background, border and text in the item's text color.
            if (drawAvailabilityPattern) {
                paintText = mPaintColoredText;
                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintBodyBG);
                mPaintColoredText.setColor(event.getTextColorOnBlankBg());
                mPaintRectBorder.setColor(event.getTextColorOnBlankBg());
                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRectBorder);
            } else { // normal event
                paintText = getTextPaint(event);

                if (fadeEvent(event)) {
                    mPaintRect.setColor(ColorUtils.setAlphaComponent(event.getColor(), mFadePastEventsAlpha));
                } else {
                    mPaintRect.setColor(event.getColor());
                }

                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRect);
            }

            if (multiSelectionEvent) {
                drawMultiSelectionMarker(canvas,  rect.left, rect.top, rect.right, rect.bottom);
            }

        } else { // => event is copied
            // The copy overlay keeps the background while resting and is see-through while
            // dragged.
            if (!mDragActive) {
                canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintBodyBG);
            }

            if (drawAvailabilityPattern) {
                paintText = mPaintColoredText;
                mPaintColoredText.setColor(Color.WHITE);
            } else {
                paintText = getTextPaint(event);
            }

            mPaintRect.setColor(mDraggedEvent.getColor());
            mPaintRect.setAlpha(190);
            canvas.drawRoundRect(rectF, mRoundCorners, mRoundCorners, mPaintRect);
        }


        // Text is inset by the padding.
        rect.left += Math.round(mTextPadding);

        // Multi-day items starting left of the view keep their text next to the time bar.
        if (event.getStartDay() != event.getEndDay() && !continuesBefore) {

            if (mRightToLeftLayout) {
                if (rect.right > mWidth - mWidthBarLeft - mTextPadding) {
                    rect.right = Math.round(mWidth - mWidthBarLeft);
                }
            } else {
                if (rect.left < mWidthBarLeft + mTextPadding) {
                    rect.left = Math.round(mWidthBarLeft + mTextPadding);
                }
            }
        }

        rect.right = Math.round(rect.right - mTextPadding);

        int eventRealWidth = rect.right - rect.left;

        // Single-line text is laid out in a five-view-width rect and clipped later.
        if (!allowTwoLines && !rightToLeftLayout) {
            rect.right = rect.left + mWidth*5; // => ignore layout constraint
        }

        /** shift event text a little */
        rect.top += Math.round(mTextPaddingTopAllDayEvent);

        String emoticon = null;

        if (mDrawEmoticon && (event instanceof Event)) {
            emoticon = ((Event) event).getEmoticon();
        } else if (mDrawEmoticon && (event instanceof Task)) {
            emoticon = ((Task) event).getEmoticon();
        }

        float emoticonSize = 0;
        Drawable emoticonDrawable = null;
        boolean emoticonFitsIntoSpace = false;

        // Emoticon size equals the text size, reduced for enlarged fonts; it fits when the item is
        // at least that wide.
        if (emoticon != null) {
            emoticonSize = paintText.getTextSize();

            if (mFontSizeTitleFactor > 1) {
                emoticonSize = emoticonSize - mFontSizeTitleFactor * mEmoticonPaddingTop;
            }

            emoticonDrawable = EmoticonsUtil.getEmoticon(mContext, emoticon);

            emoticonFitsIntoSpace = eventRealWidth >= emoticonSize;
        }

        /** Task => draw checkbox */
        boolean taskFitsIntoSpace = false;
        Drawable checkbox = null;
        if (event instanceof Task) {
            checkbox = ((Task) event).isStatus() ? mTaskActiveCheckbox : mTaskInactiveCheckbox;

            // Dark checkboxes for black text, disabled color for faded tasks, white as loaded
            // otherwise.
            boolean darkTextBenefits = mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite();

            // colorize drawables
            if (mOnlyDrawFrame) {
                checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, paintText.getColor(), 0 , 0));
            } else {
                if (darkTextBenefits) { // dark checkbox
                    if (fadeEvent(event)) {
                        checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, mColorDisabledEvents, 0 , 0));
                    } else {
                        checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, Color.BLACK, 0 , 0));
                    }
                } else { // white checkbox
                    if (fadeEvent(event)) {
                        checkbox = new BitmapDrawable(getResources(), Util.colorizeDrawable(checkbox, mColorDisabledEvents, 0 , 0));
                    }
                }
            }

            // The checkbox needs room for itself and, with an emoticon, for both plus four
            // paddings.
            taskFitsIntoSpace = emoticonFitsIntoSpace ? eventRealWidth >= mTaskCheckboxWidth + emoticonSize + 4 * mTextPadding : eventRealWidth >= mTaskCheckboxWidth;
        }

        /** Birthday => draw cake icon */
        Drawable cakeIcon = null;
        // The cake is drawn at text size.
        int startDrawingCake = (int) paintText.getTextSize();
        boolean cakeFitsIntoSpace = false;
        if (event instanceof Birthday) {
            boolean darkTextBenefits = mEventTextColorAlwaysBlack || mAdjustEventTextColor && !event.getTextColorOnColoredBgIsWhite();

            // colorize drawables
            if (mOnlyDrawFrame) {
                cakeIcon = Util.colorizeDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_cake_18dp), paintText.getColor());
            } else {
                if (fadeEvent(event)) {
                    if (mIsDarkTheme) {
                        cakeIcon = mCakeBlack; // => black cake icon in dark theme
                    } else {
                        cakeIcon = mCakeWhite; // => white cake icon in light theme
                    }
                } else if (darkTextBenefits) { // dark cake
                    cakeIcon = mCakeBlack;
                } else { // white cake
                    cakeIcon = mCakeWhite;
                }
            }

            cakeFitsIntoSpace = eventRealWidth >= startDrawingCake;
        }

        int textLeft = rect.left;
        int textRight = rect.right;

        /** change text layout depending of already added stuff */
        if (mRightToLeftLayout) {
            if (event instanceof Task && taskFitsIntoSpace && emoticonFitsIntoSpace) {
                rect.right = (int) (rect.right - (mTaskCheckboxWidth + 2*mTextPadding + emoticonSize));
            } else if (event instanceof Task && taskFitsIntoSpace) {
                rect.right = (int) (rect.right - (mTaskCheckboxWidth + mTextPadding));
            } else if (event instanceof Birthday && cakeFitsIntoSpace) {
                rect.right = (int) (rect.right - (startDrawingCake + mTextPadding));
            } else if (emoticonFitsIntoSpace) {
                rect.right = (int) (rect.right - (emoticonSize + mTextPadding));
            }
        } else {
            if (event instanceof Task && taskFitsIntoSpace && emoticonFitsIntoSpace) {
                rect.left = (int) (rect.left + (mTaskCheckboxWidth + 2*mTextPadding + emoticonSize));
            } else if (event instanceof Task && taskFitsIntoSpace) {
                rect.left = (int) (rect.left + (mTaskCheckboxWidth + mTextPadding));
            } else if (event instanceof Birthday && cakeFitsIntoSpace) {
                rect.left = (int) (rect.left + (startDrawingCake + mTextPadding));
            } else if (emoticonFitsIntoSpace) {
                rect.left = (int) (rect.left + (emoticonSize + mTextPadding));
            }
        }

        /** draw cancelled event with strike-through-line */
        if ((event instanceof Event && ((Event) event).getEventCancelled())) {
            paintText.setFlags(paintText.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            paintText.setFlags(paintText.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Null when the index has no cache slot or the layout could not be built; nothing more is
        // drawn then.
        StaticLayout layoutAllDayEvent = getAllDayEventLayout(mLayouts, eventIndex, event, paintText, rect);

        if (layoutAllDayEvent == null) {
            return;
        }

        // 1 when text fits beside the icons; 0 draws only the icons, centered.
        int textFittedIntoSpace = 0;

        if (taskFitsIntoSpace) {

            int checkboxHeight = mTaskCheckboxHeight;
            int checkboxWidth = mTaskCheckboxWidth;

            if (emoticonFitsIntoSpace) {
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding - checkboxWidth - mTextPadding - emoticonSize >= mTextMinWidth ? 1 : 0;
            } else {
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding - checkboxWidth - mTextPadding >= mTextMinWidth ? 1 : 0;
            }

            int checkboxLines;

            if (allowTwoLines) {
                checkboxLines = Math.min(layoutAllDayEvent.getLineCount(), 2);
            } else {
                checkboxLines = 1;
            }

            // Checkbox vertical position factor by column count for one line: 0.6 for up to 4
            // days, down to 0.44 from 11 days.
            float checkboxSpaceFactor = 0.5f;

            if (checkboxLines <= 1) {
                if (mDayNumber < 5) {
                    checkboxSpaceFactor = 0.6f;
                } else if (mDayNumber < 6) {
                    checkboxSpaceFactor = 0.53f;
                } else if (mDayNumber < 7) {
                    checkboxSpaceFactor = 0.51f;
                } else if (mDayNumber >= 9 && mDayNumber < 11) {
                    checkboxSpaceFactor = 0.46f;
                } else if (mDayNumber >= 11) {
                    checkboxSpaceFactor = 0.44f;
                }
            }

            // Spare height times the factor puts the checkbox at the text middle.
            int checkboxTop = Math.round(rect.top + (mTextPaddingTopAllDayEvent + checkboxLines * mAllDayTextFontSpacing - checkboxHeight) * checkboxSpaceFactor);

            // Without text the checkbox is centered, a quarter of the spare width when an emoticon
            // follows.
            int leftPartOverSpace = eventRealWidth - checkboxWidth;

            if (emoticonFitsIntoSpace) {
                leftPartOverSpace = leftPartOverSpace / 4;
            } else {
                leftPartOverSpace = leftPartOverSpace / 2;
            }

            int checkboxLeft = textLeft;
            int checkboxRight = textRight;
            if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                checkboxRight = checkboxRight - leftPartOverSpace;
            } else if (textFittedIntoSpace == 0) {
                checkboxLeft = checkboxLeft + leftPartOverSpace;
            }

            if (mRightToLeftLayout) {
                checkbox.setBounds(checkboxRight - checkboxWidth, checkboxTop, checkboxRight, checkboxTop + checkboxHeight);
            } else {
                checkbox.setBounds(checkboxLeft, checkboxTop, checkboxLeft + checkboxWidth, checkboxTop + checkboxHeight);
            }

            checkbox.draw(canvas);

            /** emoticon */
            if (emoticonFitsIntoSpace) {
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding - emoticonSize - mTextPadding - checkboxWidth >= mTextMinWidth ? 1 : 0;

                int lines;
                if (allowTwoLines) {
                    lines = Math.min(layoutAllDayEvent.getLineCount(), 2);
                } else {
                    lines = 1;
                }

                // Emoticon centered on the text lines.
                float flexibleMargin = mTextPaddingTopAllDayEvent + lines * mAllDayTextFontSpacing;
                float onLeftSpace = (flexibleMargin - emoticonSize) / 2;
                int emoticonTop = Math.round(rect.top + onLeftSpace);

                if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                    textRight = (int) (textRight - ((eventRealWidth - emoticonSize) / 4 + mTextPadding));
                } else if (textFittedIntoSpace == 0) {
                    textLeft = (int) (textLeft + ((eventRealWidth - emoticonSize) / 4 + mTextPadding));
                }

                if (mRightToLeftLayout) {
                    textRight = (int) (textRight - (mTaskCheckboxWidth + mTextPadding));
                } else {
                    textLeft = (int) (textLeft + (mTaskCheckboxWidth + mTextPadding));
                }

                if (emoticonDrawable != null) {
                    if (mRightToLeftLayout) {
                        emoticonDrawable.setBounds((int) (textRight - emoticonSize), emoticonTop, textRight, (int) (emoticonTop + emoticonSize));
                    } else {
                        emoticonDrawable.setBounds(textLeft, emoticonTop, (int) (textLeft + emoticonSize), (int) (emoticonTop + emoticonSize));
                    }
                    emoticonDrawable.draw(canvas);
                }
            }
        } else if (cakeFitsIntoSpace) {
            textFittedIntoSpace = eventRealWidth + 2*mTextPadding - startDrawingCake - mTextPadding >= mTextMinWidth ? 1 : 0;

            int lines;
            if (allowTwoLines) {
                lines = Math.min(layoutAllDayEvent.getLineCount(), 2);
            } else {
                lines = 1;
            }

            // Cake centered on the text lines, and horizontally when no text fits.
            float flexibleMargin = mTextPaddingTopAllDayEvent + lines * mAllDayTextFontSpacing;
            float onLeftSpace = (flexibleMargin - startDrawingCake) / 2;
            int cakeTop = Math.round(rect.top + onLeftSpace);

            if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                textRight = textRight - (eventRealWidth - startDrawingCake) / 2;
            } else if (textFittedIntoSpace == 0) {
                textLeft = textLeft + ((eventRealWidth - startDrawingCake) / 2);
            }

            if (cakeIcon != null) {
                if (mRightToLeftLayout) {
                    cakeIcon.setBounds(textRight - startDrawingCake, cakeTop, textRight, cakeTop + startDrawingCake);
                } else {
                    cakeIcon.setBounds(textLeft, cakeTop, textLeft + startDrawingCake , cakeTop + startDrawingCake);
                }
                cakeIcon.draw(canvas);
            }
        } else if (emoticonFitsIntoSpace) {

            if (event instanceof Event) {
                textFittedIntoSpace = eventRealWidth + 2*mTextPadding - emoticonSize - mTextPadding >= mTextMinWidth ? 1 : 0;
            } else {
                textFittedIntoSpace = eventRealWidth + 2*mTextPadding - emoticonSize*2 - mTextPadding >= mTextMinWidth ? 1 : 0;
            }

            int lines;
            if (allowTwoLines) {
                lines = Math.min(layoutAllDayEvent.getLineCount(), 2);
            } else {
                lines = 1;
            }

            // Emoticon centered on the text lines, and horizontally when no text fits.
            float flexibleMargin = mTextPaddingTopAllDayEvent + lines * mAllDayTextFontSpacing;
            float onLeftSpace = (flexibleMargin - emoticonSize) / 2;
            int emoticonTop = Math.round(rect.top + onLeftSpace);

            if (mRightToLeftLayout && textFittedIntoSpace == 0) {
                textRight = (int) (textRight - (eventRealWidth - emoticonSize) / 2);
            } else if (textFittedIntoSpace == 0) {
                textLeft = (int) (textLeft + ((eventRealWidth - emoticonSize) / 2));
            }

            if (emoticonDrawable != null) {
                if (mRightToLeftLayout) {
                    emoticonDrawable.setBounds((int) (textRight - emoticonSize), emoticonTop, textRight, (int) (emoticonTop + emoticonSize));
                } else {
                    emoticonDrawable.setBounds(textLeft, emoticonTop, (int) (textLeft + emoticonSize), (int) (emoticonTop + emoticonSize));
                }
                emoticonDrawable.draw(canvas);
            }
        } else {
            // Tasks without room for the checkbox draw no text.
            if (event instanceof Task) {
                textFittedIntoSpace = 0;
            } else {
                textFittedIntoSpace = eventRealWidth + 2 * mTextPadding >= mTextMinWidth ? 1 : 0;
            }
        }


        // Width shrinks by the icons, then text is drawn clipped to one or two lines and to the
        // area bottom.
        if (textFittedIntoSpace != 0) {
            if (event instanceof Task && taskFitsIntoSpace && emoticonFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (mTaskCheckboxWidth + mTextPadding + emoticonSize));
            } else if (event instanceof Task && taskFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (mTaskCheckboxWidth + mTextPadding));
            } else if (event instanceof Birthday && cakeFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (startDrawingCake + mTextPadding));
            } else if (event instanceof Event && emoticonFitsIntoSpace) {
                eventRealWidth = (int) (eventRealWidth - (emoticonSize + mTextPadding));
            }

            canvas.save();
            canvas.translate(rect.left, rect.top);
            int oldTop = rect.top;
            rect.left = 0;
            rect.right = eventRealWidth;
            rect.top = 0;
            if (allowTwoLines) {
                rect.bottom = mAllDayTextClipBottom2Lines;
            } else  {
                rect.bottom = mAllDayTextClipBottom1Line;
            }

            // The clip never reaches below the all-day area.
            if (rect.bottom > mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner - oldTop) {
                rect.bottom = Math.round(mHeightBarTop + mHeightAllDayArea - marginForRoundedCorner - oldTop);
            }

            canvas.clipRect(rect);
            layoutAllDayEvent.draw(canvas);
            canvas.restore();
        }
    }



    /**
     * Filled triangle with a black outline, pointing down or up, x being its left edge.
     */
    private void drawTriangle(float x, float y, int color, Canvas canvas, boolean pointingDown) {
        mPathTriangle.reset();

        if (pointingDown) {
            mPathTriangle.moveTo(x, y);
            mPathTriangle.lineTo(x + mTriangleWidth, y);
            mPathTriangle.lineTo(x + (mTriangleWidth / 2), y + mTriangleHeight);

        } else {
            mPathTriangle.moveTo(x, y + mTriangleHeight);
            mPathTriangle.lineTo(x + mTriangleWidth, y + mTriangleHeight);
            mPathTriangle.lineTo(x + (mTriangleWidth / 2), y);
        }

        mPathTriangle.close();

        mPaintTriangle.setColor(color);
        canvas.drawPath(mPathTriangle, mPaintTriangle);
        canvas.drawPath(mPathTriangle, mPaintTriangleBorder);
    }

    /**
     * Past items (when fading is enabled) and cancelled events are faded.
     */
    private boolean fadeEvent(BaseItem event) {
        return (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) || event instanceof Event && ((Event) event).getEventCancelled();
    }



    /** Copies the column of an earlier instance of the same multi-day event to the clone and sets its max columns */
    private void computeMultiDayDuplicateColumn(BaseItem cloneEvent, int column, int i) {
        String itemId = cloneEvent.getItemId();
        // Searches backwards, since earlier pieces precede this one in the sorted list; the
        // original begin must match so instances of a recurring item with the same id stay apart.
        while (--i >= 0) {
            BaseItem event = (BaseItem) mEventList.get(i);
            if (event.getItemId() != null && event.getItemId().equals(itemId)) {
                if (event.getMultiDayOriginalBegin() == cloneEvent.getMultiDayOriginalBegin() && event.getMaxColumns() != 0) {
                    cloneEvent.setColumn(event.getColumn());
                    cloneEvent.setMaxColumns(column);
                    break;
                }
            }
        }
    }

    /**
     * All-day items count both ends, timed items the days after the start: days 10 to 12 give 3
     * and 2.
     */
    private int getDaysForEvent(BaseItem event) {
        if (!event.isAllDay()) {
            return event.getEndDay() - event.getStartDay();

        } else {
            return event.getEndDay() - event.getStartDay() + 1;
        }
    }

    // Build the spannable string that contains the event's time, title, and location
    private SpannableStringBuilder buildEventString(BaseItem event, boolean addTime, boolean isAllDayEvent, boolean drag) {

        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (mRightToLeftLayout) {
            sb.append('\u200F'); // right-to-left text marker character U+200F
        }

        // Add time if necessary
        if (addTime && event.getItemId() != null && !event.getItemId().equals("-42")) {
            int startMinute;
            // While dragging, the label shows the live snapped time.
            if (drag && mDragActive) {
                startMinute = Math.round(mDraggedEventCurrentHour * 60);
            } else {
                startMinute = event.getStartMinute();
            }

            if (event.isMultiDayDuplicate()) {
                startMinute = 0;
            }

            // In 12-hour mode full hours use the hours-only format.
            sb.append(SharedDateTimeUtil.getTimeAsText(startMinute, mCalendar, !mTimeFormat24Hours && startMinute % 60 == 0 ? mDateFormatOnlyHours : mDateFormatHoursMinutes, !mTimeFormat24Hours));
            sb.setSpan(mTypefaceSpanTime, 0, sb.length(), 0);
            // ... add a space to make the differentiation between the time and the event name easier
            sb.append(' ');
        }

        // Append the event title or no title
        String string = event.getEventTitleOrNoTitle(mContext);
        if (string != null) {
            sb.append(string.trim());
        }

        // Add the location
        string = event.getLocation();
        if (string != null && string.length() > 0) {
            // If we're not an all-day event, make sure to separate the event title from the Location by appending a newline
            if (!isAllDayEvent) {
                sb.append('\n');
                // Otherwise separate the event title and location with ", "
            } else {
                sb.append(", ");
            }
            sb.append(string.trim());
            // The location span covers exactly the trimmed location.
            sb.setSpan(mTypefaceSpanLocation, sb.length() - string.trim().length(), sb.length(), 0);
        }
        return sb;
    }

    // Returns a cached StaticLayout for the given event, creating it if needed
    private StaticLayout getAllDayEventLayout(StaticLayout[] layouts, int i, BaseItem event, TextPaint paint, Rect rect) {
        if (layouts == null || i < 0 || i >= layouts.length) {
            return null;
        }

        final StaticLayout eventLayout = layouts[i];
        if (eventLayout != null && Math.abs(rect.width() - eventLayout.getWidth()) <= mStaticLayoutTolerance) {
            return eventLayout;
        }

        // Flags to add the time
        boolean isAllDayEvent = true;
        boolean addTime = false;
        boolean drag = false;

        SpannableStringBuilder sb = buildEventString(event, addTime, isAllDayEvent, drag);
        StaticLayout newEventLayout = null;
        try {
            newEventLayout = new StaticLayout(sb, 0, sb.length(), paint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, -3.0f, true, null, rect.width());

        } catch (IllegalArgumentException ignored) {
        }

        layouts[i] = newEventLayout;

        return newEventLayout;
    }

    // Returns a cached StaticLayout for the given event, creating it if needed
    private StaticLayout getEventLayout(StaticLayout[] layouts, int i, BaseItem event, TextPaint paint, Rect rect, float timeTextWidthModified, boolean allDayEventAlwaysTimeText, boolean drag, float drawTimeAndTitleWidth, String eventCreationDrawerEventTitleOrNoTitleOrEmoticon) {
        if (layouts == null || i < 0 || i >= layouts.length) {
            return null;
        }

        boolean addSpaceForEmoticon = eventCreationDrawerEventTitleOrNoTitleOrEmoticon != null;

        float emoticonWidth;
        if (addSpaceForEmoticon) {
            emoticonWidth = mEmoticonSize;

        } else {
            emoticonWidth = 0;
        }

        // Items other than events only keep the emoticon space if mRect is wide enough
        if (emoticonWidth > 0 && !(event instanceof Event) && mRect.width() < drawTimeAndTitleWidth) {
            emoticonWidth = 0;
        }

        StaticLayout eventLayout = layouts[i];
        if (eventLayout == null || Math.abs((rect.width() - emoticonWidth) - eventLayout.getWidth()) > mStaticLayoutTolerance || (drag && (mDraggedEventNewStaticLayoutNeeded || mDragAndDropMode == 2))) {

            // Flags to add the time
            boolean addTime = false;
            if (!(event instanceof Event) && !(event instanceof Birthday)) {
                // Time text is added when the width holds it: alone for wrapping text, or with the
                // title's minimum width (and emoticon for tasks) for one line.
                if (mShowTimes && (!allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth || (mDrawEmoticon && ((Task) event).getEmoticon() != null ? allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth + drawTimeAndTitleWidth + mEmoticonSize : allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth + drawTimeAndTitleWidth))) {
                    addTime = true;
                }
            } else {
                if (mShowTimes && (!allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth || allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth + drawTimeAndTitleWidth)) {
                    addTime = true;
                }
            }


            SpannableStringBuilder sb = buildEventString(event, addTime, allDayEventAlwaysTimeText, drag);
            StaticLayout newEventLayout = null;
            try {
                newEventLayout = new StaticLayout(sb, 0, sb.length(), paint, (int) (rect.width() - emoticonWidth), Layout.Alignment.ALIGN_NORMAL, 1.0f, -3.0f, true, null, rect.width());

            } catch (IllegalArgumentException ignored) {
            }

            // In copy mode the dragged layout is not cached, because the copy shares its
            // original's index.
            if (mDragAndDropMode != 2 || !drag) {
                layouts[i] = newEventLayout;
            }

            if (drag) {
                mDraggedEventNewStaticLayoutNeeded = false;
            }
            eventLayout = newEventLayout;
        }

        // Not enough room for the emoticon: build the layout without it
        if (event instanceof Event && eventLayout != null && emoticonWidth > 0
                && (eventLayout.getLineCount() == 1 || !(mRect.width() >= mEmoticonSize + mTimeTextWidth))
                && (eventLayout.getLineCount() != 1 && !allDayEventAlwaysTimeText || !(mRect.width() >= mEmoticonSize + drawTimeAndTitleWidth))) {
            // Rebuilds without emoticon space; the recursion ends because emoticonWidth is then 0.
            return getEventLayout(layouts, i, event, paint, rect, timeTextWidthModified, allDayEventAlwaysTimeText, drag, drawTimeAndTitleWidth, null);
        }

        return eventLayout;
    }



    /**
     * Weekday name plus day number, or the number alone; day is a Calendar weekday value,
     * dayNumber 1-based.
     */
    private String getDayString(int day, int dayNumber) {
        if (mAbbrevDayStrings != -1) {
            return mDayOfWeekStrings[day - 1] + mDayOfMonthStrings[dayNumber - 1];

        } else {
            return mDayOfMonthStrings[dayNumber - 1];
        }
    }

    /**
     * "88" stands for the widest two-digit day number, measured with the bold paint, plus padding
     * on both sides.
     */
    private float getWidthOfDayString(int abbrevDayString, int mostVariableWeekDay) {
        String dayStringMostVariable;
        if (abbrevDayString == -1) {
            dayStringMostVariable = "88";

        } else {
            dayStringMostVariable = DateUtils.getDayOfWeekString(mostVariableWeekDay, abbrevDayString) + " 88";
        }
        mPaintTimeAndDaysBold.getTextBounds(dayStringMostVariable, 0, dayStringMostVariable.length(), mBounds);

        return mDaysTopPaddingLeft * 2 + mBounds.width();
    }

    /** Returns the weekday constant from {@link java.util.Calendar} */
    private int getLongestWeekDay() {
        int biggestWidth = 0;
        int mostVariableWeekDay = 0;
        for (int weekDayConstant = 1; weekDayConstant <= 7; weekDayConstant++) {
            String dayStringMostVariable = DateUtils.getDayOfWeekString(weekDayConstant, DateUtils.LENGTH_LONG);
            mPaintTimeAndDays.getTextBounds(dayStringMostVariable, 0, dayStringMostVariable.length(), mBounds);

            if (mBounds.width() > biggestWidth) {
                biggestWidth = mBounds.width();
                mostVariableWeekDay = weekDayConstant;
            }
        }
        return mostVariableWeekDay;
    }

    /**
     * Fast flings need three quarters of the display width and ten times that as velocity; page
     * flings need the dimen distance and seven times it. One-day views halve the page distance and
     * divide the fast distance by 1.2: 1080 px gives 810, or 675 for one day.
     */
    private void setFlingMinDistanceX(int dayNumber) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mFlingMinDistanceX = getResources().getDimension(R.dimen.week_fling_min_distance_x);

        float fastFlingMinDistanceX;
        if (wm != null) {
            fastFlingMinDistanceX = wm.getDefaultDisplay().getWidth() * 0.75f;

        } else {
            fastFlingMinDistanceX = 768;
        }

        mFastFlingMinDistanceX = fastFlingMinDistanceX;

        // Lower thresholds for the one day view
        if (dayNumber == 1) {
            mFlingMinDistanceX = mFlingMinDistanceX / 2;
            mFastFlingMinDistanceX = mFastFlingMinDistanceX / 1.2f;
        }

        mFlingMinVelocityX = 7 * mFlingMinDistanceX;
        mFastFlingMinVelocityX = 10 * mFastFlingMinDistanceX;
    }

    /**
     * Shows or hides the header when moving between one and several days, then refreshes sizes,
     * labels, listener, emoticons, colors and columns.
     */
    public void setDayNumber(int dayNumber) {
        if (mDayNumber == 1 && dayNumber > 1) {
            addHeader();
            setFlingMinDistanceX(dayNumber);

        } else if (mDayNumber > 1 && dayNumber == 1) {
            removerHeader();
            setFlingMinDistanceX(dayNumber);
        }

        mDayNumber = dayNumber;
        dayNumberChanged();

        mCalendar.setTimeInMillis(mStartDay);
        mCalendar.add(Calendar.DAY_OF_YEAR, mDayNumber - 1);
        if (mOnDaysChangedListener != null) {
            mOnDaysChangedListener.onDaysChanged(mStartDay, mCalendar.getTimeInMillis());
        }

        // Update emoticons on events
        updateEmoticons(mDayNumber, dayNumber);

        computeShowColorizedDays();
        computeEventPositions();

        invalidate();
    }



    /**
     * Replaces the layout cache and recomputes columns and row count; column layout waits for the
     * scale when mHeightPerMinuteDefault is still 0.
     */
    private void eventsChanged() {
        mLayouts = new StaticLayout[mEventListSize + 1];

        if (mHeightPerMinuteDefault == 0) {
            mComputePositions = true;

        } else {
            computeEventPositions();
        }
        computeMaxColumnAllDayEvents();

        if (mDragAndDropMode != 0 && mDraggedEvent != null) {
            // The dragged item's index changes with every list change.
            mDraggedEventIndex = getDraggedEventIndex();
        }
    }


    // Replaces the stored selected items with their current counterparts from mEventList
    private void restoreMultiSelectionSelectedItems() {
        // Each stored selection is swapped for its counterpart in the new list, matched by item
        // id, or for recurring items by series and begin, or via an exception's original id and
        // instance time.
        if (mMultiSelectionSelectedItems != null && mMultiSelectionSelectedItems.size() > 0) {
            for (int i = 0; i < mMultiSelectionSelectedItems.size(); i++) {
                for (BaseItem event : ((List<BaseItem>) mEventList)) {

                    if (event.isMultiDayDuplicate()) {
                        continue;
                    }

                    BaseItem selectedItem = (BaseItem) mMultiSelectionSelectedItems.get(i);

                    if (!(event.getItemId().equals(selectedItem.getItemId())) || (selectedItem.getRrule() != null && selectedItem instanceof Event)) {

                        if (selectedItem.getRrule() == null) {
                            continue;
                        }

                        if (event.getRrule() != null) { // Get all instances of the stored selected items
                            if (!event.getItemId().equals(selectedItem.getItemId()) || !(selectedItem instanceof Event) || selectedItem.getMultiDayOriginalBegin() != event.getMultiDayOriginalBegin()) {
                                continue;
                            }

                            if (((Event) selectedItem).getBeginBeforeModifications() != event.getBegin()) {
                                continue;
                            }
                            mMultiSelectionSelectedItems.set(i, event);
                        } else { // Check if there's still a change exception in mEventList for the stored selected items
                            if (!(event instanceof Event)) {
                                continue;
                            }

                            if (!(selectedItem instanceof Event)) {
                                continue;
                            }

                            Event eventConv = (Event) event;

                            if (eventConv.getOriginalId() == null) {
                                continue;
                            }

                            if (!(eventConv.getOriginalId().equals(selectedItem.getItemId()))) {
                                continue;
                            }

                            long originalBegin = ((Event) selectedItem).getBeginBeforeModifications();

                            if (eventConv.getOriginalInstanceTime() != originalBegin) {
                                continue;
                            }
                            mMultiSelectionSelectedItems.set(i, event);
                        }
                        break;
                    }
                    mMultiSelectionSelectedItems.set(i, event);
                    break;
                }
            }
        }
    }


    /**
     * After a reload, reapplies pending drag changes to the fresh list, re-adds copies not yet
     * saved and swaps in the live dragged object.
     */
    private void restoreDraggedEvents() {
        if (mEventCreationDrawerNewEvent != null) {
            addEventCreationDrawerEventToList(false);
        }

        if (mEventList != null && mDraggedChangedEventList != null) {
            for (BaseItem event : ((List<BaseItem>) mDraggedChangedEventList)) {
                // True if mEventList holds an event with the same id
                boolean eventHasAlreadyItsCorrespondingRealEvent = false;
                for (int i = 0; i < mEventListSize; i++) {

                    String itemId = ((BaseItem) mEventList.get(i)).getItemId();
                    if (!(itemId == null || event.getItemId() == null)) {
                        if (((BaseItem) mEventList.get(i)).getItemId().equals(event.getItemId())) {
                            eventHasAlreadyItsCorrespondingRealEvent = true;
                        }
                    }

                    // Apply the dragged changes to the matching instance in mEventList
                    if (EventUtil.eventsAreSameInstancesAndType((BaseItem) mEventList.get(i), event)) {
                        // Timed items copy times; all-day items shift all their pieces by the day
                        // difference.
                        if (!((BaseItem) mEventList.get(i)).isAllDay()) {

                            // Mark "deleted flag" property
                            boolean wasMarkedForDeletion = ((BaseItem) mEventList.get(i)).isMarkedForDeletion() != event.isMarkedForDeletion();

                            changeEventTimes((BaseItem) mEventList.get(i), event, false);

                            if (wasMarkedForDeletion && event.getMultiDayOriginalStartDay() != event.getEndDay()) {
                                setMarkForDeletionFlagAllInstances(event, event.isMarkedForDeletion());
                            }

                        } else {
                            int dayDelta = event.getMultiDayOriginalStartDay() - ((BaseItem) mEventList.get(i)).getMultiDayOriginalStartDay();
                            updateAllInstances((BaseItem) mEventList.get(i), dayDelta, true);

                            if (event.isMarkedForDeletion()) {
                                setMarkForDeletionFlagAllInstances(((BaseItem) mEventList.get(i)), true);
                            }
                        }
                        break;
                    }
                }
                // The event is not in mEventList, so re-add it
                if (mDragAndDropMode == 2 && !eventHasAlreadyItsCorrespondingRealEvent) {
                    mEventList.add(event);
                    mEventListSize = mEventList.size();
                }
            }
        }

        if (mEventList == null || mDraggedEvent == null) {
            return;
        }

        // The original piece of the dragged item is replaced by the live object so further drags
        // change the drawn item.
        for (int i = 0; i < mEventListSize; i++) {
            // Replace mDraggedEvent in mEventList
            if (((BaseItem) mEventList.get(i)).getItemId() != null && ((BaseItem) mEventList.get(i)).getItemId().equals(mDraggedEvent.getItemId()) && !((BaseItem) mEventList.get(i)).isMultiDayDuplicate()) {
                if (mDraggedEvent instanceof Event && ((BaseItem) mEventList.get(i)).getMultiDayOriginalBegin() != ((Event) mDraggedEvent).getBeginBeforeModifications()) {
                    continue;
                }
                mEventList.set(i, mDraggedEvent);
            }
        }
    }

    /**
     * When the clone is a later-day piece, only end values are copied.
     */
    private void changeEventTimes(BaseItem event, BaseItem clonedEvent, boolean clonedEventHasCheckboxes) {

        if (!clonedEventHasCheckboxes) {
            event.setBegin(clonedEvent.getBegin());
            event.setStartDay(clonedEvent.getStartDay());
            event.setEndDay(clonedEvent.getEndDay());
            event.setStartMinute(clonedEvent.getStartMinute());
            event.setMultiDayOriginalStartDay(clonedEvent.getMultiDayOriginalStartDay());
            event.setMultiDayOriginalStartMinute(clonedEvent.getMultiDayOriginalStartMinute());
        }
        event.setEndMinute(clonedEvent.getEndMinute());
        event.setEnd(clonedEvent.getEnd());
        // Mark-for-deletion flag property
        event.setMarkedForDeletion(clonedEvent.isMarkedForDeletion());

        updateEventCreationDrawerEventValues(event, false, false);
    }

    // Copies the column and max columns of the matching event in mEventList to mEventCreationDrawerNewEvent and mDraggedEvent
    private void updateColumnsForEventCreationDrawerEvent() {
        for (BaseItem event : ((List<BaseItem>) mEventList)) {

            if (event.getItemId() == null || !event.getItemId().equals(mEventCreationDrawerEventId)) {
                continue;
            }

            if (event.getMultiDayOriginalBegin() == mEventCreationDrawerEventMultiDayOriginalBegin) {

                // Only change things if mDraggedEvent is the event creation drawer event
                if (mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) && mDraggedEvent.getMultiDayOriginalBegin() == mEventCreationDrawerEventMultiDayOriginalBegin) {
                    mEventCreationDrawerNewEvent.setColumn(event.getColumn());
                    mEventCreationDrawerNewEvent.setMaxColumns(event.getMaxColumns());

                    mDraggedEvent.setColumn(event.getColumn());
                    mDraggedEvent.setMaxColumns(event.getMaxColumns());
                    break;
                }
            }
        }
    }


    /**
     * Stores the given list itself; it is sorted and changed in place afterwards.
     */
    public void setEvents(List<BaseItem> events) {
        this.mEventList = events;
        this.mEventListSize = events.size();

        // Pending drag changes are reapplied before layout.
        if (mDragAndDropMode != 0) {
            restoreDraggedEvents();
            EventUtil.sortEvents(mEventList);

            if (mEventCreationDrawerNewEvent != null && mEventList != null && mDraggedEvent != null) {
                updateColumnsForEventCreationDrawerEvent();
            }
        }
        if (mMultiSelectionMode) {
            restoreMultiSelectionSelectedItems();
        }

        eventsChanged();
        invalidate();
    }

    /**
     * Appends to the current list in place, or adopts the given one, then reruns setEvents to
     * rebuild state.
     */
    public void addBirthdays(List eventsBirthday) {
        if (eventsBirthday == null) {
            return;
        }

        if (mEventList == null) {
            mEventList = eventsBirthday;
        } else {
            mEventList.addAll(eventsBirthday);
        }

        EventUtil.sortEvents(mEventList);

        setEvents(mEventList);
    }

    /**
     * Same as addBirthdays, for tasks.
     */
    public void addTasks(List tasks) {
        if (tasks == null) {
            return;
        }

        if (mEventList == null) {
            mEventList = tasks;

        } else {
            mEventList.addAll(tasks);
        }

        EventUtil.sortEvents(mEventList);

        setEvents(mEventList);
    }


    /**
     * Removes all-day tasks only; i is stepped back after each removal so no entry is skipped.
     */
    public void removeTasks() {
        if (mEventList == null) {
            return;
        }

        for (int i = 0; i < mEventList.size(); i++) {
            if (mEventList.get(i) instanceof Task && ((BaseItem) mEventList.get(i)).isAllDay()) {
                mEventList.remove(i);
                i--;
            }
        }

        EventUtil.sortEvents(mEventList);

        setEvents(mEventList);
    }

	public void removeBirthdays() {
		if (mEventList == null) return;

		for (int i = 0; i < mEventList.size(); i++) {
			if (mEventList.get(i) instanceof Birthday) {
				mEventList.remove(i);
				i--;
			}
		}

		EventUtil.sortEvents(mEventList);
		setEvents(mEventList);
	}

	/**
	 * Mode 3 uses mEventListSize; otherwise the matching instance, or for an unsaved copy its
	 * original's index, or -1.
	 */
	private int getDraggedEventIndex() {
		int indexNotFound;
		int indexFound = -1;

		if (mDragAndDropMode == 3) {
			indexNotFound = mEventListSize;
		}
		else {
			for (indexNotFound = 0; indexNotFound < mEventListSize; indexNotFound++) {
				if (EventUtil.eventsAreSameInstancesAndType(((BaseItem)mEventList.get(indexNotFound)), mDraggedEvent)) {
					indexFound = indexNotFound;
					break;
				}
			}
			// If the dragged event is a copied event that was not found, find its index by the original item id and begin.
			if (indexFound == -1 && mDragAndDropMode == 2 && mDraggedEvent != null && mDraggedEvent.getItemId().startsWith("COPIEDEVENT")) {
				for (int i = 0; i < mEventListSize; i++) {
					if (((BaseItem)mEventList.get(i)).getItemId().equals(mDraggedEventOriginalItemId)) {
						if (((BaseItem)mEventList.get(i)).getMultiDayOriginalBegin() == mDraggedEvent.getMultiDayOriginalBegin()) {
							indexFound = i;
							break;
						}
					}
				}
			}
			indexNotFound = indexFound;
		}
		return indexNotFound;
	}

	/**
	 * Sets mIndexFirstVisibleEvent, counts the rows used by visible all-day items and derives the
	 * shown line count, animating when it changes.
	 */
	protected void computeMaxColumnAllDayEvents() {
		if (mEventList == null) {
			mMaxColumnAllDayEvents = 0;
			return;
		}

		int oldAllDayEvents = mCurrentLinesAllDayEvents;

		BaseItem event;
		int maxColumn=0;
		int daysToDraw = getDaysToDraw();
		int index = 0;

		while (index < mEventListSize && (((BaseItem)mEventList.get(index)).getStartDay() < mJulianStartDay)) {
			index++;
		}

		// Remember index to start iteration for drawing events later so that we don't have to check if event starts out of the visible range again
		mIndexFirstVisibleEvent = index;

		if(index < mEventListSize) {
			int endDay = mJulianStartDay+daysToDraw-1;
			for (; index < mEventListSize; index++) {
				event = (BaseItem)mEventList.get(index);
				// The sorted order allows stopping at the first item past the last column.
				if (event.getStartDay() > endDay) break;

				if (event.drawAsAllDay()) {
					// Compute the column of multi-day events that have not been calculated yet.
					if (event.getMaxColumns() == 0) {
						computeMultiDayDuplicateColumn(event, 1, index);
					}
					maxColumn = Math.max(maxColumn, event.getColumn() + 1);
				}
			}
		}

		mMaxColumnAllDayEvents = maxColumn;
		// Make sure that mCurrentLinesAllDayEvents is at least 2.
		mCurrentLinesAllDayEvents = Math.max(2, mMaxColumnAllDayEvents);
		if (mAllDayAreaIsExpanded){
			// Make sure that number of lines is not more than 11.
			mCurrentLinesAllDayEvents = Math.min(11, mCurrentLinesAllDayEvents);
		}
		else {
			mCurrentLinesAllDayEvents = Math.min(mMaxFullAllDayLinesNotExpanded + 1, mCurrentLinesAllDayEvents);
		}

		if (mCurrentLinesAllDayEvents != oldAllDayEvents){
			animateAllDayArea();
			mRecalculateValues = true;
		}
	}

	/**
	 * Computes the position of all events based on the minimal event space, so that overlapping events should be placed besides each other.
	 */
	private void computeEventPositions() {
		if (mEventList == null) return;

		// Overlap distance in milliseconds: the minimum item height in minutes; e.g. 30 px at 0.5
		// px per minute is 60 minutes, 3,600,000 ms.
		int eventSpace = Math.round(mEventMinHeight / mHeightPerMinute * 60000);
		EventUtil.computePositions(mEventList, eventSpace, true, true);

        for (BaseItem event : (List<BaseItem>)mEventList) {
            if (event.isMultiDayDuplicate() && ((event.isAllDay() || event.isExchangeAllDay()) || (event.getMultiDayOriginalStartDay() < event.getStartDay() - 1 && event.getStartDay() != event.getEndDay()))) {
                // Multi-day event, allow size to be the max
                event.setMaxColumns(0);
            }
        }

		mComputePositions = false;
	}

	/**
	 * True from mStartDay up to but not including mDayNumber days later.
	 */
	public boolean isDateVisible(long millis) {
		if (millis >= mStartDay && millis < (mStartDay + mDayNumber * DateUtils.DAY_IN_MILLIS)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scrolls to the given date.
	 *
	 * @return true if the view scrolls to the date with an animation
	 */
	public boolean scrollToDate(long date, boolean immediately) {
		if (mDragAndDropMode == 3) {
			endNewEventDrag();
		}

		Calendar newDay = Calendar.getInstance();
		newDay.setTimeInMillis(date);

		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(mStartDay);

		boolean startDayChanged = true;

		if (Math.abs(newDay.getTimeInMillis() - day.getTimeInMillis()) < (mDayNumber * 4.32E8) && !immediately) {

			mFastScroll = true;
			if (day.before(newDay)) {
				int multiplier = mRightToLeftLayout ? mWidth : -mWidth;
				scrollToDay(newDay, 3 * multiplier);
			} else {
				int multiplier = mRightToLeftLayout ? -mWidth : mWidth;
				scrollToDay(newDay, 3 * multiplier);
			}
		} else {
			mStartDay = newDay.getTimeInMillis();
			mJulianStartDay = SharedDateTimeUtil.getJulianDay(newDay);
			mTranslateX = 0;

			startDayChanged = false;

			// fill cache if needed
			onStartDayChanged();

			invalidate();
		}

		return startDayChanged;
	}

	/**
	 * A new start day needs a new row count and maybe more items.
	 */
	private void onStartDayChanged() {

		// check if calculation of max column of all-day events is needed
		computeMaxColumnAllDayEvents();

		checkEventLoading();
	}

	/**
	 * Checks if more events need to be loaded
	 */
	private void checkEventLoading() {
		// Waits until a fast jump ends, so it does not reload for every day passed.
		if (mFastScroll) return;

		// We need to load if viewed days exceeds maximum or minimum.
		boolean forceReload = false;

		// Reloads 28 days past the new edge; e.g. start 1000 with 7 days and max 1020: 1021 ≥
		// 1020, so max becomes 1049.
		if (mJulianStartDay + mDayNumber + 14 >= mMaxDay) {
			// change max day
			mMaxDay = mJulianStartDay + mDayNumber + 14 + 28;
			forceReload = true;
		}

		if (mJulianStartDay - 14 <= mMinDay) {
			mMinDay = mJulianStartDay - 14 - 28;

			forceReload = true;
		}

		if (forceReload) {
			loadRequest();
		}
	}

	/**
	 * Scroll distance in columns to the target day, across a year change too; e.g. from day 360 of
	 * a 365-day year to day 3 is 365 - 360 + 3 = 8.
	 */
	private void scrollToDay(Calendar newDay, float velocity) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(mStartDay);

		int scroll;

		// same year
		if (newDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
			scroll = newDay.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
		}
		// new day is in the future
		else if (day.before(newDay)) {
			scroll = day.getActualMaximum(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR) + newDay.get(Calendar.DAY_OF_YEAR);
		} else {
			scroll = -(newDay.getActualMaximum(Calendar.DAY_OF_YEAR) - newDay.get(Calendar.DAY_OF_YEAR) + day.get(Calendar.DAY_OF_YEAR));
		}

		float translateTargetX;
		if (mRightToLeftLayout) {
			translateTargetX = -scroll * mWidthPerDay - mTranslateX;
		} else {
			translateTargetX = scroll * mWidthPerDay - mTranslateX;
		}

		mRunScrollerHorizontal.init(translateTargetX, velocity, false, false);
		post(mRunScrollerHorizontal);
	}

	/**
	 * A free fling has no target and slows by friction.
	 */
	private void initFreeFling(float velocity) {
		mRunScrollerHorizontal.init(0, velocity, true, false);
		post(mRunScrollerHorizontal);
	}

	/**
	 * Snaps to the nearer day boundary. Left-to-right uses a quarter of a column after a scroll
	 * with positive x and three quarters otherwise; with a 100 px column and offset 30 after such
	 * a scroll it moves forward 70 px.
	 */
	private void snapToDay() {
		// check limit to the next or previous day. So the positions of snapTarget.
		float maxTranslateToSnapTarget;
		if (mRightToLeftLayout) {
			maxTranslateToSnapTarget = (mLastHorizontalScrollToLeft) ? mWidthPerDay / 2 : mWidthPerDay / 2;
		} else {
			maxTranslateToSnapTarget = (mLastHorizontalScrollToLeft) ? mWidthPerDay / 4 : 3 * mWidthPerDay / 4;
		}

		if (mRightToLeftLayout) {
			// snap to day if further than max translate
			if (Math.abs(mTranslateX) > maxTranslateToSnapTarget) {
				mRunScrollerHorizontal.init(-(mWidthPerDay + mTranslateX), 5 * (mWidthPerDay + mTranslateX), false, true);
			} else {
				mRunScrollerHorizontal.init(-mTranslateX, 5 * mTranslateX, false, true);
			}
		} else {
			// snap to day if further than max translate
			if (mTranslateX > maxTranslateToSnapTarget) {
				mRunScrollerHorizontal.init(mWidthPerDay - mTranslateX, -5 * (mWidthPerDay - mTranslateX), false, true);
			} else {
				mRunScrollerHorizontal.init(-mTranslateX, 5 * mTranslateX, false, true);
			}
		}
		post(mRunScrollerHorizontal);
	}

	/**
	 * Scrolls the day grid in horizontal direction.
	 */
	private void scrollHorizontally(float x, boolean end) {
		float oldTranslateX = mTranslateX;
		boolean changedStartDay = false;

		mLastHorizontalScrollToLeft = x > 0;

		mTranslateX += x;

		// snap to day in case touch released
		if (end) {
			if (!mRightToLeftLayout && mTranslateX < 0 && mTranslateX > -1 || mRightToLeftLayout && Math.abs(mTranslateX) < 1) {
				mTranslateX = 0;
			} else if (!mRightToLeftLayout && Math.abs(mTranslateX - mWidthPerDay) < 1 || mRightToLeftLayout && Math.abs(mTranslateX + mWidthPerDay) < 1) {
				int multiplier = mRightToLeftLayout ? -1 : 1;
				mTranslateX = multiplier * mWidthPerDay;
			}
		}

		mCalendarScroller.setTimeInMillis(mStartDay);

		// If the start day changed
		if (mRightToLeftLayout) {
			while (mTranslateX > 0) {
				mTranslateX -= mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, -1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && Math.abs(mTranslateX) < 1) {
					mTranslateX = 0;
				}
			}
			while (mTranslateX <= -mWidthPerDay) {
				mTranslateX += mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, 1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && Math.abs(mTranslateX + mWidthPerDay) < 1) {
					mTranslateX = -mWidthPerDay;
				}
			}
		} else {
			while (mTranslateX >= mWidthPerDay) {
				mTranslateX -= mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, 1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && Math.abs(mTranslateX - mWidthPerDay) < 1) {
					mTranslateX = mWidthPerDay;
				}
			}
			while (mTranslateX < 0) {
				mTranslateX += mWidthPerDay;
				mCalendarScroller.add(Calendar.DAY_OF_YEAR, -1);
				changedStartDay = true;

				// snap to day in case touch released and horizontal offset is maximum 1 pixel left of day
				if (end && mTranslateX < 0 && mTranslateX > -1) {
					mTranslateX = 0;
				}
			}
		}

		mStartDay = mCalendarScroller.getTimeInMillis();

		if (changedStartDay) {
			mJulianStartDay = SharedDateTimeUtil.getJulianDay(mCalendarScroller);

			onStartDayChanged();

			mCalendarScroller.add(Calendar.DAY_OF_YEAR, mDayNumber - 1);
			if(mOnDaysChangedListener != null) {
				mOnDaysChangedListener.onDaysChanged(mStartDay, mCalendarScroller.getTimeInMillis());
			}
		} else if (oldTranslateX == 0 && mTranslateX != 0 || oldTranslateX != 0 && mTranslateX == 0) {
			// Offset changed from or to zero
			computeMaxColumnAllDayEvents();
		}

		invalidate();
	}

	/**
	 * Clamped to the day; offsets under 1 px become exactly 0.
	 */
	private void scrollVertically(float y) {
		mTranslateY += y;

		// set a real null if it is extremely round to null
		if (Math.abs(mTranslateY) < 1) {
			mTranslateY = 0;
		}

		checkConstrainsVerticalScroll();
		invalidate();
	}

	/**
	 * A partial horizontal offset is snapped first.
	 */
	private void initVerticalFling(float velocityY) {
		if (mTranslateX != 0) snapToDay();
		mRunScrollerVertical.init(velocityY);
		post(mRunScrollerVertical);
	}

	/**
	 * Returns the index of the first piece of a multi-day item, matched by id and original begin,
	 * or the given index.
	 */
	private int getIndexOfFirstDay(BaseItem currentEvent, int currentEventIndex){
		// currentEvent is multiday duplicate
		// find first element
		if (currentEvent.isMultiDayDuplicate()) {
			String currentEventItemId = currentEvent.getItemId();
			for (int i = 0; i < mEventList.size(); i++) {
				if (((BaseItem)mEventList.get(i)).getItemId().equals(currentEventItemId)) {
					// another check to make sure, that we are not looking for a completely different multiday event with the same id
					if (((BaseItem)mEventList.get(i)).getMultiDayOriginalBegin() == currentEvent.getMultiDayOriginalBegin()){
						return i;
					}
				}
			}
		}
		return currentEventIndex;
	}

	/**
	 * Selects the first piece of an all-day item for dragging and records how many days in the
	 * grabbed piece lies.
	 */
	private BaseItem getAllDayEventForDragAndDrop( final int foundEvent){
		if (((BaseItem)mEventList.get(foundEvent)).isAllDay()) {
			// set dragged event
			mDraggedEventIndex = getIndexOfFirstDay((BaseItem)mEventList.get(foundEvent), foundEvent);

			mDragOffsetDays = ((BaseItem)mEventList.get(foundEvent)).getStartDay() - ((BaseItem)mEventList.get(foundEvent)).getMultiDayOriginalStartDay();
			mDragOffsetY = 0;

			return (BaseItem)mEventList.get(mDraggedEventIndex);

		} else {
			mDraggedEventIndex = -1;
		}
		return null;
	}

	/**
	 * Returns the new item being placed when the touch lies on its first day and within its rows
	 * or minutes, using at least the minimum item height.
	 */
	private BaseItem getTouchedNewEvent( MotionEvent event){
		// calculate day offset in right-to-left based language
		int dayOffset = mRightToLeftLayout ? mDayNumber - ((int) Math.floor(event.getX() / mWidthPerDay)) - 1 : ((int) Math.floor((event.getX() - mWidthBarLeft) / mWidthPerDay));

		// calculate current offset from original start day of event
		int touchedDay = mJulianStartDay + dayOffset;

		// If day is not touched anymore, dragged event is not visible anymore
		if (mDraggedEvent.getMultiDayOriginalStartDay()==touchedDay) {
			if (mDraggedEvent.isAllDay()) {
				if (event.getY() <= mHeightBarTop + 2 * (mAllDayEventHeight + mPaddingAllDayEvent) + mPaddingAllDayEvent) {
					return mDraggedEvent;
				}
			} else {
				int minutes = Math.round(getTouchedTime(event.getY(), false, 0, false, false) * 60);

				int minimumNewEventMinutes = Math.round(mEventMinHeight/ mHeightPerMinute);

				int endMinute = Math.max(mDraggedEvent.getEndMinute(), (mDraggedEvent.getStartMinute() + minimumNewEventMinutes));

				if ((minutes>=mDraggedEvent.getStartMinute() && minutes <=endMinute)) {
					return mDraggedEvent;
				}
			}
		}
		return null;
	}

    /**
     * Returns the event under the touch position. If the arg "useHandlePosition" is set to true, the event is looked up for drag and drop
     * (all day events via getAllDayEventForDragAndDrop, timed events also set the dragged index and vertical offset)
     */
    private BaseItem getTouchedEvent(MotionEvent motionEvent, boolean useHandlePosition){
        if(mDragAndDropMode == 3){ //a new event is being dragged
            BaseItem event = getTouchedNewEvent(motionEvent);
            if(event != null){
                return event;
            }
        }




        if(mTranslateX != 0 || mEventList == null || mEventListSize == 0 || (!mRightToLeftLayout && motionEvent.getX() < mWidthBarLeft) || (mRightToLeftLayout && motionEvent.getX() > mWidth - mWidthBarLeft) || motionEvent.getY() < mHeightBarTop){
            return null;
        }

        int touchedDay = mRightToLeftLayout ? mDayNumber - (int) Math.floor(motionEvent.getX() / mWidthPerDay) - 1 : (int) Math.floor((motionEvent.getX() - mWidthBarLeft) / mWidthPerDay);
        int touchedJulianDay = mJulianStartDay + touchedDay;

        if(motionEvent.getY() - mHeightBarTop <= mHeightAllDayArea){ //all day area
            // Row under the finger, clamped between 0 and the larger of the used rows minus one
            // and the collapsed setting.
            int touchedAllDayColumn = Math.min(Math.max((int) Math.floor((motionEvent.getY() - mHeightBarTop - mPaddingAllDayEvent / 2f) / (mAllDayEventHeight + mPaddingAllDayEvent)), 0), Math.max(mMaxColumnAllDayEvents - 1, mMaxFullAllDayLinesNotExpanded));
            int i = mIndexFirstVisibleEvent;
            while(i < mEventListSize && ((BaseItem) mEventList.get(i)).getStartDay() < touchedJulianDay){
                i++;
            }
            if(i < mEventListSize){
                int eventCountToday = i;
                while(eventCountToday < mEventListSize && ((BaseItem) mEventList.get(eventCountToday)).getStartDay() == touchedJulianDay && ((BaseItem) mEventList.get(eventCountToday)).drawAsAllDay()){
                    eventCountToday++;
                }
                eventCountToday--;
                if(i <= eventCountToday){
                    // Rows below the cap are matched by row number; a lone double-height item also
                    // matches the row below it.
                    if(touchedAllDayColumn < (mAllDayAreaIsExpanded ? 10 : mMaxColumnAllDayEvents == mMaxFullAllDayLinesNotExpanded + 1 ? mMaxFullAllDayLinesNotExpanded + 1 : mMaxFullAllDayLinesNotExpanded)){ //touched a allday event if shown in one column
                        for(int j = i; j <= eventCountToday; j++){
                            if(((BaseItem) mEventList.get(j)).getColumn() == touchedAllDayColumn || (i == eventCountToday && ((BaseItem) mEventList.get(j)).getColumn() == touchedAllDayColumn - 1 && ((BaseItem) mEventList.get(j)).getMultiDayOriginalStartDay() == ((BaseItem) mEventList.get(j)).getEndDay())){
                                if(useHandlePosition){
                                    return getAllDayEventForDragAndDrop(j);
                                }else{
                                    return (BaseItem) mEventList.get(j);
                                }
                            }
                        }
                    }else{ //touched a allday event if shown so that all column events do not fit in one column
                        float overflowColumnWidth = 0;
                        int overflowEventCount = 0;
                        for(int j = i; j <= eventCountToday; j++){
                            if(((BaseItem) mEventList.get(j)).getColumn() >= mMaxFullAllDayLinesNotExpanded){
                                overflowEventCount++;
                            }
                        }
                        // The overflow line is split evenly like in drawing.
                        overflowColumnWidth = mWidthPerDay / (overflowEventCount);

                        if(useHandlePosition && (mDraggedEvent != null && mDraggedEvent.isAllDay())){ //do this check first, the item that is currently touched should always be found before all other
                            for(int j = i; j <= eventCountToday; j++) {
                                if (((BaseItem) mEventList.get(j)).getColumn() >= mMaxFullAllDayLinesNotExpanded) {
                                    //searching for ItemId does the trick
                                    if(((BaseItem) mEventList.get(j)).getItemId().equals(mDraggedEvent.getItemId()) && ((BaseItem) mEventList.get(j)).getMultiDayOriginalBegin() == mDraggedEvent.getMultiDayOriginalBegin()) {
                                        return getAllDayEventForDragAndDrop(j);
                                    }
                                }
                            }

                        }

                        int touchedAllDaySubcolumn = 0;
                        for(int j = i; j <= eventCountToday; j++){
                            if(((BaseItem) mEventList.get(j)).getColumn() >= mMaxFullAllDayLinesNotExpanded){
                                if((!mRightToLeftLayout && motionEvent.getX() >= mWidthBarLeft + touchedDay * mWidthPerDay + touchedAllDaySubcolumn * overflowColumnWidth && motionEvent.getX() <= mWidthBarLeft + touchedDay * mWidthPerDay + (touchedAllDaySubcolumn + 1) * overflowColumnWidth) || (mRightToLeftLayout && motionEvent.getX() >= (mDayNumber - touchedDay) * mWidthPerDay - (touchedAllDaySubcolumn + 1) * overflowColumnWidth && motionEvent.getX() <= (mDayNumber - touchedDay) * mWidthPerDay - touchedAllDaySubcolumn * overflowColumnWidth)){
                                    if(useHandlePosition){
                                        return getAllDayEventForDragAndDrop(j);
                                    }else{
                                        return (BaseItem) mEventList.get(j);
                                    }
                                }else{
                                    touchedAllDaySubcolumn++;
                                }
                            }
                        }

                    }
                }
            }
        }else{ //day area (not allday area)
            BaseItem event = null;
            // Touched minute, e.g. y 400 with grid top 150, scroll 300 and 60 px per hour is 9.17
            // h, 550 minutes.
            int touchedTime = Math.round(getTouchedTime(motionEvent.getY(), false, 0, false, false) * 60);

            int minuteSpanEventHeight = Math.round(mEventMinHeight / mHeightPerMinute);

            boolean searchFirstSuitableEvent = true;
            int eventCountFirst = mIndexFirstVisibleEvent;
            // Finds the first timed item of the day whose end, at least the minimum height, is not
            // before the touch.
            while(eventCountFirst < mEventListSize && searchFirstSuitableEvent){
                if(((BaseItem) mEventList.get(eventCountFirst)).getStartDay() < touchedJulianDay || ((BaseItem) mEventList.get(eventCountFirst)).drawAsAllDay()){
                    eventCountFirst++;
                }else{
                    int endMinute = ((BaseItem) mEventList.get(eventCountFirst)).getEndMinute();
                    if(((BaseItem) mEventList.get(eventCountFirst)).getStartDay() != ((BaseItem) mEventList.get(eventCountFirst)).getEndDay()){
                        endMinute = 1440;
                    }
                    if(endMinute - ((BaseItem) mEventList.get(eventCountFirst)).getStartMinute() < minuteSpanEventHeight){
                        endMinute = ((BaseItem) mEventList.get(eventCountFirst)).getStartMinute() + minuteSpanEventHeight;
                    }
                    if(endMinute >= touchedTime){
                        searchFirstSuitableEvent = false;
                    }else{
                        eventCountFirst++;
                    }
                }
            }
            if(eventCountFirst < mEventListSize){ //a candidate event was found
                boolean lastEventToday = true;
                int eventCountLast = eventCountFirst;
                // Items of that day starting up to the touch are candidates.
                while(eventCountLast < mEventListSize && lastEventToday){
                    if(((BaseItem) mEventList.get(eventCountLast)).getStartDay() != touchedJulianDay || ((BaseItem) mEventList.get(eventCountLast)).getStartMinute() > touchedTime){
                        lastEventToday = false;
                    }else{
                        eventCountLast++;
                    }
                }
                eventCountLast--;
                if(eventCountFirst <= eventCountLast){

                    if(eventCountFirst == eventCountLast){ //one single event found today
                        BaseItem eventToday = (BaseItem) mEventList.get(eventCountFirst);
                        // Overlapping single items are hit only inside their column.
                        if(eventToday.getMaxColumns() > 1){ //event overlaps with other events (column width is smaller than width per day)
                            float columnStart, columnEnd;
                            if(mOverlappingItemsMode){
                                columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay - 1) : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * mIndentOverlapping;
                                columnEnd = mRightToLeftLayout ? (mWidthPerDay * (mDayNumber - touchedDay)) - eventToday.getColumn() * mIndentOverlapping : mWidthBarLeft + mWidthPerDay * (touchedDay + 1);
                            }else{
                                float columnWidth = mWidthPerDay / eventToday.getMaxColumns();
                                columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay) - eventToday.getColumn() * columnWidth - columnWidth : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * columnWidth;
                                columnEnd = columnStart + columnWidth;
                            }
                            if(motionEvent.getX() >= columnStart && motionEvent.getX() <= columnEnd){
                                event = eventToday;
                                if(useHandlePosition){
                                    mDraggedEventIndex = eventCountFirst;
                                    mDragOffsetY = (touchedTime - event.getStartMinute()) * mHeightPerMinute;
                                }
                            }
                        }else{ //found single event (column width is full width)
                            event = eventToday;
                            if(useHandlePosition){
                                mDraggedEventIndex = eventCountFirst;
                                mDragOffsetY = (touchedTime - event.getStartMinute()) * mHeightPerMinute;
                            }
                        }
                    }else{ //multiple event found today
                        // The currently dragged item is checked first so it keeps priority over
                        // items it overlaps.
                        if(useHandlePosition && mOverlappingItemsMode && mDraggedEvent != null){ //do this check first, the item that is currently touched should always be found before all other
                            for(int i = eventCountFirst; i <= eventCountLast; i++){
                                if(((BaseItem) mEventList.get(i)).getItemId().equals(mDraggedEvent.getItemId()) && ((BaseItem) mEventList.get(i)).getMultiDayOriginalBegin() == mDraggedEvent.getMultiDayOriginalBegin()){
                                    BaseItem eventToday = (BaseItem) mEventList.get(i);
                                    float columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay - 1) : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * mIndentOverlapping;
                                    if(motionEvent.getX() >= columnStart){
                                        mDraggedEventIndex = i;
                                        mDragOffsetY = (touchedTime - eventToday.getStartMinute()) * mHeightPerMinute;
                                        return eventToday;
                                    }
                                    break;
                                }
                            }
                        }

                        // Columns are tested as drawn, then the touched minute must lie inside the
                        // item.
                        for(int i = eventCountFirst; i <= eventCountLast; i++){
                            BaseItem eventToday = (BaseItem) mEventList.get(i);
                            float columnStart, columnEnd;
                            if(mOverlappingItemsMode){
                                if(mRightToLeftLayout){
                                    columnStart = eventToday.getColumn() == eventToday.getMaxColumns() - 1 ? mWidthPerDay * (mDayNumber - touchedDay - 1) : mWidthPerDay * (mDayNumber - touchedDay) - (eventToday.getColumn() + 1) * mIndentOverlapping;
                                    columnEnd = mWidthPerDay * (mDayNumber - touchedDay) - eventToday.getColumn() * mIndentOverlapping;
                                }else{
                                    columnStart = mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * mIndentOverlapping;
                                    columnEnd = eventToday.getColumn() == eventToday.getMaxColumns() - 1 ? mWidthBarLeft + mWidthPerDay * (touchedDay + 1) : mWidthBarLeft + mWidthPerDay * touchedDay + (eventToday.getColumn() + 1) * mIndentOverlapping;
                                }
                            }else{
                                float columnWidth = mWidthPerDay / eventToday.getMaxColumns();
                                columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay) - eventToday.getColumn() * columnWidth - columnWidth : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * columnWidth;
                                columnEnd = columnStart + columnWidth;
                            }
                            if(motionEvent.getX() >= columnStart && motionEvent.getX() <= columnEnd){
                                int endMinute = eventToday.getEndMinute();
                                if(eventToday.getStartDay() != eventToday.getEndDay()){
                                    endMinute = 1440;
                                }
                                if(endMinute - eventToday.getStartMinute() < minuteSpanEventHeight){
                                    endMinute = eventToday.getStartMinute() + minuteSpanEventHeight;
                                }
                                if(eventToday.getStartMinute() <= touchedTime && endMinute >= touchedTime){ //touched one event of many overlapping events
                                    event = eventToday;
                                    if(useHandlePosition){
                                        mDraggedEventIndex = i;
                                        mDragOffsetY = (touchedTime - event.getStartMinute()) * mHeightPerMinute;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            return event;
        }
        return null;
    }

    /**
     * Remembers the touched item to open and highlights it.
     */
    private void markTouchedEvent(MotionEvent motionEvent){
        mEventToOpen = getTouchedEvent(motionEvent, false);
        if(mEventToOpen != null){
            mActiveEventInstanceId = mEventToOpen.getId();
            invalidate();
        }
    }

    private void resetMarkedAreasAndEvents(){
        mActiveEventInstanceId = null;
        mEventToOpen = null;
        mExpandCollapseAreaTouched = false;
    }

    /**
     * Toggles the all-day area when the left part of the strip is touched: collapses when
     * expanded, expands only when more lines exist.
     */
    private void checkExpandCollapse(MotionEvent motionEvent){
        if(10 == mMaxFullAllDayLinesNotExpanded){ //if expand / collapse mode is deactivated
            return;
        }
        if(((!mRightToLeftLayout && motionEvent.getX() < mWidthBarLeft) || (mRightToLeftLayout && motionEvent.getX() > mWidth - mWidthBarLeft)) && motionEvent.getY() > mHeightBarTop && motionEvent.getY() <= mHeightBarTop + mHeightAllDayArea){
            if(mAllDayAreaIsExpanded){
                mExpandCollapseAreaTouched = true;
                mAllDayAreaIsExpanded = false;
            }else if(mCurrentLinesAllDayEvents < mMaxColumnAllDayEvents){
                mExpandCollapseAreaTouched = true;
                mAllDayAreaIsExpanded = true;
            }

            if(mExpandCollapseAreaTouched){
                computeMaxColumnAllDayEvents();
                invalidate();
            }
        }
    }

    /**
     * Ends multi-selection by clearing it; otherwise stops drag activity, reports the lists to the
     * listener and leaves drag-and-drop mode.
     */
    public void endActionMode(){
        if(mMultiSelectionMode){
            mMultiSelectionMode = false;
            mMultiSelectionSelectedItems = new ArrayList();
            invalidate();
        }else{
            stopDragScrollerVertical();
            stopDragScrollerHorizontal();
            resetDraggedEvent();
            if(mActionModeDragAndDropListener != null){
                mActionModeDragAndDropListener.onActionModeFinished(mEventList, mDraggedOriginalEventList, mDraggedChangedEventList, mDragAndDropMode);
            }
            mDragAndDropMode = 0;
            mDraggedOriginalEventList = null;
            mDraggedChangedEventList = null;
        }
    }

    /**
     * Clears the new-item placement state.
     */
    private void endNewEventDrag(){
        mDragActive = false;
        mDraggedEvent = null;
        mDraggedEventIndex = -1;
        mDragOffsetDays = 0;
        mDragOffsetY = 0;
        mDragAndDropMode = 0;
    }

    /**
     * Deselects the dragged item, recording its final state in the change list first, and resets
     * the action mode icons and title.
     */
    private void resetDraggedEvent(){
        if(mDragAndDropMode == 3){
            endNewEventDrag();
        }else{
            mDragActive = false;
            mDraggedEventShowHandles = false;
            mResizeMode = 0;
            mDragAndDropDisableLongPress = false;
            updateChangedEventList(mDraggedEvent, true);
            mDraggedEvent = null;
            mDraggedEventIndex = -1;
            mDragOffsetDays = 0;
            mDragOffsetY = 0;
            mActionModeDeleteAvailable = false;
            mDragAndDropResizeAndMoveCopiedEvent = false;
            actionIconStatusChanged();
            actionModeTitleChanged(1);
        }
        invalidate();
    }

    /**
     * Removes pending runs only when attached, since the view handler exists only then.
     */
    private void stopDragScrollerHorizontal(){
        if(getHandler() != null){
            removeCallbacks(mDragScrollerHorizontal);
        }
        mDragScrollerHorizontalRunning = false;
    }

    private void stopDragScrollerVertical(){
        if(getHandler() != null){
            removeCallbacks(mDragScrollerVertical);
        }
        mDragScrollerVerticalRunning = false;
    }

    /**
     * Snaps the dragged item's start to the step and clamps it so it fits in the day: a 2-hour
     * item cannot start after 22:00. A changed hour triggers animation and a subtitle update.
     */
    private void checkDraggedEventHour(){
        mDraggedEventCurrentHour = getTouchedTime(mDragCurrentY - mDragOffsetY, true, mDragVerticalAccuracy, true, false);
        if(mDraggedEventCurrentHour < 0){
            mDraggedEventCurrentHour = 0;
        }
        if(mDraggedEventCurrentHour > 24 - (mDraggedEvent.getEnd() - mDraggedEvent.getBegin()) / (60f * 60f * 1000f)){
            mDraggedEventCurrentHour = 24 - (mDraggedEvent.getEnd() - mDraggedEvent.getBegin()) / (60f * 60f * 1000f);
        }
        if(mDraggedEventCurrentHour != mDraggedEventLastHour){
            mDraggedEventNewStaticLayoutNeeded = true;
            mEventAnimatorVertical.init(mDraggedEventCurrentHour);
            post(mEventAnimatorVertical);
            mDraggedEventLastHour = mDraggedEventCurrentHour;

            draggedEventTimeOrDateChanged(false);
        }
    }

    /**
     * A changed day triggers horizontal animation and a subtitle update.
     */
    private void checkDraggedEventDay(){
        mDraggedEventCurrentJulianDay = getDraggedEventJulianDay();
        if(mDraggedEventCurrentJulianDay != mDraggedEventLastJulianDay){
            mEventAnimatorHorizontal.init(mDraggedEventCurrentJulianDay);
            post(mEventAnimatorHorizontal);
            mDraggedEventLastJulianDay = mDraggedEventCurrentJulianDay;

            draggedEventTimeOrDateChanged(false);

        }
    }

    /**
     * The one-day drawer view stays on its day.
     */
    private boolean allowHorizontalScrolling() {
        return (mEventCreationDrawerNewEvent == null || mDayNumber > 1);
    }

    /**
     * Starts the drag scrollers when the finger is in an edge hot zone, with speed growing with
     * depth. Horizontal zones are a third of a column from seven days up, else a column divided by
     * 28/(days + 1); vertical zones are a fourteenth of the grid height.
     */
    private void checkDragArea() {
        // calculate if the user currently uses the hot area for horizontal and vertical scrolling
        float horizontalScrollHotAreaFactor = 0;

        if (mDayNumber >= 7)
            horizontalScrollHotAreaFactor = 3;
        else
            horizontalScrollHotAreaFactor = 28 / (float) (mDayNumber + 1);

        float widthTotal = mWidth - mWidthBarLeft;
        float widthPerDayComplete = widthTotal / mDayNumber;

        float widthDifference = widthPerDayComplete / horizontalScrollHotAreaFactor;
        float startHotArea = (mRightToLeftLayout) ? widthDifference : mWidthBarLeft + widthDifference;
        float endHotArea = (mRightToLeftLayout) ? mWidth - mWidthBarLeft - widthDifference : mWidth - widthDifference;


        float dx = 0;

        if (mDragCurrentX < startHotArea)
            dx = (mDragCurrentX - startHotArea);
        else if (mDragCurrentX > endHotArea)
            dx = (mDragCurrentX - endHotArea);

        if (dx != 0) {
            mDragScrollerHorizontal.setDx(dx);

            if (!mDragScrollerHorizontalRunning && allowHorizontalScrolling()) {
                post(mDragScrollerHorizontal);
                mDragScrollerHorizontalRunning = true;
            }
        } else if (mDragScrollerHorizontalRunning) {
            stopDragScrollerHorizontal();
        }

        if (!mDraggedEvent.isAllDay()) {
            float verticalScrollHotAreaFactor = 14;

            float heightWithoutAllDayAndHeaderHeight = mHeight - mHeightBarTop - mHeightAllDayArea;
            float heightDifference = heightWithoutAllDayAndHeaderHeight / verticalScrollHotAreaFactor;

            float startHotAreaVertical = mHeightBarTop + mHeightAllDayArea + heightDifference;
            float endHotAreaVertical = mHeight - heightDifference;

            float dy = 0;

            if (mDragCurrentY < startHotAreaVertical)
                dy = (mDragCurrentY - startHotAreaVertical);
            else if (mDragCurrentY > endHotAreaVertical)
                dy = (mDragCurrentY - endHotAreaVertical);

            if (dy != 0) {
                mDragScrollerVertical.setDy(dy);

                if (!mDragScrollerVerticalRunning) {
                    post(mDragScrollerVertical);
                    mDragScrollerVerticalRunning = true;
                }
            } else if (mDragScrollerVerticalRunning) {
                stopDragScrollerVertical();
            }
        }
    }

    /**
     * Reports the dragged item's new start and end, shifting later-day pieces back to the first
     * day; for the drawer item it also stores the end converted into the drawer's time zone.
     */
    private void draggedEventTimeOrDateChanged(boolean dateChanged) {
        // mode 3: a new event is being placed
        if (mDragAndDropMode == 3)
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartDay);

        int daySum = mDraggedEventCurrentJulianDay - mJulianStartDay;

        // mondayOfWeekSelected is true for all-day items, single-day items and items ending at
        // midnight of the next day.
        boolean mondayOfWeekSelected = mDraggedEvent.isAllDay() || mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay()
                || (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() - 1 && mDraggedEvent.getEndMinute() == 0);
        if (!mondayOfWeekSelected) {
            int originalEventDays = mDraggedEvent.getStartDay() - mDraggedEvent.getMultiDayOriginalStartDay();
            daySum -= originalEventDays;
        }

        calendar.add(Calendar.DAY_OF_YEAR, daySum);

        int startMinuteTotal;

        if (dateChanged)
            startMinuteTotal = mDraggedEvent.getStartMinute();
        else
            startMinuteTotal = Math.round(mDraggedEventCurrentHour * 60);

        // Duration is kept; an end before midnight wraps by a day.
        int endMinuteTotal = (mDraggedEvent.getEndMinute() - mDraggedEvent.getStartMinute()) + startMinuteTotal;

        if (endMinuteTotal < 0)
            endMinuteTotal += (24 * 60);

        if (mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) && !mDraggedEvent.isAllDay()) {
            int usedHour = (mDraggedEvent.getStartDay() == mDraggedEvent.getMultiDayOriginalStartDay()) ? startMinuteTotal : mEventCreationDrawerEventMultiDayOriginalStartMinute;

            calendar.set(Calendar.HOUR_OF_DAY, usedHour / 60);
            calendar.set(Calendar.MINUTE, usedHour % 60);
        }

        long updateListMapStart = calendar.getTimeInMillis();

        int additionalDays = 0;

        if (mDraggedEvent.isAllDay() || !mondayOfWeekSelected) {
            additionalDays = mDraggedEvent.getEndDay() - mDraggedEvent.getMultiDayOriginalStartDay() + 1;
            if (additionalDays > 1)
                calendar.add(Calendar.DATE, additionalDays - 1);
        }

        if (mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) && !mDraggedEvent.isAllDay()) {
            int usedHour = (mDraggedEvent.getStartDay() == mDraggedEvent.getEndDay()) ? endMinuteTotal : mEventCreationDrawerEventEndMinute;
            calendar.set(Calendar.HOUR_OF_DAY, usedHour / 60);
            calendar.set(Calendar.MINUTE, usedHour % 60);

            mEventCreationDrawerEventEnd = calendar.getTimeInMillis();
            // End converted from the default zone to the drawer zone.
            mEventCreationDrawerEventEnd += (TimeZone.getDefault().getOffset(mEventCreationDrawerEventEnd) - TimeZone.getTimeZone(mEventCreationDrawerEventTimezone).getOffset(mEventCreationDrawerEventEnd));

            mEventCreationDrawerEventEndMinute = usedHour;
        }

        if (mActionModeDragAndDropListener != null) {
            mActionModeDragAndDropListener.onActionModeSubtitleChanged(mActionModeShowDateRange, startMinuteTotal, endMinuteTotal, updateListMapStart, additionalDays, mDraggedEvent instanceof Event);
        } else if (mOnNewEventChangedListener != null && mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
            mOnNewEventChangedListener.onNewEventChanged(updateListMapStart, calendar.getTimeInMillis(), mDraggedEvent.isAllDay(), false, true);
        }

    }

    /**
     * Updates the day and hour under the finger, then the hot-zone scrolling.
     */
    private void moveDraggedEvent(MotionEvent event) {
        if (mDraggedEvent == null)
            return;

        mDragCurrentX = event.getX();
        mDragCurrentY = event.getY();

        if (allowHorizontalScrolling()) {
            checkDraggedEventDay();
        }

        // this is only important for single dragged events (all day events don't have a vertical scroller yet)
        checkDraggedEventHour();

        checkDragArea();

        invalidate();
    }

    /**
     * Converts a y position into hours, optionally snapped to the step. Near the original start or
     * end (within a third of a step) it returns the original time, so unaligned times survive
     * small moves. E.g. 9.17 h with 0.25 steps becomes 9.25.
     */
    private float getTouchedTime(float mTouchedY, boolean considerMinutes, float dragAndDropVerticalAccuracy, boolean setStartMinute, boolean setEndMinute) {
        float hours = (mTouchedY - mHeightBarTop - mHeightAllDayArea + mTranslateY) / mHeightPerHour;

        if (setStartMinute) {
            // if dragged event has startminute and is not on full hours
            if (mDraggedOriginalStartMinute % (dragAndDropVerticalAccuracy * 60) != 0) {
                // if the user dragged very little after the event was started
                if (Math.abs(hours * 60 - mDraggedOriginalStartMinute) < ((dragAndDropVerticalAccuracy * 60) / 3))
                    return mDraggedOriginalStartMinute / (float) 60;
            }
        }

        if (setEndMinute) {
            // if dragged event has endminute and is not on full hours
            if (mDraggedOriginalEndMinute % (dragAndDropVerticalAccuracy * 60) != 0) {
                // if the user dragged very little after the event was ended
                if (Math.abs(hours * 60 - mDraggedOriginalEndMinute) < ((dragAndDropVerticalAccuracy * 60) / 3))
                    return mDraggedOriginalEndMinute / (float) 60;
            }
        }

        if (considerMinutes)
            return (float) Math.round(hours / dragAndDropVerticalAccuracy) * dragAndDropVerticalAccuracy;
        else
            return hours;
    }

    /**
     * Day under the finger, adjusted for the grabbed piece of all-day items.
     */
    private int getDraggedEventJulianDay() {
        if (mRightToLeftLayout) {
            if (mDraggedEvent.isAllDay()) {
                return mJulianStartDay + (mDayNumber - (int) Math.floor((mDragCurrentX + mTranslateX) / mWidthPerDay)) - mDragOffsetDays - 1;
            } else {
                return mJulianStartDay + (mDayNumber - (int) Math.floor((mDragCurrentX + mTranslateX) / mWidthPerDay) - 1);
            }
        } else {
            if (mDraggedEvent.isAllDay()) {
                return mJulianStartDay + ((int) Math.floor((mDragCurrentX - mWidthBarLeft + mTranslateX) / mWidthPerDay) - mDragOffsetDays);
            } else {
                return mJulianStartDay + (int) Math.floor((mDragCurrentX - mWidthBarLeft + mTranslateX) / mWidthPerDay);
            }
        }
    }

    /**
     * Shifts every piece of the item by days; undo also clears deletion marks.
     */
    private void updateAllInstances(BaseItem event, int daySum, boolean undo) {
        String itemId = event.getItemId();
        for (int i = 0; i < mEventList.size(); i++) {
            BaseItem tempItem = ((BaseItem) mEventList.get(i));
            if (tempItem.getItemId().equals(itemId) && tempItem.getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {
                updateEvent(tempItem, daySum, 0);

                if (undo)
                    tempItem.setMarkedForDeletion(false);
            }
        }
    }

    /**
     * Sets the deletion mark on every piece of the item.
     */
    private void setMarkForDeletionFlagAllInstances(BaseItem event, boolean value) {
        String itemId = event.getItemId();
        int numItems = mEventList.size();
        for (int i = 0; i < numItems; i++) {
            BaseItem item = (BaseItem) mEventList.get(i);
            String itemIdOfEvent = item.getItemId();
            if (itemIdOfEvent.equals(itemId) && ((BaseItem) mEventList.get(i)).getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {
                item.setMarkedForDeletion(value);
            }
        }
    }

    /**
     * Shifts begin, end, days and optionally minutes; a negative end minute wraps to the previous
     * day.
     */
    private void updateEvent(BaseItem eventToUpdate, int dayOffset, int minuteOffset) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(eventToUpdate.getBegin());
        calendar.add(Calendar.DATE, dayOffset);
        if (minuteOffset != 0)
            calendar.add(Calendar.MINUTE, minuteOffset);
        eventToUpdate.setBegin(calendar.getTimeInMillis());

        calendar.setTimeInMillis(eventToUpdate.getEnd());
        calendar.add(Calendar.DATE, dayOffset);
        if (minuteOffset != 0)
            calendar.add(Calendar.MINUTE, minuteOffset);
        eventToUpdate.setEnd(calendar.getTimeInMillis());

        if (minuteOffset != 0) {
            eventToUpdate.setStartMinute(eventToUpdate.getStartMinute() + minuteOffset);
            eventToUpdate.setEndMinute(eventToUpdate.getEndMinute() + minuteOffset);
            eventToUpdate.setMultiDayOriginalStartMinute(eventToUpdate.getMultiDayOriginalStartMinute() + minuteOffset);
        }

        eventToUpdate.setStartDay(eventToUpdate.getStartDay() + dayOffset);
        eventToUpdate.setEndDay(eventToUpdate.getEndDay() + dayOffset);
        eventToUpdate.setMultiDayOriginalStartDay(eventToUpdate.getMultiDayOriginalStartDay() + dayOffset);

        if (eventToUpdate.getEndMinute() < 0) {
            eventToUpdate.setEndMinute(eventToUpdate.getEndMinute() + 24 * 60);
            eventToUpdate.setEndDay(eventToUpdate.getEndDay() - 1);
        }

        updateEventCreationDrawerEventValues(eventToUpdate, false, false);
    }

    /**
     * Applies the drop: all-day or multi-day items shift all pieces by days; single-day items get
     * a new start clamped into the day, e.g. a 90-minute item dropped at 23:30 starts at 22:30.
     * Then each mode records changes, re-sorts and reports.
     */
    private void dropDraggedEvent() {
        this.mDraggedEventCurrentJulianDay = getDraggedEventJulianDay();

        // Simplifies to the target day minus the item's start day.
        int draggedEventStartDaySum = mJulianStartDay + (mDraggedEventCurrentJulianDay - mJulianStartDay) - mDraggedEvent.getStartDay();

        boolean singleDayEvent = mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay()
                || (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() - 1 && mDraggedEvent.getEndMinute() == 0);

        // mode 2 places a copy of the event
        if ((mDraggedEvent.isAllDay() && !mDraggedEvent.getItemId().equals("-42") && mDragAndDropMode != 2) || !singleDayEvent) {
            updateAllInstances(mDraggedEvent, draggedEventStartDaySum, false);
        } else {
            // if this is a single day or a single multiday event, change start hour and end hour
            int totalMinutes = Math.round(getTouchedTime((mDragCurrentY - mDragOffsetY), true, mDragVerticalAccuracy, true, false) * 60);
            int eventTotalMinutes = Math.round((mDraggedEvent.getEnd() - mDraggedEvent.getBegin()) / (float) (60 * 1000));

            int draggedEventStartMinute = Math.min(Math.max(totalMinutes, 0), (24 * 60) - eventTotalMinutes);

            int minuteOffset = draggedEventStartMinute - mDraggedEvent.getStartMinute();
            updateEvent(mDraggedEvent, draggedEventStartDaySum, minuteOffset);
        }

        if (mDragAndDropMode == 1) {
            mDragActive = false;

            updateChangedEventList(mDraggedEvent, true);

            if (!mDraggedEvent.isAllDay())
                initDragAndDropHandles();

            EventUtil.sortEvents(mEventList);

            eventsChanged();

            mActionModeUndoAvailable = mDraggedOriginalEventList != null && mDraggedOriginalEventList.size() > 0
                    && (mActionModeUndoAvailable || !(mDraggedEvent.partialCopyEquals((BaseItem) mDraggedOriginalEventList.get(mDraggedOriginalEventList.size() - 1))));

            mActionModeDeleteAvailable = true;

            if (mOnNewEventChangedListener != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
                mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerEventMultiDayOriginalBegin, mEventCreationDrawerEventEnd, mDraggedEvent.isAllDay(), false, false);
            }

            invalidate();
        } else if (mDragAndDropMode == 3) {
            // create the new event on touch up only if it is meant to be created by release
            if (!mDragNewEventCreateByRelease)
                mDragActive = false;
            else
                createDraggedNewEvent();
        } else if (mDragAndDropMode == 2) {
            mDragActive = false;

            updateChangedEventList(mDraggedEvent, true);

            // if this is a copied event that has been moved, don't add it again as the old copy is already in there
            if (!mDragAndDropResizeAndMoveCopiedEvent) {
                // The first drop in copy mode adds the copy to the list.
                mEventList.add(mDraggedEvent);
                mEventListSize = mEventList.size();
            }

            if (!mDraggedEvent.isAllDay())
                initDragAndDropHandles();

            EventUtil.sortEvents(mEventList);

            eventsChanged();

            mActionModeUndoAvailable = mDraggedOriginalEventList != null && mDraggedOriginalEventList.size() > 0
                    && (mActionModeUndoAvailable || !(mDraggedEvent.partialCopyEquals((BaseItem) mDraggedOriginalEventList.get(mDraggedOriginalEventList.size() - 1))));

            mActionModeDeleteAvailable = true;

            if (mOnNewEventChangedListener != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
                mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerEventMultiDayOriginalBegin, mEventCreationDrawerEventEnd, mDraggedEvent.isAllDay(), false, false);
            }

            mDragAndDropResizeAndMoveCopiedEvent = true;

            invalidate();
        }
    }

    /**
     * All-day new items begin at midnight before the listener is asked.
     */
    private void createDraggedNewEvent() {
        if (mDraggedEvent.isAllDay()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mDraggedEvent.getBegin());
            mDraggedEvent.setBegin(SharedDateTimeUtil.setToMidnight(calendar).getTimeInMillis());
        }

        mOnNewEventPutInPlaceListener.onNewEventPutInPlace(mDraggedEvent.getBegin(), mDraggedEvent.isAllDay());
    }

    /**
     * Updates the stored change entry of the item or, when new, adds a partial copy; the first
     * change in copy mode instead stores a clone with a fresh "COPIEDEVENT" id and no recurrence.
     */
    private void updateChangedEventList(BaseItem event, boolean changeInstancesAsWell) {
        if (event == null || mDraggedChangedEventList == null)
            return;

        boolean added = false;

        for (BaseItem item : (List<BaseItem>) mDraggedChangedEventList) {
            if (item.getItemId().equals(event.getItemId()) && item.getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {
                changeEventTimes(item, event, event.getStartDay() != event.getMultiDayOriginalStartDay());
                added = true;
            }
        }

        if (changeInstancesAsWell && !added) {
            if (mDragAndDropMode == 2 && !mDragAndDropResizeAndMoveCopiedEvent) {
                BaseItem event1 = event.cloneItem(mContext, mDragAndDropCopyIncludesAttendees, true, true);
                event1.setItemId("COPIEDEVENT" + (mDraggedChangedEventList.size() + 1));
                event1.setId(event1.getItemId());
                event1.setRrule(null);

                mDraggedChangedEventList.add(event1);
            } else {
                mDraggedChangedEventList.add(event.createPartialCopy());
            }
        }
    }

    /**
     * Tap in move or copy mode selects an item; an idle tap on the grid schedules a new item.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (e.getButtonState() == MotionEvent.BUTTON_SECONDARY && mOnPopupMenuActionListener != null) {
            return false;
        }

        if (mDragAndDropMode == 1 && !mDragAndDropFastModeEnabled) {
            selectDragAndDropEvent(e, false, false, true);

            if (mDraggedEvent != null)
                initDragAndDropHandles();

        } else if (mDragAndDropMode == 2) {
            mDragAndDropResizeAndMoveCopiedEvent = true;
            selectDragAndDropEvent(e, false, false, true);

            if (mDraggedEvent != null)
                initDragAndDropHandles();

        } else if (mEventToOpen == null && mDragAndDropMode == 0 && !mMultiSelectionMode && (!mRightToLeftLayout && e.getX() > mWidthBarLeft || mRightToLeftLayout && e.getX() < mWidth - mWidthBarLeft) && e.getY() > mHeightBarTop && !mDoNotCreateNewEventOnTapUp) {
            startDragAndDropModeNewEventLater(e);
        }

        return false;
    }

    /**
     * Moves along the axis the gesture started on; when horizontal scrolling is not allowed the
     * parent may take the gesture.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mFlingActiveHorizontal || mZoomActive || mFlingActiveVertical || mDragActive || mResizeMode != 0) {
            return false;
        }

        if ( mDragAndDropMode == 3) {
            endNewEventDrag();
        }

        mDoubleTappedToResetZoom = false;
        mDoubleTappedToChangeView = false;

        resetMarkedAreasAndEvents();

        if (!mScrollActiveHorizontal) {
            mStartDayBeforeScroll = mStartDay;
        }

        float horizontalDistance = Math.abs(e1.getX() - e2.getX());
        float verticalDistance = Math.abs(e1.getY() - e2.getY());

        // check if horizontal or vertical scrolling
        if (horizontalDistance > verticalDistance && !mScrollActiveVertical) {
            if (allowHorizontalScrolling()) {
                scrollHorizontally(distanceX, false);
                mScrollActiveHorizontal = true;
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
        } else if (verticalDistance > 0 && !mScrollActiveHorizontal) {
            scrollVertically(distanceY);
            mScrollActiveVertical = true;
        }

        return true;
    }

    /**
     * Starts move mode with empty undo and change lists.
     */
    public void startDragAndDropModeMove(boolean invalidate) {
        if (mDragAndDropMode == 3) {
            endNewEventDrag();

            invalidate();
        }

        mDragAndDropMode = 1;
        mDraggedOriginalEventList = new ArrayList();
        mDraggedChangedEventList = new ArrayList();
        mActionModeUndoAvailable = false;
        recalculateDragAndDropAccuracy();

        if (!invalidate) {
            actionModeTitleChanged(1);
        }
    }

    /**
     * Starts copy mode; the first drag makes a copy.
     */
    public void startDragAndDropModeCopy(boolean invalidate) {
        if (mDragAndDropMode == 3) {
            endNewEventDrag();

            invalidate();
        }

        mDragAndDropMode = 2;
        mDraggedOriginalEventList = new ArrayList();
        mDraggedChangedEventList = new ArrayList();
        mActionModeUndoAvailable = false;
        recalculateDragAndDropAccuracy();

        mDragAndDropResizeAndMoveCopiedEvent = false;

        if (!invalidate) {
            actionModeTitleChanged(1);
        }
    }

    /**
     * Starts multi-selection with no items; this listener must be set.
     */
    public void startMultiSelectionMode() {
        if (mDragAndDropMode == 3) {
            endNewEventDrag();

            invalidate();
        }

        mMultiSelectionMode = true;
        mMultiSelectionSelectedItems = new ArrayList();
        mActionModeShowDateRange = true;
        mActionModeMultiSelectionListener.onActionModeMultiSelectionItemSelectionChanged(0);
    }

    public ArrayList<BaseItem> getMultiSelectionSelectedItems() {
        return mMultiSelectionSelectedItems;
    }

    /**
     * Toggles the touched item; recurring events from unsynced accounts and read-only items are
     * refused with a message.
     */
    private void selectMultiSelectionEvent(MotionEvent e) {
        BaseItem event = getTouchedEvent(e, false);

        if (event != null) {

            if (isMultiSelectionEvent(event)) {
                mMultiSelectionSelectedItems.remove(event);
            } else {
                if (((event instanceof Event && event.getRrule() != null && !event.getRrule().isEmpty() && ((Event) event).getSyncId() == null && !event.getAccountType().equals("LOCAL")  && !event.getAccountType().equals("com.htc.pcsc")) || !event.isCanModify())) {
                    if (mActivity != null) {
                        SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(event.isCanModify() ? R.string.series_must_be_synced : R.string.read_only_event_undragable), 0);
                    }
                } else {
                    mMultiSelectionSelectedItems.add(event);
                }
            }

            if (mActionModeMultiSelectionListener != null) {
                mActionModeMultiSelectionListener.onActionModeMultiSelectionItemSelectionChanged(mMultiSelectionSelectedItems.size());
            }

            invalidate();
        }
    }

    /**
     * Records the resized item and re-sorts.
     */
    private void endResizeMode() {
        mResizeMode = 0;
        mDragAndDropDisableLongPress = false;
        updateChangedEventList(mDraggedEvent, true);
        EventUtil.sortEvents(mEventList);

        eventsChanged();

        mActionModeUndoAvailable = true;
        mActionModeDeleteAvailable = true;

        if ( mOnNewEventChangedListener != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) ) {
            mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerEventMultiDayOriginalBegin, mEventCreationDrawerEventEnd, mDraggedEvent.isAllDay(), false, false);
        }

        invalidate();
    }

    /**
     * Stops flings; when idle marks the touched item or toggles the all-day area; in new-item mode
     * continues or ends the placement; in move or copy mode tries resize, then item selection.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        mDoNotCreateNewEventOnTapUp = false;

        if (mFlingActiveHorizontal)
            stopFling(true);

        if (mFlingActiveVertical)
            stopFling(false);

        if (mDragAndDropMode == 0 || mDragAndDropMode == 3) {

            markTouchedEvent(e);

            // "-42" is the id of the new event that is being created
            if ( mEventToOpen == null && mDragAndDropMode == 0 ) {
                checkExpandCollapse(e);
            } else if (mDragAndDropMode == 3 && mEventToOpen != null && mEventToOpen.getItemId().equals("-42")) {
                startDragAndDropModeNewEvent(e.getX(), e.getY(), true, true);
            } else if (mDragAndDropMode == 3 && (mEventToOpen == null || !mEventToOpen.getItemId().equals("-42"))){
                endNewEventDrag();
                mDoNotCreateNewEventOnTapUp = true;
                invalidate();
            }

        } else if (!mZoomActive && !checkResizeMode(e)) {
            if (mDragAndDropMode == 2) {
                mDragAndDropResizeAndMoveCopiedEvent = true;
            }

            selectDragAndDropEvent(e, false, true, true);
        }

        return false;
    }

    /**
     * Drops the item's change entry when all its undo snapshots equal it, and removes an unsaved
     * copy from the list; returns false when an older change remains.
     */
    private boolean removeFromChangedEventListIfAppropriate(BaseItem event) {

        for (BaseItem e : (List<BaseItem>) mDraggedOriginalEventList) {
            if (e.getItemId().equals(event.getItemId()) && e.getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin() && !e.partialCopyEquals(event)) {
                return false;
            }
        }


        for (int i = 0; i < mDraggedChangedEventList.size(); i++) {
            if (((BaseItem) mDraggedChangedEventList.get(i)).getItemId().equals(event.getItemId()) && ((BaseItem) mDraggedChangedEventList.get(i)).getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {

                mDraggedChangedEventList.remove(i);

                // remove EVENT revert copy
                if (mDragAndDropMode == 2 && event.getItemId().startsWith("COPIEDEVENT")) {
                    for (BaseItem e : (List<BaseItem>) mEventList) {
                        if (e.getItemId().equals(event.getItemId())) {
                            mEventList.remove(e);
                            mEventListSize = mEventList.size();
                            break;
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Colors the handle bitmaps in the item color.
     */
    private void initDragAndDropHandles() {
        mDraggedEventShowHandles = true;

        Drawable drawableHandleTop = AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_top);
        mBitmapHandleTop = Util.colorizeDrawable(drawableHandleTop, mDraggedEvent.getColor(), 0, 0);

        Drawable drawableHandleBottom =  AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_bottom);
        mBitmapHandleBottom = Util.colorizeDrawable(drawableHandleBottom, mDraggedEvent.getColor(), 0, 0);

    }

    /**
     * Keeps the drawer fields current when the item is the drawer's.
     */
    private void updateEventCreationDrawerEventValues(BaseItem event, boolean multiDayOriginalStartMinuteEnabled, boolean forceEndTimeUpdate) {
        if (event.getItemId() != null && event.getItemId().equals(mEventCreationDrawerEventId)) {
            if (event.getStartDay() == event.getMultiDayOriginalStartDay()) {
                mEventCreationDrawerEventMultiDayOriginalBegin = event.getBegin();
                mEventCreationDrawerEventMultiDayOriginalStartMinute = event.getStartMinute();

                if (multiDayOriginalStartMinuteEnabled) {
                    event.setMultiDayOriginalStartMinute(event.getStartMinute());
                }
            }
            if (event.getStartDay() == event.getEndDay() || forceEndTimeUpdate) {
                mEventCreationDrawerEventEndMinute = event.getEndMinute();
                mEventCreationDrawerEventEnd = event.getEnd();
            }
        }
    }

    /**
     * Moves the start or end edge to the snapped minute, clamped to the day; an event's start
     * cannot pass its end. Tasks move both ends together.
     */
    private void resizeEvent(MotionEvent e) {
        float y = e.getY();
        int new_minute = Math.min(Math.max(Math.round(60 * getTouchedTime(y, true, mDragVerticalAccuracy, mResizeMode == 1, mResizeMode == 2)), 0), 1440);
        int old_minute = 0;

        if (mResizeMode == 1) {
            old_minute = mDraggedEvent.getStartMinute();
        } else if (mResizeMode == 2) {
            old_minute = mDraggedEvent.getEndMinute();
        }

        if (new_minute != old_minute) {
            mDragAndDropDisableLongPress = true;
            Calendar startCalendar = Calendar.getInstance();

            if (mResizeMode == 1) {
                mDraggedEventNewStaticLayoutNeeded = true;
                int end_minute = mDraggedEvent.getEndMinute();
                if (mDraggedEvent instanceof Event && new_minute > end_minute && mDraggedEvent.getStartDay() == mDraggedEvent.getEndDay()) {
                    new_minute = end_minute;
                }

                startCalendar.setTimeInMillis(mDraggedEvent.getBegin());
                startCalendar.add(Calendar.MINUTE, new_minute - old_minute);
                mDraggedEvent.setBegin(startCalendar.getTimeInMillis());

                mDraggedEvent.setStartMinute(new_minute);

                if (mDraggedEvent instanceof Task) {
                    mDraggedEvent.setEnd(mDraggedEvent.getBegin());
                    mDraggedEvent.setEndMinute(mDraggedEvent.getStartMinute());
                }

                updateEventCreationDrawerEventValues(mDraggedEvent, true, false);

            } else if (mResizeMode == 2) {
                int start_minute = mDraggedEvent.getStartMinute();
                if (mDraggedEvent instanceof Event && new_minute < start_minute && mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay()) {
                    new_minute = start_minute;
                }

                startCalendar.setTimeInMillis(mDraggedEvent.getEnd());
                startCalendar.add(Calendar.MINUTE, new_minute - old_minute);
                mDraggedEvent.setEnd(startCalendar.getTimeInMillis());

                mDraggedEvent.setEndMinute(new_minute);

                if (mDraggedEvent instanceof Task) {
                    mDraggedEvent.setBegin(mDraggedEvent.getEnd());
                    mDraggedEvent.setStartMinute(mDraggedEvent.getEndMinute());

                    updateEventCreationDrawerEventValues(mDraggedEvent, true, false);
                }
            }

            draggedEventTimeOrDateChanged(true);
            invalidate();
        }
    }

    /**
     * Selects resize mode by touching a handle; otherwise clears it.
     */
    private boolean checkResizeMode(MotionEvent e) {
        if (!mDraggedEventShowHandles || mDraggedEvent == null) {
            return (mResizeMode != 0);
        }

        if ((e.getX() >= mHandleTopX && e.getX() <= mHandleTopX + mHandleWidth) && (e.getY() >= mHandleTopY && e.getY() <= mHandleTopY + mHandleHeight)) {
            mResizeMode = 1;
        } else if ((e.getX() >= mHandleBottomX && e.getX() <= mHandleBottomX + mHandleWidth) && (e.getY() >= mHandleBottomY && e.getY() <= mHandleBottomY + mHandleHeight)) {
            mResizeMode = 2;
        } else {
            mResizeMode = 0;
            mDragAndDropDisableLongPress = false;
        }

        return (mResizeMode != 0);
    }

    /**
     * An item turned from all-day into timed starts at noon and lasts the default duration when
     * single-day.
     */
    private void setStartAndEndTimeForFormerAllDayEvent(BaseItem event) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(event.getMultiDayOriginalBegin());

        cal.set(Calendar.HOUR_OF_DAY, 12);
        event.setBegin(cal.getTimeInMillis());
        event.setMultiDayOriginalBegin(event.getBegin());
        event.setStartMinute(12 * 60);

        if (event instanceof Event) {
            cal.setTimeInMillis(event.getEnd());
            cal.set(Calendar.HOUR_OF_DAY, 12);

            int endMinute = 12 * 60;

            if (event.getMultiDayOriginalStartDay() == event.getEndDay()) {
                int defaultEventDuration = Settings.EventDefaults.getStandardEventTime(mActivity);
                cal.add(Calendar.MINUTE, defaultEventDuration);

                endMinute += defaultEventDuration;
            }

            event.setEnd(cal.getTimeInMillis());
            event.setEndMinute(endMinute);

        } else {
            event.setEnd(event.getBegin());
            event.setEndMinute(event.getStartMinute());
        }
    }

    /**
     * Selects an item to drag. A touch while something is selected only reselects the same item.
     * Read-only items and unsynced series are refused. In the drawer, touching empty space moves
     * the drawer item there and toggles all-day by height. Copy mode refuses multi-day items.
     */
    private void selectDragAndDropEvent(MotionEvent event, boolean longPress, boolean keyListenerStarted, boolean clickOnEmptySpaceResetsSelection) {

        BaseItem touchedEvent = null;
        if (!mDragAndDropFastModeEnabled && !longPress && keyListenerStarted) {
            int oldIndex = mDraggedEventIndex;
            float oldOffset = mDragOffsetY;
            touchedEvent = getTouchedEvent(event, true);
            if (mDraggedEvent == null || !EventUtil.eventsAreSameInstancesAndType(touchedEvent, mDraggedEvent)) {
                mDraggedEventIndex = oldIndex;
                mDragOffsetY = oldOffset;
                mDragAndDropResizeAndMoveCopiedEvent = false;
                return;
            }
        } else {
            touchedEvent = getTouchedEvent(event, true);
            if (touchedEvent != null && (!touchedEvent.isCanModify() ||
                    (touchedEvent instanceof Event && touchedEvent.getRrule() != null && !touchedEvent.getRrule().isEmpty() &&
                            ((Event) touchedEvent).getSyncId() == null && !touchedEvent.getAccountType().equals("LOCAL") &&
                            !touchedEvent.getAccountType().equals("com.htc.pcsc")
                            && (mDragAndDropMode == 1 ||
                            mDragAndDropMode == 0 && mDragAndDropModeLongPressDefault == 1)))) {
                if (mActivity != null)
                    SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(!touchedEvent.isCanModify() ? R.string.read_only_event_undragable
                            : R.string.series_must_be_synced), 0);
                touchedEvent = null;
                mDraggedEventIndex = -1;
                mLongPressOnReadOnlyEvent = true;
            }
        }

        if (mEventCreationDrawerNewEvent != null) {
            if ((mDraggedEvent == null || mDraggedEvent.getItemId() == null || mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) && touchedEvent == null && !mLongPressOnReadOnlyEvent &&
                    ((!mRightToLeftLayout && event.getX() > mWidthBarLeft)
                            || (mRightToLeftLayout && event.getX() < mWidth - mWidthBarLeft))) {
                boolean wasAllDay;
                touchedEvent = mEventCreationDrawerNewEvent;
                mEventCreationDrawerTaskWithoutDueDate = false;
                wasAllDay = touchedEvent.isAllDay();
                touchedEvent.setAllDay(event.getY() <= mHeightBarTop + mHeightAllDayArea);

                // timed event spanning several days: leave it unchanged
                if (!touchedEvent.isAllDay() && !wasAllDay && touchedEvent.getMultiDayOriginalStartDay() != touchedEvent.getEndDay()) {
                    return;
                }
                if (wasAllDay != touchedEvent.isAllDay()) {
                    if (!touchedEvent.isAllDay() && touchedEvent.getStartMinute() == 0 && touchedEvent.getEndMinute() == 0) {
                        setStartAndEndTimeForFormerAllDayEvent(touchedEvent);
                    }
                    if (touchedEvent.isAllDay()) { //allDay event times are always needed in local timezone
                        long begin = mEventCreationDrawerEventMultiDayOriginalBegin;
                        long end = mEventCreationDrawerEventEnd;
                        TimeZone tzOld = TimeZone.getTimeZone(mEventCreationDrawerEventTimezone);
                        TimeZone tzNew = TimeZone.getDefault();
                        long offset = (tzOld.getOffset(begin) - tzNew.getOffset(begin));
                        mEventCreationDrawerEventMultiDayOriginalBegin = begin + offset;
                        mEventCreationDrawerEventEnd = end + offset;
                        touchedEvent.setBegin(touchedEvent.getBegin() + offset);
                        touchedEvent.setEnd(touchedEvent.getEnd() + offset);
                    }
                    addEventCreationDrawerEventToList(true);
                }
            }
        }

        // Without the feature only the item with id "-21" stays selectable while the drawer is
        // open.
        if (!ProUtil.isFeatureEnabled(null, mContext, 4) && mEventCreationDrawerNewEvent != null && touchedEvent != null && !touchedEvent.getItemId().equals("-21")) {
            touchedEvent = null;
            mDraggedEventIndex = -1;
        }

        if ((mDragAndDropMode == 2 || longPress && mDragAndDropModeLongPressDefault == 2) && touchedEvent != null &&
                touchedEvent.getMultiDayOriginalStartDay() != touchedEvent.getEndDay() //touched event is a multi-day event
                && (touchedEvent.getMultiDayOriginalStartDay() != touchedEvent.getEndDay() - 1 || touchedEvent.getEndMinute() != 0)) { //not a multi-day event that ends on midnight
            touchedEvent = null;
            mDraggedEventIndex = -1;
            mLongPressOnReadOnlyEvent = true;
        }

        if (touchedEvent != null && !touchedEvent.getItemId().equals("-42")) {
            if (longPress) {
                if (mActionModeDragAndDropListener != null)
                    mActionModeDragAndDropListener.onActionModeStarted();
                if (mDragAndDropModeLongPressDefault == 1) {
                    startDragAndDropModeMove(true);
                } else if (mDragAndDropModeLongPressDefault == 2) {
                    startDragAndDropModeCopy(true);
                }
            }
            if (mDraggedEvent == null || !EventUtil.eventsAreSameInstancesAndType(touchedEvent, mDraggedEvent) ||
                    mDragAndDropMode == 2 && !mDragAndDropResizeAndMoveCopiedEvent)
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Starts the drag and records an undo snapshot, the original times and the grab
            // position.
            mDragActive = true;
            mDraggedEventShowHandles = false;
            BaseItem oldEvent = touchedEvent.createPartialCopy();

            if (mDragAndDropMode == 2 && !mDragAndDropResizeAndMoveCopiedEvent) {
                mDraggedEvent = touchedEvent.cloneItem(mContext, mDragAndDropCopyIncludesAttendees, true, true);
                mDraggedEvent.setItemId("COPIEDEVENT" + (mDraggedChangedEventList.size() + 1));
                mDraggedEvent.setId(mDraggedEvent.getItemId());
                mDraggedEvent.setRrule(null); //suppress rrule
                oldEvent.setItemId(mDraggedEvent.getItemId());
                mDraggedEventOriginalItemId = touchedEvent.getItemId();
            } else {
                mDraggedEvent = touchedEvent;
                if (mEventCreationDrawerNewEvent != null && touchedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
                    updateEventCreationDrawerEventValues(touchedEvent, false, false);
                }
            }
            mDraggedOriginalEventList.add(oldEvent);
            mDraggedOriginalStartMinute = touchedEvent.getStartMinute();
            mDraggedOriginalEndMinute = touchedEvent.getEndMinute();
            mDragCurrentX = event.getX();
            mDragCurrentY = event.getY();
            int index = getDraggedEventJulianDay();
            mDraggedEventCurrentJulianDay = index;

            mDraggedEventX = (mRightToLeftLayout
                    ? (mDayNumber - (index - mJulianStartDay) - 1) * mWidthPerDay
                    : (index - mJulianStartDay) * mWidthPerDay + mWidthBarLeft) + 1;
            mDraggedEventLastJulianDay = index;

            mDraggedEventY = mDragCurrentY - mDragOffsetY;
            mDraggedEventCurrentHour = getTouchedTime(mDraggedEventY, false, 0, true, false);
            mDraggedEventLastHour = mDraggedEventCurrentHour;
            mActionModeDeleteAvailable = true;
            actionIconStatusChanged();
            actionModeTitleChanged(0);
            if (!mDraggedEvent.isAllDay() && mDraggedEvent.getMultiDayOriginalStartDay() != mDraggedEvent.getEndDay() &&
                    (mDraggedEvent.getMultiDayOriginalStartDay() != mDraggedEvent.getEndDay() - 1 || mDraggedEvent.getEndMinute() != 0)) {
                stopCurrentDragAndDropActivities();
            }
            invalidate();
        } else if (mDraggedEvent != null && clickOnEmptySpaceResetsSelection) {
            resetDraggedEvent();
        }
    }

    /**
     * Undoes all changes except those starting on the given day and the drawer item.
     */
    public void undoAll(int beginJulianDay, String eventCreationDrawerEventId) { //events starting on beginJulianDay are not undone
        BaseItem event;
        removeUnnecessaryUndoItems();
        if (mDraggedChangedEventList != null && mDraggedOriginalEventList.size() > 0) {
            for (int i = mDraggedOriginalEventList.size() - 1; i >= 0; i--) {
                event = (BaseItem) mDraggedOriginalEventList.get(i);
                if (event.getStartDay() != beginJulianDay && event.getItemId() != null && !event.getItemId().equals(eventCreationDrawerEventId))
                    undoOneEvent(event, true);
            }
        }
        EventUtil.sortEvents(mEventList);
    }

    /**
     * True when an earlier snapshot has the same id.
     */
    private boolean itemRedundant(BaseItem event, int indexItemUnderTest) {
        if (indexItemUnderTest == 0) return false;
        for (int i = indexItemUnderTest - 1; i >= 0; i--)
            if (((BaseItem) mDraggedOriginalEventList.get(i)).getItemId().equals(event.getItemId()))
                return true;
        return false;
    }

    /**
     * From newest down, drops snapshots equal to the current item; stops at the first real change.
     */
    private void removeUnnecessaryUndoItems() {
        if (mDraggedOriginalEventList == null || mDraggedOriginalEventList.size() == 0)
            return;
        for (int j = mDraggedOriginalEventList.size() - 1; j >= 0; j--) {
            for (int i = 0; i < mEventListSize; i++) {
                if (EventUtil.eventsAreSameInstancesAndType((BaseItem) mEventList.get(i), (BaseItem) mDraggedOriginalEventList.get(j))) {
                    if (!((BaseItem) mEventList.get(i)).partialCopyEquals((BaseItem) mDraggedOriginalEventList.get(j)) ||
                            (mDragAndDropMode == 2 && ((BaseItem) mDraggedOriginalEventList.get(j)).getItemId().startsWith("COPIEDEVENT") && !itemRedundant((BaseItem) mDraggedOriginalEventList.get(j), j)))
                        return;
                    mDraggedOriginalEventList.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Restores the item from the snapshot; a single undo also pops the history and updates the
     * change list.
     */
    private void undoOneEvent(BaseItem original, boolean undoAll) {
        for (BaseItem event : (List<BaseItem>) mEventList) {
            if (!EventUtil.eventsAreSameInstancesAndType(event, original)) continue;

            if (event.isAllDay()) {
                updateAllInstances(event, original.getMultiDayOriginalStartDay() - event.getMultiDayOriginalStartDay(), true);
            } else {
                changeEventTimes(event, original, false);
                // multi-day timed event: update its other instances too
                if (event.getMultiDayOriginalStartDay() != event.getEndDay())
                    updateAllInstances(event, 0, true);
            }
            if (!undoAll) {
                mDraggedOriginalEventList.remove(mDraggedOriginalEventList.size() - 1);
                removeUnnecessaryUndoItems();
                if (!removeFromChangedEventListIfAppropriate(original))
                    updateChangedEventList(original, false);
                resetDraggedEvent();
                EventUtil.sortEvents(mEventList);
                eventsChanged();
            }
            break;
        }
    }

    /**
     * Undoes the newest change and hides the undo icon when none remain.
     */
    public void executeUndo() {
        BaseItem original;
        removeUnnecessaryUndoItems();
        if (mDraggedOriginalEventList != null && mDraggedOriginalEventList.size() > 0) {
            original = (BaseItem) mDraggedOriginalEventList.get(mDraggedOriginalEventList.size() - 1);
            undoOneEvent(original, false);
            invalidate();
        }
        if (mActionModeUndoAvailable && (mDraggedOriginalEventList == null || mDraggedOriginalEventList.size() == 0)) {
            mActionModeUndoAvailable = false;
            actionIconStatusChanged();
        }
    }

    private void actionIconStatusChanged() {
        if (mActionModeDragAndDropListener != null)
            mActionModeDragAndDropListener.onActionIconStatusChanged(mActionModeDeleteAvailable, mActionModeUndoAvailable);
    }

    /**
     * 0 shows the drag title and time subtitle; 1 the mode hint and date range.
     */
    private void actionModeTitleChanged(int mode) {
        switch (mode) {
            case 0:
                if (mActionModeDragAndDropListener != null)
                    mActionModeDragAndDropListener.onActionModeTitleChanged(mContext.getString(mDragAndDropMode == 2 && mDraggedEvent != null && mDraggedEvent.getItemId().startsWith("COPIEDEVENT") ? R.string.drag_to_move_copy : R.string.drag_to_move));
                mActionModeShowDateRange = false;
                draggedEventTimeOrDateChanged(true);
                break;
            case 1:
                mActionModeShowDateRange = true;
                if (mActionModeDragAndDropListener != null) {
                    mActionModeDragAndDropListener.onActionModeTitleChanged(mContext.getString(getActionModeTitleRes()));
                    mActionModeDragAndDropListener.onActionModeSubtitleChanged(mActionModeShowDateRange, 0, 0, 0L, 0, true);
                }
                break;
        }
    }

    private int getActionModeTitleRes() {
        if (mDragAndDropMode == 2) {
            if (mDraggedOriginalEventList.size() > 0 && isCopiedEventInList(mDraggedOriginalEventList))
                return R.string.long_press_another_copy;
            return R.string.long_press_to_copy;
        }
        return R.string.tap_to_select;
    }

    private boolean isCopiedEventInList(List list) {
        for (BaseItem event : (List<BaseItem>) list) {
            if (event.getItemId().startsWith("COPIEDEVENT"))
                return true;
        }
        return false;
    }


    /**
     * Marks the selected item, or all its pieces, as deleted.
     */
    public void deleteDraggedEvent() {
        if (mDraggedEvent == null || !mDraggedEventShowHandles && !mDraggedEvent.isAllDay())
            return;
        if (!mDraggedEvent.isAllDay() && (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() || mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() - 1 && mDraggedEvent.getEndMinute() == 0)) {
            mDraggedEvent.setMarkedForDeletion(true);
        } else
            setMarkForDeletionFlagAllInstances(mDraggedEvent, true);

        updateChangedEventList(mDraggedEvent, true);

        mActionModeUndoAvailable = true;
        resetDraggedEvent();
        eventsChanged();
        invalidate();
    }

    /**
     * Ends a drag, resize and scrolling, keeping the results.
     */
    private void stopCurrentDragAndDropActivities() {
        if (mDragScrollerHorizontalRunning)
            stopDragScrollerHorizontal();
        if (mDragScrollerVerticalRunning)
            stopDragScrollerVertical();
        if (mDragActive)
            dropDraggedEvent();
        if (mResizeMode != 0)
            endResizeMode();
        if (mDragAndDropMode == 1 || mDragAndDropMode == 2)
            actionIconStatusChanged();

    }

    public List<BaseItem> getDraggedOriginalEventList() {
        return mDraggedOriginalEventList;
    }

    public List<BaseItem> getEventList() {
        return mEventList;
    }

    /**
     * Returns current states of changed items; partial copies except for the drawer item and
     * copies.
     */
    public ArrayList<BaseItem> getDraggedChangedEventsAsArrayList() {
        ArrayList<BaseItem> draggedChangedEvents = new ArrayList<BaseItem>();
        if (mEventList == null || mDraggedOriginalEventList == null)
            return null;
        for (BaseItem event1 : (List<BaseItem>) mEventList) {
            String id = event1.getItemId();
            if (id == null) continue;
            for (BaseItem event2 : (List<BaseItem>) mDraggedOriginalEventList) {
                if (event2.getItemId() == null) continue;
                if (id.equals(event2.getItemId()) && (event1.getMultiDayOriginalBegin() == event2.getMultiDayOriginalBegin())) {
                    if (id.equals(mEventCreationDrawerEventId) || id.startsWith("COPIEDEVENT"))
                        draggedChangedEvents.add(event1);
                    else
                        draggedChangedEvents.add(event1.createPartialCopy());
                    break;
                }
            }
        }
        return draggedChangedEvents;
    }

    public int getDragAndDropMode() {
        return mDragAndDropMode;
    }

    // finds the event creation drawer's event in the changed event list
    private BaseItem getEventCreationDrawerNewEventFromChangedList() {
        for (BaseItem event : (List<BaseItem>) mDraggedChangedEventList) {
            if (event.getItemId().equals(mEventCreationDrawerEventId))
                return event;
        }
        return null;
    }

    /**
     * Restores move or copy mode from saved lists and reapplies them to the shown items.
     */
    public void restoreActionMode(ArrayList originalEvents, ArrayList changedEvents, int dragAndDropMode) {
        mDragAndDropMode = dragAndDropMode;

        mDraggedOriginalEventList = new ArrayList<>();
        if (originalEvents != null && originalEvents.size() > 0) {
            mDraggedOriginalEventList.addAll(originalEvents);

        }

        mDraggedChangedEventList = new ArrayList<>();
        if (changedEvents != null && changedEvents.size() > 0) {
            mDraggedChangedEventList.addAll(changedEvents);

        }

        mEventCreationDrawerNewEvent = getEventCreationDrawerNewEventFromChangedList();
        restoreDraggedEvents();
        if (mEventList != null) {
            EventUtil.sortEvents(mEventList);
        }

        if (mEventCreationDrawerNewEvent != null && mOnNewEventChangedListener != null) {
            mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerNewEvent.getBegin(), mEventCreationDrawerNewEvent.getEnd(), mEventCreationDrawerNewEvent.isAllDay(), false, false);
        }

        mActionModeUndoAvailable = mDraggedOriginalEventList.size() > 0;
        mActionModeDeleteAvailable = false;
        if (mActionModeDragAndDropListener != null) {
            mActionModeDragAndDropListener.onActionModeStarted();
            mActionModeDragAndDropListener.onActionIconStatusChanged(mActionModeDeleteAvailable, mActionModeUndoAvailable);
        }

        actionModeTitleChanged(1);

        mDraggedEventIndex = -1;
        invalidate();
    }

    /**
     * Restores multi-selection with the given items.
     */
    public void restoreMultiSelectionActionMode(BaseItem[] items) {
        mMultiSelectionMode = true;
        if (mMultiSelectionSelectedItems == null) {
            mMultiSelectionSelectedItems = new ArrayList<>();
        }

        mActionModeShowDateRange = true;
        if (mActionModeMultiSelectionListener != null) {
            mActionModeMultiSelectionListener.onActionModeMultiSelectionStarted();

            if (items != null && items.length > 0) {
                mMultiSelectionSelectedItems = new ArrayList<>();
                Collections.addAll(mMultiSelectionSelectedItems, items);
            }

            mActionModeMultiSelectionListener.onActionModeMultiSelectionItemSelectionChanged(mMultiSelectionSelectedItems.size());
        }
    }

    /**
     * Long press selects for multi-selection or drag, then starts a new item when nothing else
     * took it.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // Ignore long presses while double tap handling, zooming or multi selection is active
        if (mDoubleTappedToChangeView || mDoubleTappedToResetZoom || mZoomActive || mMultiSelectionMode) {
            return;
        }
        if (mPopupMenuItem != null) {
            return; // Ignore while a popup menu is open
        }
        mLongPressOnReadOnlyEvent = false;
        if (!mDragAndDropDisableLongPress) {
            if (ProUtil.isFeatureEnabled(null, mContext, 4)) {
                if (mDragAndDropModeLongPressDefault == 4 &&
                        mDragAndDropMode != 1 &&
                        mDragAndDropMode != 2) {
                    mActionModeMultiSelectionListener.onActionModeMultiSelectionStarted();
                    selectMultiSelectionEvent(e);
                } else {
                    if (mDragAndDropMode == 2) {
                        mDragAndDropResizeAndMoveCopiedEvent = false;
                    }
                    selectDragAndDropEvent(e, mDragAndDropMode != 1 && mDragAndDropMode != 2, false, false);
                }
            } else if (mOnSelectProFeatureListener != null && getTouchedEvent(e, false) != null) {
                if(!StoreUtil.hideNotActivatedProFeatures()) {
                    mOnSelectProFeatureListener.onSelectProFeature(4);
                }
                return;
            }
        }
        // Only start creating a new event if no other drag and drop mode is active
        // and the long press wasn't on a read only event
        if (mDragAndDropMode != 1 &&
                mDragAndDropMode != 2 &&
                !mDragActive && !mLongPressOnReadOnlyEvent && !mMultiSelectionMode) {
            startDragAndDropModeNewEvent(e.getX(), e.getY(), true, false);
        }
    }

    /**
     * True when an all-day item starts that day.
     */
    private boolean dayHasAllDayEvents(int julianDay) {
        int i;
        i = mIndexFirstVisibleEvent;
        // Start checking events beginning from the first visible one
        while (i < mEventListSize && ((BaseItem) mEventList.get(i)).getStartDay() < julianDay) {
            i++;
        }
        if (i < mEventListSize) {
            // If we have events that start in this julian day, run through the list for those events
            // and check if one of them is an all day event
            while (i < mEventListSize && ((BaseItem) mEventList.get(i)).getStartDay() == julianDay) {
                if (((BaseItem) mEventList.get(i)).drawAsAllDay()) {
                    return true;
                }
                i++;
            }
        }

        return false;
    }


    /**
     * Delays the start so a double tap can cancel it.
     */
    private void startDragAndDropModeNewEventLater(MotionEvent e) {
        mNewEventX = e.getX();
        mNewEventY = e.getY();
        mHandler.postDelayed(mStartDragAndDropModeNewEventRunnable, 130L);
    }

    /**
     * Places a new item centered on the finger; e.g. 60 minutes at 1 px per minute puts the finger
     * 30 px below its top. The start is snapped and clamped to 0 through 23 hours.
     */
    private void startDragAndDropModeNewEvent(float touchX, float touchY, boolean longClick, boolean alreadyDraggingNewEvent) {
        boolean allDay = (touchY <= mHeightBarTop + mHeightAllDayArea) && (!alreadyDraggingNewEvent || mDraggedEvent.isAllDay());
        int julianDayTouched;

        if (mRightToLeftLayout) {
            julianDayTouched = mDayNumber - (int) Math.floor((touchX) / mWidthPerDay) - 1;
        } else {
            julianDayTouched = (int) Math.floor((touchX - mWidthBarLeft) / mWidthPerDay);
        }
        mDraggedEventCurrentJulianDay = mJulianStartDay + julianDayTouched;

        // Without a long click, no new all day event is placed on a day that already has all day events
        if (allDay && !longClick && !alreadyDraggingNewEvent) {
            if (dayHasAllDayEvents(mDraggedEventCurrentJulianDay)) {
                return;
            }
        }

        recalculateDragAndDropAccuracy();

        mDragAndDropMode = 3;
        mDragNewEventCreateByRelease = longClick;
        float deltaY = 0;
        if (!alreadyDraggingNewEvent) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        } else {
            deltaY = touchY - mDragCurrentY;
        }
        mDragActive = true;
        mDraggedEventShowHandles = false;
        mDragCurrentX = touchX;
        mDragCurrentY = touchY;
        mDraggedEventX = (mRightToLeftLayout ? mDayNumber - (mDraggedEventCurrentJulianDay - mJulianStartDay) - 1 : (mDraggedEventCurrentJulianDay - mJulianStartDay)) * mWidthPerDay + (mRightToLeftLayout ? 0 : mWidthBarLeft) + 1;

        mDraggedEventLastJulianDay = mDraggedEventCurrentJulianDay;

        if (alreadyDraggingNewEvent) {
            // Offset doesn't change if we change the direction of dragging and so on
            mDragOffsetY = mDragOffsetY + deltaY;
        } else {
            mDragOffsetY = (float) mDragNewEventDefaultDurationMinutes / 2 * mHeightPerMinute;
        }

        mDraggedEventCurrentHour = getTouchedTime(mDraggedEventY = mDragCurrentY - mDragOffsetY, true, mDragVerticalAccuracy, false, false);
        mDraggedEventCurrentHour = Math.max(mDraggedEventCurrentHour, 0);
        mDraggedEventCurrentHour = Math.min(mDraggedEventCurrentHour, (24 * 60 - mDragNewEventDefaultDurationMinutes) / (float) 60);
        mDraggedEventLastHour = mDraggedEventCurrentHour; // Use drag start time as the last hour

        mDraggedEventY = mHeightBarTop + mHeightAllDayArea + (mHeightPerHour * mDraggedEventCurrentHour) - mTranslateY;

        mDraggedEvent = getNewEventToDrag(mDraggedEventCurrentJulianDay, mDraggedEventCurrentHour, mDragNewEventDefaultDurationMinutes, allDay, EventUtil.getNewEventCalendarColor(mContext, mColorActiveIndicator));
        mDraggedEventIndex = mEventListSize; // Must be an index outside the range of the event list. This way it doesn't matter where in the list we place it
        invalidate();
    }

    /**
     * Builds a new item starting at the hour for the duration.
     */
    private BaseItem getNewEventToDrag(int julianDayStart, float hour, int durationMinutes, boolean allDay, int color) {
        int minute = Math.round(hour * 60);

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(mStartDay);
        SharedDateTimeUtil.setToMidnight(calendarStart);
        calendarStart.add(Calendar.DAY_OF_YEAR, julianDayStart - mJulianStartDay);
        calendarStart.add(Calendar.MINUTE, minute);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
        calendarEnd.add(Calendar.MINUTE, durationMinutes);

        return getNewEventToDrag(calendarStart, calendarEnd, julianDayStart, minute, allDay, color, null, false, false, false);
    }

    private BaseItem getNewEventToDrag(Calendar cStart, Calendar cEnd, boolean allDay, int color,
                                    String textReplacement, boolean isTask, boolean showTimezoneAbbreviation) {

        return getNewEventToDrag(cStart, cEnd, SharedDateTimeUtil.getJulianDay(cStart), cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE), allDay, color, textReplacement, true, isTask, showTimezoneAbbreviation);
    }

    /**
     * Builds the item: the drawer's own id and title, or "-42" with a plus title. Drawer items
     * also get fake times that keep the same wall-clock reading in the default zone.
     */
    private BaseItem getNewEventToDrag(Calendar cStart, Calendar cEnd, int julianDayStart, int startMinutes, boolean allDay,
                                    int color, String textReplacement, boolean eventCreationDrawerEvent, boolean isTask, boolean showTimezoneAbbreviation) {
        int startTime, endTime, startJulianDay, endJulianDay;
        BaseItem newEvent;

        if (isTask) {
            newEvent = new Task();
        } else {
            newEvent = new Event();
        }

        if (eventCreationDrawerEvent) {
            newEvent.setItemId(mEventCreationDrawerEventId);
            if (textReplacement == null || textReplacement.length() == 0) {
                newEvent.setTitle(mContext.getString(isTask ? R.string.new_task : R.string.new_event));
            } else {
                newEvent.setTitle(textReplacement);
            }
            if (showTimezoneAbbreviation) {
                newEvent.setTitle(newEvent.getTitle().concat(" (" + cStart.getTimeZone().getDisplayName(true, TimeZone.SHORT) + ")"));
            }
        } else {
            newEvent.setItemId("-42");
            newEvent.setTitle("+ " + mContext.getString(isTask ? R.string.new_task : R.string.new_event));
        }

        startJulianDay = julianDayStart;
        endJulianDay = SharedDateTimeUtil.getJulianDay(cEnd);
        startTime = startMinutes;
        endTime = cEnd.get(Calendar.HOUR_OF_DAY)  * 60 + cEnd.get(Calendar.MINUTE);

        newEvent.setStartDay(startJulianDay);
        newEvent.setEndDay(endJulianDay);
        newEvent.setMultiDayOriginalStartDay(startJulianDay);
        newEvent.setStartMinute(startTime);

        newEvent.setMultiDayOriginalStartMinute(startTime);
        newEvent.setEndMinute(endTime);
        newEvent.setBegin(cStart.getTimeInMillis());

        if (eventCreationDrawerEvent) {
            newEvent.setMultiDayOriginalBegin(mEventCreationDrawerEventMultiDayOriginalBegin);
            // Fake times are the start and end times shifted from the calendars' time zone into the default time zone
            long tStart = cStart.getTimeInMillis();
            long tStartFake = tStart - (TimeZone.getDefault().getOffset(tStart) - cStart.getTimeZone().getOffset(tStart));

            long tEnd = cEnd.getTimeInMillis();
            long tEndFake = tEnd - (TimeZone.getDefault().getOffset(tEnd) - cEnd.getTimeZone().getOffset(tEnd));

            newEvent.setFakeBegin(tStartFake);
            newEvent.setFakeEnd(tEndFake);

            newEvent.setFakeTimes(true);
            newEvent.setTimeZone(allDay ? "UTC" : TimeZone.getDefault().getID());
        } else {
            newEvent.setMultiDayOriginalBegin(cStart.getTimeInMillis());
        }
        newEvent.setEnd(cEnd.getTimeInMillis());

        newEvent.setAllDay(allDay);
        newEvent.setMultiDayDuplicate(false);
        newEvent.setMarkedForDeletion(false);
        newEvent.setCanModify(true);
        newEvent.setColor(color, !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext)));
        newEvent.setColumn(0);
        newEvent.setMaxColumns(1);

        return newEvent;
    }

    /**
     * Fast wide flings scroll freely; others page by mDayNumber from the gesture's start, at least
     * three times the minimum velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mDragActive || mResizeMode != 0 || mZoomActive) {
            return false;
        }

        // End drawing a new event before flinging
        if (mDragAndDropMode == 3) {
            endNewEventDrag();
        }

        mDoubleTappedToResetZoom = false;
        mDoubleTappedToChangeView = false;
        resetMarkedAreasAndEvents();
        if (!mScrollActiveHorizontal) {
            mStartDayBeforeScroll = mStartDay;
        }

        float distanceX = Math.abs(e1.getX() - e2.getX());
        float distanceY = Math.abs(e1.getY() - e2.getY());
        if (distanceX >= distanceY) {
            if (!allowHorizontalScrolling()) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            if (distanceX > mFastFlingMinDistanceX && Math.abs(velocityX) > mFastFlingMinVelocityX) {
                mFastScroll = true;
                initFreeFling(velocityX);
                return true;
            } else {
                int direction = 0;
                if (distanceX > mFlingMinDistanceX && Math.abs(velocityX) > mFlingMinVelocityX) {
                    // Swipe to left results in negative velocity
                    if (mRightToLeftLayout) {
                        direction = velocityX > 0 ? mDayNumber : -mDayNumber;
                    } else {
                        direction = velocityX > 0 ? -mDayNumber : mDayNumber;
                    }
                }

                if (direction == 0) {
                    return false;
                }

                Calendar newDate = Calendar.getInstance();
                newDate.setTimeInMillis(mStartDayBeforeScroll);

                if (System.currentTimeMillis() - mLastWeekChange > 100L) { // Only change the days if the last change is more than 100 ms ago
                    newDate.add(Calendar.DAY_OF_YEAR, direction);
                }

                // Use at least three times the minimum fling velocity
                if(Math.abs(velocityX) < mFlingMinVelocityX * 3) {
                    if(velocityX> 0) {
                        velocityX = mFlingMinVelocityX * 3;
                    } else {
                        velocityX = -mFlingMinVelocityX *3;
                    }
                }
                scrollToDay(newDate, velocityX);
            }
            return true;
        } else if (distanceY > mFlingMinDistanceY) {
            initVerticalFling(velocityY);
        }
        return false;
    }


    /**
     * Feeds both detectors, then handles moves, extra fingers and release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!allowHorizontalScrolling()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        mScaleDetector.onTouchEvent(event);
        if (!mDetector.onTouchEvent(event) && !mFlingActiveHorizontal && !mFlingActiveVertical || mDragActive || mResizeMode != 0) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if(mDragAndDropMode != 0 && mDragActive) {
                        moveDraggedEvent(event);
                    } else if(mDragAndDropMode != 0 && mResizeMode != 0){
                        resizeEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(mDragAndDropMode == 1 || mDragAndDropMode == 2) {
                        stopCurrentDragAndDropActivities();
                        resetDraggedEvent();
                    }

                    // Three finger swipe handling
                    if(event.getPointerCount() == 3 && mEventCreationDrawerNewEvent == null && mContext instanceof MainActivity) {
                        Util.performThreeFingerTab((MainActivity) mContext, 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(mDragAndDropMode != 0) {
                        stopCurrentDragAndDropActivities();
                    }

                    // Double tap to change view or reset zoom
                    if(mDoubleTappedToResetZoom) {
                        mResetValues = true;
                        mDoubleTappedToResetZoom = false;
                        invalidate();
                    } else if(mDoubleTappedToChangeView) {
                        doubleTappedToChangeView();
                    }

                    if (mMultiSelectionMode && !mZoomActive && System.currentTimeMillis() - mScaleEndime > 120) {
                        selectMultiSelectionEvent(event);
                    }

                    mScrollActiveHorizontal = false;
                    mScrollActiveVertical = false;
                    if(mTranslateX != 0) {
                        snapToDay();
                    }

                    if(mActiveEventInstanceId != null) {
                        mActiveEventInstanceId = null;
                        invalidate();
                    }
                    if(mExpandCollapseAreaTouched) {
                        mExpandCollapseAreaTouched = false;
                        invalidate();
                    }
                    break;
            }
        }
        return true;
    }


    /**
     * Reports the double-tapped day.
     */
    private void doubleTappedToChangeView() {
        mDoubleTappedToChangeView = false;
        if(mOnDoubleTapOnEventAreaListener != null) {
            // Call all time computation logic only when needed
            Calendar clickedDay = Calendar.getInstance();
            clickedDay.setTimeInMillis(mStartDay);
            clickedDay.add(Calendar.DAY_OF_YEAR, mDoubleTappedJulianDay - mJulianStartDay);
            mOnDoubleTapOnEventAreaListener.onDoubleTapOnEventArea(clickedDay.getTimeInMillis(), mStartDay, mDayNumber);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }


    /**
     * Sets the scroller's stop flag; it ends on its next frame.
     */
    private void stopFling(boolean horizontal) {
        if(horizontal) {
            mRunScrollerHorizontal.stopScroller();
        } else {
            mRunScrollerVertical.stopScroller();
        }
    }

    /**
     * Keeps the grid within the day.
     */
    private void checkConstrainsVerticalScroll() {
        mTranslateY = Math.min(mTranslateY, 24 * mHeightPerHour - mHeightForEvents);
        mTranslateY = Math.max(mTranslateY, 0);
    }

    /**
     * Zooms around the focus point within the zoom limits; the content near the fingers stays
     * roughly in place.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float refYPercentage = (mTranslateY + detector.getFocusY()) / mHeightPerMinute;
        mScaleFactorY = mScaleFactorY * detector.getScaleFactor();
        mScaleFactorY = Math.max(mScaleFactorY, mScaleFactorYMin);
        mScaleFactorY = Math.min(mScaleFactorY, mScaleFactorYMax);

        mHeightPerMinute = mHeightPerMinuteDefault * mScaleFactorY;
        mHeightPerHour = 60 * mHeightPerMinute;
        if(mDragAndDropMode != 0) {
            recalculateDragAndDropAccuracy();
        }
        mNumberOfHorizontalLines = (int) Math.ceil(mHeightForEvents / mHeightPerHour) + 1;

        mTranslateY = refYPercentage * mHeightPerMinute - detector.getFocusY();
        checkConstrainsVerticalScroll();

        invalidate();
        return true;
    }

    /**
     * Zoom ends any drag.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaleBeginTime = System.currentTimeMillis();
        mZoomActive = true;
        if(mDragAndDropMode != 0) {
            stopCurrentDragAndDropActivities();
            resetDraggedEvent();
        }
        return true;
    }

    /**
     * Long pinches cancel the double-tap action.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if(System.currentTimeMillis() - mScaleBeginTime > 120) {
            mDoubleTappedToChangeView = false;
            mDoubleTappedToResetZoom = false;
        }
        mZoomActive = false;
        mScaleEndime = System.currentTimeMillis();

        computeEventPositions();
        invalidate();
    }

    /**
     * Layout is refreshed at the next draw; day labels after 50 ms.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRecalculateValues = true;

        // refresh week day names on resize
        if(w != oldw) {
            mHandler.removeCallbacks(mRefreshDayStringsRunnable);
            mHandler.postDelayed(mRefreshDayStringsRunnable, 50);
        }
        invalidate();
    }

    /**
     * Opens the marked item when idle.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Disable single click when popup menu is active
        if(e.getButtonState() == MotionEvent.BUTTON_SECONDARY && mOnPopupMenuActionListener != null) {
            return false;
        }
        if(mEventToOpen != null && mDragAndDropMode == 0 && !mMultiSelectionMode && mOnShowEventListener != null) {
            mOnShowEventListener.onShowEvent(mEventToOpen);
            return true;
        }

        return false;
    }

    /**
     * Left bar or drag mode resets zoom on release; elsewhere changes view for the tapped day.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mHandler.removeCallbacks(mStartDragAndDropModeNewEventRunnable);
        // Disable double click during multi-selection
        if(mMultiSelectionMode) {
            return false;
        }
        if(mDragAndDropMode == 3) {
            endNewEventDrag();
        }
        if(!mRightToLeftLayout && e.getX() <= mWidthBarLeft || mRightToLeftLayout && e.getX() > mWidth - mWidthBarLeft || mDragAndDropMode != 0) {
            mDoubleTappedToResetZoom = true;
        } else {
            mDoubleTappedToChangeView = true;
            mDoubleTappedJulianDay = mRightToLeftLayout ? mJulianStartDay + (mDayNumber - (int) Math.floor((e.getX()) / mWidthPerDay) - 1) : mJulianStartDay + (int) Math.floor((e.getX() - mWidthBarLeft) / mWidthPerDay);
        }

        return false; // onSingleTapConfirmed won't be called if true is returned here
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        return false;
    }


    /**
     * Mouse wheel pages; a right click opens the item menu.
     */
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Week navigation with the mouse wheel
        if((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                return goToNextPreviousWeek(event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0F);
            }
        }

        // Show popup menu when right mouse button clicked
        if(event.getButtonState() == MotionEvent.BUTTON_SECONDARY && event.getAction() == MotionEvent.ACTION_BUTTON_PRESS && mOnPopupMenuActionListener != null) {
            mPopupMenuItem = getTouchedEvent(event, false);
            if(mPopupMenuItem != null) {
                mActiveEventInstanceId = mPopupMenuItem.getId();
                showPopupInPosition(event.getX(), event.getY());
            }
            return true;
        }
        // Reset active event id when mouse button is released
        else if(event.getButtonState() == MotionEvent.BUTTON_SECONDARY && event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE && mOnPopupMenuActionListener != null) {
            mActiveEventInstanceId = null;
            return true;
        }
        return false;
    }

    /**
     * Forwards the chosen action number and item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.popup_menu_edit) {
            mOnPopupMenuActionListener.onPopupMenuAction(0, mPopupMenuItem);
        } else if(item.getItemId() == R.id.popup_menu_copy) {
            mOnPopupMenuActionListener.onPopupMenuAction(2, mPopupMenuItem);
        } else if(item.getItemId() == R.id.popup_menu_multi_copy) {
            mOnPopupMenuActionListener.onPopupMenuAction(3, mPopupMenuItem);
        } else if(item.getItemId() == R.id.popup_menu_delete) {
            mOnPopupMenuActionListener.onPopupMenuAction(1, mPopupMenuItem);
        } else if(item.getItemId() == R.id.popup_menu_move_to) {
            mOnPopupMenuActionListener.onPopupMenuAction(4, mPopupMenuItem);
        } else if(item.getItemId() == R.id.popup_menu_change_color) {
            mOnPopupMenuActionListener.onPopupMenuAction(5, mPopupMenuItem);
        } else if(item.getItemId() == R.id.popup_menu_change_calendar) {
            mOnPopupMenuActionListener.onPopupMenuAction(6, mPopupMenuItem);
        }
        return true;
    }

    // Shows the item actions popup menu at the given position
    public void showPopupInPosition(float x, float y) {
        // Get the height of the actionBar
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        }
        // Add actionBarHeight + statusBarHeight
        int offsetY = Util.getStatusBarHeight(mActivity) + actionBarHeight;
        ViewGroup parentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        final View anchorView = new View(mActivity);
        anchorView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        anchorView.setBackgroundColor(Color.TRANSPARENT);
        parentView.addView(anchorView);

        anchorView.setX(x + (Util.drawerIsShownPermanently(mActivity) ? mActivity.getResources().getDimension(R.dimen.drawer_width) : 0));
        anchorView.setY(y + offsetY);

        mPopupMenu = new PopupMenu(mActivity, anchorView);
        mPopupMenu.setOnMenuItemClickListener(this);
        final MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_item_actions, mPopupMenu.getMenu());
        mPopupMenu.getMenu().findItem(R.id.popup_menu_change_calendar).setTitle(mPopupMenuItem instanceof Task ? R.string.transfer_to_tasks_list : R.string.transfer_to_calendar);
        if(!ProUtil.isFeatureEnabled(mActivity, 4)) {
            mPopupMenu.getMenu().findItem(R.id.popup_menu_multi_copy).setVisible(false);
        }

        mPopupMenu.show();
        mPopupMenu.setOnDismissListener(menu -> {
            parentView.removeView(anchorView);
            mPopupMenuItem = null;
            mPopupMenu = null; // Prevents addView error when reopening popup menu
        });
    }

    /**
     * Pages one view forward or back, ignored during drag, resize, zoom or fling.
     */
    public boolean goToNextPreviousWeek(boolean nextWeek) {
        boolean actionPerformed = false;
        if(!mDragActive && mResizeMode == 0 && !mZoomActive && !mFlingActiveHorizontal) {
            if(mDragAndDropMode == 3) {
                endNewEventDrag();
            }
            mDoubleTappedToResetZoom = false;
            mDoubleTappedToChangeView = false;
            resetMarkedAreasAndEvents();
            int dayOffset = (nextWeek ? (mRightToLeftLayout ? -mDayNumber : mDayNumber) : (mRightToLeftLayout ? mDayNumber : -mDayNumber));
            if(!mScrollActiveHorizontal) {
                mStartDayBeforeScroll = mStartDay;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mStartDayBeforeScroll);
            // Prevent too fast week changes
            if(System.currentTimeMillis() - mLastWeekChange > 100) {
                cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            }

            int flingCoef = dayOffset == 1 ? 8 : 6;
            scrollToDay(cal, mFlingMinVelocityX * (dayOffset < 0 ? flingCoef : -flingCoef));
            actionPerformed = true;
        }
        return actionPerformed;
    }

    public void setEnableView(boolean enable) {
        mViewDisabled = !enable;
        invalidate();
    }

    public void setColorizedDays(HashMap<Integer, Integer> colorizedDays) {
        mColorizedDays = colorizedDays;
    }

    /**
     * Colored days show when the setting is on and the view type is listed, or when no views are
     * listed.
     */
    private void computeShowColorizedDays() {
        if(mActivity != null) {
            Set<String> colorizedDaysViews = Settings.Ui.getColorizedDaysViews(mActivity);
            boolean colorizedDaysSet = SettingsHelper.Month.getShowColorizedDays(mActivity);
            if (colorizedDaysSet) {
                // Show colorized days when no views are set or the current view type is among them
                mShowColorizedDays = colorizedDaysViews == null || (mDayNumber == 1 && colorizedDaysViews.contains(String.valueOf(3))) || (mDayNumber > 1 && colorizedDaysViews.contains(String.valueOf(2)));
            } else {
                mShowColorizedDays = false;
            }
        }

    }

    /**
     * Vertical fling: velocity × 0.009 px per frame, slowing 8% per frame after 200 ms and
     * stopping below 3 dp.
     */
    private class RunScrollerVertical implements Runnable {
        private float mDy;
        private long mFreeSpinTime;
        private float mMinimumSpeedY;
        private boolean mStopped = false;

        public void init(float velocityY) {
            mDy = -velocityY * 0.009f;
            mMinimumSpeedY = getResources().getDisplayMetrics().density * 3;
            mFreeSpinTime = System.currentTimeMillis() + 200;
            mFlingActiveVertical = true;
            mStopped = false;
        }

        @Override
        public void run() {
            if(mStopped) {
                endFling();
                return;
            }
            // Slow down after the free spin time
            if(System.currentTimeMillis() > mFreeSpinTime) {
                mDy *= 0.92f;
            }
            if(Math.abs(mDy) > mMinimumSpeedY) {
                scrollVertically(mDy);
                postDelayed(this, 16);
            } else {
                endFling();
            }
        }

        public void stopScroller() {
            mStopped = true;
        }

        private void endFling() {
            mFlingActiveVertical = false;
            mScrollActiveVertical = false;
        }
    }

    /**
     * Horizontal scroll: velocity × 0.022 px per frame. Target scrolls keep a minimum speed and
     * end exactly on target; free flings slow by 0.9 and stop at 15 px, then snap.
     */
    private class RunScrollerHorizontal implements Runnable {
        private float mDx;
        private boolean mFreeFling;
        private long mFreeSpinTime;
        private float mMinimumSpeedX;
        private float mScrollDistanceX;
        private float mScrolled;
        private float mFrictionCoef = 0.7f;
        private boolean mStopped = false;

        public void init(float scrollDistanceX, float velocityX, boolean freeFling, boolean lowMinimumSpeed) {
            mScrollDistanceX = scrollDistanceX;
            mDx = -velocityX * 0.022f;
            mFreeFling = freeFling;
            float density = getResources().getDisplayMetrics().density;
            if(!lowMinimumSpeed) {
                mMinimumSpeedX = density * 15;
            } else {
                mMinimumSpeedX = density;
            }
            mFreeSpinTime = System.currentTimeMillis() + 180;
            if(mFreeFling) {
                mFrictionCoef = 0.9f;
            }
            mScrolled = 0;
            mFlingActiveHorizontal = true;
            mStopped = false;
        }

        @Override
        public void run() {
            if(mStopped) {
                endFling(true);
                return;
            }
            // Slow down after the free spin time, unless fast scrolling to a target day
            if(System.currentTimeMillis() > mFreeSpinTime && (!mFastScroll || mFreeFling)) {
                mDx *= mFrictionCoef;
            }
            if(mFreeFling) {
                if(Math.abs(mDx) > 15) {
                    scrollHorizontally(mDx, false);
                    postDelayed(this, 16);
                } else {
                    endFling(true);
                }
            } else {
                if(Math.abs(mDx) < mMinimumSpeedX) {
                    mDx = mDx < 0 ? -mMinimumSpeedX : mMinimumSpeedX;
                }
                mScrolled += mDx;
                if(Math.abs(mScrolled) < Math.abs(mScrollDistanceX)) {
                    scrollHorizontally(mDx, false);
                    postDelayed(this, 16);
                } else {
                    if(mFastScroll) {
                        mFastScroll = false;
                        checkEventLoading();
                    }
                    // Scroll the remaining distance and finish
                    scrollHorizontally(mScrollDistanceX - (mScrolled - mDx), true);
                    endFling(false);
                }
            }
        }

        public void stopScroller() {
            mStopped = true;
        }

        private void endFling(boolean snap) {
            mFlingActiveHorizontal = false;
            mScrollActiveHorizontal = false;
            if(mFastScroll) {
                mFastScroll = false;
                checkEventLoading();
            }
            mLastWeekChange = System.currentTimeMillis();
            if(snap) {
                snapToDay();
            }
        }
    }


	/**
	 * Moves the all-day height a quarter of the initial distance per frame toward its target.
	 */
	private class AllDayAreaAnimator implements Runnable {
		private float mDy;
		private float mDestinationHeight;

		public void init(float destinationHeight) {
			mDestinationHeight = destinationHeight;
			mDy = (destinationHeight - mHeightAllDayArea) / 4f;
		}

		@Override
		public void run() {
			mHeightAllDayArea += mDy;

			if (mDy < 0 && mHeightAllDayArea < mDestinationHeight) {
				mHeightAllDayArea = mDestinationHeight;
				mExpandCollapseAreaTouched = false;
				mRecalculateValues = true;
				invalidate();
				return;
			} else {
				if (mDy > 0 && mHeightAllDayArea > mDestinationHeight) {
					mHeightAllDayArea = mDestinationHeight;
					mExpandCollapseAreaTouched = false;
				} else {
					postDelayed(this, 16);
				}
			}
			mRecalculateValues = true;
			invalidate();
		}
	}

	/**
	 * Moves the dragged item a seventh of the way per frame toward its snapped hour, recomputed as
	 * the grid scrolls.
	 */
	private class EventAnimatorVertical implements Runnable {
        private float mDy;
		private float mDestHour;

		public void init(float destHour) {
			mDestHour = destHour;
			// event duration in hours
			float duration = ((float)(mDraggedEvent.getEnd() - mDraggedEvent.getBegin())) / 3600000f;

			mDestHour = Math.max(mDestHour, 0f);
			mDestHour = Math.min(mDestHour, 24f-duration);

			float destY = mHeightBarTop + mHeightAllDayArea + mDestHour * mHeightPerHour - mTranslateY;
			mDy = (destY - mDraggedEventY) / 7f;
		}

		@Override
		public void run() {
			mDraggedEventY += mDy;
			float destY = mHeightBarTop + mHeightAllDayArea + mDestHour * mHeightPerHour - mTranslateY;
			if ((mDy < 0 && mDraggedEventY > destY) || (mDy > 0 && mDraggedEventY < destY)) {
				postDelayed(this, 16);
			} else {
				mDraggedEventY = destY;
			}
			invalidate();
        }
    }

	/**
	 * Moves the dragged item a seventh of the way per frame toward its target column.
	 */
	private class EventAnimatorHorizontal implements Runnable {
        private float mDx;
		private int mDestJulianDay;

		public void init(int destJulianDay) {
			mDestJulianDay = destJulianDay;

			float destX;
			if (mRightToLeftLayout) {
				destX = ((mDayNumber - (mDestJulianDay - mJulianStartDay) - 1) * mWidthPerDay) - mTranslateX;
			} else {
				destX = mWidthBarLeft + (mDestJulianDay - mJulianStartDay) * mWidthPerDay - mTranslateX;
			}
			mDx = (destX - mDraggedEventX) / 7f;
		}

		@Override
		public void run() {
            mDraggedEventX += mDx;
			float destX;
			if (mRightToLeftLayout) {
				destX = ((mDayNumber - (mDestJulianDay - mJulianStartDay) - 1) * mWidthPerDay) - mTranslateX;
			} else {
				destX = mWidthBarLeft + (mDestJulianDay - mJulianStartDay) * mWidthPerDay - mTranslateX;
			}
            if ((mDx < 0 && mDraggedEventX > destX) || (mDx > 0 && mDraggedEventX < destX)) {
				postDelayed(this, 16);
            } else {
                mDraggedEventX = destX;
            }
            invalidate();
        }
    }
}
