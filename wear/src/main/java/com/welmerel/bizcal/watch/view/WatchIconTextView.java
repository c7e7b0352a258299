/*
 * Provides a TextView whose compound drawables (start, top, end, bottom) are always tinted with
 * one icon color, and shown at a fixed alpha of 50 when the view is disabled. Every path that sets
 * drawables passes them through WatchUtil.colorizeDrawable. The icon color defaults to the
 * icon_color resource and can be replaced at runtime with setIconColor.
 */
package com.welmerel.bizcal.watch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.util.WatchUtil;

public class WatchIconTextView extends AppCompatTextView {

    /**
     * The tint for all four drawables. Its own alpha is used while the view is enabled.
     */
    private int mIconColor;

    public WatchIconTextView(Context context) {
        super(context);
        init(context);
    }

    public WatchIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatchIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mIconColor = ContextCompat.getColor(context, R.color.icon_color);
        // Re-applies the tint to any drawables set during the super constructor, now that
        // mIconColor holds the resource color.
        setEnabled(isEnabled());
    }

    public void setIconColor(int iconColor) {
        mIconColor = iconColor;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Goes through the overridden setter, which tints again with the same new color.
        setCompoundDrawablesRelativeWithIntrinsicBounds(WatchUtil.colorizeDrawable(drawables[0], iconColor),
                                                        WatchUtil.colorizeDrawable(drawables[1], iconColor),
                                                        WatchUtil.colorizeDrawable(drawables[2], iconColor),
                                                        WatchUtil.colorizeDrawable(drawables[3], iconColor));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view keeps the RGB of the icon color but uses an alpha of 50 out of 255.
        int alpha = enabled ? Color.alpha(mIconColor) : 50;
        int color = Color.argb(alpha, Color.red(mIconColor), Color.green(mIconColor), Color.blue(mIconColor));

        Drawable[] drawables = getCompoundDrawablesRelative();
        // Calls super directly, because the override would re-tint with mIconColor and drop the
        // disabled alpha.
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(WatchUtil.colorizeDrawable(drawables[0], color),
                                                              WatchUtil.colorizeDrawable(drawables[1], color),
                                                              WatchUtil.colorizeDrawable(drawables[2], color),
                                                              WatchUtil.colorizeDrawable(drawables[3], color));
        invalidate();
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top,
                                         Drawable end, Drawable bottom) {
        // Drawables set from outside always get mIconColor at full tint, whatever the enabled
        // state.
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(WatchUtil.colorizeDrawable(start, mIconColor),
                                                              WatchUtil.colorizeDrawable(top, mIconColor),
                                                              WatchUtil.colorizeDrawable(end, mIconColor),
                                                              WatchUtil.colorizeDrawable(bottom, mIconColor));
    }


}
