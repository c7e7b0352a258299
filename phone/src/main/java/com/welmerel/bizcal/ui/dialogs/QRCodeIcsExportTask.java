/*
 * Builds a QR code image from the ICS export of the given events off the main thread and hands the
 * bitmap to a listener. onPreExecute clears the exporter's error flag, and doInBackground exports
 * and encodes. onPostExecute then passes the result to the listener on the UI thread, or null on
 * any failure.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welmerel.bizcal.ui.settings.importexport.calendars.ExportCalendars;
import com.welmerel.bizcal.util.LogUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

class QRCodeIcsExportTask extends AsyncTask<Boolean, Void, Bitmap> {
    private ExportCalendars mExportCalendars;
    private QRCodeCreatedListener mQRCodeCreatedListener;
    private String[] mEventIds;

    interface QRCodeCreatedListener {
        void onQRCodeCreated(Bitmap result);
    }

    QRCodeIcsExportTask(ExportCalendars exportCalendar, String[] eventIds, QRCodeCreatedListener listener) {
        mExportCalendars = exportCalendar;
        mEventIds = eventIds;
        mQRCodeCreatedListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mExportCalendars.setExportError(false);
    }

    @Override
    protected Bitmap doInBackground(Boolean... addAttendees) {
        // Returns null when the ids or exporter are missing, when the export is null or empty, or
        // when encoding throws.
        if (mEventIds != null && mExportCalendars != null) {
            String content = mExportCalendars.export(addAttendees[0], true, mEventIds);
            if (content != null && !TextUtils.isEmpty(content)) {
                QRCodeWriter writer = new QRCodeWriter();
                try {
                    // The matrix is requested at 512 by 512, so its cells map one to one onto the
                    // bitmap pixels below.
                    BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 512, 512);
                    // RGB_565 uses 2 bytes per pixel, so the image takes 512 * 512 * 2 = 524,288
                    // bytes.
                    Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);

                    // matrix.get takes (x, y), so j walks columns and i walks rows, and setPixel
                    // uses the same order.
                    for (int i = 0; i < 512; i++) {
                        for (int j = 0; j < 512; j++) {
                            // Set cells are drawn black, and the others white.
                            if (matrix.get(j, i)) {
                                bitmap.setPixel(j, i, Color.BLACK);
                            } else {
                                bitmap.setPixel(j, i, Color.WHITE);
                            }
                        }
                    }
                    return bitmap;
                } catch (WriterException we) {
                    // ZXing raises this when, for example, the content is too large for a QR code.
                    // The method then falls through to return null.
                    LogUtil.logException(we);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mQRCodeCreatedListener != null) {
            mQRCodeCreatedListener.onQRCodeCreated(result);
        }
    }
}
