package com.welmerel.bizcal.misc;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text in the given typeface and at a size relative to the surrounding text (e.g. the
 * smaller, lighter location line under an event title).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;
    private final float mRelativeSize;

    /**
     * @param family       font family name (kept for TypefaceSpan; the typeface decides)
     * @param relativeSize text size factor, 1 keeps the size
     */
    public CustomTypefaceSpan(String family, Typeface typeface, float relativeSize) {
        super(family);
        mTypeface = typeface;
        mRelativeSize = relativeSize;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (mTypeface != null) {
            paint.setTypeface(mTypeface);
        }
        if (mRelativeSize > 0) {
            paint.setTextSize(paint.getTextSize() * mRelativeSize);
        }
    }
}
