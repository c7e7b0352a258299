/*
 * Adds a headless helper fragment under a fixed tag to the activity's platform FragmentManager, or
 * finds the one already there, and hands it this dialog's own arguments as built by
 * createExportBundle or createImportBundle. The dialog registers itself as the helper's listener
 * in onResume and removes itself in onPause, so results reach only a resumed dialog. The helper
 * keeps its result and gives it to the next listener it gets. onFinished then swaps the progress
 * bar for a message and a button that ends the activity, and for an export it may share the file
 * once, with mShared guarding this across recreation.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportSettings;
import com.welmerel.bizcal.util.LogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

/**
 * Progress dialog of a settings import or export (ImportSettingsFragment, ExportSettingsFragment).
 * The work is done by a retained SettingsImportExportHelperFragment. A finished import closes the
 * dialog with RESULT_OK, so the import screen closes too; a finished export shows where the file
 * went (and offers it to other apps when "email" was chosen).
 */
public class SettingsImportExportProgressDialogFragment extends BaseDialogFragment
        implements SettingsImportExportHelperFragment.ProgressListener {

    /**
     * Lookup key for the retained helper; it must stay the same across recreations, or the reuse
     * in onActivityCreated would not find the running helper.
     */
    private static final String HELPER_TAG = "SettingsImportExportHelperFragment";

    private ProgressBar mProgressBar;
    private TextView mResultMessage;
    private SettingsImportExportHelperFragment mHelper;
    /**
     * True once the share chooser has been opened, so a repeated onFinished after a rotation does
     * not open it again.
     */
    private boolean mShared;

    /**
     * These keys match the ones SettingsImportExportHelperFragment reads; "email" makes onFinished
     * offer the exported file to other apps.
     */
    public static Bundle createExportBundle(int[] categories, boolean email) {
        Bundle args = new Bundle();
        args.putBoolean("importSettings", false);
        args.putBoolean("email", email);
        args.putIntArray("categories", categories);
        return args;
    }

    /**
     * @param isBc2      true for a .bc2 file (content in importSettings), false for an old .bcs
     *                   file (content in oldSettings)
     * @param categories the chosen categories (0 general, 1 shown calendars, 2 history, 3 templates)
     */
    public static Bundle createImportBundle(boolean isBc2, int[] categories, ImportExportSettings importSettings,
                                            HashMap<String, ?> oldSettings) {
        Bundle args = new Bundle();
        args.putBoolean("importSettings", true);
        args.putBoolean("guests", isBc2);
        args.putIntArray("categories", categories);
        // The settings travel as Gson JSON; SettingsImportExportHelperFragment parses them back
        if (importSettings != null) {
            args.putString("import", new Gson().toJson(importSettings));
        }
        // The helper reads only the content that matches isBc2; if that content is missing, the
        // helper reports the import as failed.
        if (oldSettings != null) {
            args.putSerializable("oldimport", oldSettings);
        }
        return args;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_progress_layout, container, false);
        mProgressBar = v.findViewById(R.id.progress);
        mResultMessage = v.findViewById(R.id.progress_result_message);
        return v;
    }

    @Override
    public String getTitle(Resources res) {
        // Arguments without "importSettings" get the export title.
        return getArguments() != null && getArguments().getBoolean("importSettings")
                ? res.getString(R.string.import_settings_title)
                : res.getString(R.string.export_settings_title);
    }

    @Override
    public void callFinish() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mShared = savedInstanceState.getBoolean("shared");
        }

        // A retained helper from before a configuration change is reused, so the work runs once
        mHelper = (SettingsImportExportHelperFragment) mActivity.getFragmentManager().findFragmentByTag(HELPER_TAG);
        if (mHelper == null) {
            mHelper = new SettingsImportExportHelperFragment();
            // The helper reads the direction and the categories from the same bundle that getTitle
            // and onFinished read here.
            mHelper.setArguments(getArguments());
            mActivity.getFragmentManager().beginTransaction().add(mHelper, HELPER_TAG).commit();
        }
        // The bar stays indeterminate until setMax gives a total.
        mProgressBar.setIndeterminate(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHelper != null) {
            // If the helper has already finished, this call delivers the result at once, for
            // example after a rotation during the work.
            mHelper.setProgressListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHelper != null) {
            // While the dialog is paused no results reach it; a result that arrives in the
            // meantime waits in the helper until onResume sets the listener again.
            mHelper.setProgressListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("shared", mShared);
    }

    @Override
    public void setMax(int maxProgress) {
        // A known total turns the spinner into a bar that runs from 0 to maxProgress.
        mProgressBar.setIndeterminate(false);
        mProgressBar.setMax(maxProgress);
    }

    @Override
    public void onProgressChanged(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onFinished(boolean success, String filePath) {
        // A result that arrives after the dialog has left its activity is dropped; getString below
        // needs an attached fragment.
        if (!isAdded()) {
            return;
        }
        boolean isImport = getArguments().getBoolean("importSettings");
        mProgressBar.setVisibility(View.GONE);
        mResultMessage.setVisibility(View.VISIBLE);

        if (isImport) {
            if (success) {
                Toast.makeText(mActivity, R.string.import_confirm, Toast.LENGTH_SHORT).show();
                // A successful import closes the activity at once, so no message or button is
                // shown.
                mActivity.finish(Activity.RESULT_OK, null);
                return;
            }
            mResultMessage.setText(R.string.no_valid_settings_file);
            // A failed import leaves the dialog open with a message; OK closes the activity with
            // RESULT_CANCELED.
            setPositiveButton(getString(R.string.ok), v -> mActivity.finish(Activity.RESULT_CANCELED, null));
            return;
        }

        if (!success) {
            mResultMessage.setText(R.string.export_error);
            setPositiveButton(getString(R.string.ok), v -> mActivity.finish(Activity.RESULT_CANCELED, null));
            return;
        }

        // The file path is appended to the success text after a space.
        mResultMessage.setText(getString(R.string.export_success) + " " + filePath);
        setPositiveButton(getString(R.string.ok), v -> mActivity.finish(Activity.RESULT_OK, null));
        // mShared is set before sharing, so a second onFinished, such as after a resume, does not
        // share again; it is also kept in saved state.
        if (getArguments().getBoolean("email") && !mShared) {
            mShared = true;
            shareFile(filePath);
        }
    }

    private void shareFile(String filePath) {
        try {
            Uri uri = FileProvider.getUriForFile(mActivity.getApplicationContext(),
                    "com.welmerel.bizcal.fileprovider2", new File(filePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, new File(filePath).getName());
            // A generic binary type, so the file is offered to apps that accept files rather than
            // text.
            intent.setType("application/octet-stream");
            startActivity(Intent.createChooser(intent, getString(R.string.Teilen)));
        } catch (RuntimeException e) {
            // No app to send with, or the file lies outside the provider's paths
            LogUtil.logException(e);
        }
    }
}
