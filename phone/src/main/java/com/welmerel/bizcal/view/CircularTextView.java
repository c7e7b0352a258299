package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A short text (initials, "+15") on a filled circle. The circle colour is set with
 * setSolidColor; calculateTextColorFromSolidColor then picks black or white text, whichever reads
 * better on it. The view is kept square so the circle is round.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSolidColor = Color.TRANSPARENT;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCirclePaint.setStyle(Paint.Style.FILL);
        setGravity(Gravity.CENTER);
    }

    public void setSolidColor(int color) {
        mSolidColor = color;
        mCirclePaint.setColor(color);
        invalidate();
    }

    /** The circle colour as a colour text ("#AARRGGBB", e.g. from ColorUtil.convertRandomStringToHexColor); null leaves it. */
    public void setSolidColor(String hexColor) {
        if (hexColor != null) {
            setSolidColor(Color.parseColor(hexColor));
        }
    }

    public int getSolidColor() {
        return mSolidColor;
    }

    /**
     * Black text on light circles, white on dark ones (by perceived luminance).
     */
    public void calculateTextColorFromSolidColor() {
        double luminance = (0.299 * Color.red(mSolidColor) + 0.587 * Color.green(mSolidColor)
                + 0.114 * Color.blue(mSolidColor)) / 255d;
        setTextColor(luminance > 0.6 ? Color.BLACK : Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Color.alpha(mSolidColor) != 0) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
        }
        super.onDraw(canvas);
    }
}
