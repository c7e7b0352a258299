/*
 * Runs an iCalendar import in the background, then closes the hosting activity and reports the
 * outcome in a toast. onCreate reads the file paths, the target calendar as JSON and the guest
 * flag from the arguments. It then builds ImportCalendars, fixes the progress maximum and starts
 * SdImport at once. setProgressListener may be called before or after onCreate. If it comes first,
 * only the field is set, and onPreExecute later hands that listener to ImportCalendars. If it
 * comes later, it goes to ImportCalendars directly.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.misc.ImportCalendars;
import com.welmerel.bizcal.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CalendarImportHelperDialogFragment extends Fragment {
    private ImportCalendars mImportCalendars;
    private BaseCollection mSelectedCalendar;
    private Context mContext;
    private ProgressListener mProgressListener;
    /**
     * Progress maximum, set once in onCreate before the task starts, so onPreExecute can push it
     * to the listener.
     */
    private int mMax;
    public interface ProgressListener {
        void onProgressChanged(final int progress);

        void setMax(final int maxValue);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mImportCalendars and the running task across activity
        // recreation. mContext is the application context, so it still works for toasts in
        // onPostExecute after the activity is gone.
        setRetainInstance(true);
        mContext = getActivity().getApplicationContext();

        // The arguments must hold "calendar_files", "selected_calendar" and "guests"; each path
        // becomes a File in the same order.
        String[] calendarFilePaths = getArguments().getStringArray("calendar_files");
        List<File> calendarFiles = new ArrayList<>();
        for(String calendarFilePath : calendarFilePaths) {
            File calendarFile = new File(calendarFilePath);
            calendarFiles.add(calendarFile);
        }
        mImportCalendars = new ImportCalendars(getActivity(), calendarFiles);
        // The maximum is 90% of the event count, truncated by the int cast: 55 events give 49.5,
        // which becomes 49.
        mMax = (int)((mImportCalendars.getNumberOfEvents() * 0.90));

        // The target calendar arrives as JSON and is rebuilt as a CalendarModel through the shared
        // Gson instance.
        mSelectedCalendar = Util.getGson().fromJson(getArguments().getString("selected_calendar"), CalendarModel.class);

        boolean importGuests = getArguments().getBoolean("guests");

        // Both branches pass the guest flag unchanged; it reaches doInBackground as booleans[0].
        SdImport sdImport = new SdImport();
        if(importGuests) {
            sdImport.execute(true);
        } else {
            sdImport.execute(false);
        }
    }

    /**
     * Covers both orders: if the import object already exists it gets the listener now, and the
     * stored copy is reapplied in onPreExecute.
     */
    public void setProgressListener(ProgressListener progressListener) {
        if(mImportCalendars != null) {
            mImportCalendars.setProgressListener(progressListener);
        }
        mProgressListener = progressListener;
    }

    /**
     * Takes the guest flag as its only parameter and always returns true; the real outcome is read
     * from ImportCalendars in onPostExecute.
     */
    private class SdImport extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the listener gets the maximum and a
            // reset to 0 before the import reports any progress.
            if(mProgressListener != null) {
                mProgressListener.setMax(mMax);
                mProgressListener.onProgressChanged(0);
            }
            mImportCalendars.setProgressListener(mProgressListener);

        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            mImportCalendars.importFromIcal(mSelectedCalendar, booleans[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A retained fragment can outlive its activity, so getActivity() may be null here.
            if (getActivity() != null) {
                getActivity().finish();
            }
            // Checked in priority order: a critical error wins, then an import error with nothing
            // imported, and only then a success message with imported/total counts.
            if (mImportCalendars.isCriticalError()) {
                Toast.makeText(mContext, mContext.getString(R.string.create_error_import), Toast.LENGTH_LONG).show();
            } else if (mImportCalendars.isImportError() && mImportCalendars.getImportedEventCounter() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.error_on_importing_see_log), Toast.LENGTH_LONG).show();
            } else if (mImportCalendars.getmRecEventData().size() != 0 && !mSelectedCalendar.getAccountType().equalsIgnoreCase("com.htc.pcsc") && !mSelectedCalendar.getAccountType().equalsIgnoreCase("com.motorola.calendar") && !mSelectedCalendar.getAccountType().equalsIgnoreCase("localhost") && !mSelectedCalendar.getAccountType().equalsIgnoreCase("local")) {
                Toast.makeText(mContext, mContext.getString(R.string.success_on_importing) + " " + mImportCalendars.getImportedEventCounter() + "/" + mImportCalendars.getEventCounter() + " " + mContext.getString(R.string.events), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.success_on_importing) + " " + mImportCalendars.getImportedEventCounter() + "/" + mImportCalendars.getEventCounter() + " " + mContext.getString(R.string.events), Toast.LENGTH_LONG).show();
                // In this branch a second toast follows when some events imported but errors were
                // recorded.
                if (mImportCalendars.isImportError()) {
                    Toast.makeText(mContext, mImportCalendars.getImportedEventCounter() + "/" + mImportCalendars.getEventCounter() + " " + mContext.getString(R.string.warning_on_importing_see_log), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
