package com.welmerel.bizcal.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Lists in HTML descriptions: &lt;ul&gt; items get a bullet, &lt;ol&gt; items their number
 * ({@link MyNumberSpan}), also nested. The list tags are renamed first ({@link #overrideTags}),
 * since the framework's own list handling knows no numbers.
 */
public class MyKnifeTagHandler implements Html.TagHandler {

	static final String TAG_UL = "bc2ul";
	static final String TAG_OL = "bc2ol";
	static final String TAG_LI = "bc2li";

	private final TextPaint mPaint;
	private final Context mContext;
	/** Open lists: 0 for a bullet list, else the next number of an ordered list. */
	private final Deque<int[]> mLists = new ArrayDeque<>();
	private final Deque<Integer> mItemStarts = new ArrayDeque<>();

	public MyKnifeTagHandler(TextPaint paint, Context context) {
		mPaint = paint;
		mContext = context;
	}

	/** Renames the list tags so that this handler gets them. */
	public String overrideTags(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("(?i)<ul(\\s[^>]*)?>", "<" + TAG_UL + ">")
				.replaceAll("(?i)</ul\\s*>", "</" + TAG_UL + ">")
				.replaceAll("(?i)<ol(\\s[^>]*)?>", "<" + TAG_OL + ">")
				.replaceAll("(?i)</ol\\s*>", "</" + TAG_OL + ">")
				.replaceAll("(?i)<li(\\s[^>]*)?>", "<" + TAG_LI + ">")
				.replaceAll("(?i)</li\\s*>", "</" + TAG_LI + ">");
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (TAG_UL.equalsIgnoreCase(tag) || TAG_OL.equalsIgnoreCase(tag)) {
			if (opening) {
				mLists.push(new int[]{TAG_OL.equalsIgnoreCase(tag) ? 1 : 0});
			} else if (!mLists.isEmpty()) {
				mLists.pop();
			}
			startNewLine(output);
		} else if (TAG_LI.equalsIgnoreCase(tag)) {
			if (opening) {
				startNewLine(output);
				mItemStarts.push(output.length());
			} else if (!mItemStarts.isEmpty()) {
				int start = mItemStarts.pop();
				if (output.length() == start) {
					// an empty item still gets its marker
					output.append('\u0000');
				}
				int end = output.length();
				int[] list = mLists.peek();
				Object span = list != null && list[0] > 0 ? new MyNumberSpan(mPaint, list[0]++) : new BulletSpan(bulletGap());
				output.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				startNewLine(output);
			}
		}
	}

	private int bulletGap() {
		return Math.round(8 * mContext.getResources().getDisplayMetrics().density);
	}

	private static void startNewLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}
}
