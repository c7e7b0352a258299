/*
 * A floating action button for a FAB menu that keeps a title and two background colours. The two
 * constructors that take attributes read android:title through readTitle. setTitle stores the
 * title and also makes it the content description and tooltip. Each colour setter rebuilds the
 * background tint from both stored colours, so they can be set in either order.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button of the FAB menu: colours for the normal and pressed state, an icon,
 * and a title (android:title, also used as its content description and tooltip) that a menu can
 * show as the button's label.
 */
public class TitledFloatingActionButton extends FloatingActionButton {

    /**
     * Both colours stay 0 until set, and 0 is then part of the tint.
     */
    private int mColorNormal;
    private int mColorPressed;
    private CharSequence mTitle;

    public TitledFloatingActionButton(Context context) {
        super(context);
    }

    public TitledFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTitle(context, attrs);
    }

    public TitledFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readTitle(context, attrs);
    }

    private void readTitle(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // One attribute is requested, so its value is at index 0. The array is recycled right
            // after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
            CharSequence title = a.getText(0);
            a.recycle();
            // With no title in XML, the content description and tooltip are left as they were.
            if (title != null) {
                setTitle(title);
            }
        }
    }

    public void setColorNormal(int color) {
        mColorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        mColorPressed = color;
        updateBackground();
    }

    public int getColorNormal() {
        return mColorNormal;
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        setContentDescription(title);
        setTooltipText(title);
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    private void updateBackground() {
        // A pressed colour of 0 counts as unset, so pressing then shows the normal colour.
        int pressed = mColorPressed != 0 ? mColorPressed : mColorNormal;
        // A ColorStateList uses the first matching state set. The pressed entry must therefore
        // come before the empty set, which matches every state.
        ColorStateList tint = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed, mColorNormal});
        setBackgroundTintList(tint);
    }
}
