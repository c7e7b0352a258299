/*
 * Builds a tile of two-by-two squares once, in the constructor, and repeats it through a
 * BitmapShader, so draw only fills one rectangle. setAlpha and setColorFilter change the same
 * paint that carries the shader.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The grey-and-white checkerboard drawn behind translucent colours, so their transparency shows.
 * The squares are 5 dp; the pattern fills the bounds it is given.
 */
public class AlphaPatternDrawable extends Drawable {

    private static final int LIGHT = 0xFFFFFFFF;
    private static final int DARK = 0xFFCBCBCB;

    private final int mSquareSize;
    private final Paint mPaint = new Paint();

    public AlphaPatternDrawable(Context context) {
        // Rounded to whole pixels and kept at least 1, so the tile bitmap is never zero-sized. At
        // density 2 the squares are 10 px and the tile is 20 px.
        mSquareSize = Math.max(1, Math.round(5 * context.getResources().getDisplayMetrics().density));
        Bitmap tile = Bitmap.createBitmap(mSquareSize * 2, mSquareSize * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        Paint paint = new Paint();
        paint.setColor(LIGHT);
        // The whole tile is painted light first. Darkening the top-right and bottom-left squares
        // then gives a checkerboard when the tile repeats.
        canvas.drawRect(0, 0, mSquareSize * 2, mSquareSize * 2, paint);
        paint.setColor(DARK);
        canvas.drawRect(mSquareSize, 0, mSquareSize * 2, mSquareSize, paint);
        canvas.drawRect(0, mSquareSize, mSquareSize, mSquareSize * 2, paint);
        mPaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Zero-width or zero-height bounds have nothing to fill.
        if (bounds.isEmpty()) {
            return;
        }
        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        // The pattern starts at the bounds' corner, whatever their offset.
        canvas.translate(bounds.left, bounds.top);
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), mPaint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // Two tiles per side. At density 2 that is 40 px.
        return mSquareSize * 4;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSquareSize * 4;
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
        return PixelFormat.OPAQUE;
    }
}
