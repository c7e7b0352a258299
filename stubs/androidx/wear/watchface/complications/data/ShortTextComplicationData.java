/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.data;

import android.app.PendingIntent;

/** A short text complication, with an optional title and icon. */
public final class ShortTextComplicationData extends ComplicationData {

    private final ComplicationText mText;
    private final ComplicationText mTitle;
    private final ComplicationText mContentDescription;
    private final MonochromaticImage mMonochromaticImage;

    ShortTextComplicationData(Builder builder) {
        super(ComplicationType.SHORT_TEXT, builder.mTapAction, builder.mValidTimeRange);
        mText = builder.mText;
        mTitle = builder.mTitle;
        mContentDescription = builder.mContentDescription;
        mMonochromaticImage = builder.mMonochromaticImage;
    }

    public ComplicationText getText() {
        return mText;
    }

    public ComplicationText getTitle() {
        return mTitle;
    }

    public ComplicationText getContentDescription() {
        return mContentDescription;
    }

    public MonochromaticImage getMonochromaticImage() {
        return mMonochromaticImage;
    }

    public static final class Builder {
        private final ComplicationText mText;
        private final ComplicationText mContentDescription;
        private ComplicationText mTitle;
        private MonochromaticImage mMonochromaticImage;
        private PendingIntent mTapAction;
        /**
         * This stays null when it is not set, and the stub's getValidTimeRange() then returns
         * null, whereas the library's ComplicationData falls back to TimeRange.ALWAYS.
         */
        private TimeRange mValidTimeRange;

        public Builder(ComplicationText text, ComplicationText contentDescription) {
            mText = text;
            mContentDescription = contentDescription;
        }

        public Builder setTitle(ComplicationText title) {
            mTitle = title;
            return this;
        }

        public Builder setMonochromaticImage(MonochromaticImage monochromaticImage) {
            mMonochromaticImage = monochromaticImage;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mTapAction = tapAction;
            return this;
        }

        public Builder setValidTimeRange(TimeRange validTimeRange) {
            mValidTimeRange = validTimeRange;
            return this;
        }

        public ShortTextComplicationData build() {
            return new ShortTextComplicationData(this);
        }
    }
}
