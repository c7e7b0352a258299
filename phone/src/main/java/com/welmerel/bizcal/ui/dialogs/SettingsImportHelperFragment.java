/*
 * Imports saved settings in the background, then closes the hosting activity with a confirmation
 * toast. onCreate reads a mode flag, category ids, a JSON-encoded ImportExport and a serialized
 * map of older settings, then starts ImportSettings at once. With the flag set,
 * ImportExport.importSettings builds the calendars, and onPostExecute saves them on the UI thread.
 * Otherwise SettingsImportOldCalendar.importOldSettings does the work, and null is passed through.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.misc.ImportExport;
import com.welmerel.bizcal.misc.SettingsImportOldCalendar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsImportHelperFragment extends Fragment {
    private Context mContext;
    /**
     * Read from the "guests" argument; true selects the ImportExport path, false selects the
     * older-settings path.
     */
    private boolean mBc2;
    private ImportExport mImport = null;
    private int[] mCategories;
    private HashMap<String, ?> mOldSettings = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mContext = getActivity().getApplicationContext();

        mBc2 = getArguments().getBoolean("guests");
        mCategories = getArguments().getIntArray("categories");

        String json = getArguments().getString("import");
        mImport = new Gson().fromJson(json, ImportExport.class);

        // Unchecked cast of the serialized map; it is used only when mBc2 is false.
        mOldSettings = (HashMap<String, ?>) getArguments().getSerializable("oldimport");

        ImportSettings importSettings = new ImportSettings();
        importSettings.execute();
    }
    private class ImportSettings extends AsyncTask<Void, Void, ArrayList<CalendarModel>> {

        @Override
        protected ArrayList<CalendarModel> doInBackground(Void... voids) {
            ArrayList<CalendarModel> calendars = null;

            if (mBc2) {
                calendars = ImportExport.importSettings(
                        mContext, mImport, mCategories);
            } else {
                SettingsImportOldCalendar.importOldSettings(
                        mContext, mOldSettings, mCategories);
            }

            // Null when the older-settings path ran, which onPostExecute tolerates because it
            // checks mBc2 again before saving.
            return calendars;
        }

        @Override
        protected void onPostExecute(ArrayList<CalendarModel> calendars) {
            if (mBc2) {
                ImportExport.saveCalendars(
                        mContext, calendars);
            }
            // The fragment is retained, so the activity may already be detached when the task
            // ends.
            if (getActivity() != null) {
                getActivity().finish();
            }
            // The confirmation is shown in both modes, whatever the import calls did.
            Toast.makeText(mContext,
                    R.string.import_confirm, Toast.LENGTH_SHORT).show();
        }
    }

}
