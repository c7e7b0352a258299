/*
 * Lets the user pick a .bc2t tasks backup from external storage and a target task list, then runs
 * the import in TasksImportExportProgressDialogFragment under request code 1656. onCreate restores
 * the file list and search state and creates a SearchSdCard that fills the FileBaseAdapter and
 * reports through finished and fileFound. onCreateView loads task lists from the TasksContract
 * provider into a spinner, and the selected list's colour tints the spinner row. Checking the
 * create-local box opens CalendarEditDialogFragment under request code 327 with a new local
 * Tasklist. When that list is saved, the lists are reloaded and the new one is selected by name.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.misc.BaseCollectionAdapter;
import com.welmerel.bizcal.ui.BaseAnalyticsFragment;
import com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.TasksImportExportProgressDialogFragment;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;

public class ImportTasksFragment extends BaseAnalyticsFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Spinner.OnItemSelectedListener,
        SearchSdCard.SearchFinished {

    private FileBaseAdapter mFileAdapter;
    private SearchSdCard mSearch;
    private ImportExportActivity mActivity;
    private CheckBox mCbCreateLocal;
    private LinearLayout mTaskListSpinnerLayout;
    private ProgressBar mProgressBar;
    private ListView mListViewFiles;
    private Spinner mTaskListSpinner;
    private TextView mTasksFilesTitle;
    private TextView mTextViewNoFilesFound;
    private Button mImportBtn;
    private View mCreateLocalField;
    /**
     * Lists from the last successful loadTaskLists, in spinner order; onActivityResult searches it
     * by name to select a newly created list.
     */
    private Tasklist[] mTasklists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ImportExportActivity)getActivity();

        // If storage is missing, mSearch stays null and the activity finishes; onCreateView checks
        // mSearch before starting it.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Toast.makeText(mActivity, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            String searchState = null;

            if (savedInstanceState != null) {
                int filePos = savedInstanceState.getInt("filePos");
                ArrayList<FileItem> fileItems = (ArrayList<FileItem>) savedInstanceState.getSerializable("fileItems");
                // containsKey guards against getInt returning 0 for a missing key, which would
                // restore a selection on row 0.
                if(savedInstanceState.containsKey("filePos") && fileItems != null) {
                    mFileAdapter = new FileBaseAdapter(getActivity(), filePos, fileItems);
                }
                searchState = savedInstanceState.getString("searchState");
            }
            if (mFileAdapter == null) mFileAdapter = new FileBaseAdapter(getActivity());

            if (searchState != null) {
                // Only .bc2t task backups are listed; a saved searchState lets the scan continue
                // rather than restart.
                mSearch = new SearchSdCard(searchState, mFileAdapter, new String[]{".bc2t"});
            } else {
                mSearch = new SearchSdCard(mFileAdapter, new String[]{".bc2t"});
            }
            mSearch.addListener(this);
            // A path given under "give_file_path" is located by the search and selected through
            // fileFound.
            if(getArguments() != null) {
                String filePath = getArguments().getString("give_file_path");
                if(filePath != null) {
                    mSearch.findFile(filePath);
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_import_tasks, container, false);

        TextView test = (TextView) v.findViewById(R.id.static_text);
        test.setText(getString(R.string.import_tasks_files_header));
        mTasksFilesTitle = (TextView) v.findViewById(R.id.textView_title_tasks_files);
        mTextViewNoFilesFound = (TextView) v.findViewById(R.id.textView_no_tasksfiles_found);
        mListViewFiles = (ListView) v.findViewById(R.id.listView_taskfiles);
        mImportBtn = (Button) v.findViewById(R.id.button_import_task);
        mImportBtn.setText(R.string.import_export_import);
        mImportBtn.setOnClickListener(this);
        mTaskListSpinner = (Spinner) v.findViewById(R.id.spinner_tasks_tasklist);
        mTaskListSpinnerLayout = (LinearLayout) v.findViewById(R.id.spinner_tasks_calendar_layout);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_tasks);
        mProgressBar.setIndeterminate(true);
        mCbCreateLocal = (CheckBox)v.findViewById(R.id.checkbox_create_calendar_import);
        mCreateLocalField = v.findViewById(R.id.button_create_local_calendar_import);
        mCreateLocalField.setOnClickListener(this);

        mListViewFiles.setAdapter(mFileAdapter);
        mListViewFiles.setOnItemClickListener(this);

        // loadTaskLists also refreshes mTasklists; it returns null if the provider query yields no
        // cursor.
        mTaskListSpinner.setAdapter(new BaseCollectionAdapter(mActivity, loadTaskLists()));
        mTaskListSpinner.setOnItemSelectedListener(this);

        // "search_finished" from onSaveInstanceState decides whether to run the search again; an
        // unfinished one executes the SearchSdCard that onCreate built from searchState.
        boolean finished = false;
        if(savedInstanceState != null) {
            // The spinner selection is restored before the colour is read, so the row shows the
            // restored list's colour.
            mTaskListSpinner.setSelection(savedInstanceState.getInt("spinner_selection"));
            finished = savedInstanceState.getBoolean("search_finished");
        }

        // With no task list the selected item is null and the background colour is left unset.
        if (mTaskListSpinner.getSelectedItem() != null) {
            mTaskListSpinnerLayout.setBackgroundColor(((BaseCollection)mTaskListSpinner.getSelectedItem()).getColor());
        }

        // searches files on the sd card
        if (!finished && mSearch != null) {
            mSearch.execute();
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTasksFilesTitle.setText(R.string.import_tasks_files);
        }

        return v;
    }

    @Override
    public void finished(boolean filesFound) {
        mProgressBar.setVisibility(View.GONE);
        mTasksFilesTitle.setText(R.string.import_tasks_files);

        if (!filesFound) {
            mListViewFiles.setVisibility(View.GONE);
            mTextViewNoFilesFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fileFound(int position) {
        fileSelected(position);
    }

    /**
     * Only marks the row; the file is not read here, and the progress dialog later receives just
     * its path.
     */
    private void fileSelected(int position) {
        mFileAdapter.setSelectedPosition(position);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == mImportBtn.getId()) {
            int pos = mFileAdapter.getSelectedPosition();

            // -1 means no row is selected, so the dialog is not opened.
            if (pos == -1) {
                Toast.makeText(mActivity, getString(R.string.import_no_backup_file), Toast.LENGTH_SHORT).show();
            } else {
                Class<TasksImportExportProgressDialogFragment> c = TasksImportExportProgressDialogFragment.class;
                // The dialog receives the file path and the id of the task list chosen in the
                // spinner.
                Bundle bundle = TasksImportExportProgressDialogFragment.createBundle(mFileAdapter.getFilePath(pos),
                        ((BaseCollection)mTaskListSpinner.getSelectedItem()).getId());
                DialogActivity.open(this, 1656, c, bundle);
            }

        } else if(v.getId() == mCreateLocalField.getId()) {
            // The whole row toggles the checkbox. Only turning it on opens the create dialog;
            // turning it off does nothing more.
            mCbCreateLocal.setChecked(!mCbCreateLocal.isChecked());
            if(mCbCreateLocal.isChecked()) {
                createCalendarClick();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        BaseCollection selectedTaskList = (BaseCollection)mTaskListSpinner.getSelectedItem();
        mTaskListSpinnerLayout.setBackgroundColor(selectedTaskList.getColor());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == mListViewFiles.getId()) {
            fileSelected(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the create dialog, RESULT_OK with action "action_save_calendar" reloads the lists
        // and selects the first one whose name matches the Tasklist JSON in "extra_collection".
        // Any other result closes the activity.
        if(requestCode == 327) {
            if(resultCode == ImportExportActivity.RESULT_OK) {
                if(data.getAction().equals("action_save_calendar")) {
                    // The return value is not used; the reload replaces mTasklists, which the new
                    // adapter and the name loop read.
                    loadTaskLists();
                    mTaskListSpinner.setAdapter(new BaseCollectionAdapter(mActivity, mTasklists));
                    for(int i = 0; i < mTasklists.length; i++) {
                        if(mTasklists[i].getName().equals(Util.getGson().fromJson(data.getStringExtra("extra_collection"), Tasklist.class).getName())) {
                            mTaskListSpinner.setSelection(i);
                            // The box is unchecked only when a matching list is selected; if no
                            // name matches, it stays checked.
                            mCbCreateLocal.setChecked(false);
                            break;
                        }
                    }
                }
            } else {
                mActivity.finish();
            }
        } else if(requestCode == 1656) {
            // A cancelled import closes the activity; other results keep the fragment.
            if(resultCode == ImportExportActivity.RESULT_CANCELED) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("spinner_selection", mTaskListSpinner.getSelectedItemPosition());
        // Saved so that onCreateView does not rerun a search that had already completed.
        outState.putBoolean("search_finished", mSearch.alreadyFinished());
        outState.putInt("filePos", mFileAdapter.getSelectedPosition());
        outState.putSerializable("fileItems", mFileAdapter.getItems());
    }

    @Override
    public void onDestroy() {
        if (mSearch != null) {
            mSearch.cancel(true);
            mSearch.removeListener(this);
        }
        super.onDestroy();
    }

    private BaseCollection[] loadTaskLists() {
        Tasklist[] tasklists = null;
        // Sorting by name in ascending order sets the order of the spinner and of mTasklists.
        String sortOrder = "tasklist_name ASC";

        Cursor c = getTaskListCursor(null, sortOrder);
        if (c != null) {
            // Moving before the first row lets the moveToNext loop visit every row, including the
            // first.
            c.moveToPosition(-1);
            ArrayList<Tasklist> tasklistsList = new ArrayList<>();

            while (c.moveToNext()) {
                Tasklist tasklist = new Tasklist().fromCursor(c, mActivity);
                tasklistsList.add(tasklist);
            }
            c.close();

            // mTasklists is replaced only when a cursor came back; otherwise it keeps its earlier
            // array while the method returns null.
            mTasklists = tasklistsList.toArray(new Tasklist[tasklistsList.size()]);
            tasklists = mTasklists;
        }
        return tasklists;
    }

    private Cursor getTaskListCursor(String selection, String sortOrder) {
        return mActivity.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI,
                null, selection, null, sortOrder);
    }

    public void createCalendarClick() {
        // A Tasklist on the local account is prefilled and opened for editing; the outcome returns
        // to onActivityResult under 327.
        Tasklist calendar = new Tasklist();
        calendar.setAccountId("local_account");
        calendar.setAccountName(getString(R.string.account_local_account));
        calendar.setAccountType("LOCAL");
        calendar.setFavorite(100);

        Class<CalendarEditDialogFragment> c = CalendarEditDialogFragment.class;
        Bundle bundle = CalendarEditDialogFragment.createBundle(calendar);
        DialogActivity.open(this, 327, c, bundle);
    }
}
