package com.welmerel.bizcal.view.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows the progress of the work it started: progress 0 is the idle button with
 * its text, 1 to 99 draws a progress ring (and the button can't be pressed), 100 shows a check
 * mark ("done"), and a negative value shows a cross ("failed"). Pressing it again is possible
 * once the work is done or failed.
 */
public class CircularProgressButton extends AppCompatButton {

    private static final String DONE = "\u2713";
    private static final String FAILED = "\u2715";

    private int mProgress;
    private CharSequence mIdleText;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mIdleText = getText();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        if (mProgress == 0 && progress != 0) {
            // Keeps the idle text as it was when the work started.
            mIdleText = getText();
        }
        mProgress = Math.min(progress, 100);
        if (mProgress == 0) {
            setText(mIdleText);
            setEnabled(true);
        } else if (mProgress == 100) {
            setText(DONE);
            setEnabled(true);
        } else if (mProgress < 0) {
            setText(FAILED);
            setEnabled(true);
        } else {
            setText("");
            setEnabled(false);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress > 0 && mProgress < 100) {
            int color = getCurrentTextColor();
            mRingPaint.setColor(color);
            mTrackPaint.setColor(color);
            mTrackPaint.setAlpha(60);
            float stroke = mRingPaint.getStrokeWidth();
            float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
            canvas.drawOval(mRect, mTrackPaint);
            canvas.drawArc(mRect, -90, 360f * mProgress / 100f, false, mRingPaint);
        }
    }
}
