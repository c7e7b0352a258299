/*
 * A themed checkbox that replaces the standard button with its own drawable and can show a
 * priority badge. The constructor reads the checkBoxSize attribute (0 to 3) and uses it to pick
 * the width, padding, badge size and base drawable, and to set a themed ripple background.
 * onMeasure and onDraw then size and place that drawable. Both setPlainColor and setPriority can
 * be called at any time after construction; setPriority redraws the view, while setPlainColor only
 * resets the drawable's bounds.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.Util;

public class TaskCheckbox extends AppCompatCheckBox {
    /**
     * The checkbox graphic drawn by onDraw; its bounds are recomputed on every draw.
     */
    private Drawable mDrawable;
    /**
     * Pixel width the view always reports, and the preferred height in onMeasure.
     */
    private final int mSize;
    private final int mPadding;
    private final int mType;
    private Drawable mPriorityDrawable;
    /**
     * Side length of the square priority badge; onDraw also uses half of it to keep the badge
     * inside the view at bottom gravity.
     */
    private final int mPrioritySize;
    /**
     * Kept so setPlainColor and setPriority can load drawables after construction.
     */
    private final Context mContext;

    public TaskCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TaskCheckbox, 0, 0);
        // Any value outside 0 to 3 makes the switch below throw IllegalArgumentException, so a bad
        // layout attribute fails at inflation.
        mType = a.getInt(R.styleable.TaskCheckbox_checkBoxSize, 1);
        a.recycle();

        TypedValue outValue = new TypedValue();
        // The theme attribute resolves to a color resource id, which ContextCompat turns into the
        // tint passed to Util.colorizeDrawable.
        context.getTheme().resolveAttribute(R.attr.iconColor, outValue, true);
        int iconColor = ContextCompat.getColor(context, outValue.resourceId);

        switch(mType) {
            case 0:
                // Type 0 takes its width from the day popup icon dimension but reuses the small
                // padding and badge sizes.
                mSize = getResources().getDimensionPixelSize(R.dimen.day_popup_icon_width);
                mPadding = getResources().getDimensionPixelSize(R.dimen.task_checkbox_padding_small);
                mPrioritySize = getResources().getDimensionPixelSize(R.dimen.task_checkbox_priority_small);
                mDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_small);
                mDrawable = Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_small_plain), iconColor);
                break;
            case 1:
                mSize = getResources().getDimensionPixelSize(R.dimen.task_checkbox_small);
                mPadding = getResources().getDimensionPixelSize(R.dimen.task_checkbox_padding_small);
                mPrioritySize = getResources().getDimensionPixelSize(R.dimen.task_checkbox_priority_small);
                mDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_small);
                mDrawable = Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_small_plain), iconColor);
                break;
            case 2:
                mSize = getResources().getDimensionPixelSize(R.dimen.task_checkbox_medium);
                mPadding = getResources().getDimensionPixelSize(R.dimen.task_checkbox_padding_medium);
                mPrioritySize = getResources().getDimensionPixelSize(R.dimen.task_checkbox_priority_medium);
                mDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_medium);
                mDrawable = Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_medium_plain), iconColor);
                break;
            case 3:
                mSize = getResources().getDimensionPixelSize(R.dimen.task_checkbox_large);
                mPadding = getResources().getDimensionPixelSize(R.dimen.task_checkbox_padding_large);
                mPrioritySize = getResources().getDimensionPixelSize(R.dimen.task_checkbox_priority_large);
                mDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_large);
                mDrawable = Util.colorizeDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_checkbox_large_plain), iconColor);
                break;
            default:
                throw new IllegalArgumentException("invalid type");
        }

        if (mDrawable != null) {
            // Bounds start at intrinsic size so the drawable is usable before the first onDraw.
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }

        // outValue is reused; the action bar item background gives the checkbox the theme's
        // selectable-item feedback, whose hotspot onDraw sets.
        context.getTheme().resolveAttribute(R.attr.actionBarItemBackground, outValue, true);
        setBackgroundResource(outValue.resourceId);
    }

    /**
     * When mDrawable already exists, the new color is applied to that same drawable rather than a
     * freshly loaded one. Types 0 and 1 share the small plain resource.
     */
    public void setPlainColor(int color) {
        switch(mType) {
            case 0:
            case 1:
                mDrawable = Util.colorizeDrawable(mDrawable == null ? AppCompatResources.getDrawable(mContext, R.drawable.ic_checkbox_small_plain) : mDrawable, color);
                break;
            case 2:
                mDrawable = Util.colorizeDrawable(mDrawable == null ? AppCompatResources.getDrawable(mContext, R.drawable.ic_checkbox_medium_plain) : mDrawable, color);
                break;
            case 3:
                mDrawable = Util.colorizeDrawable(mDrawable == null ? AppCompatResources.getDrawable(mContext, R.drawable.ic_checkbox_large_plain) : mDrawable, color);
                break;
            default:
                throw new IllegalArgumentException("invalid type");
        }

        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }
    }

    /**
     * A priority of 0 removes the badge; any other value is mapped by
     * EventUtil.getPriorityDrawable to a drawable resource.
     */
    public void setPriority(int priority) {
        if (priority == 0) {
            mPriorityDrawable = null;
        } else {
            mPriorityDrawable = AppCompatResources.getDrawable(mContext, EventUtil.getPriorityDrawable(priority));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight;

        if (hSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = hSpecSize;
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(mSize, hSpecSize);
        } else {
            measuredHeight = Math.max(mSize, hSpecSize);
        }

        setMeasuredDimension(mSize, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gravity comes from the TextView attributes, so layout XML controls where the box sits
        // vertically.
        final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        final int height = mDrawable.getIntrinsicHeight();
        final int width = mDrawable.getIntrinsicWidth();
        final int viewWidth = getWidth();

        int top;
        int bottom;

        switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                top = (getHeight() - height) / 2;
                bottom = top + height;
                break;

            case Gravity.BOTTOM:
                // For a 48 px view, padding 4 and badge 8: bottom = 48 - 4 - 4 = 40, so a 24 px
                // drawable spans 16 to 40 and the badge's lower half still fits.
                bottom = getHeight() - mPadding - mPrioritySize / 2;
                top = bottom - height;
                break;

            case Gravity.TOP:
            default:
                // Top and any unrecognized gravity pin the box mPadding below the top edge.
                top = mPadding;
                bottom = top + height;
        }

        // Horizontally the drawable is always centered.
        int left = (viewWidth - width) / 2;
        int right = left + width;

        mDrawable.setBounds(left, top, right, bottom);
        mDrawable.draw(canvas);

        final Rect bounds = mDrawable.getBounds();
        // The ripple hotspot extends four paddings beyond the drawable on every side (16 px for
        // padding 4), making the touch feedback larger than the graphic.
        final int padding = mPadding * 4;
        getBackground().setHotspotBounds(bounds.left - padding, bounds.top - padding, bounds.right + padding, bounds.bottom + padding);

        if (mPriorityDrawable != null) {
            // The badge is a square centered on the drawable's bottom-left corner.
            mPriorityDrawable.setBounds(left - mPrioritySize / 2, bottom - mPrioritySize / 2,
                    left + mPrioritySize / 2, bottom + mPrioritySize / 2);
            mPriorityDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (mDrawable != null) {
            int[] myDrawableState = getDrawableState();

            // Set the state of the Drawable
            mDrawable.setState(myDrawableState);

            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Recognizing mDrawable lets invalidations it raises, such as state animations, redraw
        // this view.
        return super.verifyDrawable(who) || who == mDrawable;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Skips any state transition animation on mDrawable, for example when the view is
        // recycled.
        if (mDrawable != null) mDrawable.jumpToCurrentState();
    }

    /**
     * The filter affects only the checkbox graphic, not the priority badge.
     */
    public void setColorFilter(ColorFilter filter) {
        mDrawable.setColorFilter(filter);
        invalidate();
    }
}
