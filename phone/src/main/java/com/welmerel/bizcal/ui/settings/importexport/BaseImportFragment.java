/*
 * Lists importable files in a radio list and hands the chosen one to a subclass for import. A
 * SearchSdCard task fills the shared FileBaseAdapter in the background and reports back through
 * fileFound and finished, where the subclass's fileSelected decides whether each file becomes the
 * selection. On Android R and later a document picker is offered as well, and a picked document is
 * copied to a local file and then matched against or added to the same list. Selection, list items
 * and search progress go into the saved instance state, and a search cancelled while saving is
 * restarted in onStart.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.attachments.SAFUtil;
import com.welmerel.bizcal.view.IconImageButton;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseImportFragment extends BaseImportExportFragment implements SearchSdCard.SearchFinished {

    /**
     * Request code for the document picker; onActivityResult handles only this code itself and
     * passes every other code to the superclass.
     */
    public static final int REQUEST_CODE_PICK_FILE_FROM_SAF = 200;

    /**
     * Bundle keys for the selected index, the serialized item list and the search's saved
     * progress.
     */
    private static final String KEY_FILE_POS = "file_pos";
	private static final String KEY_FILE_ITEMS = "file_items";
	private static final String KEY_SEARCH_STATE = "search_state";

    ProgressBar mProgressBar;
    protected ViewGroup mRightColumnLayout;
    public LinearLayout mSafPickHintLayout;
    IconImageButton mSafPickHintDismissButton;
    LinearLayout mSafPickFileLayout;
    LinearLayout mSafPickFileButton;
    Button mImportButton;
    TextView mListHeadline;
    public ListView mFilesListView;
    TextView mNoFilesFound;

    private FileBaseAdapter mFileAdapter;

    private SearchSdCard mSearch;
    /**
     * Search state captured when onSaveInstanceState cancels a running search; it is non-null only
     * until the next onStart restarts the search from it.
     */
    private String mPausedSearchState;
    /**
     * Read from settings in onCreate and used only on Android R and later to show or hide the
     * picker hint.
     */
    public boolean mShowSafHint;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        String searchState = null;
		if (savedInstanceState != null) {
			// getInt yields 0 when the key is absent, so the containsKey check below keeps a
			// missing value from being read as a selection of the first item; the adapter is
			// rebuilt only when both position and items were saved.
			int pos = savedInstanceState.getInt(KEY_FILE_POS);
			ArrayList<FileItem> fileItems = (ArrayList<FileItem>) savedInstanceState.getSerializable(KEY_FILE_ITEMS);
			if (savedInstanceState.containsKey(KEY_FILE_POS) && fileItems != null) {
				mFileAdapter = new FileBaseAdapter(getActivity(), pos, fileItems);
			}
            searchState = savedInstanceState.getString(KEY_SEARCH_STATE);
		}

		if (mFileAdapter == null) {
			mFileAdapter = new FileBaseAdapter(getActivity());
        }

        // With saved state the new search continues from where the previous one stopped instead of
        // scanning from the start.
        if (searchState != null) {
            mSearch = new SearchSdCard(searchState, mFileAdapter, this::shouldShowFile, searchFileExtensions());
        } else {
            mSearch = new SearchSdCard(mFileAdapter, this::shouldShowFile, searchFileExtensions());
        }
        mSearch.addListener(this);

        // A path passed in the arguments is handed to the search through findFile before the
        // search is executed in onCreateView.
        String filePath = null;
        if (getArguments() != null) {
            filePath = getArguments().getString("give_file_path");
        }

        if (filePath != null) {
            mSearch.findFile(filePath);
        }

        mShowSafHint = SettingsHelper.Maintenance.getImportFilesShowSafHint(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_base_import, container, false);

        mRightColumnLayout = rootView.findViewById(R.id.base_import_right_column_layout);

        mListHeadline = rootView.findViewById(R.id.base_import_files_title);
        mProgressBar = rootView.findViewById(R.id.base_import_progress_bar);
        mFilesListView = rootView.findViewById(R.id.base_import_file_lv);

        mNoFilesFound = rootView.findViewById(R.id.base_import_no_files_found);
        mImportButton = rootView.findViewById(R.id.calendars_im_export_execute_btn);
        mSafPickFileLayout = rootView.findViewById(R.id.base_import_saf_layout);
        mSafPickHintLayout = rootView.findViewById(R.id.base_import_saf_pick_hint);
        mSafPickHintDismissButton = rootView.findViewById(R.id.base_import_saf_pick_hint_dismiss);
        mSafPickFileButton = rootView.findViewById(R.id.base_saf_pick_file_button);

		// The views are freshly inflated here, so a search that has already completed is not run
		// again but its result is replayed through finished to update the progress bar, headline
		// and empty state.
		if (!mSearch.alreadyFinished()) {
			mSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
		    // if configuration changes keep task finished state
		    finished(mSearch.filesFound());
        }

		// Below Android R the whole picker section is hidden, so the hint setting has no effect
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
		    mSafPickFileLayout.setVisibility(View.GONE);
        } else {
            mSafPickFileButton.setOnClickListener((v) -> {
                Intent i = SAFUtil.getImportFilesSAFIntent(SAFUtil.getPickImportFileFromSafIntentType(this));
                try {
                    // Started from the activity, so the activity receives the result under
                    // REQUEST_CODE_PICK_FILE_FROM_SAF; if no app can handle the intent, the
                    // exception is only logged.
                    mActivity.startActivityForResult(i, REQUEST_CODE_PICK_FILE_FROM_SAF);
                } catch (ActivityNotFoundException e) {
                    LogUtil.logException(e);
                }
            });

            mSafPickHintDismissButton.setOnClickListener((v) -> {
                SettingsHelper.Maintenance.setImportFilesShowSafHint(mActivity);
                mSafPickHintLayout.setVisibility(View.GONE);
            });
            mSafPickHintLayout.setVisibility(mShowSafHint ? View.VISIBLE : View.GONE);
        }

		// The subclass decides through fileSelected whether the tapped file can be selected; a
		// refusal clears the selection to -1 instead of keeping the previous one.
		mFilesListView.setOnItemClickListener((parent, v, position, id) -> {
            boolean itemSelected = fileSelected(mFileAdapter.getFilePath(position));
			mFileAdapter.setSelectedPosition(itemSelected ? position : -1);
		});

		mImportButton.setOnClickListener((v) -> {
            if (mFileAdapter.getSelectedPosition() == -1) {
                Toast.makeText(getActivity(), getString(R.string.select_file_to_import), Toast.LENGTH_LONG).show();
            } else {
                // The running search is stopped before importing and finished(true) hides the
                // progress bar right away; passing true keeps the no-files text from replacing the
                // list.
                if (mSearch.getStatus() == AsyncTask.Status.RUNNING) {
                    // cancel search, because click on import
                    mSearch.cancel(true);
                    finished(true);
                }
                importData(mFileAdapter);
            }
        });

		mFilesListView.setAdapter(mFileAdapter);

		mFilesListView.setScrollbarFadingEnabled(false);

        mImportButton.setText(getString(R.string.import_file));

        return rootView;
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The item list itself is serialized, so onCreate can rebuild the adapter without
		// searching again for files already found.
		outState.putInt(KEY_FILE_POS, mFileAdapter.getSelectedPosition());
		outState.putSerializable(KEY_FILE_ITEMS, mFileAdapter.getItems());

		// cancel returns true only while the task could still be stopped, so mPausedSearchState is
		// set only for an interrupted search, which onStart restarts if this instance is kept.
		// Removing the listener stops the old task from calling back into this fragment.
		if (mSearch != null) {
			if (mSearch.cancel(true))
				mPausedSearchState = mSearch.getState();

            String searchState = mSearch.getState();
			outState.putString(KEY_SEARCH_STATE, searchState);
			mSearch.removeListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resumes a search that onSaveInstanceState cancelled while this instance was kept.
		if (mPausedSearchState != null) {
			mSearch = new SearchSdCard(mPausedSearchState, mFileAdapter, this::shouldShowFile, searchFileExtensions());
			mPausedSearchState = null;
			mSearch.addListener(this);
			mSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling and detaching keeps a still-running search from calling finished or
		// fileFound, which touch this fragment's views, after it is destroyed.
		if (mSearch != null) {
			mSearch.cancel(true);
			mSearch.removeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * String resource id shown as the list headline once the search finishes, and by default also
	 * used as the file type name in the picker's wrong-type message.
	 */
	protected abstract int getHeadline();

	protected abstract String[] searchFileExtensions();

    protected abstract void importData(FileBaseAdapter adapter);

    /**
     * Returns whether the file at path should become the selection; called on taps, for each file
     * the search reports and for picked files.
     */
    protected abstract boolean fileSelected(String path);

    /**
     * Filter passed to the search and applied to picked files; the default accepts every path.
     */
    protected boolean shouldShowFile(String path) {
        return true;
    }

    @Override
    public void finished(boolean filesFound) {
        mProgressBar.setVisibility(View.GONE);
        mListHeadline.setText(getHeadline());
        // Only below Android R does an empty result swap the list for the no-files text; on R and
        // later the list stays visible next to the picker.
        if (!filesFound && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mFilesListView.setVisibility(View.GONE);
            mNoFilesFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fileFound(int pos) {
        // Each call overwrites the selection, so a reported file the subclass does not select
        // resets it to -1 and the latest reported file decides what is selected.
        boolean itemSelected = fileSelected(mFileAdapter.getFilePath(pos));
        mFileAdapter.setSelectedPosition(itemSelected ? pos : -1);
    }

    @Override
    public BaseImportExportFragment.ListViewData getListViewData() {
        return null;
    }

    /**
     * Appends without ordering or duplicate check, then tells the search that an item was added
     * outside its scan.
     */
    protected void addFileItem(FileItem fileItem) {
        mFileAdapter.addItem(fileItem);
        mSearch.fileAddedManually();
    }

    protected int getSafFileTypeName() {
        return getHeadline();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_FILE_FROM_SAF) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    handlePickedSafFile(fileUri);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handlePickedSafFile(Uri fileUri) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(mActivity, fileUri);
        if (documentFile == null || documentFile.getName() == null) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.error));
            return;
        }

        // A non-null text means the picked name is not accepted here; it is shown and nothing is
        // copied.
        String safErrorText = SAFUtil.getSafPickedFileWarningText(mActivity, this, documentFile.getName());
        if (safErrorText != null) {
            SnackbarAndToastUtil.showDarkToast(mActivity, safErrorText);
            return;
        }

        // keep access to the picked file and work on a local copy of it
        mActivity.getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without a local copy there is nothing to list or import, so the error toast ends the
        // flow.
        File copiedFile = SAFUtil.copySAFPickedFile(mActivity, fileUri, null);
        if (copiedFile == null) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.error));
            return;
        }

        // The type check runs on the copy's path, so picked files pass through the same
        // shouldShowFile filter as searched ones.
        if (!shouldShowFile(copiedFile.getPath())) {
            SnackbarAndToastUtil.showDarkToast(mActivity, getString(R.string.base_import_pick_file_from_saf_error_wrong_filetype, getString(getSafFileTypeName())));
            return;
        }

        // Matching is by file name: picking "b.ics" while the list already holds "b.ics" selects
        // that existing entry, whose path is then what gets imported, and the fresh copy is not
        // listed.
        boolean fileFound = false;
        for (int i = 0; i < mFileAdapter.getCount(); i++) {
            if (mFileAdapter.getFileName(i).equals(copiedFile.getName())) {
                fileFound = true;
                fileFound(i);
                mFilesListView.smoothScrollToPosition(i);
                break;
            }
        }

        if (!fileFound) {
            addFileItem(new FileItem(copiedFile.getName(), copiedFile.lastModified(), copiedFile.getPath()));
            // The new item was appended at the end, so this lookup by path finds it there, for
            // example at index 2 of a list that held two items.
            for (int i = 0; i < mFileAdapter.getCount(); i++) {
                if (mFileAdapter.getFilePath(i).equals(copiedFile.getPath())) {
                    fileFound(i);
                    mFilesListView.smoothScrollToPosition(i);
                    break;
                }
            }
        }

        // Undoes the empty state that finished may have shown, since the list now holds at least
        // the picked file.
        mFilesListView.setVisibility(View.VISIBLE);
        mNoFilesFound.setVisibility(View.GONE);
    }
}
