/*
 * A GradientDrawable that, when built with a context, paints a checkered alpha pattern under its
 * own fill so translucent colors show their transparency, and can draw a diagonal line across it.
 * setStroke records the stroke width so draw can inset the pattern inside the border. Without a
 * context, it draws as a plain GradientDrawable.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.welmerel.bizcal.R;

public class TransparencyGradientDrawable extends GradientDrawable {
    private AlphaPatternDrawable mTransparentDrawable;
    /**
     * Side of the square the pattern fills, independent of getBounds.
     */
    private final int mSize;
    private final boolean mCrossOut;
    private Paint mPaintCrossOut;
    private int mStroke;

    public TransparencyGradientDrawable(Context context, int size, boolean crossOut) {
        super();
        mSize = size;
        mCrossOut = crossOut;
        if (context != null) {
            mTransparentDrawable = new AlphaPatternDrawable(context);
            if (crossOut) {
                mPaintCrossOut = new Paint();
                mPaintCrossOut.setColor(context.getColor(R.color.cross_out_red));
                mPaintCrossOut.setStrokeWidth(context.getResources().getDimension(R.dimen.transparent_drawable_cross_out_stroke_width));
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // If the pattern has no intrinsic size, only the gradient is drawn, with no pattern and no
        // cross-out line.
        if (mTransparentDrawable != null && mTransparentDrawable.getIntrinsicWidth() != 0 && mTransparentDrawable.getIntrinsicHeight() != 0) {
            // For size 40 and stroke 2 the pattern covers 2 to 38 on both axes, leaving the stroke
            // unobscured.
            mTransparentDrawable.setBounds(mStroke, mStroke, mSize - mStroke, mSize - mStroke);
            mTransparentDrawable.draw(canvas);

            // The gradient is drawn after the pattern so its translucent fill sits on top.
            super.draw(canvas);

            if (mCrossOut && mPaintCrossOut != null) {
                // The line runs from the pattern's top-left to its bottom-right corner.
                canvas.drawLine(mTransparentDrawable.getBounds().left, mTransparentDrawable.getBounds().top,
                        mTransparentDrawable.getBounds().right, mTransparentDrawable.getBounds().bottom, mPaintCrossOut);
            }
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void setStroke(int width, int color) {
        super.setStroke(width, color);
        // Stored only so draw can inset the pattern; the color is handled by the superclass.
        mStroke = width;
    }
}
