package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view with a compound icon (usually the start drawable) that is tinted in one icon
 * colour. The tint is applied again whenever new compound drawables are set, so callers can set
 * the colour before or after the drawable.
 */
public class IconTextView extends AppCompatTextView {

    private int mIconColor;
    private boolean mHasIconColor;

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconColor(int color) {
        mIconColor = color;
        mHasIconColor = true;
        tintCompoundDrawables();
    }

    public int getIconColor() {
        return mHasIconColor ? mIconColor : getCurrentTextColor();
    }

    /**
     * Gives the text the icon colour, so icon and label read as one. Without an icon colour the
     * text colour stays.
     */
    public void setTextViewColorToIconColor() {
        if (mHasIconColor) {
            setTextColor(mIconColor);
        }
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        // Called from the super constructor too, before this class's fields are set; then
        // mHasIconColor is still false and nothing is tinted.
        tintCompoundDrawables();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        tintCompoundDrawables();
    }

    private void tintCompoundDrawables() {
        if (!mHasIconColor) {
            return;
        }
        PorterDuffColorFilter filter = new PorterDuffColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
        for (Drawable drawable : getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(filter);
            }
        }
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(filter);
            }
        }
        invalidate();
    }
}
