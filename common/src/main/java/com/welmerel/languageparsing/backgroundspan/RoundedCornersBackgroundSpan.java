/*
 * Gives highlighted text parts a filled, rounded background by drawing them itself. getSize
 * reserves the text width plus padding on both sides plus the spacing, and draw fills a rounded
 * rectangle inside that box before drawing the text. The Builder keeps parts and optional colours
 * in two parallel lists. build joins them into one SpannableStringBuilder and gives each coloured
 * part its own span, using the padding, spacing and radius in force when build runs.
 */
package com.welmerel.languageparsing.backgroundspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a text part on a coloured background with rounded corners (used to highlight the words
 * that voice input recognised). The part stays on one line; textPadding is the room between text
 * and background edge, partsSpacing the gap kept free on both sides of the background.
 * Build the text with {@link Builder}.
 */
public class RoundedCornersBackgroundSpan extends ReplacementSpan {

    private final int mBackgroundColor;
    private final float mTextPadding;
    private final float mPartsSpacing;
    private final float mCornersRadius;
    /**
     * Each span owns its paint and rectangle, and draw reuses them instead of allocating per call.
     */
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundedCornersBackgroundSpan(int backgroundColor, float textPadding, float partsSpacing, float cornersRadius) {
        mBackgroundColor = backgroundColor;
        mTextPadding = textPadding;
        mPartsSpacing = partsSpacing;
        mCornersRadius = cornersRadius;
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Copying the paint's metrics keeps the line at normal text height.
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        // Text 40 px wide, with padding 4 and spacing 6, reserves 40 + 8 + 6 = 54 px.
        return Math.round(paint.measureText(text, start, end) + 2 * mTextPadding + mPartsSpacing);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float textWidth = paint.measureText(text, start, end);
        // Half of the spacing goes left and half stays free right of the background: 3 + 48 + 3 in
        // the example.
        float left = x + mPartsSpacing / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Horizontally the box gets the full padding on each side. Vertically it runs from the
        // ascent to the descent around baseline y, widened by half the padding at each end.
        mRect.set(left, y + metrics.ascent - mTextPadding / 2f,
                left + textWidth + 2 * mTextPadding, y + metrics.descent + mTextPadding / 2f);
        mBackgroundPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, mCornersRadius, mCornersRadius, mBackgroundPaint);
        // The text starts one padding inside the box, on the caller's baseline and with the
        // caller's paint.
        canvas.drawText(text, start, end, left + mTextPadding, y, paint);
    }

    /**
     * Collects text parts, some with a background colour, and builds the spannable text.
     */
    public static class Builder {

        private final Context mContext;
        private final List<CharSequence> mParts = new ArrayList<>();
        private final List<Integer> mColors = new ArrayList<>();
        private float mTextPadding;
        private float mPartsSpacing;
        private float mCornersRadius;

        public Builder(Context context) {
            mContext = context;
        }

        /** Adds plain text. */
        public Builder addTextPart(CharSequence text) {
            mParts.add(text);
            // A null colour marks plain text. Both lists always grow together, so index i pairs a
            // part with its colour.
            mColors.add(null);
            return this;
        }

        /** Adds text drawn on a rounded background of backgroundColor. */
        public Builder addTextPart(CharSequence text, int backgroundColor) {
            mParts.add(text);
            mColors.add(backgroundColor);
            return this;
        }

        public Builder setTextPadding(float textPadding) {
            mTextPadding = textPadding;
            return this;
        }

        public Builder setPartsSpacing(float partsSpacing) {
            mPartsSpacing = partsSpacing;
            return this;
        }

        public Builder setCornersRadius(float cornersRadius) {
            mCornersRadius = cornersRadius;
            return this;
        }

        public Builder setCornersRadiusRes(int dimenRes) {
            // getDimension returns the resource value in pixels.
            mCornersRadius = mContext.getResources().getDimension(dimenRes);
            return this;
        }

        public Spannable build() {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (int i = 0; i < mParts.size(); i++) {
                CharSequence part = mParts.get(i);
                // Null or empty parts are skipped together with their colour, so no empty span is
                // made.
                if (part == null || part.length() == 0) {
                    continue;
                }
                int start = builder.length();
                builder.append(part);
                Integer color = mColors.get(i);
                if (color != null) {
                    // EXCLUSIVE_EXCLUSIVE keeps text later inserted at a part's edges outside its
                    // background.
                    builder.setSpan(new RoundedCornersBackgroundSpan(color, mTextPadding, mPartsSpacing, mCornersRadius),
                            start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return builder;
        }
    }
}
