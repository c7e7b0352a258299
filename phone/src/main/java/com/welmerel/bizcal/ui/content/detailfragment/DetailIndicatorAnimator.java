/*
 * Positions the detail page indicator: it slides below the view after a delay, slides back up,
 * snaps to its top position, and moves sideways while the pager scrolls between two day pages.
 * startChangeDay records the start and end pages and the direction before the scroll, so
 * onPageScrolled can follow it, using the coordinates from setDayChangePositions and
 * setIndicatorPositions. One state value shared by all methods keeps moveDown from starting over a
 * running animation and stops show from cutting off a slide-up. Callers read that state through
 * isIdle and startInvalidate.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import android.animation.Animator;
import android.view.ViewPropertyAnimator;

class DetailIndicatorAnimator {
    private DetailPageIndicator mIndicator;
    private ViewPropertyAnimator mAnimator;
    private AnimationState mState = AnimationState.IDLE;
    private float mTopPosition;
    private float mIndicatorY;
    private boolean mDayChangeFirstAnim;
    private int mStartPage;
    private int mEndPage;
    private float mLeftEndPosition;
    private float mRightEndPosition;

    private enum AnimationState {
        IDLE,
        DAY_CHANGE_LEFT,
        DAY_CHANGE_RIGHT,
        MOVE_DOWN,
        MOVE_UP
    }

    DetailIndicatorAnimator(DetailPageIndicator indicator) {
        mIndicator = indicator;
        mAnimator = indicator.animate();
    }

    /**
     * A higher new page means a rightward change. mDayChangeFirstAnim starts as the half that the
     * scroll begins in: the offset rises from 0 for right and falls from 1 for left. Because of
     * this, onPageScrolled reloads the day only when the scroll crosses the midpoint.
     */
    void startChangeDay(int oldPage, int newPage) {
        if (oldPage < newPage) {
            mState = AnimationState.DAY_CHANGE_RIGHT;
            mDayChangeFirstAnim = false;
        } else {
            mState = AnimationState.DAY_CHANGE_LEFT;
            mDayChangeFirstAnim = true;
        }
        mStartPage = oldPage;
        mEndPage = newPage;
    }

    void moveDown(boolean withDelay) {
        int height = mIndicator.getPageHeight();
        if (height <= 0) {
            return;
        }

        // The indicator slides off only when its stored y is set and the page height plus the
        // radius reaches that y. Otherwise it is snapped back to its top position.
        if (mIndicatorY > 0 && height + mIndicator.getRadius() >= mIndicatorY) {
            if (mState == AnimationState.IDLE) {
                mState = AnimationState.MOVE_DOWN;
                // Moving one pixel past its own height hides it fully. The end action returns the
                // state to IDLE so a later moveDown can run again.
                mAnimator.translationY(mIndicator.getHeight() + 1).setStartDelay(withDelay ? 1000 : 0)
                        .withEndAction(() -> mState = AnimationState.IDLE);
            }
        } else {
            show();
        }
    }

    void moveUp() {
        mState = AnimationState.MOVE_UP;
        // The slide-up starts from the hidden offset. When it ends or is cancelled, moveDown(true)
        // hides it again after one second.
        mIndicator.setTranslationY(mIndicator.getHeight() + 1);
        mAnimator.translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                /* do nothing */
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mState = AnimationState.IDLE;
                moveDown(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mState = AnimationState.IDLE;
                moveDown(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

                /* do nothing */
            }
        });
    }

    void show() {
        // Skipped during MOVE_UP so a slide-up is not cut off. The listener is cleared before
        // cancel, so moveUp's cancel callback does not fire.
        if (mIndicator.getY() != mTopPosition && mState != AnimationState.MOVE_UP) {
            mState = AnimationState.IDLE;
            mAnimator.setStartDelay(0).setListener(null).cancel();
            mIndicator.setY(mTopPosition);
        }
    }

    void onPageScrolled(int position, float positionOffset) {
        boolean rtl = mState == AnimationState.DAY_CHANGE_LEFT;
        // Offset 0 means the pager has settled, and any other position means it jumped past both
        // pages. Either case ends the day change.
        if (positionOffset == 0 || (position != mStartPage && position != mEndPage)) {
            mState = AnimationState.IDLE;
            catchTooFastScroll(position);
        } else if ((rtl && position == mEndPage) || (!rtl && position == mStartPage)) {
            // x rises from 0 to its peak at the midpoint and back to 0. With left end 100, offset
            // 0.25 gives 100*0.25*2 = 50; with right end 100, offset 0.75 gives 100*0.25*2 = 50.
            boolean afterHalf = positionOffset > 0.5;
            if (afterHalf) {
                mIndicator.setX(mRightEndPosition * (1 - positionOffset) * 2);
            } else {
                mIndicator.setX(mLeftEndPosition * positionOffset * 2);
            }
            
            if (afterHalf != mDayChangeFirstAnim) {
                mDayChangeFirstAnim = afterHalf;
                // Shows the day on the far side of the midpoint: the end page after half for
                // rightward changes, before half for leftward ones.
                int showDay = (afterHalf && mState == AnimationState.DAY_CHANGE_RIGHT) || (!afterHalf && mState == AnimationState.DAY_CHANGE_LEFT) ?
                        mEndPage : mStartPage;
                mIndicator.initDay(showDay, false);
                mIndicator.invalidate();
            }
        } else if (mState == AnimationState.IDLE) {
            catchTooFastScroll(position);
        }
    }

    // Resets the indicator if the pager skipped the day change animation.
    private void catchTooFastScroll(int position) {
        // A nonzero x is a leftover sideways shift; the indicator is reset to the day of the page
        // it landed on.
        if (mIndicator.getX() != 0) {
            mIndicator.setX(0);
            mIndicator.initDay(position, false);
            mIndicator.invalidate();
        }
    }

    boolean isIdle() {
        return mState == AnimationState.IDLE;
    }

    /**
     * False while a day change is in progress.
     */
    boolean startInvalidate() {
        return mState != AnimationState.DAY_CHANGE_LEFT && mState != AnimationState.DAY_CHANGE_RIGHT;
    }

    void setDayChangePositions(float leftPosition, float rightPosition) {
        mLeftEndPosition = leftPosition;
        mRightEndPosition = rightPosition;
    }

    void setIndicatorPositions(int height, float topPosition) {
        mIndicatorY = height;
        mTopPosition = topPosition;
    }
}
