package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import androidx.core.view.GestureDetectorCompat;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    private float mFlingMinVelocityX;

    private boolean mFlingActiveHorizontal = false;
    private boolean mFlingActiveVertical = false;
    private boolean mScrollActiveHorizontal = false;
    private boolean mScrollActiveVertical = false;
    private boolean mFastScroll = false;
    private final RunScrollerHorizontal mRunScrollerHorizontal = new RunScrollerHorizontal();
    private final RunScrollerVertical mRunScrollerVertical = new RunScrollerVertical();
    private float mScaleFactorYMin;
    private float mScaleFactorYMax;
    private boolean mZoomActive = false;
    private boolean mDoubleTappedToResetZoom = false;
    private boolean mDoubleTappedToChangeView = false;
    private long mScaleBeginTime;
    private long mScaleEndime;
    private int mResizeMode;
    protected boolean mExpandCollapseAreaTouched;
    private boolean mDragActive;
    private final Handler mHandler;
    private final Runnable mRefreshDayStringsRunnable;
    private final Runnable mStartDragAndDropModeNewEventRunnable;

    // Rectangles
    protected float mWidthBarLeft;
    private float mWidthPerDay;

    // Scroll
    private float mTranslateY;
    private float mTranslateX;

    // Values
    protected int mWidth;
    private float mHeightPerMinute;
    private float mHeightPerMinuteDefault;
    private long mStartDay;
    private int mJulianStartDay;
    private long mStartDayBeforeScroll;
    private int mDayNumber;
    private int mDoubleTappedJulianDay;
    protected boolean mResetValues;
    protected boolean mRecalculateValues;

    private BaseItem mEventToOpen;
    private BaseItem mEventCreationDrawerNewEvent;
    private OnShowEventListener mOnShowEventListener;
    private OnDoubleTapOnEventAreaListener mOnDoubleTapOnEventAreaListener;
    private OnPopupMenuActionListener mOnPopupMenuActionListener;

    private GestureDetectorCompat mDetector;

    private boolean mRightToLeftLayout;

    private ScaleGestureDetector mScaleDetector;
    private float mHeightPerHour;

    private int mNumberOfHorizontalLines;
    private float mHeightForEvents;
    protected Context mContext;
    private float mScaleFactorY;

    private int mDragAndDropMode;
    private boolean mMultiSelectionMode;
    private long mLastWeekChange;
    private boolean mShowColorizedDays;
    private HashMap mColorizedDays;
    private boolean mViewDisabled;
    private String mActiveEventInstanceId;

    private BaseActivity mActivity;
    private PopupMenu mPopupMenu;
    private BaseItem mPopupMenuItem;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps the parent from taking over the gesture when this view must not scroll
        // horizontally.
        if(!allowHorizontalScrolling()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // The scale detector sees every event, including those the gesture detector consumes.
        mScaleDetector.onTouchEvent(event);
        // The || binds loosest. Drag and resize moves are handled even when the gesture detector
        // consumed the event or a fling is running.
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
                    // A second finger cancels drag modes 1 and 2 and puts the dragged event back.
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

                    // An ACTION_UP within 120 ms of a pinch ending is not taken as a selection
                    // tap.
                    if (mMultiSelectionMode && !mZoomActive && System.currentTimeMillis() - mScaleEndime > 120) {
                        selectMultiSelectionEvent(event);
                    }

                    mScrollActiveHorizontal = false;
                    mScrollActiveVertical = false;
                    // A release between two day columns snaps to the nearest day.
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


    private void doubleTappedToChangeView() {
        mDoubleTappedToChangeView = false;
        if(mOnDoubleTapOnEventAreaListener != null) {
            // Call all time computation logic only when needed
            Calendar clickedDay = Calendar.getInstance();
            clickedDay.setTimeInMillis(mStartDay);
            // The double-tapped day is reached by adding its julian day offset to the start day.
            clickedDay.add(Calendar.DAY_OF_YEAR, mDoubleTappedJulianDay - mJulianStartDay);
            mOnDoubleTapOnEventAreaListener.onDoubleTapOnEventArea(clickedDay.getTimeInMillis(), mStartDay, mDayNumber);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }


    private void stopFling(boolean horizontal) {
        if(horizontal) {
            mRunScrollerHorizontal.stopScroller();
        } else {
            mRunScrollerVertical.stopScroller();
        }
    }

    private void checkConstrainsVerticalScroll() {
        // The maximum is clamped first and the minimum last. If the 24 hours are shorter than the
        // event area, the negative upper bound is overridden and the result is 0.
        mTranslateY = Math.min(mTranslateY, 24 * mHeightPerHour - mHeightForEvents);
        mTranslateY = Math.max(mTranslateY, 0);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The reference is the minute under the pinch focus, not a percentage. Recomputing
        // mTranslateY from it after the zoom keeps that minute under the finger. Example:
        // translateY 300, focusY 100, 2 px/min gives minute 200. At 3 px/min, translateY becomes
        // 600 - 100 = 500.
        float refYPercentage = (mTranslateY + detector.getFocusY()) / mHeightPerMinute;
        mScaleFactorY = mScaleFactorY * detector.getScaleFactor();
        mScaleFactorY = Math.max(mScaleFactorY, mScaleFactorYMin);
        mScaleFactorY = Math.min(mScaleFactorY, mScaleFactorYMax);

        mHeightPerMinute = mHeightPerMinuteDefault * mScaleFactorY;
        mHeightPerHour = 60 * mHeightPerMinute;
        if(mDragAndDropMode != 0) {
            recalculateDragAndDropAccuracy();
        }
        // One hour line more than fully fits, so a partly visible hour at each edge is still
        // drawn. Example: 900 px of event area at 120 px/hour gives ceil(7.5) + 1 = 9 lines.
        mNumberOfHorizontalLines = (int) Math.ceil(mHeightForEvents / mHeightPerHour) + 1;

        mTranslateY = refYPercentage * mHeightPerMinute - detector.getFocusY();
        checkConstrainsVerticalScroll();

        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaleBeginTime = System.currentTimeMillis();
        mZoomActive = true;
        if(mDragAndDropMode != 0) {
            // A pinch cancels any drag or resize in progress.
            stopCurrentDragAndDropActivities();
            resetDraggedEvent();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // A pinch lasting over 120 ms cancels any double-tap action still waiting for ACTION_UP. A
        // very short scale gesture leaves it pending.
        if(System.currentTimeMillis() - mScaleBeginTime > 120) {
            mDoubleTappedToChangeView = false;
            mDoubleTappedToResetZoom = false;
        }
        mZoomActive = false;
        mScaleEndime = System.currentTimeMillis();

        computeEventPositions();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRecalculateValues = true;

        // refresh week day names on resize
        if(w != oldw) {
            // Removing the pending callback first means repeated width changes refresh the day
            // names only once, 50 ms after the last one.
            mHandler.removeCallbacks(mRefreshDayStringsRunnable);
            mHandler.postDelayed(mRefreshDayStringsRunnable, 50);
        }
        invalidate();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Disable single click when popup menu is active
        if(e.getButtonState() == MotionEvent.BUTTON_SECONDARY && mOnPopupMenuActionListener != null) {
            // A right click is left to onGenericMotion, which opens the popup menu instead of the
            // event.
            return false;
        }
        if(mEventToOpen != null && mDragAndDropMode == 0 && !mMultiSelectionMode && mOnShowEventListener != null) {
            mOnShowEventListener.onShowEvent(mEventToOpen);
            return true;
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Cancels the delayed start of drag-and-drop for a new event, so a double tap does not
        // also begin one.
        mHandler.removeCallbacks(mStartDragAndDropModeNewEventRunnable);
        // Disable double click during multi-selection
        if(mMultiSelectionMode) {
            return false;
        }
        if(mDragAndDropMode == 3) {
            endNewEventDrag();
        }
        if(!mRightToLeftLayout && e.getX() <= mWidthBarLeft || mRightToLeftLayout && e.getX() > mWidth - mWidthBarLeft || mDragAndDropMode != 0) {
            // A double tap only sets a flag here. The reset or view change runs on ACTION_UP, so a
            // pinch that follows can still cancel it.
            mDoubleTappedToResetZoom = true;
        } else {
            mDoubleTappedToChangeView = true;
            // In right-to-left layout the columns are counted from the right and there is no left
            // bar offset. Example: 7 days, 100 px per day, x = 50 gives 7 - 0 - 1 = 6, the last
            // day. In left-to-right layout, x = 250 with a 50 px bar gives day 2.
            mDoubleTappedJulianDay = mRightToLeftLayout ? mJulianStartDay + (mDayNumber - (int) Math.floor((e.getX()) / mWidthPerDay) - 1) : mJulianStartDay + (int) Math.floor((e.getX() - mWidthBarLeft) / mWidthPerDay);
        }

        return false; // onSingleTapConfirmed won't be called if true is returned here
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        return false;
    }


    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Week navigation with the mouse wheel
        if((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // A negative vertical scroll axis value goes to the next week, any other value to
                // the previous one.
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

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Action codes passed on: edit 0, delete 1, copy 2, multi copy 3, move 4, change color 5,
        // change calendar 6.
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
        // A transparent 1x1 view serves as the popup anchor at the touch point. It is removed
        // again when the menu is dismissed.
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
        mPopupMenu.getMenu().findItem(R.id.popup_menu_change_calendar).setTitle(mEventToOpen instanceof Task ? R.string.transfer_to_tasks_list : R.string.transfer_to_calendar);
        if(!ProUtil.isFeatureEnabled(mActivity, 4)) {
            mPopupMenu.getMenu().findItem(R.id.popup_menu_multi_copy).setVisible(false);
        }

        mPopupMenu.show();
        // The listener is set after show(). It clears the anchor view and the item, so the next
        // popup starts without them.
        mPopupMenu.setOnDismissListener(menu -> {
            parentView.removeView(anchorView);
            mPopupMenuItem = null;
            mPopupMenu = null; // Prevents addView error when reopening popup menu
        });
    }

    public boolean goToNextPreviousWeek(boolean nextWeek) {
        boolean actionPerformed = false;
        if(!mDragActive && mResizeMode == 0 && !mZoomActive && !mFlingActiveHorizontal) {
            if(mDragAndDropMode == 3) {
                endNewEventDrag();
            }
            mDoubleTappedToResetZoom = false;
            mDoubleTappedToChangeView = false;
            resetMarkedAreasAndEvents();
            // In right-to-left layout "next" is the opposite direction on screen, so the sign of
            // the offset is flipped.
            int dayOffset = (nextWeek ? (mRightToLeftLayout ? -mDayNumber : mDayNumber) : (mRightToLeftLayout ? mDayNumber : -mDayNumber));
            // While a horizontal scroll is already running, the new target is computed from the
            // day before that scroll. mStartDay is then mid-scroll.
            if(!mScrollActiveHorizontal) {
                mStartDayBeforeScroll = mStartDay;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mStartDayBeforeScroll);
            // Prevent too fast week changes
            if(System.currentTimeMillis() - mLastWeekChange > 100) {
                cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            }

            // Only a single-day view, with an offset of exactly 1, uses the larger coefficient.
            // The fling velocity sign is opposite to the day offset.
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
     * Animates a vertical fling frame by frame, posting itself every 16 ms until the speed falls
     * below the minimum or it is stopped.
     */
    private class RunScrollerVertical implements Runnable {
        private float mDy;
        private long mFreeSpinTime;
        private float mMinimumSpeedY;
        private boolean mStopped = false;

        public void init(float velocityY) {
            // The velocity is turned into a per-frame step opposite to the finger direction. After
            // 200 ms it decays by 8% per 16 ms frame and stops below 3 dp per frame.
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
            // Only sets a flag. The running loop ends the fling on its next frame instead of being
            // removed from the queue.
            mStopped = true;
        }

        private void endFling() {
            mFlingActiveVertical = false;
            mScrollActiveVertical = false;
        }
    }

    /**
     * Animates horizontal movement either as a free fling that decays until slow, or as a scroll
     * over a fixed distance to a target day.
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
                // A free fling ends at 15 px per frame, a fixed pixel value not scaled by density.
                // It then snaps to a day.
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
                // The target-day scroll never drops below the minimum speed. This guarantees the
                // accumulated distance reaches mScrollDistanceX.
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

        /**
         * snap is true when a free fling or a stop leaves the view between days. A target-day
         * scroll already ends exactly on its day.
         */
        private void endFling(boolean snap) {
            mFlingActiveHorizontal = false;
            mScrollActiveHorizontal = false;
            if(mFastScroll) {
                mFastScroll = false;
                checkEventLoading();
            }
            // This timestamp drives the 100 ms guard in goToNextPreviousWeek.
            mLastWeekChange = System.currentTimeMillis();
            if(snap) {
                snapToDay();
            }
        }
    }

    public interface OnShowEventListener {
        void onShowEvent(BaseItem event);

    }

    public interface OnSelectProFeatureListener {
        void onSelectProFeature(int feature);
    }

    public interface OnPopupMenuActionListener {
        void onPopupMenuAction(int action, BaseItem item);
    }

    public interface OnNewEventPutInPlaceListener {
        void onNewEventPutInPlace(long startMillis, boolean allDay);
    }

    public interface OnNewEventChangedListener {
        void onNewEventChanged(long startMillis, long endMillis, boolean allDay, boolean changed, boolean finished);
    }


}
