/*
 * Checkbox that replaces the standard box with a small tinted drawable at a fixed width, plus an
 * optional priority badge. onMeasure fixes the width and bounds the height. onDraw centres the
 * drawable horizontally, places it vertically by gravity, then overlays the badge centred on the
 * drawable's bottom-left corner. The state overrides keep the drawable's checked and pressed look
 * in step with the view.
 */
package com.welmerel.bizcal.watch.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.util.WatchUtil;

public class WatchTaskCheckbox extends AppCompatCheckBox {

    private final int mSize;
    private final int mPadding;
    /**
     * Tinted checkbox image; its state follows the view's drawable state.
     */
    private final Drawable mDrawable;
    private final Context mContext;
    /**
     * Badge for a non-zero priority, or null for none.
     */
    private Drawable mPriorityDrawable;
    private final int mPrioritySize;

    public WatchTaskCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        int color = ContextCompat.getColor(context, R.color.checkbox_color);

        final Resources resources = getResources();
        mSize = resources.getDimensionPixelSize(R.dimen.watch_task_checkbox_size);
        mPadding = resources.getDimensionPixelSize(R.dimen.watch_task_checkbox_padding);
        mPrioritySize = resources.getDimensionPixelSize(R.dimen.watch_task_checkbox_priority);

        mDrawable = WatchUtil.colorizeDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checkbox_small_plain), color);
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }

    }

    /**
     * 0 clears the badge; any other value is looked up through WatchUtil.getPriorityDrawable.
     */
    public void setPriority(int priority) {
        if (priority == 0) {
            mPriorityDrawable = null;
        } else {
            mPriorityDrawable = ContextCompat.getDrawable(mContext, WatchUtil.getPriorityDrawable(priority));
        }
        invalidate();
    }

    /**
     * Width is always mSize. For height, EXACTLY uses the given size, AT_MOST caps mSize at it,
     * and UNSPECIFIED takes the larger of the two; e.g. mSize 40 with AT_MOST 30 gives 30.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = mSize;
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize =  MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                myHeight = Math.min(mSize, heightSize);
            } else {
                myHeight = Math.max(mSize, heightSize);
            }
        }

        setMeasuredDimension(myWidth, myHeight);
    }

    /**
     * super.onDraw is not called, so only this drawable and the badge appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int gravity = getGravity();

        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        int height = mDrawable.getIntrinsicHeight();
        int width = mDrawable.getIntrinsicWidth();

        int top, bottom, left, right;
        left = (getWidth() - width) / 2;
        right = left + width;

        if (verticalGravity == Gravity.CENTER_VERTICAL) {
            top = (getHeight() - height) / 2;
            bottom = top + height;
        } else if (verticalGravity == Gravity.BOTTOM) {
            // Bottom gravity lifts the box by half the badge size, so the badge centred on its
            // bottom-left corner stays inside the view.
            bottom = getHeight() - mPadding - (mPrioritySize / 2);
            top = bottom - height;
        } else { // default is top (NOT center)
            top = mPadding;
            bottom = top + height;
        }

        mDrawable.setBounds(left, top, right, bottom);

        mDrawable.draw(canvas);

        Rect r = mDrawable.getBounds();
        // The ripple hotspot extends four paddings past the box on every side, so touch feedback
        // covers more than the small image.
        int rippleOffset = mPadding * 4;
        Drawable background = getBackground();
        if (background != null) {
            background.setHotspotBounds(r.left - rippleOffset, r.top - rippleOffset, r.right + rippleOffset, r.bottom + rippleOffset);
        }


        if (mPriorityDrawable != null) {
            int halfSize = mPrioritySize / 2;
            mPriorityDrawable.setBounds(left - halfSize, bottom - halfSize, left + halfSize, bottom + halfSize);
            mPriorityDrawable.draw(canvas);
        }
    }

    /**
     * Passes checked and pressed states on to the image and redraws so it shows them.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mDrawable != null) {
            int[] myDrawableState = getDrawableState();
            mDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    /**
     * Claiming mDrawable as this view's own lets its invalidation and animation callbacks reach
     * this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        return super.verifyDrawable(drawable) || (drawable == mDrawable);
    }

    /**
     * Also makes the image skip any running state transition.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mDrawable != null) {
            mDrawable.jumpToCurrentState();
        }
    }
}
