/*
 * buildPath makes the outline as one Path: a rounded body that leaves room below for the pointer
 * and right and below for the shadow offset, plus a triangle at the bottom centre. When a shadow
 * is on, draw builds mPath twice: first shifted by the offset and filled in the shadow paint, then
 * unshifted in the fill colour on top. getPadding reports insets that match this outline.
 */
package com.welmerel.bizcal.view.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The background of a map marker's info window: a rounded speech bubble in the item's colour
 * with a small pointer at the bottom centre (towards the marker). With a shadow, a soft darker
 * copy is drawn underneath. The padding keeps the content off the pointer and the edges.
 */
public class BubbleDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final boolean mShadow;
    private final float mCornerRadius;
    private final float mPointerSize;
    private final int mPadding;
    private final float mShadowOffset;

    public BubbleDrawable(Context context, boolean shadow) {
        // Sizes are in dp and scaled by density; without a shadow the offset is 0, so the body
        // takes the full width.
        float density = context.getResources().getDisplayMetrics().density;
        mShadow = shadow;
        mCornerRadius = 6 * density;
        mPointerSize = 8 * density;
        mPadding = Math.round(8 * density);
        mShadowOffset = shadow ? 1.5f * density : 0;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(0x40000000);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        if (mShadow) {
            buildPath(bounds, mShadowOffset);
            canvas.drawPath(mPath, mShadowPaint);
        }
        buildPath(bounds, 0);
        canvas.drawPath(mPath, mPaint);
    }

    private void buildPath(Rect bounds, float offset) {
        float left = bounds.left + offset;
        float top = bounds.top + offset;
        // At density 2 on bounds 0,0,200,100 the body ends at right 197 and bottom 100-16-3=81,
        // and the tip sits at 97. The shadow pass, with offset 3, spans 3 to 200 and 3 to 84.
        float right = bounds.right - mShadowOffset + offset;
        float bottom = bounds.bottom - mPointerSize - mShadowOffset + offset;
        mPath.reset();
        mRect.set(left, top, right, bottom);
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        float cx = (left + right) / 2f;
        Path pointer = new Path();
        // The triangle starts one pixel inside the body so the two shapes overlap and leave no
        // seam.
        pointer.moveTo(cx - mPointerSize, bottom - 1);
        pointer.lineTo(cx, bottom + mPointerSize);
        pointer.lineTo(cx + mPointerSize, bottom - 1);
        pointer.close();
        mPath.addPath(pointer);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // With the numbers above the padding is 16,16,19,35, which keeps content out of the shadow
        // strip and the pointer.
        padding.set(mPadding, mPadding, mPadding + Math.round(mShadowOffset),
                mPadding + Math.round(mPointerSize + mShadowOffset));
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners and the area beside the pointer stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
