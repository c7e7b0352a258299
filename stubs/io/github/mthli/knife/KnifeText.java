/*
 * Stand-in for io.github.mthli.knife.KnifeText (the Knife rich-text editor, not served by a Maven
 * repository): an EditText that applies and removes bold, italic, underline, strikethrough, bullet,
 * quote and link formatting on the selection, and converts to and from HTML. Subclasses override
 * the protected ...Valid / ...Invalid / contain... steps. Only the members the project uses.
 */
package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class KnifeText extends EditText {
    public static final int FORMAT_BOLD = 0x01;
    public static final int FORMAT_ITALIC = 0x02;
    public static final int FORMAT_UNDERLINED = 0x03;
    public static final int FORMAT_STRIKETHROUGH = 0x04;
    public static final int FORMAT_BULLET = 0x05;
    public static final int FORMAT_QUOTE = 0x06;
    public static final int FORMAT_LINK = 0x07;

    /**
     * These fields keep their initial values for the view's whole life. The constructors pass
     * attrs only to EditText and read none of the bullet or link attributes that the Knife class
     * takes from XML, and nothing here changes the fields afterwards.
     */
    private int bulletColor = 0xFF0288D1;
    private int bulletRadius = 4;
    private int bulletGapWidth = 16;
    private int linkColor = 0;
    private boolean linkUnderline = true;

    public KnifeText(Context context) {
        super(context);
    }

    public KnifeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnifeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Character styles ----------------------------------------------------------------------

    public void bold(boolean valid) {
        if (valid) {
            styleValid(Typeface.BOLD, getSelectionStart(), getSelectionEnd());
        } else {
            styleInvalid(Typeface.BOLD, getSelectionStart(), getSelectionEnd());
        }
    }

    public void italic(boolean valid) {
        if (valid) {
            styleValid(Typeface.ITALIC, getSelectionStart(), getSelectionEnd());
        } else {
            styleInvalid(Typeface.ITALIC, getSelectionStart(), getSelectionEnd());
        }
    }

    protected void styleValid(int style, int start, int end) {
        if (start < end && (style == Typeface.BOLD || style == Typeface.ITALIC)) {
            getEditableText().setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    protected void styleInvalid(int style, int start, int end) {
        if (start >= end) {
            return;
        }
        for (StyleSpan span : getEditableText().getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() == style) {
                cut(span, start, end, new StyleSpan(style), new StyleSpan(style));
            }
        }
    }

    protected boolean containStyle(int style, int start, int end) {
        return covered(start, end, StyleSpan.class, style);
    }

    public void underline(boolean valid) {
        if (valid) {
            underlineValid(getSelectionStart(), getSelectionEnd());
        } else {
            underlineInvalid(getSelectionStart(), getSelectionEnd());
        }
    }

    protected void underlineValid(int start, int end) {
        if (start < end) {
            getEditableText().setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    protected void underlineInvalid(int start, int end) {
        if (start >= end) {
            return;
        }
        for (UnderlineSpan span : getEditableText().getSpans(start, end, UnderlineSpan.class)) {
            cut(span, start, end, new UnderlineSpan(), new UnderlineSpan());
        }
    }

    protected boolean containUnderline(int start, int end) {
        return covered(start, end, UnderlineSpan.class, -1);
    }

    public void strikethrough(boolean valid) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (valid) {
            if (start < end) {
                getEditableText().setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (start < end) {
            for (StrikethroughSpan span : getEditableText().getSpans(start, end, StrikethroughSpan.class)) {
                cut(span, start, end, new StrikethroughSpan(), new StrikethroughSpan());
            }
        }
    }

    protected boolean containStrikethrough(int start, int end) {
        return covered(start, end, StrikethroughSpan.class, -1);
    }

    /** Removes span from [start, end), keeping its parts before and after. */
    private void cut(Object span, int start, int end, Object before, Object after) {
        Editable text = getEditableText();
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        text.removeSpan(span);
        if (spanStart < start) {
            text.setSpan(before, spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
            text.setSpan(after, end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Whether every character of [start, end) (or the one before an empty selection) has the span. */
    private <T extends CharacterStyle> boolean covered(int start, int end, Class<T> type, int style) {
        Editable text = getEditableText();
        if (start > end) {
            return false;
        }
        if (start == end) {
            if (start == 0) {
                return false;
            }
            start--;
        }
        for (int i = start; i < end; i++) {
            boolean found = false;
            for (T span : text.getSpans(i, i + 1, type)) {
                if (style < 0 || ((StyleSpan) span).getStyle() == style) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    // Paragraph styles ----------------------------------------------------------------------

    public void bullet(boolean valid) {
        if (valid) {
            bulletValid();
        } else {
            bulletInvalid();
        }
    }

    protected void bulletValid() {
        for (int line : selectedLines()) {
            if (!containBullet(line)) {
                int[] p = paragraph(line);
                getEditableText().setSpan(new KnifeBulletSpan(bulletColor, bulletRadius, bulletGapWidth),
                        p[0], p[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    protected void bulletInvalid() {
        for (int line : selectedLines()) {
            int[] p = paragraph(line);
            for (KnifeBulletSpan span : getEditableText().getSpans(p[0], p[1], KnifeBulletSpan.class)) {
                getEditableText().removeSpan(span);
            }
        }
    }

    protected boolean containBullet() {
        for (int line : selectedLines()) {
            if (!containBullet(line)) {
                return false;
            }
        }
        return true;
    }

    protected boolean containBullet(int index) {
        int[] p = paragraph(index);
        return p != null && p[0] < p[1]
                && getEditableText().getSpans(p[0], p[1], KnifeBulletSpan.class).length > 0;
    }

    /**
     * Marks quotes with the platform QuoteSpan, which uses its default stripe and colour. Knife
     * instead uses its own quote span, whose colour and widths come from the view's attributes.
     */
    public void quote(boolean valid) {
        for (int line : selectedLines()) {
            int[] p = paragraph(line);
            if (valid) {
                if (!containQuote(line) && p[0] < p[1]) {
                    getEditableText().setSpan(new QuoteSpan(), p[0], p[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                for (QuoteSpan span : getEditableText().getSpans(p[0], p[1], QuoteSpan.class)) {
                    getEditableText().removeSpan(span);
                }
            }
        }
    }

    protected boolean containQuote() {
        for (int line : selectedLines()) {
            if (!containQuote(line)) {
                return false;
            }
        }
        return true;
    }

    protected boolean containQuote(int index) {
        int[] p = paragraph(index);
        return p != null && p[0] < p[1] && getEditableText().getSpans(p[0], p[1], QuoteSpan.class).length > 0;
    }

    /** Line indexes (of the text split at '\n') the selection touches. */
    private int[] selectedLines() {
        String[] lines = TextUtils.split(getEditableText().toString(), "\n");
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        int[] found = new int[lines.length];
        int n = 0;
        int lineStart = 0;
        for (int i = 0; i < lines.length; i++) {
            int lineEnd = lineStart + lines[i].length();
            if (lineStart <= selEnd && selStart <= lineEnd) {
                found[n++] = i;
            }
            lineStart = lineEnd + 1;
        }
        int[] result = new int[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }

    /** [start, end) of line index, or null when there is no such line. */
    private int[] paragraph(int index) {
        String[] lines = TextUtils.split(getEditableText().toString(), "\n");
        if (index < 0 || index >= lines.length) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += lines[i].length() + 1;
        }
        return new int[]{start, start + lines[index].length()};
    }

    // Links ----------------------------------------------------------------------------------

    public void link(String link) {
        link(link, getSelectionStart(), getSelectionEnd());
    }

    public void link(String link, int start, int end) {
        if (link != null && !TextUtils.isEmpty(link.trim())) {
            linkValid(link, start, end);
        } else {
            linkInvalid(start, end);
        }
    }

    protected void linkValid(String link, int start, int end) {
        if (start < end) {
            linkInvalid(start, end);
            getEditableText().setSpan(new KnifeURLSpan(link, linkColor, linkUnderline), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    protected void linkInvalid(int start, int end) {
        if (start < end) {
            for (URLSpan span : getEditableText().getSpans(start, end, URLSpan.class)) {
                getEditableText().removeSpan(span);
            }
        }
    }

    protected boolean containLink(int start, int end) {
        if (start > end) {
            return false;
        }
        if (start == end) {
            return start > 0 && getEditableText().getSpans(start - 1, start, URLSpan.class).length > 0;
        }
        for (int i = start; i < end; i++) {
            if (getEditableText().getSpans(i, i + 1, URLSpan.class).length == 0) {
                return false;
            }
        }
        return true;
    }

    // All formats ---------------------------------------------------------------------------

    public boolean contains(int format) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        switch (format) {
            case FORMAT_BOLD:
                return containStyle(Typeface.BOLD, start, end);
            case FORMAT_ITALIC:
                return containStyle(Typeface.ITALIC, start, end);
            case FORMAT_UNDERLINED:
                return containUnderline(start, end);
            case FORMAT_STRIKETHROUGH:
                return containStrikethrough(start, end);
            case FORMAT_BULLET:
                return containBullet();
            case FORMAT_QUOTE:
                return containQuote();
            case FORMAT_LINK:
                return containLink(start, end);
            default:
                return false;
        }
    }

    /** Removes every format from the whole text. */
    public void clearFormats() {
        setText(getEditableText().toString());
        setSelection(getEditableText().length());
    }

    /**
     * Parses with the platform Html class alone. Knife runs its own parser, which also turns lists
     * and block quotes into its bullet and quote spans; here those tags become whatever spans
     * Html.fromHtml produces.
     */
    public void fromHtml(String source) {
        Spanned spanned = Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY);
        setText(spanned, BufferType.EDITABLE);
    }

    /**
     * Serialises with the platform Html.toHtml rather than Knife's own converter, so the markup
     * written for bullets, quotes and links follows the platform's rules.
     */
    public String toHtml() {
        return Html.toHtml((Spannable) getEditableText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }
}
