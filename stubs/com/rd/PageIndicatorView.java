/*
 * Stand-in for com.rd.PageIndicatorView (com.romandanylyk:pageindicatorview 1.0.3, no longer
 * served by any Maven registry). Only what the app uses: a row of dots under a ViewPager, the dot
 * of the current page filled. Like the library with its default settings, it follows the first
 * ViewPager of the screen it is attached to.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mPadding;
    private int mCount;
    private int mSelection;
    private ViewPager mViewPager;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPadding = 8 * density;
        mSelectedPaint.setColor(Color.parseColor("#ffffff"));
        mUnselectedPaint.setColor(Color.parseColor("#33ffffff"));
    }

    public void setCount(int count) {
        mCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    public void setSelection(int position) {
        mSelection = Math.max(0, Math.min(position, mCount - 1));
        invalidate();
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelectedColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    public void setUnselectedColor(int color) {
        mUnselectedPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeOnAdapterChangeListener(this);
        }
        mViewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(this);
            PagerAdapter adapter = pager.getAdapter();
            setCount(adapter != null ? adapter.getCount() : 0);
            setSelection(pager.getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager == null) {
            setViewPager(findPager(getRootView()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setViewPager(null);
        super.onDetachedFromWindow();
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(mCount * 2 * mRadius + Math.max(0, mCount - 1) * mPadding) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + mRadius;
        for (int i = 0; i < mCount; i++) {
            float x = getPaddingLeft() + mRadius + i * (2 * mRadius + mPadding);
            canvas.drawCircle(x, y, mRadius, i == mSelection ? mSelectedPaint : mUnselectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        setCount(newAdapter != null ? newAdapter.getCount() : 0);
        setSelection(viewPager.getCurrentItem());
    }
}
