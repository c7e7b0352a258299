/*
 * Stores a colour and two flags, and on each setColor draws a new swatch bitmap and sets it as the
 * start compound drawable. When both flags are set, no fill wins over undefined. Otherwise
 * undefined wins over the plain colour. Outlines and the strike line use the text colour current
 * at that moment.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with a round colour swatch in front of it, used by the colour dialogs. The swatch is
 * filled with the colour; "undefined" shows a colour wheel instead (any colour can be picked
 * there), and "no fill" shows an empty, struck-through circle (no colour at all).
 */
public class ColorTextView extends AppCompatTextView {

    /**
     * Red is repeated at the end so the sweep joins with no seam at the start angle.
     */
    private static final int[] WHEEL_COLORS = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
            Color.GREEN, Color.YELLOW, Color.RED};

    private int mColor;
    private boolean mUndefined;
    private boolean mNoFill;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This form never shows the no-fill state.
     */
    public void setColor(int color, boolean undefined) {
        setColor(color, undefined, false);
    }

    public void setColor(int color, boolean undefined, boolean noFill) {
        mColor = color;
        mUndefined = undefined;
        mNoFill = noFill;
        updateSwatch();
    }

    public int getColor() {
        return mColor;
    }

    private void updateSwatch() {
        float density = getResources().getDisplayMetrics().density;
        // The side is the larger of 1.4 times the text size and 20 dp. For example, text size 42
        // px at density 3 gives max(58.8, 60) = 60 px.
        int size = Math.max(1, (int) Math.max(getTextSize() * 1.4f, 20 * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float stroke = 1.5f * density;
        float c = size / 2f;
        // The radius leaves one stroke width of margin so outlines are not cut at the bitmap edge.
        // For 60 px at density 3: c = 30, stroke = 4.5, r = 25.5.
        float r = c - stroke;

        // The paint is reused across calls, so reset clears a shader or stroke style left from an
        // earlier state.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        if (mNoFill) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(c, c, r, mPaint);
            // With d = r/√2 the line ends lie on the circle at 45°, so the stroke crosses the full
            // diameter from lower left to upper right.
            float d = (float) (r / Math.sqrt(2));
            canvas.drawLine(c - d, c + d, c + d, c - d, mPaint);
        } else if (mUndefined) {
            mPaint.setStyle(Paint.Style.FILL);
            // Null positions spread the seven colours evenly around the circle.
            mPaint.setShader(new SweepGradient(c, c, WHEEL_COLORS, null));
            canvas.drawCircle(c, c, r, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColor);
            canvas.drawCircle(c, c, r, mPaint);
            if (Color.alpha(mColor) < 255) {
                // A translucent colour gets an outline so the swatch stays visible.
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(stroke / 2);
                mPaint.setColor(getCurrentTextColor());
                canvas.drawCircle(c, c, r, mPaint);
            }
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        setCompoundDrawablePadding((int) (8 * density));
        // Relative placement puts the swatch on the start side, which is the right in RTL layouts.
        // The drawable takes the bitmap's size as its bounds.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }
}
