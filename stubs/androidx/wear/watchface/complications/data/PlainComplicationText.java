/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.data;

/** A fixed text. */
public final class PlainComplicationText implements ComplicationText {

    private final CharSequence mText;

    PlainComplicationText(CharSequence text) {
        mText = text;
    }

    @Override
    public CharSequence getText() {
        return mText;
    }

    @Override
    public String toString() {
        return String.valueOf(mText);
    }

    public static final class Builder {
        private final CharSequence mText;

        public Builder(CharSequence text) {
            mText = text.toString();
        }

        public PlainComplicationText build() {
            return new PlainComplicationText(mText);
        }
    }
}
