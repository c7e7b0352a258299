/*
 * Dialog that lists saved widget-settings (.bcw) files found by a SearchSdCard scan, lets the user
 * select one and returns its WidgetProperties as JSON to the host activity. onCreate either
 * restores the file list, selection and a partly finished scan from saved state, or reads the
 * current widget type from the host intent. getContentView starts the scan, and the finished and
 * fileFound callbacks update the list. On Android R and later a system file picker can add a file:
 * it is copied locally and the scan runs again. onSaveInstanceState cancels a running scan and
 * keeps its state so the scan can resume in onCreate or onStart. Importing a file of another
 * widget type requires confirmation first.
 */
package com.welmerel.bizcal.appwidgets.configuration.importexport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.data.settings.SettingsHelper.Maintenance;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.settings.importexport.SearchSdCard;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.SAFUtil;
import com.welmerel.bizcal.view.IconImageButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ImportExportDialog extends BaseDialogFragment implements SearchSdCard.SearchFinished {

    /**
     * Extra key holding a WidgetType ordinal, used in the host intent extras and the saved state.
     */
    private static final String KEY_EXTRA_CURRENT_WIDGET_TYPE = "key_extra_current_widget_type";
    private static final String KEY_FILE_POSITION = "key_file_position";
    private static final String KEY_FILE_ITEMS = "key_file_items";
    /**
     * Keys deleteSettingsFile reads from the bundle passed to it: the file path and the list
     * position to remove.
     */
    private static final String KEY_DELETE_WIDGET_SETTINGS_FILEPATH = "key_delete_widget_settings_filepath";
    private static final String KEY_DELETE_WIDGET_SETTINGS_POSITION = "key_delete_widget_settings_position";
    /**
     * Key under which the chosen properties travel back as JSON in the result intent.
     */
    private static final String KEY_EXTRA_WIDGET_PROPERTIES = "key_extra_widget_properties";
    /**
     * Matched in onActivityResult to recognize the system file picker's result.
     */
    private static final int REQUEST_CODE_PICK_SAF_FILE = 200;

    private ListView mListViewFiles;
    private TextView mTextviewNoFilesFound;
    private ProgressBar mProgressBar;
    private TextView mSettingsFileTitle;
    private ImportFileBaseAdapter mFileAdapter;

    private SearchSdCard mSearch;
    /**
     * State of a scan cancelled by onSaveInstanceState while this instance survived; onStart
     * consumes it and clears it.
     */
    private String mPausedSearchState;
    /**
     * Type of the widget being configured; an import whose type differs triggers the confirmation
     * dialog.
     */
    private WidgetType mCurrentWidgetType;

    boolean mShowSafHint;
    LinearLayout mSafPickFileLayout;
    LinearLayout mSafPickHintLayout;
    IconImageButton mSafPickHintDismissButton;
    LinearLayout mSafPickFileButton;

    public ImportExportDialog() {

    }

    /**
     * Stores the ordinal, which is turned back into a type with WidgetType.values(), so both sides
     * rely on the same enum order.
     */
    public static Bundle createBundle(WidgetType widgetType) {
        Bundle args = new Bundle();
        args.putInt(KEY_EXTRA_CURRENT_WIDGET_TYPE, widgetType.ordinal());
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = null;
        }

        // Storage counts as usable when it is mounted read-write or read-only. Otherwise the host
        // finishes, and neither the adapter nor the scan is created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.sdcard_not_available), Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        } else {
            String searchState = null;
            if (savedInstanceState != null) {
                int pos;
                // getInt returns 0 when the key is absent.
                pos = savedInstanceState.getInt(KEY_FILE_POSITION);
                ArrayList<WidgetPropertiesFile> files;
                String json = savedInstanceState.getString(KEY_FILE_ITEMS);
                Gson gson = Util.getGson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // WidgetPropertiesFile objects instead of maps.
                Type type = new TypeToken<ArrayList<WidgetPropertiesFile>>() {
                }.getType();
                files = gson.fromJson(json, type);
                // The saved list is reused only if a position was stored and the JSON parsed;
                // otherwise a new empty adapter is created below.
                if (savedInstanceState.containsKey(KEY_FILE_POSITION) && files != null) {
                    mFileAdapter = new ImportFileBaseAdapter(mActivity, this, files);
                }
                if (pos != -1) {
                    mFileAdapter.setSelectedPosition(pos);
                }

                // Uses the same literal key that onSaveInstanceState writes.
                searchState = savedInstanceState.getString("searchState");

                if (savedInstanceState.containsKey(KEY_EXTRA_CURRENT_WIDGET_TYPE)) {
                    int widgetTypePos = savedInstanceState.getInt(KEY_EXTRA_CURRENT_WIDGET_TYPE);
                    // Negative values are skipped, while an ordinal past the last constant would
                    // throw.
                    if (widgetTypePos >= 0) mCurrentWidgetType = WidgetType.values()[widgetTypePos];
                }
            } else if (mActivity != null && mActivity.getIntent() != null) {
                Bundle extras = mActivity.getIntent().getExtras();
                if (extras != null && extras.containsKey(KEY_EXTRA_CURRENT_WIDGET_TYPE)) {
                    int widgetTypePos = extras.getInt(KEY_EXTRA_CURRENT_WIDGET_TYPE);
                    if (widgetTypePos >= 0) mCurrentWidgetType = WidgetType.values()[widgetTypePos];
                }
            }
            // On a first start, or when nothing was restored, the list starts empty and the scan
            // fills it.
            if (mFileAdapter == null) {
                mFileAdapter = new ImportFileBaseAdapter(mActivity, this);
            }

            // A saved state resumes the scan where it stopped; without one, a new scan looks for
            // ".bcw" files.
            if (searchState != null) {
                mSearch = new SearchSdCard(searchState, mFileAdapter, ".bcw");
            } else {
                mSearch = new SearchSdCard(mFileAdapter, ".bcw");
            }
            mSearch.addListener(this);
        }
        // Read even when storage is unavailable, so the hint flag is always set.
        mShowSafHint = Maintenance.getImportFilesShowSafHint(mActivity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cancel finishes the host with RESULT_CANCELED and no data.
        setNegativeButton(R.string.cancel, v -> mActivity.finish(Activity.RESULT_CANCELED, null));
        setPositiveButton(R.string.import_file, v -> {
            // Null when no file is selected, which shows the no-file-selected toast instead.
            WidgetProperties properties = mFileAdapter.getCurrentProperties();
            if (properties != null) {
                if (mCurrentWidgetType != properties.getWidgetType()) {

                    // When the type differs the import waits for this dialog; its callback calls
                    // finishWithWidget, which reads the selection again at that moment.
                    MessageDialogFragment.showDialog(mActivity,
                            this,
                            "TAG:message.dialog.fragment.import.export.widget",
                            R.string.no,
                            R.string.yes,
                            bundle -> finishWithWidget(),
                            null,
                            getString(R.string.import_file),
                            getString(R.string.widget_import_type)
                    );
                    return;
                }
                finish(properties);
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.no_file_selected), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads the selection when called, so a selection that has since been cleared just does
     * nothing.
     */
    public void finishWithWidget() {
        WidgetProperties properties = mFileAdapter.getCurrentProperties();
        if (properties != null) {
            finish(properties);
        }
    }

    /**
     * The list entry is removed only after the file is really deleted and a position was supplied;
     * the default -1 leaves the list unchanged.
     */
    public void deleteSettingsFile(Bundle bundle) {
        if (bundle != null) {
            String file = bundle.getString(KEY_DELETE_WIDGET_SETTINGS_FILEPATH);
            if (ImportExport.deleteWidgetSettings(mActivity, file)) {

                int pos = bundle.getInt(KEY_DELETE_WIDGET_SETTINGS_POSITION, -1);
                if (pos != -1) {
                    mFileAdapter.removeItem(pos);
                }
            }
        }
    }

    @Override
    public void callFinish() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle bundle = new Bundle();
        // Position, items and widget type are saved so onCreate can rebuild the adapter without
        // scanning again.
        bundle.putInt(KEY_FILE_POSITION, mFileAdapter.getSelectedPosition());
        String items = Util.getSimpleGson().toJson(mFileAdapter.getItems());
        bundle.putString(KEY_FILE_ITEMS, items);
        if (mCurrentWidgetType != null) {
            bundle.putInt(KEY_EXTRA_CURRENT_WIDGET_TYPE, mCurrentWidgetType.ordinal());
        }

        if (mSearch != null) {
            // cancel returns true only if the scan had not already completed, so
            // mPausedSearchState is set only when a scan was actually interrupted.
            if (mSearch.cancel(true))
                mPausedSearchState = mSearch.getState();
            bundle.putString("searchState", mSearch.getState());
            // Detaching the listener stops a late callback from reaching this fragment after its
            // state was saved.
            mSearch.removeListener(this);
        }

        outState.putAll(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a search that onSaveInstanceState cancelled while this instance was kept.
        if (mPausedSearchState != null) {
            // An AsyncTask runs only once, so resuming needs a new task built from the saved
            // state.
            mSearch = new SearchSdCard(mPausedSearchState, mFileAdapter, ".bcw");
            mPausedSearchState = null;
            mSearch.addListener(this);
            mSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the scan and detaches the listener so no callback reaches a destroyed fragment.
        if (mSearch != null) {
            mSearch.cancel(true);
            mSearch.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.dialog_widget_import_export, container, false);
        mProgressBar = (ProgressBar) V.findViewById(R.id.import_settings_progress_bar);
        mProgressBar.setIndeterminate(true);
        mSettingsFileTitle = (TextView) V.findViewById(R.id.setting_files_title);
        mTextviewNoFilesFound = (TextView) V.findViewById(R.id.calendars_import_no_files_found);
        mListViewFiles = (ListView) V.findViewById(R.id.settings_file_lv);
        // Tapping a row only selects it; the import button then reads that selection.
        mListViewFiles.setOnItemClickListener((parent, view, position, id) -> {
            fileSelected(position);
        });

        mListViewFiles.setAdapter(mFileAdapter);
        mListViewFiles.setScrollbarFadingEnabled(false);

        mSafPickFileLayout = V.findViewById(R.id.widget_settings_import_saf_layout);
        mSafPickHintLayout = mSafPickFileLayout.findViewById(R.id.base_import_saf_pick_hint);
        mSafPickHintDismissButton = mSafPickFileLayout.findViewById(R.id.base_import_saf_pick_hint_dismiss);
        mSafPickFileButton = mSafPickFileLayout.findViewById(R.id.base_saf_pick_file_button);

        // Starts the scan unless it has already finished, for example after a restore. In that
        // case the progress indicator and title are hidden at once, because finished will not be
        // called again.
        if (mSearch != null && !mSearch.alreadyFinished()) {
            mSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mSettingsFileTitle.setVisibility(View.GONE);
        }

        // The file picker is offered only from Android R onward; below that the whole picker area
        // is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mSafPickFileLayout.setVisibility(View.GONE);
        } else {
            mSafPickFileButton.setOnClickListener(v -> {
                // If no app can handle the picker intent, the exception is logged and the dialog
                // stays open.
                Intent safIntent = SAFUtil.getImportFilesSAFIntent(SAFUtil.getPickImportFileFromSafIntentType(this));
                try {
                    startActivityForResult(safIntent, REQUEST_CODE_PICK_SAF_FILE);
                } catch (ActivityNotFoundException e) {
                    LogUtil.logException(e);
                }
            });
            // Dismissing the hint is stored through Maintenance, so mShowSafHint reads false on
            // later openings.
            mSafPickHintDismissButton.setOnClickListener(v -> {
                Maintenance.setImportFilesShowSafHint(mActivity);
                mSafPickHintLayout.setVisibility(View.GONE);
            });
            mSafPickHintLayout.setVisibility(mShowSafHint ? View.VISIBLE : View.GONE);
        }
        return V;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.import_settings);
    }

    /**
     * Ends the host with RESULT_OK and the selected properties as JSON under
     * KEY_EXTRA_WIDGET_PROPERTIES.
     */
    private void finish(WidgetProperties properties) {
        Intent intent = new Intent();
        String json = Util.getSimpleGson().toJson(properties);
        intent.putExtra(KEY_EXTRA_WIDGET_PROPERTIES, json);

        mActivity.finish(Activity.RESULT_OK, intent);
    }

    private void fileSelected(int pos) {
        mFileAdapter.setSelectedPosition(pos);
    }

    @Override
    public void finished(boolean fileFound) {
        // Called when the scan ends, and the progress indicator and title are hidden in either
        // case.
        mProgressBar.setVisibility(View.GONE);
        mSettingsFileTitle.setVisibility(View.GONE);

        // With no files the list is hidden. The "no files" text appears only below Android R,
        // because from R onward the picker area remains as the way to add a file.
        if (!fileFound) {
            mListViewFiles.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                mTextviewNoFilesFound.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void fileFound(int pos) {
        fileSelected(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass, and a cancelled or empty pick is ignored.
        if (requestCode == REQUEST_CODE_PICK_SAF_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handlePickedSafFile(data.getData());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handlePickedSafFile(Uri fileUri) {
        // The app folder is checked first because the picked file is copied there.
        if (FileUtil.createAppRelatedFolder(mActivity, false) == null) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.error));
            return;
        }
        final DocumentFile actualFile = DocumentFile.fromSingleUri(mActivity, fileUri);
        // fromSingleUri or getName can yield null, and either case stops with an error toast.
        if (actualFile == null || actualFile.getName() == null) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.error));
            return;
        }

        String filename = actualFile.getName();

        // A non-null warning is shown and the file is not imported.
        String warningText = SAFUtil.getSafPickedFileWarningText(mActivity, this, filename);
        if (warningText != null) {
            SnackbarAndToastUtil.showDarkToast(mActivity, warningText);
            return;
        }

        // Keeps read and write access to the picked document beyond this session.
        mActivity.getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The file is copied locally so the scan below can list it; null means the copy failed.
        File file = SAFUtil.copySAFPickedFile(mActivity, fileUri, null);
        if (file == null) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.error));
            return;
        }

        // A new scan replaces the old one so the copied file is added to the list.
        mSearch = new SearchSdCard(mFileAdapter, ".bcw");
        mSearch.addListener(this);
        mSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Selects and scrolls to the first entry whose name exactly matches the copied file's
        // name, comparing case-sensitively.
        for (int i = 0; i < mFileAdapter.getCount(); i++) {
            if (mFileAdapter.getFileName(i).equals(file.getName())) {
                fileFound(i);
                mListViewFiles.smoothScrollToPosition(i);
                break;
            }
        }

        // Shows the list again, since an earlier empty scan may have hidden it.
        mListViewFiles.setVisibility(View.VISIBLE);
        mTextviewNoFilesFound.setVisibility(View.GONE);
    }
}
