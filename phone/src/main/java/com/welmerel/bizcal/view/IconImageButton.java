package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ImageViewCompat;

/**
 * An image button whose icon (a single-colour vector or font glyph drawable) is tinted with one
 * icon colour. Until setIconColor is called, the drawable keeps the tint the layout gave it.
 */
public class IconImageButton extends AppCompatImageButton {

    private int mIconColor;
    private boolean mHasIconColor;

    public IconImageButton(Context context) {
        super(context);
    }

    public IconImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the icon in color. The tint list is kept by the view, so a drawable set later gets
     * the same colour.
     */
    public void setIconColor(int color) {
        mIconColor = color;
        mHasIconColor = true;
        ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color));
    }

    /**
     * The colour last given to setIconColor, or 0 when none was given.
     */
    public int getIconColor() {
        return mHasIconColor ? mIconColor : 0;
    }

    /**
     * A disabled button shows its icon at 40 % opacity so that it reads as inactive.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setImageAlpha(enabled ? 255 : 102);
    }
}
