/*
 * Runs a calendar export on a background task inside a retained fragment that has no UI, and
 * reports the outcome to a progress listener. onCreate reads the arguments built by the export
 * overload of CalendarImportExportProgressDialogFragment.createBundle, prepares an ExportCalendars
 * file stream and starts SdExport at once. The listener must be set through setProgressListener
 * before the task finishes, because onPostExecute calls it without a null check. When sd_card is
 * false, the finished file is then offered to other apps through a share chooser.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.FileProvider;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.settings.importexport.ExportCalendars;

public class CalendarExportHelperFragment extends Fragment {

    /**
     * Kept in a field because onPostExecute reads it again, long after onCreate, to decide whether
     * to open the share chooser.
     */
    private boolean mSdCard;

    private ExportCalendars mExportCalendars;
    private CalendarImportHelperFragment.ProgressListener mProgressListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its running SdExport across activity recreation, so the export
        // starts only once for each added fragment.
        setRetainInstance(true);

        String[] data = getArguments().getStringArray("calendar_ids");
        String[] titles = getArguments().getStringArray("calendar_titles");
        boolean exportAttendees = getArguments().getBoolean("export_attendees");
        mSdCard = getArguments().getBoolean("sd_card");

        mExportCalendars = new ExportCalendars(getActivity(), data);

        // The sd_card flag becomes the first argument of initFileStream, and both branches then
        // start the same task with the export_attendees flag.
        if(!mSdCard) {
            mExportCalendars.initFileStream(false, titles, false);
            SdExport export = new SdExport();
            export.execute(exportAttendees);
        } else {
            mExportCalendars.initFileStream(true, titles, false);
            SdExport export = new SdExport();
            export.execute(exportAttendees);
        }
    }

    public void setProgressListener(CalendarImportHelperFragment.ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * onPreExecute clears the error flag, doInBackground performs the export, and onPostExecute
     * turns the flag into result code -4 (error) or -5 (success) for the dialog.
     */
    private class SdExport extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mExportCalendars.setExportError(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... param) {
            long now = System.currentTimeMillis();
            long minWaitTime = 3000;

            mExportCalendars.export(param[0], false, null);

            // Pads the work to at least 3000 ms: an export taking 1200 ms gives dif = 3000 - 1200
            // = 1800, so the task sleeps 1.8 s; at 3500 ms, dif is negative and there is no sleep.
            long dif = minWaitTime - (System.currentTimeMillis() - now);
            if(dif > 0) {
                try {
                    Thread.sleep(dif);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The flag is cleared before reporting, so the next check starts from false.
            if(mExportCalendars.isExportError()){
                mExportCalendars.setExportError(false);
                mProgressListener.onProgressChanged(-4);
            } else {
                mProgressListener.onProgressChanged(-5); // export succeeded
            }

            // Without sd_card the exported file is offered to other apps through a share chooser,
            // unless the user has left the screen (the fragment is detached and has no activity
            // to start it from). The read-URI flag lets the receiving app open the content URI.
            if(!mSdCard && getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared for the app, and getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths.
                Uri fileWithinMyDir = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.welmerel.bizcal.fileprovider2", mExportCalendars.getFile());

                intent.putExtra(Intent.EXTRA_STREAM, fileWithinMyDir);

                // Set the type
                intent.setType("text/plain");

                startActivity(Intent.createChooser(intent, getString(R.string.Teilen)));
            }
            super.onPostExecute(result);
        }

    }

}
