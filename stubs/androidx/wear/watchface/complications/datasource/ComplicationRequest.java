/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data-source: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.datasource;

import androidx.wear.watchface.complications.data.ComplicationType;

/** What the watch face asks a complication data source for. */
public final class ComplicationRequest {

    private final int mComplicationInstanceId;
    private final ComplicationType mComplicationType;
    private final boolean mImmediateResponseRequired;

    public ComplicationRequest(int complicationInstanceId, ComplicationType complicationType, boolean immediateResponseRequired) {
        mComplicationInstanceId = complicationInstanceId;
        mComplicationType = complicationType;
        mImmediateResponseRequired = immediateResponseRequired;
    }

    public int getComplicationInstanceId() {
        return mComplicationInstanceId;
    }

    public ComplicationType getComplicationType() {
        return mComplicationType;
    }

    public boolean isImmediateResponseRequired() {
        return mImmediateResponseRequired;
    }
}
