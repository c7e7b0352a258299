package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

/**
 * An image view for single-colour icons: setIconColor tints whatever drawable it shows. Until
 * setIconColor is called, the drawable keeps the tint the layout gave it.
 */
public class IconImageView extends AppCompatImageView {

    private int mIconColor;
    private boolean mHasIconColor;

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the icon in color; the tint is kept for drawables set afterwards.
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
}
