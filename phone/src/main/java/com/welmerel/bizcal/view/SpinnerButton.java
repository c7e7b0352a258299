/*
 * Draws a text view that looks like a closed spinner. init, which every constructor calls, sizes
 * the triangle from the screen density, makes the view clickable and focusable, and widens the end
 * padding so the text stops short of the triangle. onDraw lets the superclass paint the text first
 * and then fills a small right-angled triangle in the bottom end corner, in the current text
 * colour, mirrored for right-to-left layouts.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A clickable text that looks like a closed spinner: the value as text and a small triangle in
 * the bottom end corner. Used for date, time, time zone and repeat fields that open a picker.
 */
public class SpinnerButton extends AppCompatTextView {

    private final Paint mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTriangle = new Path();
    private float mTriangleSize;

    public SpinnerButton(Context context) {
        super(context);
        init();
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The triangle's side is 6 dp in pixels: 12 px at density 2.
        mTriangleSize = 6 * getResources().getDisplayMetrics().density;
        mTrianglePaint.setStyle(Paint.Style.FILL);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // The end padding becomes at least 1.5 triangle sides (18 px for a 12 px side), and a
        // larger padding from the layout or style is kept.
        int end = Math.max(getPaddingEnd(), (int) (mTriangleSize * 1.5f));
        setPaddingRelative(getPaddingStart(), getPaddingTop(), end, getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = getCurrentTextColor();
        mTrianglePaint.setColor(color);
        // The alpha replaces the text colour's own alpha, so a disabled button gets a fainter
        // triangle (60 instead of 160).
        mTrianglePaint.setAlpha(isEnabled() ? 160 : 60);
        // The corner gap is a third of the side, 4 px for a 12 px side.
        float inset = mTriangleSize / 3f;
        float bottom = getHeight() - inset;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // The path object is reused on every draw, so it must be cleared or each frame would add
        // another triangle.
        mTriangle.reset();
        if (rtl) {
            float left = inset;
            mTriangle.moveTo(left, bottom);
            mTriangle.lineTo(left + mTriangleSize, bottom);
            mTriangle.lineTo(left, bottom - mTriangleSize);
        } else {
            // For left-to-right, the right angle sits at (width − inset, height − inset), and the
            // other points lie one side to the left and one side up.
            float right = getWidth() - inset;
            mTriangle.moveTo(right, bottom);
            mTriangle.lineTo(right - mTriangleSize, bottom);
            mTriangle.lineTo(right, bottom - mTriangleSize);
        }
        mTriangle.close();
        canvas.drawPath(mTriangle, mTrianglePaint);
    }
}
