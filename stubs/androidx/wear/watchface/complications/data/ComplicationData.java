/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.data;

import android.app.PendingIntent;

/** Data a complication data source answers. */
public abstract class ComplicationData {

    private final ComplicationType mType;
    private final PendingIntent mTapAction;
    private final TimeRange mValidTimeRange;

    ComplicationData(ComplicationType type, PendingIntent tapAction, TimeRange validTimeRange) {
        mType = type;
        mTapAction = tapAction;
        mValidTimeRange = validTimeRange;
    }

    public ComplicationType getType() {
        return mType;
    }

    public PendingIntent getTapAction() {
        return mTapAction;
    }

    /** null: always valid. */
    public TimeRange getValidTimeRange() {
        return mValidTimeRange;
    }
}
