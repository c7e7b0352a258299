package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A colour swatch of the theme and widget colour settings: the view's background is the colour,
 * an overlay drawable (a frame matching the light or dark theme) is drawn over it, and with
 * setDrawPro a small "PRO" mark in the corner says that the colour needs the pro version.
 */
public class OverlayImageView extends AppCompatImageView {

    private Drawable mOverlay;
    private boolean mDrawPro;
    private final Paint mProTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mProRect = new RectF();

    public OverlayImageView(Context context) {
        super(context);
        init();
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mProTextPaint.setColor(Color.WHITE);
        mProTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mProTextPaint.setTextSize(8 * density);
        mProBackgroundPaint.setColor(0xCC000000);
    }

    /**
     * Draws the drawable with resource id overlayResId over the colour; 0 removes the overlay.
     */
    public void setOverlay(int overlayResId) {
        mOverlay = overlayResId != 0 ? AppCompatResources.getDrawable(getContext(), overlayResId) : null;
        invalidate();
    }

    public void setDrawPro(boolean drawPro) {
        if (mDrawPro != drawPro) {
            mDrawPro = drawPro;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOverlay != null) {
            mOverlay.setBounds(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            mOverlay.draw(canvas);
        }
        if (mDrawPro) {
            String text = "PRO";
            float density = getResources().getDisplayMetrics().density;
            float padding = 2 * density;
            float textWidth = mProTextPaint.measureText(text);
            float textHeight = mProTextPaint.descent() - mProTextPaint.ascent();
            float right = getWidth() - getPaddingRight();
            float bottom = getHeight() - getPaddingBottom();
            mProRect.set(right - textWidth - 2 * padding, bottom - textHeight - padding, right, bottom);
            canvas.drawRoundRect(mProRect, padding, padding, mProBackgroundPaint);
            canvas.drawText(text, mProRect.left + padding, mProRect.bottom - padding / 2 - mProTextPaint.descent(), mProTextPaint);
        }
    }
}
