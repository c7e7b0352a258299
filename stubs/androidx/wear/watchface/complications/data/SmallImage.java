/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.data;

import android.graphics.drawable.Icon;

/** A small image or icon. */
public final class SmallImage {

    private final Icon mImage;
    private final SmallImageType mType;

    SmallImage(Icon image, SmallImageType type) {
        mImage = image;
        mType = type;
    }

    public Icon getImage() {
        return mImage;
    }

    public SmallImageType getType() {
        return mType;
    }

    public static final class Builder {
        private final Icon mImage;
        private final SmallImageType mType;

        public Builder(Icon image, SmallImageType type) {
            mImage = image;
            mType = type;
        }

        public SmallImage build() {
            return new SmallImage(mImage, mType);
        }
    }
}
