package com.welmerel.bizcal.ui.anonymous;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.ThemeUtil;

/**
 * Placeholder pictures for people without a contact photo (and for contact groups), in the
 * colours of the current theme: grey on light themes, light grey on dark ones.
 */
public final class AnonUtil {

    private static final int ICON_COLOR_LIGHT_THEME = 0xFF757575;
    private static final int ICON_COLOR_DARK_THEME = 0xFFBDBDBD;
    private static final int CIRCLE_COLOR_LIGHT_THEME = 0xFFE0E0E0;
    private static final int CIRCLE_COLOR_DARK_THEME = 0xFF424242;

    private AnonUtil() {
    }

    /**
     * The person icon.
     *
     * @param onCircle whether the picture will be shown on a circle (list rows); the icon is the
     *                 same, the circle is drawn by {@link #loadThemedAnonymousDrawable}
     */
    public static int getAnonymousDrawableResId(Context context, boolean onCircle) {
        return R.drawable.ic_person_24dp;
    }

    /** The person icon tinted for the theme, on a circle if asked for. */
    public static Drawable loadThemedAnonymousDrawable(Context context, boolean onCircle) {
        return loadThemed(context, getAnonymousDrawableResId(context, onCircle), onCircle);
    }

    /** The contact group icon tinted for the theme, on a circle if asked for. */
    public static Drawable loadThemedGroupDrawable(Context context, boolean onCircle) {
        return loadThemed(context, R.drawable.ic_contacts_36dp, onCircle);
    }

    /**
     * The person icon in white (or black on light colours) on a circle of {@code color}, as a
     * square bitmap of {@code size} pixels with the icon inset by {@code padding} pixels.
     */
    public static Bitmap loadAnonymousDrawableAsBitmap(Context context, int color, int size, int padding) {
        int side = Math.max(1, size);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);

        Drawable icon = ContextCompat.getDrawable(context, getAnonymousDrawableResId(context, true));
        if (icon != null) {
            icon = icon.mutate();
            icon.setTint(ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? Color.WHITE : Color.BLACK);
            int inset = Math.max(0, Math.min(padding, side / 2 - 1));
            icon.setBounds(inset, inset, side - inset, side - inset);
            icon.draw(canvas);
        }
        return bitmap;
    }

    private static Drawable loadThemed(Context context, int drawableResId, boolean onCircle) {
        Drawable icon = ContextCompat.getDrawable(context, drawableResId);
        if (icon == null) {
            return null;
        }
        boolean dark = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));
        icon = icon.mutate();
        icon.setTint(dark ? ICON_COLOR_DARK_THEME : ICON_COLOR_LIGHT_THEME);
        if (!onCircle) {
            return icon;
        }
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(dark ? CIRCLE_COLOR_DARK_THEME : CIRCLE_COLOR_LIGHT_THEME);
        int size = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        circle.setIntrinsicWidth(size * 2);
        circle.setIntrinsicHeight(size * 2);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{circle, icon});
        int inset = size / 2;
        layers.setLayerInset(1, inset, inset, inset, inset);
        return layers;
    }
}
