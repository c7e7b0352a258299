/*
 * Draws a ring around the icon while it is selected, over what the parent view draws, in the
 * colour getIconColor returns at draw time.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * An icon (e.g. a category's coloured tag) that, while selected, gets a ring in its icon colour
 * around it, marking it as the primary choice.
 */
public class SelectableIconImageView extends IconImageView {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectableIconImageView(Context context) {
        super(context);
        init();
    }

    public SelectableIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectableIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The ring is 2dp wide at any screen density.
        mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Forces a redraw so the ring appears or disappears at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Read on every draw, so a changed icon colour also recolours the ring.
            mRingPaint.setColor(getIconColor());
            float stroke = mRingPaint.getStrokeWidth();
            // The stroke is centred on the radius, so half its width is subtracted to keep it
            // inside the view: a 48px view with a 4px stroke gets radius 22 and an outer edge at
            // 24.
            float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mRingPaint);
        }
    }
}
