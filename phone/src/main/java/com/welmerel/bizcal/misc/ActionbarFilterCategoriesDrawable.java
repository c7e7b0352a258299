/*
 * Draws a two-by-two grid of squares centered in the canvas clip bounds. The squares take the
 * colors of the first four categories in reading order. Squares without a category stay white with
 * a black or dark gray border, chosen by theme, while category squares get a darker shade of their
 * fill as border. The category list is set separately and read again on each draw call.
 */
package com.welmerel.bizcal.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.ArrayList;

/**
 * An actionbar icon of four squares, filled with the colors of up to four of the given categories.
 */
public class ActionbarFilterCategoriesDrawable extends Drawable {

    /**
     * Kept so the current theme can be looked up on every draw.
     */
    private final Context mContext;
    private final Paint mPaintFill;
    private final Paint mPaintBorder;
    /**
     * Three stroke widths, used both as the gap between squares and to shrink their size.
     */
    private final float mPadding;
    /**
     * Raw list whose elements draw casts to Category; a null list, or one with fewer than four
     * entries, leaves the remaining squares white.
     */
    private ArrayList mCategories;

    public ActionbarFilterCategoriesDrawable(Context context) {
        final float density = context.getResources().getDimension(R.dimen.filter_categories_icon_stroke_width);
        mContext = context;
        mPaintBorder = new Paint();
        mPaintBorder.setStrokeWidth(density);
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintFill = new Paint();
        mPaintFill.setStyle(Paint.Style.FILL);
        mPadding = 3 * density;
    }

    /**
     * Stored by reference without copying, so the next draw reads whatever the list then holds.
     */
    public void setCategories(ArrayList categories) {
        mCategories = categories;
    }

    @Override
    public void draw(Canvas canvas) {
        final RectF[] rectangles = new RectF[4];
        final Rect rect = canvas.getClipBounds();
        // Only the width feeds the size. Example: with bounds from 0 to 48 wide and a stroke width
        // of 2, padding is 6 and size is 24 − 16 = 8. The first column starts at 24 − 3 − 8 = 13,
        // the second at 27, leaving a 6-pixel gap.
        final float size = (rect.width() / 2.0f) - (mPadding * 2.666666667f);
        final float leftTopX1 = (rect.centerX() - (mPadding / 2.0f)) - size;
        final float leftTopY1 = (rect.centerY() - (mPadding / 2.0f)) - size;
        // The second column and row start half a padding past the center, so the two squares on
        // each axis sit a full padding apart.
        final float leftTopX2 = (rect.centerX() + (mPadding / 2.0f));
        final float leftTopY2 = (rect.centerY() + (mPadding / 2.0f));

        mPaintFill.setColor(0xFFFFFFFF);
        rectangles[0] = new RectF(leftTopX1, leftTopY1, leftTopX1 + size, leftTopY1 + size);
        rectangles[1] = new RectF(leftTopX2, leftTopY1, leftTopX2 + size, leftTopY1 + size);
        rectangles[2] = new RectF(leftTopX1, leftTopY2, leftTopX1 + size, leftTopY2 + size);
        rectangles[3] = new RectF(leftTopX2, leftTopY2, leftTopX2 + size, leftTopY2 + size);

        boolean isDark = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext));
        for (int i = 0; i < 4; i++) {

            int colorFill = 0xFFFFFFFF;
            int colorStroke = isDark ? 0xFF000000 : 0xFF444444;

            // Indexes 0 to 3 map to top-left, top-right, bottom-left and bottom-right.
            if (mCategories != null && mCategories.size() > i) {
                colorFill = ((Category) mCategories.get(i)).getColor();
                colorStroke = SharedColorUtil.getDarkerColor(colorFill, 130);
            }

            // White goes down first, so a category color with transparency shows over white rather
            // than over whatever lies beneath the icon.
            mPaintFill.setColor(0xFFFFFFFF);
            canvas.drawRect(rectangles[i], mPaintFill);
            mPaintFill.setColor(colorFill);
            mPaintBorder.setColor(colorStroke);
            canvas.drawRect(rectangles[i], mPaintFill);
            canvas.drawRect(rectangles[i], mPaintBorder);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
