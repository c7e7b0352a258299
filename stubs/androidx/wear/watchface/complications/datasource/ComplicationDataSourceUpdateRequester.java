/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data-source: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.datasource;

import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system to request new data from a complication data source. The requests are
 * recorded (getRequestedUpdates) in place of the system call.
 */
public class ComplicationDataSourceUpdateRequester {

    private static final List<ComponentName> sRequestedUpdates = new ArrayList<>();

    private final ComponentName mDataSourceComponent;

    ComplicationDataSourceUpdateRequester(ComponentName dataSourceComponent) {
        mDataSourceComponent = dataSourceComponent;
    }

    public static ComplicationDataSourceUpdateRequester create(Context context, ComponentName dataSourceComponent) {
        return new ComplicationDataSourceUpdateRequester(dataSourceComponent);
    }

    public void requestUpdateAll() {
        synchronized (ComplicationDataSourceUpdateRequester.class) {
            sRequestedUpdates.add(mDataSourceComponent);
        }
    }

    public void requestUpdate(int... complicationInstanceIds) {
        requestUpdateAll();
    }

    public static synchronized List<ComponentName> getRequestedUpdates() {
        return new ArrayList<>(sRequestedUpdates);
    }

    public static synchronized void clearRequestedUpdates() {
        sRequestedUpdates.clear();
    }
}
