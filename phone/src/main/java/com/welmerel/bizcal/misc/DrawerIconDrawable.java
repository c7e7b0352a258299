package com.welmerel.bizcal.misc;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The navigation icon of the toolbar, morphing from the drawer icon (three lines, parameter 0) to
 * the back arrow (parameter 1); values in between are drawn as the transition, so the change can
 * be animated. The lines are drawn in the stroke colour (a colour filter tints them).
 */
public class DrawerIconDrawable extends Drawable {

    private static final float SIZE_DP = 24f;
    private static final float BAR_LENGTH_DP = 18f;
    private static final float BAR_GAP_DP = 5f;
    private static final float STROKE_DP = 2f;
    private static final float ARROW_HEAD_DP = 8f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mSize;
    private final float mBarLength;
    private final float mBarGap;
    private final float mArrowHead;
    private float mParameter;

    public DrawerIconDrawable(Resources resources) {
        mSize = Math.round(dp(resources, SIZE_DP));
        mBarLength = dp(resources, BAR_LENGTH_DP);
        mBarGap = dp(resources, BAR_GAP_DP);
        mArrowHead = dp(resources, ARROW_HEAD_DP);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(dp(resources, STROKE_DP));
        mPaint.setColor(0xFFFFFFFF);
    }

    private static float dp(Resources resources, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
    }

    /** 0 = drawer icon, 1 = back arrow. */
    public float getParameter() {
        return mParameter;
    }

    public void setParameter(float parameter) {
        float value = Math.max(0f, Math.min(1f, parameter));
        if (value != mParameter) {
            mParameter = value;
            invalidateSelf();
        }
    }

    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float p = mParameter;
        float half = mBarLength / 2f;
        boolean rtl = getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;

        mPath.rewind();
        // middle bar: full length -> shaft of the arrow
        mPath.moveTo(cx - half, cy);
        mPath.lineTo(cx + half, cy);
        // top and bottom bars: from the outer lines to the two strokes of the arrow head
        float headX = cx - half;
        float headDelta = mArrowHead * 0.7071f;
        float topStartX = lerp(cx - half, headX, p);
        float topStartY = lerp(cy - mBarGap, cy, p);
        float topEndX = lerp(cx + half, headX + headDelta, p);
        float topEndY = lerp(cy - mBarGap, cy - headDelta, p);
        mPath.moveTo(topStartX, topStartY);
        mPath.lineTo(topEndX, topEndY);
        float bottomEndY = lerp(cy + mBarGap, cy + headDelta, p);
        float bottomStartY = lerp(cy + mBarGap, cy, p);
        mPath.moveTo(topStartX, bottomStartY);
        mPath.lineTo(topEndX, bottomEndY);

        canvas.save();
        // the arrow points to the start side: mirrored in right-to-left layouts
        if (rtl) {
            canvas.scale(-1f, 1f, cx, cy);
        }
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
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
        return PixelFormat.TRANSLUCENT;
    }
}
