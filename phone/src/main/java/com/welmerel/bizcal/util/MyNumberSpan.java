package com.welmerel.bizcal.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

/**
 * The number of an ordered list item ("3."), drawn in front of its paragraph.
 */
public class MyNumberSpan implements LeadingMarginSpan {

	private final int mNumber;
	private final String mText;
	private final int mWidth;

	/**
	 * @param paint the paint of the text the paragraph is drawn with (for the number's width)
	 */
	public MyNumberSpan(TextPaint paint, int number) {
		mNumber = number;
		mText = number + ".";
		// room for two digits, the dot and a space, so numbers line up
		mWidth = (int) Math.ceil(paint.measureText("00. "));
	}

	/** The number as text, without the dot. */
	public String getNumber() {
		return Integer.toString(mNumber);
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return mWidth;
	}

	@Override
	public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
			CharSequence text, int start, int end, boolean first, Layout layout) {
		if (!first || !(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) {
			return;
		}
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		float width = paint.measureText(mText);
		float position = dir > 0 ? x + mWidth - paint.measureText(" ") - width : x - mWidth + paint.measureText(" ");
		canvas.drawText(mText, position, baseline, paint);
		paint.setStyle(style);
	}
}
