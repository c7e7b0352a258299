package com.welmerel.bizcal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

/**
 * HTML of the rich description editor: read with the app's list handling, written with bold,
 * italic, underline, strike-through, links, bullet and numbered lists.
 */
public final class MyKnifeParser {

	private MyKnifeParser() {
	}

	public static Spanned fromHtml(String html, TextPaint paint, Context context) {
		return Util.fromHtmlDescription(html, false, paint, context);
	}

	/**
	 * @param fullDocument write a complete document (html and body elements), as services that
	 *                     store HTML bodies (Microsoft) expect
	 */
	public static String toHtml(Spanned text, TextPaint paint, Context context, boolean fullDocument) {
		StringBuilder html = new StringBuilder();
		String listOpen = null;
		int start = 0;
		int length = text.length();
		while (start <= length) {
			int end = TextUtils.indexOf(text, '\n', start);
			if (end < 0) {
				end = length;
			}
			String list = null;
			if (text.getSpans(start, end, MyNumberSpan.class).length > 0 && end > start) {
				list = "ol";
			} else if (text.getSpans(start, end, BulletSpan.class).length > 0 && end > start) {
				list = "ul";
			}
			if (listOpen != null && !listOpen.equals(list)) {
				html.append("</").append(listOpen).append('>');
				listOpen = null;
			}
			if (list != null) {
				if (listOpen == null) {
					html.append('<').append(list).append('>');
					listOpen = list;
				}
				html.append("<li>");
				appendInline(html, text, start, end);
				html.append("</li>");
			} else {
				appendInline(html, text, start, end);
				if (end < length) {
					html.append("<br>");
				}
			}
			start = end + 1;
		}
		if (listOpen != null) {
			html.append("</").append(listOpen).append('>');
		}
		return fullDocument ? "<html><body>" + html + "</body></html>" : html.toString();
	}

	/** Text of a paragraph with its character styles as tags. */
	private static void appendInline(StringBuilder html, Spanned text, int start, int end) {
		int position = start;
		while (position < end) {
			int next = text.nextSpanTransition(position, end, Object.class);
			StringBuilder close = new StringBuilder();
			for (Object span : text.getSpans(position, next, Object.class)) {
				if (text.getSpanStart(span) > position || text.getSpanEnd(span) < next || text.getSpanStart(span) == text.getSpanEnd(span)) {
					continue;
				}
				String tag = null;
				String open = null;
				if (span instanceof StyleSpan) {
					int style = ((StyleSpan) span).getStyle();
					if (style == Typeface.BOLD) {
						tag = "b";
					} else if (style == Typeface.ITALIC) {
						tag = "i";
					} else if (style == Typeface.BOLD_ITALIC) {
						open = "<b><i>";
						close.insert(0, "</i></b>");
					}
				} else if (span instanceof UnderlineSpan) {
					tag = "u";
				} else if (span instanceof StrikethroughSpan) {
					tag = "s";
				} else if (span instanceof URLSpan) {
					open = "<a href=\"" + TextUtils.htmlEncode(((URLSpan) span).getURL()) + "\">";
					close.insert(0, "</a>");
				}
				if (tag != null) {
					html.append('<').append(tag).append('>');
					close.insert(0, "</" + tag + ">");
				} else if (open != null) {
					html.append(open);
				}
			}
			String part = text.subSequence(position, next).toString().replace("\u0000", "");
			html.append(TextUtils.htmlEncode(part));
			html.append(close);
			position = next;
		}
	}
}
