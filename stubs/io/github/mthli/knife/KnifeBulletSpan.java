/*
 * Stand-in for io.github.mthli.knife.KnifeBulletSpan (the Knife rich-text editor, not served by a
 * Maven repository): a bullet of a given colour, radius and gap in front of a paragraph.
 */
package io.github.mthli.knife;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

/**
 * Extends the platform BulletSpan, whereas Knife's class only implements LeadingMarginSpan, so any
 * code that looks for BulletSpan instances also matches these bullets.
 */
public class KnifeBulletSpan extends BulletSpan {
    private final int bulletColor;
    private final int bulletRadius;
    private final int bulletGapWidth;

    public KnifeBulletSpan(int bulletColor, int bulletRadius, int bulletGapWidth) {
        this.bulletColor = bulletColor;
        this.bulletRadius = bulletRadius;
        this.bulletGapWidth = bulletGapWidth;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 2 * bulletRadius + bulletGapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout l) {
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            int oldColor = p.getColor();
            p.setColor(bulletColor);
            p.setStyle(Paint.Style.FILL);
            c.drawCircle(x + dir * bulletRadius, (top + bottom) / 2.0f, bulletRadius, p);
            p.setColor(oldColor);
            p.setStyle(style);
        }
    }
}
