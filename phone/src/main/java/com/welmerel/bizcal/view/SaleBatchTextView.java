/*
 * Draws a sixteen-pointed star badge behind centred text and keeps the view square. onMeasure
 * widens the shorter side, onSizeChanged builds the star outline for the final size, and onDraw
 * fills that outline before the text is drawn on top.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The sale badge of the "go pro" screen: a short text such as "30%" centred on a round,
 * star-edged badge: red with white text unless setBadgeColor gives another badge colour.
 */
public class SaleBatchTextView extends AppCompatTextView {

    /**
     * Number of star tips; the outline has twice as many vertices, alternating tip and notch.
     */
    private static final int POINTS = 16;

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public SaleBatchTextView(Context context) {
        super(context);
        init();
    }

    public SaleBatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SaleBatchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBadgePaint.setStyle(Paint.Style.FILL);
        mBadgePaint.setColor(0xFFE53935);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setBadgeColor(int color) {
        mBadgePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measured 80 x 40 text becomes 80 x 80, so the star is never squeezed.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath.reset();
        float cx = w / 2f;
        float cy = h / 2f;
        float outer = Math.min(w, h) / 2f;
        // Notches sit at 86% of the tip radius, e.g. 50px tips and 43px notches on a 100px view.
        float inner = outer * 0.86f;
        for (int i = 0; i < POINTS * 2; i++) {
            // Vertices step by half a tip spacing (11.25 degrees) and start at -90 degrees, so the
            // first tip points straight up.
            double angle = Math.PI * i / POINTS - Math.PI / 2;
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is filled first so the text drawn by super lands on top of it.
        canvas.drawPath(mPath, mBadgePaint);
        super.onDraw(canvas);
    }
}
