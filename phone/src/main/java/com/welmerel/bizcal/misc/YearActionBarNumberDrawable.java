/*
 * Draws a short text string, such as the month count, as white bold 9sp text centred across its
 * bounds. The text sits on a baseline one fifth of the height above the bottom edge. setCount
 * swaps the text and asks for a redraw, and a null or empty text draws nothing. Alpha and colour
 * filter are passed to the text paint.
 */
package com.welmerel.bizcal.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The number on the year view's column switch icon (how many months a row shows), drawn small and
 * bold at the lower end of the icon it is layered on.
 */
public class YearActionBarNumberDrawable extends Drawable {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private String mCount;

    public YearActionBarNumberDrawable(Context context, String count) {
        // Null is stored as "" so draw's isEmpty check never meets null.
        mCount = count != null ? count : "";
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 9sp is converted to pixels with the display metrics, so the size follows the user's font
        // scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, context.getResources().getDisplayMetrics()));
    }

    public void setCount(String count) {
        mCount = count != null ? count : "";
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCount.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTextBounds);
        float x = bounds.exactCenterX();
        // y is the text baseline. For bounds 0..100 in height it is 100 - 20 = 80, and x is the
        // centre because the paint aligns text to CENTER.
        float y = bounds.bottom - bounds.height() * 0.2f;
        canvas.drawText(mCount, x, y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the glyph pixels are painted and the rest of the bounds stays
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
