/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.data;

import android.app.PendingIntent;

/** A small image complication. */
public final class SmallImageComplicationData extends ComplicationData {

    private final SmallImage mSmallImage;
    private final ComplicationText mContentDescription;

    SmallImageComplicationData(Builder builder) {
        super(ComplicationType.SMALL_IMAGE, builder.mTapAction, builder.mValidTimeRange);
        mSmallImage = builder.mSmallImage;
        mContentDescription = builder.mContentDescription;
    }

    public SmallImage getSmallImage() {
        return mSmallImage;
    }

    public ComplicationText getContentDescription() {
        return mContentDescription;
    }

    public static final class Builder {
        private final SmallImage mSmallImage;
        private final ComplicationText mContentDescription;
        private PendingIntent mTapAction;
        /**
         * This stays null when it is not set, so getValidTimeRange() returns null here instead of
         * the library's TimeRange.ALWAYS.
         */
        private TimeRange mValidTimeRange;

        public Builder(SmallImage smallImage, ComplicationText contentDescription) {
            mSmallImage = smallImage;
            mContentDescription = contentDescription;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mTapAction = tapAction;
            return this;
        }

        public Builder setValidTimeRange(TimeRange validTimeRange) {
            mValidTimeRange = validTimeRange;
            return this;
        }

        public SmallImageComplicationData build() {
            return new SmallImageComplicationData(this);
        }
    }
}
