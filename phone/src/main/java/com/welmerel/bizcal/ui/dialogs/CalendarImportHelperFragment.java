/*
 * Imports one or more iCalendar files into a selected calendar on a background task, held by a
 * retained fragment that has no UI, and reports through ProgressListener. onCreate turns the file
 * paths into File objects, parses the selected calendar from its JSON argument and starts SdImport
 * at once. setProgressListener also passes the listener on to ImportCalendars, so the importer can
 * report to the dialog directly. This fragment itself sends the starting value 0 and the final
 * count or result code.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.ui.settings.importexport.ImportCalendars;
import com.welmerel.bizcal.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CalendarImportHelperFragment extends Fragment {

    private ProgressListener mProgressListener;
    private ImportCalendars mImportCalendars;
    /**
     * Parsed with Gson as a CalendarModel, and its account type chooses the branch in
     * onPostExecute.
     */
    private BaseCollection mSelectedCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        String[] filePaths = getArguments().getStringArray("calendar_files");
        List<File> files = new ArrayList<>();
        // Each path becomes one File, with no check here that the file exists.
        for(String filePath : filePaths) {
            File file = new File(filePath);
            files.add(file);
        }
        mImportCalendars = new ImportCalendars(getActivity(), files);
        mSelectedCalendar = Util.getGson().fromJson(getArguments().getString("selected_calendar"), CalendarModel.class);

        boolean importAttendees = getArguments().getBoolean("import_attendees");
        SdImport sdImport = new SdImport();

        if(importAttendees) {
            sdImport.execute(true);
        } else {
            sdImport.execute(false);
        }
    }

    public void setProgressListener(ProgressListener listener) {
        // The importer exists only after onCreate, so a listener set earlier is kept here and
        // handed over in onPreExecute.
        if(mImportCalendars != null) {
            mImportCalendars.setProgressListener(listener);
        }
        mProgressListener = listener;
    }

    private class SdImport extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Sends 0 to reset the dialog at the start; the listener can still be null if the
            // dialog has not resumed yet.
            if(mProgressListener != null) {
                mProgressListener.onProgressChanged(0);
            }
            mImportCalendars.setProgressListener(mProgressListener);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            long now = System.currentTimeMillis();
            // The same 3000 ms minimum as the export: an import taking 500 ms sleeps for the
            // remaining 2500 ms.
            long minWaitTime = 3000;

            mImportCalendars.importFromIcal(mSelectedCalendar, params[0]);

            long dif = minWaitTime - (System.currentTimeMillis() - now);
            if(dif > 0) {
                try {
                    Thread.sleep(dif);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            int numberOfEvents = mImportCalendars.getNumberOfEvents();

            // The count is reported first; when it equals the dialog's maximum, the dialog already
            // treats this as success, and any later negative code replaces the message.
            mProgressListener.onProgressChanged(numberOfEvents);

            // Order of outcomes: a critical error gives -1, an import error with no imported
            // events gives -2, and otherwise the count is repeated, with -3 added only in the else
            // branch below.
            if(mImportCalendars.isCriticalError()) {
                mProgressListener.onProgressChanged(-1);
            } else {
                if (mImportCalendars.isImportError() && mImportCalendars.getImportedEventCounter() == 0) {
                    mProgressListener.onProgressChanged(-2);
                } else {
                    // Both branches report the count, and only the else branch can add -3. For
                    // example, with recurring event data present and an account type other than
                    // the four listed, only the count is sent.
                    if (mImportCalendars.getmRecEventData().size() != 0 && !"com.htc.pcsc".equalsIgnoreCase(mSelectedCalendar.getAccountType())
                            && !"com.motorola.calendar".equalsIgnoreCase(mSelectedCalendar.getAccountType())
                            && !"localhost".equalsIgnoreCase(mSelectedCalendar.getAccountType()) && !"local".equalsIgnoreCase(mSelectedCalendar.getAccountType())) {
                        mProgressListener.onProgressChanged(numberOfEvents);
                    } else {
                        mProgressListener.onProgressChanged(numberOfEvents);
                        if (mImportCalendars.isImportError()) {
                            mProgressListener.onProgressChanged(-3);
                        }
                    }
                }
            }
        }
    }

    public interface ProgressListener {

        void onProgressChanged(int progress);

        void setMax(int max);
    }

}
