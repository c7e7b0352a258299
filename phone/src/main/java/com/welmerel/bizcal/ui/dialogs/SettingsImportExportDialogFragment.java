/*
 * Shows a progress dialog for importing or exporting settings. The static builders pack the mode
 * and its parameters into a Bundle. When the activity is created, the dialog hands that same
 * Bundle to a SettingsImportExportHelperFragment, which it adds under a fixed tag unless one is
 * already attached. Progress then arrives through the ProgressListener callbacks, which set the
 * bar's range and value.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportSettings;
import com.google.gson.Gson;

import java.util.HashMap;

public class SettingsImportExportDialogFragment extends BaseDialogFragment implements CalendarImportDialogFragment.ProgressListener {
    private ProgressBar mProgressBar;

    /**
     * The export arguments set importSettings to false, which makes getTitle pick the export
     * title. The email flag and the category ids are passed along unchanged.
     */
    public static Bundle createExportBundle(int[] ids, boolean email) {
        Bundle args = new Bundle();
        args.putBoolean("importSettings", false);
        args.putBoolean("email", email);
        args.putIntArray("categories", ids);
        return args;
    }

    /**
     * The import settings object is stored as a Gson JSON string so that it fits in the Bundle.
     * The previous import map goes in through putSerializable, which works because HashMap is
     * Serializable.
     */
    public static Bundle createImportBundle(boolean send, int[] ids, ImportExportSettings mImport, HashMap<String, ?> oldImport) {
        Bundle args = new Bundle();
        args.putBoolean("importSettings", true);
        args.putBoolean("guests", send);
        args.putIntArray("categories", ids);
        Gson gson = new Gson();
        args.putString("import", gson.toJson(mImport));
        args.putSerializable("oldimport", oldImport);
        return args;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_progress_layout, container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        return v;
    }

    @Override
    public String getTitle(Resources res) {
        // This needs arguments to be set. A missing importSettings key reads as false, so the
        // export title is shown.
        if (getArguments().getBoolean("importSettings")) {
            return res.getString(R.string.import_settings_title);
        } else {
            return res.getString(R.string.export_settings_title);
        }
    }

    @Override
    public void callFinish() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looking the helper up by its tag first means a second helper is not added when one is
        // already attached under that tag.
        SettingsImportExportHelperFragment dataFragment = (SettingsImportExportHelperFragment) mActivity.getFragmentManager().findFragmentByTag("CalendarExportDialogFragment");
        if (dataFragment == null) {
            dataFragment = new SettingsImportExportHelperFragment();
            dataFragment.setArguments(this.getArguments());
            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            ft.add(dataFragment, "CalendarExportDialogFragment");
            ft.commit();


        }

        mProgressBar.setIndeterminate(true);
    }

    @Override
    public void setMax(int maxProgress) {
        mProgressBar.setMax(maxProgress);
    }

    @Override
    public void onProgressChanged(int progress) {
        mProgressBar.setProgress(progress);
    }


}
