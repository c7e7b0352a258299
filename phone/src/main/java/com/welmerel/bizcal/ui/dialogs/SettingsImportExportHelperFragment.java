package com.welmerel.bizcal.ui.dialogs;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportSettings;
import com.welmerel.bizcal.ui.settings.importexport.SettingsImportOldCalendar;
import com.welmerel.bizcal.util.LogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Headless retained fragment that imports or exports the settings in the background. Its
 * arguments come from SettingsImportExportProgressDialogFragment (or the older
 * SettingsImportExportDialogFragment): "importSettings" chooses the direction and "categories"
 * the categories (0 general, 1 shown calendars, 2 history, 3 templates). An import reads
 * "guests" (true for a .bc2 file, whose content is the ImportExportSettings JSON in "import";
 * false for an old .bcs file, whose map is in "oldimport"). An export writes a .bc2 file and reads
 * "email" (share the file afterwards).
 */
public class SettingsImportExportHelperFragment extends Fragment {

    /** Told of the progress on the main thread. */
    public interface ProgressListener {
        void setMax(int maxProgress);

        void onProgressChanged(int progress);

        /**
         * @param success  whether the import or export went through
         * @param filePath the written file of an export, else null
         */
        void onFinished(boolean success, String filePath);
    }

    private ProgressListener mProgressListener;
    private Context mContext;

    private boolean mImport;
    private boolean mFinished;
    private boolean mSuccess;
    private String mFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the running task outlives a configuration change; the recreated dialog
        // sets its listener again.
        setRetainInstance(true);
        mContext = getActivity().getApplicationContext();

        Bundle args = getArguments();
        mImport = args.getBoolean("importSettings");
        int[] categories = args.getIntArray("categories");
        if (categories == null) {
            categories = new int[0];
        }

        if (mImport) {
            boolean bc2 = args.getBoolean("guests");
            ImportExportSettings settings = null;
            String json = args.getString("import");
            if (bc2 && json != null) {
                settings = new Gson().fromJson(json, ImportExportSettings.class);
            }
            @SuppressWarnings("unchecked")
            HashMap<String, ?> oldSettings = (HashMap<String, ?>) args.getSerializable("oldimport");
            new ImportTask(bc2, settings, oldSettings, categories).execute();
        } else {
            new ExportTask(categories).execute();
        }
    }

    /** A listener set after the task ended is told the result at once. */
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
        if (listener != null && mFinished) {
            listener.onFinished(mSuccess, mFilePath);
        }
    }

    public boolean isImport() {
        return mImport;
    }

    public String getExportedFilePath() {
        return mFilePath;
    }

    private void finished(boolean success, String filePath) {
        mFinished = true;
        mSuccess = success;
        mFilePath = filePath;
        if (mProgressListener != null) {
            mProgressListener.onFinished(success, filePath);
        }
    }

    private class ImportTask extends AsyncTask<Void, Void, ArrayList<CalendarModel>> {
        private final boolean mBc2;
        private final ImportExportSettings mSettings;
        private final HashMap<String, ?> mOldSettings;
        private final int[] mCategories;
        private boolean mFailed;

        ImportTask(boolean bc2, ImportExportSettings settings, HashMap<String, ?> oldSettings, int[] categories) {
            mBc2 = bc2;
            mSettings = settings;
            mOldSettings = oldSettings;
            mCategories = categories;
        }

        @Override
        protected ArrayList<CalendarModel> doInBackground(Void... voids) {
            try {
                if (mBc2) {
                    if (mSettings == null) {
                        mFailed = true;
                        return null;
                    }
                    return ImportExportSettings.importSettings(mContext, mSettings, mCategories);
                }
                if (mOldSettings == null) {
                    mFailed = true;
                    return null;
                }
                SettingsImportOldCalendar.importOldSettings(mContext, mOldSettings, mCategories);
            } catch (RuntimeException e) {
                LogUtil.logException(e);
                mFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CalendarModel> calendars) {
            // The calendars of a .bc2 import are saved on the main thread, as the import expects
            if (!mFailed && mBc2 && calendars != null) {
                ImportExportSettings.saveCalendars(mContext, calendars);
            }
            finished(!mFailed, null);
        }
    }

    private class ExportTask extends AsyncTask<Void, Void, String> {
        private final int[] mCategories;

        ExportTask(int[] categories) {
            mCategories = categories;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                File folder = new File(Environment.getExternalStorageDirectory(), "BusinessCalendar2");
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    return null;
                }
                return ImportExportSettings.exportSettings(mContext, mCategories.clone());
            } catch (Exception e) {
                LogUtil.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            finished(filePath != null, filePath);
        }
    }
}
