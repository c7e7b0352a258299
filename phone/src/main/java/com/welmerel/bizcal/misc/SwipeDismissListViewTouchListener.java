/*
 * Turns touch events on the list inside a sticky-header list into sideways swipe-to-dismiss
 * gestures. A down event picks the touched row and starts a velocity tracker only if the callbacks
 * allow that row to be dismissed. Move events turn the gesture into a swipe once it passes the
 * slop mostly sideways, then drag and fade the row. An up event decides, by distance or by fling,
 * whether the row slides off or springs back. A row that slides off goes to performDismiss, which
 * collapses it and queues it, and a shared count of running animations makes the callback fire
 * once, after the last collapse.
 */
package com.welmerel.bizcal.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lets rows of a sticky-header list be dismissed by swiping them sideways. A row that was swiped
 * far enough (or flung) slides out, collapses, and is then reported to the callbacks; all rows
 * dismissed while others still collapse are reported together, last position first.
 * <p>
 * Set it as the list's touch listener and its {@link #makeScrollListener()} as scroll listener
 * (scrolling pauses swiping).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on each touch-down with the position after header views are subtracted;
     * only rows it accepts can be dragged.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /** @param reverseSortedPositions the dismissed adapter positions, highest first */
        void onDismiss(StickyListHeadersListView listView, int[] reverseSortedPositions);
    }

    private final StickyListHeadersListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * Distance in pixels a finger must travel sideways before the gesture counts as a swipe.
     */
    private final int mSlop;
    /**
     * The slowest fling that dismisses is sixteen times the platform minimum, so a slower flick
     * dismisses only if the row was dragged past half the width.
     */
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * Used for the slide-out, the spring-back and the collapse animations alike.
     */
    private final long mAnimationTime;

    /**
     * Starts at 1 so the first touch reads the list width; it is read again on later touches until
     * the list reports at least 2 pixels.
     */
    private int mViewWidth = 1;
    private final List<PendingDismiss> mPendingDismisses = new ArrayList<>();
    /**
     * Counts dismissals still animating: raised when a slide-out starts and lowered only when its
     * collapse ends, so it is zero only when every dismissal in flight has collapsed.
     */
    private int mDismissAnimationRefCount;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * Position of the touched row after header views are subtracted; INVALID_POSITION between
     * gestures.
     */
    private int mDownPosition = AbsListView.INVALID_POSITION;
    private View mDownView;
    private boolean mPaused;
    private boolean mAcceptItemClicks = true;

    /**
     * Keeps a dismissed row's position, its view and its layout height from before the collapse,
     * so the view can be restored after reporting.
     */
    private static final class PendingDismiss implements Comparable<PendingDismiss> {
        final int position;
        final View view;
        final int height;

        PendingDismiss(int position, View view, int height) {
            this.position = position;
            this.view = view;
            this.height = height;
        }

        @Override
        public int compareTo(PendingDismiss other) {
            // Reverse order: for positions 3 and 7, this=7 gives 3 - 7 = -4, so 7 sorts first.
            // Positions are never negative here, so the subtraction cannot overflow.
            return other.position - position;
        }
    }

    public SwipeDismissListViewTouchListener(StickyListHeadersListView listView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        mSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /** False while a swipe of the current gesture went on: the touch was no click. */
    public boolean getAcceptItemClicks() {
        return mAcceptItemClicks;
    }

    /** True while dismissed rows are still collapsing. */
    public boolean getPendingDismissesExisting() {
        return !mPendingDismisses.isEmpty();
    }

    public boolean getSwipeInProgress() {
        return mSwiping;
    }

    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

    /** Pauses swiping while the list scrolls. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; the idle and fling states both turn
                // it back on.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Child views and their positions come from the inner ListView, not from the sticky-header
        // wrapper.
        ListView list = mListView.getWrappedList();
        if (mViewWidth < 2) {
            mViewWidth = list.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Reset before the paused check, so a new touch can count as a click again even
                // while swiping is paused.
                mAcceptItemClicks = true;
                if (mPaused) {
                    return false;
                }
                // Over empty space this is null, no tracker is started, and the rest of the
                // gesture is ignored.
                mDownView = findChildAt(list, event);
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // Subtracting header views gives the position the callbacks know; a touch on a
                    // header gives a negative value and is rejected.
                    mDownPosition = list.getPositionForView(mDownView) - list.getHeaderViewsCount();
                    if (mDownPosition >= 0 && mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                // Returning false lets the list handle the down event too, so presses and scrolls
                // still work until a swipe begins.
                return false;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Without a tracker, the down event found no row that can be dismissed.
                if (mVelocityTracker == null) {
                    break;
                }
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                resetGesture();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // The distance rule is checked first: on a 1080-pixel list, a drag of more than
                // 540 pixels either way dismisses, whatever the speed.
                if (Math.abs(deltaX) > mViewWidth / 2f && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // a fling only dismisses in the direction of the swipe
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Example: drag right by 100 pixels, then fling left; deltaX is positive and
                    // the velocity negative, so dismiss stays false and the row springs back.
                    dismissRight = velocityX > 0;
                }
                // The row and its position are copied to finals because resetGesture below clears
                // the fields long before the slide-out ends.
                if (dismiss && mDownPosition != ListView.INVALID_POSITION && mDownView != null) {
                    final View downView = mDownView;
                    final int downPosition = mDownPosition;
                    // Counted when the slide-out starts, so a collapse that ends while this row is
                    // still sliding does not report yet.
                    ++mDismissAnimationRefCount;
                    downView.animate().translationX(dismissRight ? mViewWidth : -mViewWidth).alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(downView, downPosition);
                                }
                            });
                } else if (mDownView != null) {
                    // A null listener removes any listener an earlier animation left on this
                    // view's animator.
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                resetGesture();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // Example: 40 pixels sideways and 15 down starts a swipe (15 < 20); 40 sideways
                // and 25 down does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mAcceptItemClicks = false;
                    list.requestDisallowInterceptTouchEvent(true);
                    // the list must not treat the gesture as a press or scroll any more
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    list.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping && mDownView != null) {
                    mDownView.setTranslationX(deltaX);
                    // Opacity falls linearly and reaches zero at half the width. At a quarter of
                    // the width it is 1 - 2 * 0.25 = 0.5, and it is clamped to 0..1.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Consuming the move keeps the list from scrolling while the row is dragged.
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private static View findChildAt(ListView list, MotionEvent event) {
        Rect rect = new Rect();
        int[] listLocation = new int[2];
        list.getLocationOnScreen(listLocation);
        // Converts screen coordinates into the list's own coordinates, the frame in which the
        // children's hit rectangles are given.
        int x = (int) event.getRawX() - listLocation[0];
        int y = (int) event.getRawY() - listLocation[1];
        // The first visible child whose bounds contain the point is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void resetGesture() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /** Collapses the dismissed row; when the last collapse ends, all of them are reported. */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        // The same params object is changed on every frame, so its height from before the collapse
        // is saved to restore the view afterwards.
        final ViewGroup.LayoutParams params = dismissView.getLayoutParams();
        final int originalLayoutHeight = params.height;
        final int originalHeight = dismissView.getHeight();
        // Shrinks the row from its measured height down to 1 pixel.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --mDismissAnimationRefCount;
                // All queued rows are reported in one call only once no slide-out or collapse is
                // still running.
                if (mDismissAnimationRefCount == 0) {
                    PendingDismiss[] pending = mPendingDismisses.toArray(new PendingDismiss[0]);
                    Arrays.sort(pending);
                    int[] positions = new int[pending.length];
                    for (int i = 0; i < pending.length; i++) {
                        positions[i] = pending[i].position;
                    }
                    mCallbacks.onDismiss(mListView, positions);
                    // the list reuses the row views: restore them
                    for (PendingDismiss dismiss : pending) {
                        dismiss.view.setAlpha(1f);
                        dismiss.view.setTranslationX(0);
                        ViewGroup.LayoutParams layoutParams = dismiss.view.getLayoutParams();
                        layoutParams.height = dismiss.height;
                        dismiss.view.setLayoutParams(layoutParams);
                    }
                    // Clearing after restoring lets the next batch start empty.
                    mPendingDismisses.clear();
                }
            }
        });
        animator.addUpdateListener(valueAnimator -> {
            params.height = (Integer) valueAnimator.getAnimatedValue();
            dismissView.setLayoutParams(params);
        });
        // The row is queued before the animator starts, so it is already in the list when its end
        // listener reports.
        mPendingDismisses.add(new PendingDismiss(dismissPosition, dismissView, originalLayoutHeight));
        animator.start();
    }
}
