/*
 * Shows the progress and outcome of a task import or export and runs the work in a helper fragment
 * kept in the activity's platform fragment manager. onActivityCreated finds the helper by tag or
 * adds a new one, onResume makes this dialog its progress listener, and the helper then calls
 * setMax and onProgressChanged. Those callbacks move to the UI thread and drive the bar until a
 * final code arrives. showResult then replaces the bar with a message, adds an OK button that ends
 * the activity, and after an export can offer the file for sharing once.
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

import androidx.core.content.FileProvider;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.LogUtil;

import java.io.File;

/**
 * Progress dialog of a task import (ImportTasksFragment: a .bc2t file into one task list, done by
 * TasksImportHelperFragment) or export (ExportTasksFragment: task lists to a .bc2t file, done by
 * TasksExportHelperFragment). The arguments tell which: an import bundle holds "file_path".
 * Both helpers are retained and report through {@link TasksExportHelperFragment.TasksProgressListener}:
 * counts, then -5 when done (-4 when an export failed).
 */
public class TasksImportExportProgressDialogFragment extends BaseDialogFragment
        implements TasksExportHelperFragment.TasksProgressListener {

    /**
     * Fragment manager tags; a recreated dialog finds its helper through them instead of starting
     * a second one.
     */
    private static final String IMPORT_TAG = "TasksImportHelperFragment";
    private static final String EXPORT_TAG = "TasksExportHelperFragment";

    private ProgressBar mProgressBar;
    private TextView mResultMessage;
    private TasksImportHelperFragment mImportFragment;
    private TasksExportHelperFragment mExportFragment;
    /**
     * Set by the first result; later result reports are ignored.
     */
    private boolean mDone;
    /**
     * Kept in the saved state, so a recreated dialog does not open the share chooser a second
     * time.
     */
    private boolean mShared;

    /** Import of the file at filePath into the task list tasklistId. */
    public static Bundle createBundle(String filePath, String tasklistId) {
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        bundle.putString("tasklist_id", tasklistId);
        return bundle;
    }

    /** Export of the given task lists; email offers the file to other apps afterwards. */
    public static Bundle createExportBundle(String[] tasklistIds, boolean email) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("tasklist_ids", tasklistIds);
        bundle.putBoolean("email", email);
        return bundle;
    }

    /**
     * The mode comes only from the key being present, so createBundle's import bundle counts as an
     * import even when filePath is null.
     */
    private boolean isImport() {
        return getArguments() != null && getArguments().containsKey("file_path");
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
        return res.getString(isImport() ? R.string.import_tasks_title : R.string.export_tasks_title);
    }

    /**
     * Left empty; in the shown code the activity is finished only by the OK button that showResult
     * sets.
     */
    @Override
    public void callFinish() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mShared = savedInstanceState.getBoolean("shared");
        }
        // The bar spins until setMax reports a positive total.
        mProgressBar.setIndeterminate(true);

        // Retained helpers from before a configuration change are reused, so the work runs once
        if (isImport()) {
            mImportFragment = (TasksImportHelperFragment) mActivity.getFragmentManager().findFragmentByTag(IMPORT_TAG);
            if (mImportFragment == null) {
                mImportFragment = new TasksImportHelperFragment();
                mImportFragment.setArguments(getArguments());
                // The listener is set before the helper starts, since it reports from its first step
                mImportFragment.setProgressListener(this);
                mActivity.getFragmentManager().beginTransaction().add(mImportFragment, IMPORT_TAG).commit();
            }
        } else {
            // The export helper gets this dialog as its listener in onResume, both when it is new
            // and when it is found again after recreation.
            mExportFragment = (TasksExportHelperFragment) mActivity.getFragmentManager().findFragmentByTag(EXPORT_TAG);
            if (mExportFragment == null) {
                mExportFragment = new TasksExportHelperFragment();
                mExportFragment.setArguments(getArguments());
                mActivity.getFragmentManager().beginTransaction().add(mExportFragment, EXPORT_TAG).commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one of the two helpers is set, because isImport picked one mode in
        // onActivityCreated.
        if (mImportFragment != null) {
            mImportFragment.setProgressListener(this);
        } else if (mExportFragment != null) {
            mExportFragment.setProgressListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("shared", mShared);
    }

    @Override
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    public void setMax(final int max) {
        runOnUi(() -> {
            // A total of zero or less keeps the spinner; for example, setMax(0) leaves the bar
            // indeterminate and later progress values are not shown as a fraction.
            if (max > 0) {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(max);
            }
        });
    }

    @Override
    public void onProgressChanged(final int progress) {
        // The import helper reports from its background thread
        runOnUi(() -> {
            // Counts of zero and up move the bar; of the negative values only the success and
            // error codes end the dialog, and others are dropped.
            if (progress >= 0) {
                mProgressBar.setProgress(progress);
            } else if (progress == TasksExportHelperFragment.RESULT_SUCCESS
                    || progress == TasksExportHelperFragment.RESULT_ERROR) {
                showResult(progress == TasksExportHelperFragment.RESULT_SUCCESS);
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        // Once the dialog is detached, getActivity is null and the update is dropped.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void showResult(boolean success) {
        // Guards against a second final report and against a result that arrives after the
        // fragment left its activity.
        if (!isAdded() || mDone) {
            return;
        }
        mDone = true;
        mProgressBar.setVisibility(View.GONE);
        mResultMessage.setVisibility(View.VISIBLE);

        // OK passes RESULT_OK after success and RESULT_CANCELED after failure to mActivity.finish.
        final int resultCode = success ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        setPositiveButton(getString(R.string.ok), v -> mActivity.finish(resultCode, null));

        if (isImport()) {
            mResultMessage.setText(success ? R.string.import_confirm : R.string.notify_import_failed);
            return;
        }
        if (!success) {
            mResultMessage.setText(R.string.export_error);
            return;
        }
        String filePath = mExportFragment.getFilePath();
        mResultMessage.setText(getString(R.string.export_success) + " " + filePath);
        // Sharing needs the "email" argument, no earlier share and a known path.
        if (getArguments().getBoolean("email") && !mShared && filePath != null) {
            mShared = true;
            shareFile(filePath);
        }
    }

    private void shareFile(String filePath) {
        try {
            // FileProvider turns the path into a content URI; the authority string must match a
            // provider that the app declares, and the file must lie under one of its configured
            // paths.
            Uri uri = FileProvider.getUriForFile(mActivity.getApplicationContext(),
                    "com.welmerel.bizcal.fileprovider2", new File(filePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the URI without storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, new File(filePath).getName());
            intent.setType("application/octet-stream");
            startActivity(Intent.createChooser(intent, getString(R.string.Teilen)));
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
    }
}
