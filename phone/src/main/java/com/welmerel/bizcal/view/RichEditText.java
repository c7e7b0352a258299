package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.util.MyKnifeParser;
import com.welmerel.bizcal.util.MyNumberSpan;
import com.welmerel.bizcal.util.Util;

import io.github.mthli.knife.KnifeBulletSpan;
import io.github.mthli.knife.KnifePart;
import io.github.mthli.knife.KnifeText;
import io.github.mthli.knife.KnifeURLSpan;

import java.util.ArrayList;
import java.util.List;

public class RichEditText extends KnifeText {
	private EditActivity mEditActivity;
    private BaseItem mItem;
	private boolean mContainsHtml;
	private int mBulletColor;

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

        TypedValue attributeColor = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.html_bullet_color, attributeColor, true);

        mBulletColor = ContextCompat.getColor(context, attributeColor.resourceId);
	}

	public void setEditActivity(EditActivity editActivity) {
		mEditActivity = editActivity;
	}

    public void setItem(BaseItem item) {
        mItem = item;
    }

	public String toHtml() {
        boolean writeMsSyncId;

        if (mContainsHtml || containsAnyStyle()) {
            writeMsSyncId = true;
        } else {
            writeMsSyncId = mItem != null && mItem.isMsSyncEvent();
        }

		return MyKnifeParser.toHtml(getEditableText(), getPaint(), getContext(), writeMsSyncId);
	}

	public void fromHtml(String html) {
		if(Util.textContainsHTML(html)) {
			mContainsHtml = true;
			SpannableStringBuilder spannableString = new SpannableStringBuilder();
			Spanned spanned = MyKnifeParser.fromHtml(html, getPaint(), getContext());
			spannableString.append(spanned);

			switchToKnifeStyle(spannableString, 0, spannableString.length());
			setText(spannableString);
		} else {
			mContainsHtml = false;
			setText(html);
		}
	}

	protected void switchToKnifeStyle(Editable text, int start, int end) {
		BulletSpan[] spans = text.getSpans(start, end, BulletSpan.class);
		BulletSpan span;
		for (int j = 0; j < spans.length; j++) {
			span = spans[j];
			int paragraphStart = text.getSpanStart(span);
			int paragraphEnd = text.getSpanEnd(span);

			text.removeSpan(span);
			text.setSpan(new KnifeBulletSpan(mBulletColor, (int) getContext().getResources().getDimension(R.dimen.html_bullet_radius), (int) getContext().getResources().getDimension(R.dimen.spacing_micro)), paragraphStart, paragraphEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		URLSpan[] urlSpans = text.getSpans(start, end, URLSpan.class);
		URLSpan urlSpan;
		for (int j = 0; j < urlSpans.length; j++) {
			urlSpan = urlSpans[j];
			int urlSpanStart = text.getSpanStart(urlSpan);
			int urlSpanEnd = text.getSpanEnd(urlSpan);

			text.removeSpan(urlSpan);
			text.setSpan(new KnifeURLSpan(urlSpan.getURL(), ContextCompat.getColor(getContext(), R.color.brand_blue_dark), true), urlSpanStart, urlSpanEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

        MyNumberSpan[] numberSpans = text.getSpans(start, end, MyNumberSpan.class);
        MyNumberSpan numberSpan;
        for (int j = 0; j < numberSpans.length; j++) {
            numberSpan = numberSpans[j];
            int numberSpanStart = text.getSpanStart(numberSpan);
            int numberSpanEnd = text.getSpanEnd(numberSpan);

            text.removeSpan(numberSpan);
            String numberString = numberSpan.getNumber();
            int numberInt = Integer.parseInt(numberString.substring(0, numberString.indexOf(".")));
            text.setSpan(new MyNumberSpan(getPaint(), numberInt), numberSpanStart, numberSpanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

	}

	/**
	 * Clear all styles assigned to the selected text, including bold, italic, bullet and ordered list.
	 */
	public void clearFormats() {
		if (getSelectionStart() != getSelectionEnd()) {
			StyleSpan[] spans = getEditableText().getSpans(getSelectionStart(), getSelectionEnd(), StyleSpan.class);
			for (StyleSpan span : spans) {
				StyleSpan start = new StyleSpan(span.getStyle());
				StyleSpan end = new StyleSpan(span.getStyle());

				int spanStart = getEditableText().getSpanStart(span);
				int spanEnd = getEditableText().getSpanEnd(span);
				getEditableText().removeSpan(span);

				if (spanStart < getSelectionStart()) {
					getEditableText().setSpan(start, spanStart, getSelectionStart(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spanEnd > getSelectionEnd()) {
					getEditableText().setSpan(end, getSelectionEnd(), spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

            BulletSpan[] bulletSpans = getEditableText().getSpans(getSelectionStart()-1, getSelectionEnd(), BulletSpan.class);
            for(BulletSpan span : bulletSpans) {
                getEditableText().removeSpan(span);
            }
            MyNumberSpan[] numberSpans = getEditableText().getSpans(getSelectionStart() - 1, getSelectionEnd(), MyNumberSpan.class);
            for(MyNumberSpan span : numberSpans) {
                getEditableText().removeSpan(span);
            }
		} else {
			setText(getEditableText().toString());
			setSelection(getEditableText().length());
		}

        if(mEditActivity != null) {
            mEditActivity.updateHtmlToolbar(0, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_bold));
            mEditActivity.updateHtmlToolbar(1, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_italic));
            mEditActivity.updateHtmlToolbar(2, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_underlined));
            mEditActivity.updateHtmlToolbar(3, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_list));
            mEditActivity.updateHtmlToolbar(4, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_ordered_list));
            mEditActivity.updateHtmlToolbar(5, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_link));
        }
	}

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(mEditActivity != null) {
            mEditActivity.updateHtmlToolbar(0, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_bold));
            mEditActivity.updateHtmlToolbar(1, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_italic));
            mEditActivity.updateHtmlToolbar(2, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_underlined));
            mEditActivity.updateHtmlToolbar(3, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_list));
            mEditActivity.updateHtmlToolbar(4, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_ordered_list));
            mEditActivity.updateHtmlToolbar(5, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_link));
        }
    }

	protected void styleValid(int type, int start, int end) {
		switch (type) {
			case Typeface.NORMAL:
			case Typeface.BOLD:
			case Typeface.ITALIC:
			case Typeface.BOLD_ITALIC: {
				if (start > end) {
					return;
				}

				getEditableText().setSpan(new StyleSpan(type), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
	}

	protected void styleValidExclusive(int type, int start, int end) {
		switch (type) {
			case Typeface.NORMAL:
			case Typeface.BOLD:
			case Typeface.ITALIC:
			case Typeface.BOLD_ITALIC: {
				if (start >= end) {
					return;
				}

				getEditableText().setSpan(new StyleSpan(type), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	protected void styleInvalid(int type, int start, int end) {
		switch (type) {
			case Typeface.NORMAL:
			case Typeface.BOLD:
			case Typeface.ITALIC:
			case Typeface.BOLD_ITALIC: {
				if (start > end) {
					return;
				}

				StyleSpan[] spans = getEditableText().getSpans(start, end, StyleSpan.class);
				ArrayList<KnifePart> parts = new ArrayList<>();
				for (StyleSpan span : spans) {
					if (span.getStyle() == type) {
						parts.add(new KnifePart(getEditableText().getSpanStart(span), getEditableText().getSpanEnd(span)));
						getEditableText().removeSpan(span);
					}
				}

				for (KnifePart part : parts) {
					if (part.isValid()) {
						if (part.getStart() < start) {
							styleValidExclusive(type, part.getStart(), start);
						}

						if (part.getEnd() > end) {
							styleValidExclusive(type, end, part.getEnd());
						}
					}
				}
			}
		}
	}

	/**
	 * Assign or remove Bold style.
	 */
	public void bold(boolean action) {
		if (action) {
			styleValid(Typeface.BOLD, getSelectionStart(), getSelectionEnd());
		} else {
			styleInvalid(Typeface.BOLD, getSelectionStart(), getSelectionEnd());
		}
	}

	/**
	 * Assign or remove Italic style.
	 */
	public void italic(boolean action) {
		if (action) {
			styleValid(Typeface.ITALIC, getSelectionStart(), getSelectionEnd());
		} else {
			styleInvalid(Typeface.ITALIC, getSelectionStart(), getSelectionEnd());
		}
	}

	@Override
	protected void underlineValid(int start, int end) {
		if (start < end) {
			getEditableText().setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (start == end) {
			getEditableText().setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	@Override
	protected void underlineInvalid(int start, int end) {
		if (start > end) {
			return;
		}

		UnderlineSpan[] spans = getEditableText().getSpans(start, end, UnderlineSpan.class);
		ArrayList<KnifePart> parts = new ArrayList<>();
		for (UnderlineSpan span : spans) {
			parts.add(new KnifePart(getEditableText().getSpanStart(span), getEditableText().getSpanEnd(span)));
			getEditableText().removeSpan(span);
		}

		for (KnifePart part : parts) {
			if (part.isValid()) {
				if (part.getStart() < start) {
					underlineValid(part.getStart(), start);
				}

				if (part.getEnd() > end) {
					underlineValid(end, part.getEnd());
				}
			}
		}
	}

	@Override
	protected void bulletValid() {
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");
        String last = lines.length == 0 ? null : lines[lines.length - 1];
        if (last != null) {
            int paragraphStart;
            int paragraphEnd;

            for (int i = 0; i < lines.length; i++) {
                if (containBullet(i)) {
                    continue;
                }
                paragraphStart = 0;
                for (int j = 0; j < i; j++) {
                    paragraphStart += lines[j].length() + 1;
                }

                if(lines[i].isEmpty()) {
                    getText().insert(paragraphStart, "\u0000");
                    bulletValid();
                    return;
                }
                paragraphEnd = paragraphStart + lines[i].length();
                if (paragraphStart >= paragraphEnd) {
                    continue;
                }

                if ((paragraphStart <= getSelectionStart() && getSelectionEnd() <= paragraphEnd)
                        || (getSelectionStart() <= paragraphStart && paragraphEnd <= getSelectionEnd())) {

                } else {
                    paragraphStart = 0;
                    paragraphEnd = 0;
                }

                if (paragraphStart >= paragraphEnd) {
                    continue;
                }

                if (containOrdered()) {
                    MyNumberSpan[] spans = getEditableText().getSpans(paragraphStart, paragraphEnd, MyNumberSpan.class);
                    getEditableText().removeSpan(spans[0]);
                    getEditableText().setSpan(new KnifeBulletSpan(mBulletColor, (int) getContext().getResources().getDimension(R.dimen.html_bullet_radius), (int) getContext().getResources().getDimension(R.dimen.spacing_micro)), paragraphStart, paragraphEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (mEditActivity != null) {
                        mEditActivity.updateHtmlToolbar(3, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_list));
                        mEditActivity.updateHtmlToolbar(4, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_ordered_list));
                    }
                } else {
                    getEditableText().setSpan(new KnifeBulletSpan(mBulletColor, (int) getContext().getResources().getDimension(R.dimen.html_bullet_radius), (int) getContext().getResources().getDimension(R.dimen.spacing_micro)), paragraphStart, paragraphEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            setText(getText().append("\u0000"));
            getEditableText().setSpan(new KnifeBulletSpan(mBulletColor, (int) getContext().getResources().getDimension(R.dimen.html_bullet_radius), (int) getContext().getResources().getDimension(R.dimen.spacing_micro)), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setSelection(getEditableText().length());
        }
        cleanOrdered();
	}

    public void ordered(boolean action) {
        if(action) {
            orderedValid();
        } else {
            orderedInvalid();
        }
    }

    public void orderedValid() {
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");
        String last = lines.length == 0 ? null : lines[lines.length - 1];
        if (last != null) {
            int paragraphStart;
            int paragraphEnd;

            for (int i = 0; i < lines.length; i++) {
                if (containOrdered(i)) {
                    continue;
                }
                paragraphStart = 0;
                for (int j = 0; j < i; j++) {
                    paragraphStart += lines[j].length()+1;

                }
                if(lines[i].isEmpty()) {
                    getText().insert(paragraphStart, "\u0000");
                    orderedValid();
                    return;
                }
                paragraphEnd = paragraphStart + lines[i].length();
                if (paragraphStart >= paragraphEnd) {
                    continue;
                }
                if ((paragraphStart <= getSelectionStart() && getSelectionEnd() <= paragraphEnd)
                        || (getSelectionStart() <= paragraphStart && paragraphEnd <= getSelectionEnd())) {

                } else {
                    paragraphStart = 0;
                    paragraphEnd = 0;
                }

                if(paragraphStart >= paragraphEnd) {
                    continue;
                }

                if(containBullet()) {
                    BulletSpan[] spans = getEditableText().getSpans(paragraphStart, paragraphEnd, BulletSpan.class);
                    getEditableText().removeSpan(spans[0]);
                    getEditableText().setSpan(new MyNumberSpan(getPaint(), 1), paragraphStart, paragraphEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (mEditActivity != null) {
                        mEditActivity.updateHtmlToolbar(3, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_list));
                        mEditActivity.updateHtmlToolbar(4, (IconImageButton) mEditActivity.findViewById(R.id.editevent_html_toolbar_ordered_list));
                    }
                } else {
                    int nextNumber = getNextOrderedNumber(paragraphStart-1);
                    getEditableText().setSpan(new MyNumberSpan(getPaint(), nextNumber), paragraphStart, paragraphEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            setText(getText().append("\u0000"));
            getEditableText().setSpan(new MyNumberSpan(getPaint(), 1), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setSelection(getEditableText().length());
        }
        cleanOrdered();
    }

    public void orderedInvalid() {
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");

        int paragraphStart;
        int paragraphEnd;

        for (int i = 0; i < lines.length; i++) {
            if (containOrdered(i)) {
                paragraphStart = 0;
                for (int j = 0; j < i; j++) {
                    paragraphStart += lines[j].length()+1;

                }
                paragraphEnd = paragraphStart + lines[i].length();
                if (paragraphStart >= paragraphEnd) {
                    continue;
                }
                if((paragraphStart <= getSelectionStart() && getSelectionEnd() <= paragraphEnd)
                        || (getSelectionStart() <= paragraphStart && paragraphEnd <= getSelectionEnd())) {

                } else {
                    paragraphStart = 0;
                    paragraphEnd = 0;
                }

                if (paragraphStart >= paragraphEnd) {
                    continue;
                }
                MyNumberSpan[] spans = getEditableText().getSpans(paragraphStart, paragraphEnd, MyNumberSpan.class);
                for(MyNumberSpan span : spans) {
                    getEditableText().removeSpan(span);
                }
            }
        }

        cleanOrdered();
    }

    /**
     * Clean method to get ordered list ascending based on position.
     */
    public void cleanOrdered() {
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");

        int paragraphStart;
        int paragraphEnd;
        int currentNumber = 1;

        for (int i = 0; i < lines.length; i++) {
            if (containOrdered(i)) {
                paragraphStart = 0;
                for (int j = 0; j < i; j++) {
                    paragraphStart += lines[j].length()+1;

                }
                paragraphEnd = paragraphStart + lines[i].length();
                if (paragraphStart <= paragraphEnd) {
                    MyNumberSpan[] spans = getEditableText().getSpans(paragraphStart, paragraphEnd, MyNumberSpan.class);

                    String numberSpanString = spans[0].getNumber();
                    int thisNumberInt = Integer.parseInt(numberSpanString.substring(0, numberSpanString.indexOf(".")));

                    if(thisNumberInt != currentNumber) {
                        getEditableText().removeSpan(spans[0]);
                        getEditableText().setSpan(new MyNumberSpan(getPaint(), currentNumber), paragraphStart, paragraphEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                currentNumber++;
            } else {
                currentNumber = 1;
            }
        }
    }

	public boolean contains(final int style) {
		final int startSelection = this.getSelectionStart();
		final int endSelection = this.getSelectionEnd();

		switch (style) {
			case FORMAT_BOLD:
				return containStyle(Typeface.BOLD, startSelection, endSelection);
			case FORMAT_ITALIC:
				return containStyle(Typeface.ITALIC, startSelection, endSelection);
			case FORMAT_UNDERLINED:
				return containUnderline(startSelection, endSelection);
			case FORMAT_STRIKETHROUGH:
				return containStrikethrough(startSelection, endSelection);
			case FORMAT_BULLET:
				return containBullet();
			case FORMAT_QUOTE:
				return containQuote();
			case FORMAT_LINK:
				return containLink(startSelection, endSelection);
            case 8: // ordered list
                return containOrdered();
			default:
				return false;
		}
	}

	public boolean containsAnyStyle() {
		StyleSpan[] styleSpans = getEditableText().getSpans(0, this.length(), StyleSpan.class);
		ParagraphStyle[] paragraphStyles = getEditableText().getSpans(0, this.length(), ParagraphStyle.class);
		URLSpan[] urlSpans = getEditableText().getSpans(0, this.length(), URLSpan.class);

		UnderlineSpan[] underlineSpans = getEditableText().getSpans(0, this.length(), UnderlineSpan.class);
		boolean hasUnderline = false;
		if(underlineSpans.length > 0) {
			for(UnderlineSpan span : underlineSpans) {
				if(this.getEditableText().getSpanFlags(span) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE || this.getEditableText().getSpanFlags(span) == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
					hasUnderline = true;
				}
			}
		}

		return styleSpans.length > 0 | paragraphStyles.length > 0 | urlSpans.length > 0 | hasUnderline;
	}

	protected boolean containStyle(int style, int start, int end) {
		switch (style) {
			case Typeface.NORMAL:
			case Typeface.BOLD:
			case Typeface.ITALIC:
			case Typeface.BOLD_ITALIC: {
				if (start > end) {
					return false;
				} else if (start == end) {
					int fStart = start - 1;
					int fEnd = end + 1;
					if (fStart >= 0 && fEnd <= this.getEditableText().length()) {
						StyleSpan[] starts = getEditableText().getSpans(fStart, start, StyleSpan.class);
						StyleSpan[] ends = getEditableText().getSpans(start, fEnd, StyleSpan.class);

						return hasStyle(starts, style) && hasStyle(ends, style);
					} else {
						if (start == 0 || start == getEditableText().length()) {
							StyleSpan[] spans = getEditableText().getSpans(start, start, StyleSpan.class);

							for (StyleSpan span : spans) {
								if (span.getStyle() == style && this.getEditableText().getSpanFlags(span) == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
									return true;
								}
							}
						}

						return false;
					}
				} else {
					StringBuilder textBuilder = new StringBuilder();

					for (int i = start; i < end; i++) {
						StyleSpan[] spans = getEditableText().getSpans(i, i + 1, StyleSpan.class);

						for (StyleSpan span : spans) {
							if (span.getStyle() == style) {
								textBuilder.append(this.getEditableText().subSequence(i, i + 1).toString());
								break;
							}
						}
					}

					String original = this.getEditableText().subSequence(start, end).toString();
					String copy = textBuilder.toString();

					return original.equals(copy);
				}
			}
		}

		return false;
	}

	private boolean hasStyle(StyleSpan[] spans, int style) {
		for (StyleSpan span : spans) {
			if (span.getStyle() == style) {
				return true;
			}
		}
		return false;
	}

	protected boolean containUnderline(int start, int end) {

		if(start > end) {
			return false;
		}

		if(start != end) {
			StringBuilder builder = new StringBuilder();

			for(int i = start; i < end; i++) {
				UnderlineSpan[] spans = this.getEditableText().getSpans(i, i+1, UnderlineSpan.class);

				if(spans != null && spans.length > 0 && (this.getEditableText().getSpanFlags(spans[0]) == Spanned.SPAN_INCLUSIVE_INCLUSIVE
						|| this.getEditableText().getSpanFlags(spans[0]) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)) {
					builder.append(this.getEditableText().subSequence(i, i+1).toString());
				}
			}

			String original = this.getEditableText().subSequence(start, end).toString();
			String copy = builder.toString();

			return original.equals(copy);
		} else {
			boolean result;
			int fStart = start - 1;
			int fEnd = start + 1;

			if (fStart >= 0 && fEnd <= this.getEditableText().length()) {
				UnderlineSpan[] starts = this.getEditableText().getSpans(fStart, start, UnderlineSpan.class);
				UnderlineSpan[] ends = this.getEditableText().getSpans(start, fEnd, UnderlineSpan.class);

				result = starts != null && ends != null && starts.length > 0 && ends.length > 0;

				if (result) {
					int startFlag = this.getEditableText().getSpanFlags(starts[0]);
					int endFlag = this.getEditableText().getSpanFlags(ends[0]);

					result = (startFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE || startFlag == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) &&
						(endFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE || endFlag == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				return result;
			} else {
				if (start == 0) {
					UnderlineSpan[] spans = this.getEditableText().getSpans(start, start, UnderlineSpan.class);
					result = spans != null && spans.length > 0;

					if (result) {
						int flag = this.getEditableText().getSpanFlags(spans[0]);
						result = flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE || flag == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
					}
				} else if (start == this.getEditableText().length()) {
					UnderlineSpan[] spans = this.getEditableText().getSpans(start, start, UnderlineSpan.class);
					result = spans != null && spans.length > 0;

					if (result) {
						int flag = this.getEditableText().getSpanFlags(spans[0]);
						result = flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE;
					}
				} else {
					result = false;
				}

				return result;
			}
		}
	}

	protected boolean containBullet() {
		if(getEditableText().length() == 0) {
			return false;
		}

        String lines[] = TextUtils.split(getEditableText().toString(), "\n");
        int paragraphStart = 0;
        int paragraphEnd = 0;

        List<Integer> paragraphIndexes = new ArrayList<>();

        for (int i = 0; i < lines.length; i++) {
            paragraphStart = 0;
            for (int j = 0; j < i; j++) {
                paragraphStart += lines[j].length()+1;

            }
            paragraphEnd = paragraphStart + lines[i].length();
            if (paragraphStart >= paragraphEnd) {
                continue;
            }
            if((paragraphStart <= getSelectionStart() && getSelectionEnd() <= paragraphEnd)) {
                paragraphIndexes.add(i);
            } else if(getSelectionStart() <= paragraphStart && paragraphEnd <= getSelectionEnd()) {
                paragraphIndexes.add(i);
            }
        }

        // every selected line has to be a bullet line
        for(int index : paragraphIndexes) {
            if(!containBullet(index)) {
                return false;
            }
        }

        return !paragraphIndexes.isEmpty();
	}

	@Override
	protected boolean containBullet(int line) {
		String lines[] = TextUtils.split(getEditableText().toString(), "\n");

		if (line < 0 || line >= lines.length) {
			return false;
		}

		int paragraphStart = 0;
		int paragraphEnd;
		for (int j = 0; j < line; j++) {
			paragraphStart += lines[j].length() + 1;
		}

		paragraphEnd = paragraphStart + lines[line].length();
		if (paragraphStart >= paragraphEnd) {
			return false;
		}

		BulletSpan[] spans = getEditableText().getSpans(paragraphStart, paragraphEnd, BulletSpan.class);
		if (spans.length > 0) {
			int flag = getEditableText().getSpanFlags(spans[0]);

			if (flag != Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
				getEditableText().removeSpan(spans[0]);
				getEditableText().setSpan(new KnifeBulletSpan(mBulletColor, (int) getContext().getResources().getDimension(R.dimen.html_bullet_radius), (int) getContext().getResources().getDimension(R.dimen.spacing_micro)), paragraphStart, paragraphEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return true;
		} else {
			return false;
		}
	}

    public boolean continueBullet(int currentPos){
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");

        int lastLine;
        int currentLine = 0;
        int charCount = 0;

        if(currentPos+1 == getText().length()) {
            if(lines.length > 1) {
                BulletSpan[] spans = getEditableText().getSpans(currentPos-lines[lines.length-2].length(), currentPos-lines[lines.length-2].length()+1, BulletSpan.class);

                return spans.length > 0;
            } else {
                return false;
            }
        }
        // find the first line whose accumulated text length passes the position
        while (currentLine < lines.length && lines[currentLine].length() + charCount <= currentPos) {
            charCount += lines[currentLine].length();
            currentLine++;
        }
        lastLine = currentLine - 1;
        if(lines.length > 1) {
            int fetchLine = lastLine-1 < 0 ? 0 : lastLine-1;
            if(fetchLine > 0 && lines[fetchLine].isEmpty()) {
                fetchLine--;
            }
            BulletSpan[] spans = getEditableText().getSpans(currentPos-lines[fetchLine].length(), currentPos-lines[fetchLine].length(), BulletSpan.class);
            return spans.length > 0;
        } else {
            return false;
        }
    }

    public boolean continueOrdered(int currentPos){
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");

        int lastLine;
        int currentLine = 0;
        int charCount = 0;

        if(currentPos+1 == getText().length()) {
            if(lines.length > 1) {
                MyNumberSpan[] spans = getEditableText().getSpans(currentPos-lines[lines.length-2].length(), currentPos-lines[lines.length-2].length()+1, MyNumberSpan.class);

                return spans.length > 0;
            } else {
                return false;
            }
        }
        while (currentLine < lines.length && lines[currentLine].length() + charCount <= currentPos) {

            charCount += lines[currentLine].length();
            currentLine++;

            if(lines[currentLine-1].isEmpty())
                charCount++;
        }
        lastLine = currentLine - 1;
        if(lines.length > 1) {
            int fetchLine = lastLine-1 < 0 ? 0 : lastLine-1;
            if(fetchLine > 0 && lines[fetchLine].isEmpty()) {
                fetchLine--;
            }
            MyNumberSpan[] spans = getEditableText().getSpans(currentPos-lines[fetchLine].length(), currentPos-lines[fetchLine].length()+1, MyNumberSpan.class);
            return spans.length > 0;
        } else {
            return false;
        }
    }

    public int getNextOrderedNumber(int currentPos) {
        int newNumber = 1;
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");

        if(lines.length > 1) {
            int lastLine;
            int currentLine = 0;
            int charCount = 0;

            while (currentLine < lines.length && lines[currentLine].length() + charCount <= currentPos) {
                charCount += lines[currentLine].length();
                currentLine++;
            }
            lastLine = currentLine - 1;

            int fetchLine = lastLine - 1 < 0 ? 0 : lastLine - 1;
            MyNumberSpan[] spans = getEditableText().getSpans(currentPos - lines[fetchLine].length(), currentPos - lines[fetchLine].length() + 1, MyNumberSpan.class);

            if (spans.length > 0) {
                String numberSpanString = spans[0].getNumber();
                int thisNumberInt = Integer.parseInt(numberSpanString.substring(0, numberSpanString.indexOf(".")));
                newNumber = thisNumberInt + 1;
            }
        }
        return newNumber;
    }

    public boolean containOrdered() {
        if(getEditableText().length() == 0) {
            return false;
        }

        String lines[] = TextUtils.split(getEditableText().toString(), "\n");
        int paragraphStart = 0;
        int paragraphEnd = 0;

        List<Integer> paragraphIndexes = new ArrayList<>();

        for (int i = 0; i < lines.length; i++) {
            paragraphStart = 0;
            for (int j = 0; j < i; j++) {
                paragraphStart += lines[j].length()+1;

            }
            paragraphEnd = paragraphStart + lines[i].length();
            if (paragraphStart >= paragraphEnd) {
                continue;
            }
            if((paragraphStart <= getSelectionStart() && getSelectionEnd() <= paragraphEnd)) {
                paragraphIndexes.add(i);
            } else if(getSelectionStart() <= paragraphStart && paragraphEnd <= getSelectionEnd()) {
                paragraphIndexes.add(i);
            }
        }

        // every selected line has to be an ordered line
        for(int index : paragraphIndexes) {
            if(!containOrdered(index)) {
                return false;
            }
        }

        return !paragraphIndexes.isEmpty();
    }

    protected boolean containOrdered(int line) {
        String lines[] = TextUtils.split(getEditableText().toString(), "\n");

        if (line < 0 || line >= lines.length) {
            return false;
        }

        int paragraphStart = 0;
        int paragraphEnd;
        for (int j = 0; j < line; j++) {
            paragraphStart += lines[j].length() + 1;
        }

        paragraphEnd = paragraphStart + lines[line].length();
        if (paragraphStart >= paragraphEnd) {
            return false;
        }

        MyNumberSpan[] spans = getEditableText().getSpans(paragraphStart, paragraphEnd, MyNumberSpan.class);
        if (spans.length > 0) {
            int flag = getEditableText().getSpanFlags(spans[0]);

            if (flag != Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                getEditableText().removeSpan(spans[0]);

                String numberSpanString = spans[0].getNumber();
                int thisNumberInt = Integer.parseInt(numberSpanString.substring(0, numberSpanString.indexOf(".")));

                getEditableText().setSpan(new MyNumberSpan(getPaint(), thisNumberInt), paragraphStart, paragraphEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return true;
        } else {
            return false;
        }
    }
}
