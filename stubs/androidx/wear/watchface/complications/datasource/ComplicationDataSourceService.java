/*
 * Stand-in for androidx.wear.watchface:watchface-complications-data-source: the served 1.3.0 needs
 * watchface-complications and protolayout-expression, which no repository reached here serves.
 * Only the members the project calls.
 */
package androidx.wear.watchface.complications.datasource;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.wear.watchface.complications.data.ComplicationData;
import androidx.wear.watchface.complications.data.ComplicationType;

/**
 * A service the watch face system asks for complication data. The system binds to it and calls
 * onComplicationRequest; a test does the same directly.
 */
public abstract class ComplicationDataSourceService extends Service {

    /** Intent action the system binds with (declared in the manifest). */
    public static final String ACTION_COMPLICATION_UPDATE_REQUEST = "android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST";
    public static final String METADATA_KEY_SUPPORTED_TYPES = "android.support.wearable.complications.SUPPORTED_TYPES";
    public static final String METADATA_KEY_UPDATE_PERIOD_SECONDS = "android.support.wearable.complications.UPDATE_PERIOD_SECONDS";

    /** Receives the answer to one request. */
    public interface ComplicationRequestListener {
        void onComplicationData(ComplicationData complicationData) throws RemoteException;
    }

    public abstract void onComplicationRequest(ComplicationRequest request, ComplicationRequestListener listener);

    /** Data shown in the watch face editor; null when the type is not supported. */
    public abstract ComplicationData getPreviewData(ComplicationType type);

    public void onComplicationActivated(int complicationInstanceId, ComplicationType type) {
    }

    public void onComplicationDeactivated(int complicationInstanceId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
