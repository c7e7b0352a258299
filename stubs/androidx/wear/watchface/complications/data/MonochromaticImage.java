/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.data;

import android.graphics.drawable.Icon;

/** A tintable icon. */
public final class MonochromaticImage {

    private final Icon mImage;

    MonochromaticImage(Icon image) {
        mImage = image;
    }

    public Icon getImage() {
        return mImage;
    }

    public static final class Builder {
        private final Icon mImage;

        public Builder(Icon image) {
            mImage = image;
        }

        public MonochromaticImage build() {
            return new MonochromaticImage(mImage);
        }
    }
}
