/*
 * Draws a row of small circles under a ViewPager, one for each adapter item that shares the
 * current item's start day, with a filled circle marking the current page. As a page-change
 * listener it rebuilds the row in initDay when the day changes. While scrolling it slides the
 * filled circle and blends its colour between two neighbouring item colours, and it hands movement
 * across a day boundary to DetailIndicatorAnimator. Touches on the view drive the pager as well: a
 * drag is forwarded as a fake drag, and a tap in an outer third steps one page. Until
 * init(ViewPager, ...) attaches a pager, drawing and touch handling do nothing.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.LinkedList;

public class DetailPageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * The stroke paint outlines each item's circle in that item's colour, and the fill paint draws
     * the marker, whose colour follows the current page.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private DetailPagerAdapter mAdapter;
    /**
     * Radius in use; calculateOffsetsAndResize resets it from mRadiusOrig each time and may shrink
     * it when the row does not fit the width.
     */
    private float mRadius;
    private float mRadiusOrig;
    /**
     * Distance between neighbouring circle centres: one diameter plus a gap of one radius.
     */
    private float mThreeRadius;
    private float mThreeRadiusOrig;
    private int mTouchSlop;
    /**
     * Number of circles in the current day's row; it stays -1 until initDay first builds a row, so
     * onDraw draws nothing before that.
     */
    private int mCount = -1;
    private int mScrollState;
    /**
     * Index of the current page inside the day's row, that is mPagePosition minus
     * mFirstPositionOfDay.
     */
    private int mCurrentPage;
    private int mPagePosition;
    private int mCurrentStartDay;
    private int mFirstPositionOfDay;
    /**
     * Page the pager last settled on; onPageScrolled compares against it to tell the direction of
     * a day change, and getPageHeight reads that page's fragment.
     */
    private int mSnapPosition;
    /**
     * Fraction of the way from the current circle to the next; it is only updated while both pages
     * lie in the same row.
     */
    private float mPageOffset;
    private int[] mColors;
    private float mLastMotionX = -1;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean mIsDragging;
    private BaseItem mNextScrollItem;
    /**
     * X of the first circle centre and Y of every centre; both are 0 until they are computed.
     */
    private float mLongOffset;
    private float mShortOffset;
    private DetailIndicatorAnimator mAnimator;
    /**
     * Padding copied once during construction; the circle layout uses these copies, while
     * onMeasure reads the live padding.
     */
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private boolean mIsDarkTheme;
    private boolean mDimmedColors;
    private final ArgbEvaluator mColorEvaluator = new ArgbEvaluator();

    public DetailPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In edit mode no setup runs, so the layout preview shows an empty view.
        if (isInEditMode()) {
            return;
        }

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DetailPageIndicator);
            mPaintStroke.setStyle(Paint.Style.STROKE);
            // Stroke width and radius default to 0 when the attributes are missing; a zero stroke
            // width later suppresses the outlined circles.
            mPaintStroke.setStrokeWidth(ta.getDimension(R.styleable.DetailPageIndicator_strokeWidth, 0));

            mPaintFill.setStyle(Paint.Style.FILL);

            mRadius = ta.getDimension(R.styleable.DetailPageIndicator_radius, 0);
            mRadiusOrig = mRadius;
            mThreeRadius = mRadius * 3;
            mThreeRadiusOrig = mThreeRadius;

            //Obtain the background drawable
            Drawable background = ta.getDrawable(R.styleable.DetailPageIndicator_android_background);
            if (background != null) {
                setBackground(background);
            }

            ta.recycle();
        }

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging touch slop is what separates a tap from a drag in onTouchEvent.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        mAnimator = new DetailIndicatorAnimator(this);

        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }

        final int count = mCount;
        if (count <= 0) {
            return;
        }

        // Offsets of zero or below mean the layout was never computed or had no usable room (at
        // width 0 the shrunk radius is 0), so it is redone with the current width.
        if (mShortOffset <= 0 || mLongOffset <= 0) {
            calculateOffsetsAndResize();
        }

        final int width = getWidth();
        float radiusInner = mRadius;

        //resize if we have a stroke
        if (mPaintStroke.getStrokeWidth() > 0) {
            radiusInner -= mPaintStroke.getStrokeWidth() / 2.0f;
        }

        //Now draw the unsaturated circles
        float longOffset = 0;
        for (int i = 0; i < count; i++) {
            // Centres step by three radii from the first circle, so after the loop longOffset
            // holds the last centre.
            longOffset = mLongOffset + (i * mThreeRadius);
            float shortOffset = mShortOffset;

            if (radiusInner != mRadius) {
                mPaintStroke.setColor(mColors[i]);
                canvas.drawCircle(longOffset, shortOffset, mRadius, mPaintStroke);
            }
        }
        // The animator receives the negated right edge of the last circle plus one pixel, together
        // with the view width.
        mAnimator.setDayChangePositions( (longOffset + mRadius + 1) * -1, width);

        // The marker sits between the current circle and the next according to the page offset;
        // for example, page 1 at offset 0.5 with a spacing of 12 lands 18 past the first centre.
        float cx = ((mCurrentPage + mPageOffset) * mThreeRadius);
        cx += mLongOffset;
        float cy = mShortOffset;

        // The marker is clamped so it never leaves the span from the first circle to the last.
        if (cx < mLongOffset) {
            // stuck to the beginning
            cx = mLongOffset;
        } else {
            float max = mLongOffset + ((count - 1) * mThreeRadius);

            if (cx > max) {
                // stuck to the end
                cx = max;
            }
        }


        canvas.drawCircle(cx, cy, mRadius, mPaintFill);
    }

    /**
     * Centres the row in the padded width, starting from the attribute radius, with each circle
     * taking a slot of 3r. For example, width 200 with no padding, r = 4 and five circles gives 4
     * + 100 - 30 = 74, so the centres fall at 74, 86, 98, 110 and 122.
     */
    private void calculateOffsetsAndResize() {
        mRadius = mRadiusOrig;
        mThreeRadius = mThreeRadiusOrig;

        final int width = getWidth();

        mShortOffset = mPaddingTop + mRadius;
        mLongOffset = mPaddingLeft + mRadius;

        mLongOffset += ((width - mPaddingLeft - mPaddingRight) / 2.0f) - ((mCount * mThreeRadius) / 2.0f);

        // When the row is wider than the view, the radius is scaled so that (count - 1) gaps of 3r
        // plus one r fill the content width; 20 circles in 100 px give r = 100 / 58 ≈ 1.72, and
        // the offsets are then recomputed with it.
        if (mLongOffset < 0) {
            mRadius = ((width - mPaddingLeft - mPaddingRight) / ((3f * (mCount - 1)) + 1f));
            mThreeRadius = mRadius * 3;

            mShortOffset = mPaddingTop + mRadius;
            mLongOffset = mPaddingLeft + mRadius;

            mLongOffset += ((width - mPaddingLeft - mPaddingRight) / 2.0f) - ((mCount * mThreeRadius) / 2.0f);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }
        // Without a pager, or with an empty row, touches are not consumed.
        if ((mViewPager == null) || (mCount == 0)) {
            return false;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                mLastMotionX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - mLastMotionX;

                // Movement only counts as a drag once it passes the slop. Until then mLastMotionX
                // stays at the down point, so the first forwarded delta includes the whole slop
                // distance.
                if (!mIsDragging) {
                    if (Math.abs(deltaX) > mTouchSlop) {
                        mIsDragging = true;
                    }
                }

                if (mIsDragging) {
                    mLastMotionX = x;
                    // The delta is passed to the pager as a fake drag, which starts first if none
                    // is running; a RuntimeException restarts the fake drag and drops that delta.
                    if (mViewPager.isFakeDragging() || mViewPager.beginFakeDrag()) {
                        try {
                            mViewPager.fakeDragBy(deltaX);
                        } catch (final RuntimeException ex) {
                            // restart the fake drag if it got out of sync
                            mViewPager.beginFakeDrag();
                        }
                    }
                }

                break;
            }

            // A newly pressed pointer becomes the active one and resets the reference x.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, index);
                mLastMotionX = x;
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == mActivePointerId) {
                    // If the active pointer lifted, the other of the first two pointers takes
                    // over.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                mLastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release that was not a drag counts as a tap. Below width/3 it goes back one
                // page and above 2·width/3 it goes forward one; on a 300 px view that means below
                // 100 or above 200. The middle third does nothing, steps stop at the ends of the
                // row, and a cancel consumes the event without moving.
                if (!mIsDragging) {
                    final int count = mCount;
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((mCurrentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            mViewPager.setCurrentItem(mPagePosition - 1);
                        }
                        return true;
                    } else if ((mCurrentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            mViewPager.setCurrentItem(mPagePosition + 1);
                        }
                        return true;
                    }
                }

                // Drag state resets, and a running fake drag is ended; a failure to end it is
                // ignored.
                mIsDragging = false;
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                if (mViewPager.isFakeDragging()) {
                    try {
                        mViewPager.endFakeDrag();
                    } catch (final RuntimeException ex) {
                        // ignore a fake drag that can't be ended
                    }
                }
                break;

        }

        return true;
    }

    /**
     * Attaches the indicator to the ViewPager.
     *
     * @param view The ViewPager.
     */
    @SuppressWarnings("unused")
    public void init(ViewPager view, int position, boolean useDarkTheme, boolean dimmedColors, boolean animate) {
        // Reattaching the same pager only reloads the position. For a different pager, this
        // listener is first removed from the old one; the new pager's adapter must be non-null and
        // is used as a DetailPagerAdapter.
        if (mViewPager == view) {
            init(position, animate);
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        mIsDarkTheme = useDarkTheme;
        mDimmedColors = dimmedColors;
        mAdapter = (DetailPagerAdapter) view.getAdapter();
        init(position, animate);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
    }

    private void init(int position, boolean animate) {
        if (position >= 0) {
            // Removing before adding keeps exactly one registration when init runs again; a
            // negative position skips reloading and keeps the current row.
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.addOnPageChangeListener(this);
            initDay(position, true);

            mSnapPosition = mPagePosition;
        }
        // Once a row exists it is redrawn, and the animator either moves up (when animating) or
        // moves down.
        if (mCount > 0) {
            invalidate();
            if (animate) {
                mAnimator.moveUp();
            } else {
                moveDown();
            }
        }
    }

    /**
     * Rebuilds the row for the day of the item at position; if that day is already loaded and no
     * reload is forced, only the current page moves.
     */
    protected void initDay(int position, boolean forceReload) {
        if (forceReload || mPagePosition != position || mNextScrollItem == null) {
            mNextScrollItem = mAdapter.getBaseItem(position);
        }

        // Before the adapter's events are loaded, or without an item, all state is left unchanged.
        if (!mAdapter.eventsLoaded() || mNextScrollItem == null) {
            return;
        }
        int startDay = mNextScrollItem.getStartDay();

        // we have already loaded this day, only update the current page position
        if (mCurrentStartDay == startDay && !forceReload) {
            mPagePosition = position;
            mCurrentPage = mPagePosition - mFirstPositionOfDay;
            // A position outside the loaded row falls through to a full rebuild.
            if (mCurrentPage >= 0 && mCurrentPage < mCount) {
                mPaintFill.setColor(mColors[mCurrentPage]);
                return;
            }
        }

        mCurrentStartDay = startDay;

        LinkedList<Integer> eventsOfDayLeft = new LinkedList<>();
        LinkedList<Integer> eventsOfDayRight = new LinkedList<>();
        int yesterdayPosition = position;

        // Walks left while the previous item has the same start day, and push places each colour
        // at the front, so the list ends up in left-to-right order. For example, if items 3 to 7
        // share a day and position is 5, the left list holds 3 and 4, the right list holds 6 and
        // 7, count is 5 and mCurrentPage is 2.
        while (yesterdayPosition > 0) {
            BaseItem yesterday = mAdapter.getBaseItem(yesterdayPosition - 1);

            if (yesterday == null || yesterday.getStartDay() != startDay) {
                break;
            }
            yesterdayPosition--;
            eventsOfDayLeft.push(getColor(yesterday));
        }

        int adapterCount = mAdapter.getCount();

        int tomorrowPosition = position + 1;
        while (tomorrowPosition < adapterCount) {
            BaseItem today = mAdapter.getBaseItem(tomorrowPosition);
            if (today == null || today.getStartDay() != startDay) {
                break;
            }
            eventsOfDayRight.add(getColor(today));
            tomorrowPosition++;
        }

        int count = eventsOfDayLeft.size() + eventsOfDayRight.size() + 1;
        int[] colorArray = new int[count];
        int i = 0;

        // Both pop and poll take from the front, so the array keeps adapter order.
        while (!eventsOfDayLeft.isEmpty()) {
            colorArray[i] = eventsOfDayLeft.pop();
            i++;
        }

        colorArray[i] = getColor(mAdapter.getBaseItem(position));
        i++;

        while (!eventsOfDayRight.isEmpty()) {
            colorArray[i] = eventsOfDayRight.poll();
            i++;
        }

        // position now is the page position we need
        mPagePosition = position;
        mFirstPositionOfDay = yesterdayPosition;
        mCurrentPage = mPagePosition - yesterdayPosition;
        mColors = colorArray;
        mCount = count;

        mPaintFill.setColor(colorArray[mCurrentPage]);

        // The layout is recomputed because the circle count may have changed.
        calculateOffsetsAndResize();
    }

    private int getColor(BaseItem item) {
        // Colours pass through ThemeUtil only in the dark theme without dimmed colours; otherwise
        // the item's own colour is used.
        if (mIsDarkTheme && !mDimmedColors) {
            return ThemeUtil.getDarkerLighterColor(item.getColor(), true);
        } else {
            return item.getColor();
        }
    }

    public void setPositions(int currentDayPos, float tmpLastCurY) {
        mAnimator.setIndicatorPositions(currentDayPos, tmpLastCurY);
        moveDown();
    }

    public void moveDown() {
        mAnimator.moveDown(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The stored state decides in onPageScrolled whether a day change may start; idle moves
        // the indicator down and dragging shows it.
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mAnimator.moveDown(false);
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mAnimator.show();
        }
    }

    protected int getPageHeight() {
        // Returns the height of the settled page's fragment, or -1 when there is no pager, adapter
        // or fragment.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return -1;
        }
        DetailFragmentPage page = ((DetailPagerAdapter) mViewPager.getAdapter()).getFragment(mSnapPosition);
        if (page != null) {
            return page.getHeight();
        } else {
            return -1;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mAnimator.onPageScrolled(position, positionOffset);

        // position and position + 1 are both in the row only when positionInDay lies in
        // 0..mCount-2.
        final int positionInDay = position - mFirstPositionOfDay;
        final boolean withPosOffset = positionInDay >= 0 && positionInDay < mCount - 1;

        if (withPosOffset) {
            mPageOffset = positionOffset;
        }

        // Start animation for day change!
        if (mScrollState == ViewPager.SCROLL_STATE_DRAGGING && !withPosOffset && mAnimator.isIdle()) {
            mPageOffset = 0f;

            if (position == mSnapPosition) {
                mAnimator.startChangeDay(position, position + 1);
            } else {
                mAnimator.startChangeDay(position + 1, position);
            }
            return;
        }

        // Inside a row, initDay makes position the current page, and the colours of that circle
        // and the next are mixed by the offset; at 0.25 the result is a quarter of the way to the
        // next colour. The clamps cover a row rebuilt by initDay.
        if (positionOffset > 0 && positionOffset < 1f && withPosOffset && position >= mFirstPositionOfDay) {
            initDay(position, false);
            if (mCurrentPage >= mCount - 1) {
                mPaintFill.setColor(mColors[mCount - 1]);
            } else if (mCurrentPage < 0) {
                mPaintFill.setColor(mColors[0]);
            } else {
                int startColor = mColors[mCurrentPage];
                int endColor = mColors[mCurrentPage + 1];
                int color = (int) mColorEvaluator.evaluate(positionOffset, startColor, endColor);
                mPaintFill.setColor(color);
            }
            invalidate();
        }

    }

    @Override
    public void onPageSelected(int position) {
        // The selected page becomes the settled page used for the direction and height lookups.
        initDay(position, false);
        mSnapPosition = mPagePosition;

        if (mAnimator.startInvalidate()) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    private int measureLong(int measureSpec) {
        int result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        if ((specMode == MeasureSpec.EXACTLY) || (mViewPager == null)) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = mCount;

            // Width is count diameters plus count - 1 one-radius gaps plus 1, so 3 circles with r
            // = 4 give 24 + 8 + 1 = 33 plus padding.
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * mRadius) + (count - 1) * mRadius + 1);

            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureShort(int measureSpec) {
        int result;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Returns the radius in use, which may be smaller than the attribute value.
     */
    public float getRadius() {
        return mRadius;
    }

}
