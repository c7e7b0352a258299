/*
 * Provides a SMALL_IMAGE complication that shows the month icon with the month label and opens the
 * month view when tapped. The preview and the live data are built the same way, except that only
 * the live data carries the tap action from WatchUtil.getMonthPendingIntent.
 */
package com.welmerel.bizcal.watch.complications;

import android.graphics.drawable.Icon;
import android.os.RemoteException;

import androidx.wear.watchface.complications.data.ComplicationData;
import androidx.wear.watchface.complications.data.ComplicationType;
import androidx.wear.watchface.complications.data.PlainComplicationText;
import androidx.wear.watchface.complications.data.SmallImage;
import androidx.wear.watchface.complications.data.SmallImageComplicationData;
import androidx.wear.watchface.complications.data.SmallImageType;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceService;
import androidx.wear.watchface.complications.datasource.ComplicationRequest;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.util.WatchUtil;

public class WatchIconMonthComplicationDataSourceService extends ComplicationDataSourceService {

    @Override
    public ComplicationData getPreviewData(ComplicationType type) {
        if (type == ComplicationType.SMALL_IMAGE) {
            // The second builder argument is the content description, here the same month label.
            return new SmallImageComplicationData.Builder(
                    new SmallImage.Builder(
                            Icon.createWithResource(this, R.drawable.ic_view_month_24dp),
                            SmallImageType.ICON
                    ).build(),
                    new PlainComplicationText.Builder(getString(R.string.month)).build()
            ).build();
        }
        // No other complication type has a preview.
        return null;
    }

    @Override
    public void onComplicationRequest(ComplicationRequest request, ComplicationRequestListener listener) {
        // For any other type the listener is never called.
        if (request.getComplicationType() == ComplicationType.SMALL_IMAGE) {

            ComplicationData data = new SmallImageComplicationData.Builder(
                    new SmallImage.Builder(
                            Icon.createWithResource(this, R.drawable.ic_view_month_24dp),
                            SmallImageType.ICON
                    ).build(),
                    new PlainComplicationText.Builder(getString(R.string.month)).build()
            ).setTapAction(WatchUtil.getMonthPendingIntent(this, 0)).build();

            // If delivery fails with RemoteException the update is dropped, and nothing here
            // retries it.
            try {
                listener.onComplicationData(data);
            } catch (RemoteException ignored) {
            }
        }
    }
}
