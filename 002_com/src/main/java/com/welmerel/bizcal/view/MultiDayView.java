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

public class MultiDayView extends View implements View.OnTouchListener,
        GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener,
        View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    public interface OnDaysChangedListener {
        void onDaysChanged(long daySelectedIndicated, long daySelectedActive);
    }

    public interface OnShowEventListener {
        void onShowEvent(BaseItem item);
    }

    public interface OnNewEventChangedListener {
        void onNewEventChanged(long startTime, long endTime, boolean allDay, boolean start, boolean end);
    }

    public interface OnNewEventPutInPlaceListener {
        void onNewEventPutInPlace(long time, boolean startHandleMoved);
    }

    public interface LoadRequestListener {
        void onLoadRequest(int startJulianDay, int minusDays, int plusDays, int flag);
    }

    public interface ActionModeDragAndDropListener {
        void onActionModeStarted();
        void onActionModeTitleChanged(String text);
        void onActionModeSubtitleChanged(boolean showDate, int startHour, int endHour,
                                         long date, int startMinute, boolean isAllDayEvent);
        void onActionIconStatusChanged(boolean showUndo, boolean showDelete);
        void onActionModeFinished(List deletedEvents, List movedEvents, List copiedEvents,
                                  int itemOnPopupMenuPosition);
    }

    public interface ActionModeMultiSelectionListener {
        void onActionModeMultiSelectionStarted();
        void onActionModeMultiSelectionItemSelectionChanged(int selectedItemsSize);
    }

    public interface OnDoubleTapOnEventAreaListener {
        void onDoubleTapOnEventArea(long time, long allDayEventStartDay, int startMinute);
    }

    public interface OnPopupMenuActionListener {
        void onPopupMenuAction(int actionId, BaseItem item);
    }

    public interface OnSelectProFeatureListener {
        void onSelectProFeature(int feature);
    }


    // Slides the top bar in or out in steps of an eighth of its default height.
    private class HeaderAnimator implements Runnable {

        private float mDy;

        /**
         * This must be called before the runnable is posted. With animUp the step is negative and
         * the bar shrinks toward 0; otherwise it grows toward the default height.
         */
        public void init(boolean animUp) {

            // The default height is a float, so the eighth keeps fractions. A full slide takes
            // eight steps plus the clamping frame. Starting from a partly shown bar, it finishes
            // in fewer steps.
            mDy = mHeightBarTopDefault / 8;
            if(animUp) {
                mDy = -mDy;
            }

        }

        @Override
        public void run() {
            mHeightBarTop += mDy;
            // Clamping is what ends the animation. A new frame is posted only while the height is
            // inside [0, default], and that includes sitting exactly on a bound. So reaching 0 or
            // the default takes one extra frame, which overshoots and is clamped back. For
            // example, with a default of 64 px the step is 8 px. Collapsing from 64 then runs nine
            // frames, and the last one clamps -8 back to 0.
            if(mHeightBarTop < 0) mHeightBarTop = 0;
            else if(mHeightBarTop > mHeightBarTopDefault) mHeightBarTop = mHeightBarTopDefault;
            else {
                // 16 ms is about one frame at 60 Hz.
                postDelayed(this, 16);
            }
            // This is set on every frame, including the final clamped one. Values that depend on
            // the bar height are therefore recomputed before the redraw.
            mRecalculateValues = true;
            invalidate();
        }
    }

    /**
     * Auto-scrolls the body vertically every 16 ms while an event is dragged. After each step it
     * moves the dragged event's stored Y by the distance scrolled and re-checks its hour.
     */
    private class DragScrollerVertical implements Runnable {

        private float mDy;
        private final float mMaxSpeed;

        DragScrollerVertical() {
            // The speed cap is in pixels per tick and scales with screen density. At density 2.0
            // one tick moves at most 40 px.
            mMaxSpeed  = getResources().getDisplayMetrics().density * 20;
        }

        public void setDy(float dy) {
            mDy = dy;
            // Only the magnitude is capped; the sign keeps the scroll direction. With a cap of 40,
            // -55 becomes -40 and 25 stays 25.
            if(Math.abs(mDy) > mMaxSpeed) {
                mDy = (mDy < 0) ? -mMaxSpeed : mMaxSpeed;
            }
        }

        @Override
        public void run() {
            // The loop ends on its own once mDraggedEvent becomes null. While an event is dragged,
            // the runnable keeps reposting itself every 16 ms.
            if(mDraggedEvent != null) {
                float temp = mTranslateY;
                scrollVertically(mDy);
                // The dragged event's Y is corrected by how far mTranslateY actually changed,
                // measured around the scroll call, not by mDy. If the scroll moved less than
                // requested, the event position still matches the content.
                mDraggedEventY -= (mTranslateY - temp);

                // This must run after the Y correction so the hour is taken from the updated
                // position.
                checkDraggedEventHour();
                //noinspection AndroidLintPostDelayedRunnable
                postDelayed(this, 16);
            }
        }

    }

    /**
     * Horizontal counterpart of DragScrollerVertical, using a higher cap. After each step it
     * shifts the dragged event's stored X and re-checks its day.
     */
    private class DragScrollerHorizontal implements Runnable {

        private float mDx;
        private final float mMaxSpeed;

        DragScrollerHorizontal() {
            // At density 2.0 one tick moves at most 60 px.
            mMaxSpeed  = getResources().getDisplayMetrics().density * 30;
        }

        public void setDx(float dX) {
            this.mDx = dX;

            // Same sign-preserving clamp as the vertical scroller. With a cap of 60, 75 becomes 60
            // and -30 stays -30.
            if(Math.abs(this.mDx) > mMaxSpeed) {
                this.mDx = (this.mDx < 0) ? -mMaxSpeed : mMaxSpeed;
            }
        }

        @Override
        public void run() {
            // Same self-ending rule as the vertical scroller: a null mDraggedEvent stops the
            // reposting.
            if(mDraggedEvent != null) {
                scrollHorizontally(mDx, false);
                // This subtracts the requested mDx directly rather than a measured change of
                // mTranslateX. That differs from the vertical scroller.
                mDraggedEventX -= mDx;
                // Runs after the X shift so the day under the dragged event is taken from the
                // updated position.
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

    private int mJulianStartDay;
    private long mStartDay;
    private int mNumberOfHorizontalLines;
    private float mWidthPerDay;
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
    private float mCurrentTimeLineY1;
    private float mCurrentTimeLineY2;

    private final TextPaint mPaintWhiteText = new TextPaint();
    private final TextPaint mPaintBlackText = new TextPaint();
    private final TextPaint mPaintTaskText = new TextPaint();
    private final TextPaint mPaintColoredText = new TextPaint();
    private final TextPaint mPaintFadePastEventsLightThemeText = new TextPaint();

    private float mTextMinWidth;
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

    private int mColorTriangleDefault, mColorTriangleTop, mColorTriangleBottom;

    private int mFadePastEventsAlpha;

    private long mLastWeekChange;

    private LoadRequestListener mLoadRequestListener;

    /**
     * Holds one background colour per weekday, so there are always seven entries.
     */
    private final int[] mColorBGWeekDays =new int[7];

    private float mFlingMinDistanceX;
    private float mFlingMinDistanceY;
    private float mFlingMinVelocityX;
    private float mFastFlingMinDistanceX;
    private float mFastFlingMinVelocityX;

    private final Calendar mCalendar = Calendar.getInstance();
    private final Calendar mCalendarScroller = Calendar.getInstance();

    private boolean mFlingActiveHorizontal = false;
    private boolean mFlingActiveVertical = false;
    private boolean mScrollActiveHorizontal = false;
    private boolean mScrollActiveVertical = false;

    private float mTranslateY, mTranslateX;

    private long mStartDayBeforeScroll;

    private boolean mFastScroll = false;

    private final RunScrollerHorizontal mRunScrollerHorizontal = new RunScrollerHorizontal();
    private final RunScrollerVertical mRunScrollerVertical = new RunScrollerVertical();

    private boolean mIndicateStatus;
    private boolean mIsDarkTheme;

    private boolean mZoomActive = false;

    private boolean mDoubleTappedToResetZoom = false;
    private boolean mDoubleTappedToChangeView = false;

    protected boolean mRecalculateValues;
    protected boolean mResetValues;
    private boolean mComputePositions = false;

    private final Rect mBounds = new Rect();
    private Rect mRect = new Rect();
    private final Path mPathTriangle = new Path();

    protected StaticLayout[] mLayouts = null;

    private List mEventList;

    private final HeaderAnimator mHeaderAnimator = new HeaderAnimator();
    private final AllDayAreaAnimator mAllDayAreaAnimator = new AllDayAreaAnimator();

    private float mDaysTopPaddingLeft;
    private float mDaysTopPaddingTop;
    private float mTimeLeftPaddingLeft;
    private float mTimeLeftPaddingTop;

    private int mPaddingLeftIconExpandCollapse;
    private int mMaxFullAllDayLinesNotExpanded;

    protected boolean mAllDayAreaIsExpanded = false;

    private HashMap mColorizedDays;

    private boolean mEventTextColorAlwaysBlack;
    private boolean mAdjustEventTextColor;

    private float mTodayBorderWidth;

    private float mRoundCorners;

    private final int mMaxFullAllDayLinesExpanded;
    protected int mEventListSize;
    private int mIndexFirstVisibleEvent;
    private int mCurrentLinesAllDayEvents;

    private final Rect mIconBoundsExpandCollapse;
    protected boolean mExpandCollapseAreaTouched;

    private boolean mShowTimes;
    protected boolean mFadePastEvents;
    private boolean mShowColorizedDays;

    private float mTimeTextWidth;

    private float mEventMinHeight;
    private float mEventMinHeightTwoLines;
    private float mEventMinVerticalTextAreaBeforeScroll;

    private float mPaddingTriangle;
    private float mTriangleHeight;
    private float mTriangleWidth;

    protected boolean mDrawCurrentTimeLine;
    protected boolean mDrawBGWeekdays;
    protected boolean mCalculateTextSizesCalled;

    private float mWidthDayLong;
    private float mWidthDayShort;
    private float mWidthDayOnlyNumber;
    private float mWidthDayVeryShort;
    protected float mHeightBarTop;
    protected float mHeightBarTopDefault;
    protected float mWidthBarLeft;
    private float mTimeAndDaysHeight;

    private int mDayNumber;

    protected boolean mAllDayAreaCanBeCollapsed;

    private float mPaddingAllDayEvent;
    private float mAllDayEventHeight;
    private int mAllDayTextClipBottom1Line;
    private int mAllDayTextClipBottom2Lines;
    private float mAllDayTextFontSpacing;

    private final String[] mDayOfWeekStrings;

    private int mAbbrevDayStrings;

    private boolean mTimeFormat24Hours;
    private SimpleDateFormat mDateFormatHoursMinutes;
    private SimpleDateFormat mDateFormatOnlyHours;
    private final String[] mDayOfMonthStrings;
    private final String[] mTimeStrings;

    private int mColorActiveBG, mColorActiveIndicator, mColorDisabledEvents;
    private int mColorDraggedEventShadow, mColorToday, mColorBodyBG;

    protected boolean mOnlyDrawFrame;

    private float mHandleBottomX, mHandleBottomY;
    private float mHandleTopX, mHandleTopY;
    private float mHandleTopBottomLineHeight;
    private float mHandleHeight;
    private float mHandleWidth;

    private int mResizeMode;
    private boolean mDraggedEventShowHandles;

    protected boolean mUseForPrinting;

    private boolean mShowArrowsToOutOfSightEvents;
    private int mDragAndDropModeLongPressDefault;
    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    private boolean mDragAndDropDisableLongPress;
    private boolean mLongPressOnReadOnlyEvent;
    private boolean mEventCreationDrawerTaskWithoutDueDate;
    private boolean mDragNewEventCreateByRelease;

    private boolean mViewDisabled;

    private String[] mLunarDayOfMonthStrings;
    private final SparseArray mMoonDrawables;

    private final SparseArray mDaylightSavingTimeChangeDrawables;

    private boolean mMultiSelectionMode;
    private ArrayList mMultiSelectionSelectedItems;

    private final Handler mHandler;
    private final Runnable mRefreshDayStringsRunnable;
    private boolean mDoNotCreateNewEventOnTapUp;
    private final Runnable mStartDragAndDropModeNewEventRunnable;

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

    private CustomTypefaceSpan mTypefaceSpanLocation;
    private CustomTypefaceSpan mTypefaceSpanTime;

    private GestureDetectorCompat mDetector;
    private ScaleGestureDetector mScaleDetector;

    private boolean mRightToLeftLayout;
    private boolean mUseEasternArabicDigits;

    private boolean mDrawLunarDates;
    private android.icu.util.Calendar mLunarCalendar;
    private Set mMoonPhases;
    private int mMoonTintColor;
    private ZoneId mDaylightSavingTimeChangeZoneId;
    private int mDaylightSavingTimeChangeTintColor;

    protected int mCoreStartTime;
    protected int mCoreEndTime;
    protected int mDurationCoreTime;

    private float mScaleFactorY;
    private float mScaleFactorYMin;
    private float mScaleFactorYMax;

    private long mScaleBeginTime;
    private long mScaleEndime;

    private boolean mDragActive;
    private boolean mDragScrollerVerticalRunning;
    private boolean mDragScrollerHorizontalRunning;
    private float mDragCurrentX;
    private float mDragCurrentY;
    private float mDragOffsetY;
    private int mDragOffsetDays;
    private BaseItem mEventToOpen;
    private String mActiveEventInstanceId;
    private long mEventCreationDrawerEventEnd;
    private String mEventCreationDrawerEventId;
    private int mEventCreationDrawerEventEndMinute;
    private String mEventCreationDrawerEventTimezone;

    private int mMinDay;
    private int mMaxDay;

    private int mWeekStartDay;

    private long mEventCreationDrawerEventMultiDayOriginalBegin;
    private int mEventCreationDrawerEventMultiDayOriginalStartMinute;
    private BaseItem mEventCreationDrawerNewEvent;

    private float mNewEventX;
    private float mNewEventY;

    private int mDragNewEventDefaultDurationMinutes;

    private int mDoubleTappedJulianDay;
    private List mDraggedOriginalEventList;
    private List mDraggedChangedEventList;

    private BaseItem mDraggedEvent;
    private String mDraggedEventOriginalItemId;
    private float mDraggedEventCurrentHour;
    private float mDraggedEventLastHour;
    private int mDraggedEventCurrentJulianDay;
    private int mDraggedEventLastJulianDay;
    private int mDraggedOriginalStartMinute;
    private int mDraggedOriginalEndMinute;
    private int mDraggedEventIndex;
    private float mDraggedEventX;
    private float mDraggedEventY;
    private boolean mDraggedEventNewStaticLayoutNeeded;

    private float mDraggedEventShadowY1;
    private float mDraggedEventShadowY2;

    private boolean mActionModeDeleteAvailable;
    private boolean mActionModeUndoAvailable;
    private boolean mActionModeShowDateRange;

    private boolean mOverlappingItemsMode;

    private int mDragAndDropMode;
    private float mDragVerticalAccuracy;
    private float mIndentOverlapping;
    private boolean mDragAndDropCopyIncludesAttendees;

    private float mStaticLayoutTolerance;

    private int mNumberSharedEventsLastDay;

    private float mHeightForEvents;
    private float mHeightAllDayArea;
    private int mMaxColumnAllDayEvents;
    private float mHeightPerMinuteDefault;

    private final EventAnimatorVertical mEventAnimatorVertical;
    private final EventAnimatorHorizontal mEventAnimatorHorizontal;

    private boolean mLastHorizontalScrollToLeft;
    private DragScrollerHorizontal mDragScrollerHorizontal;
    private DragScrollerVertical mDragScrollerVertical;

    protected float mFontSizeTitleFactor;
}
