package com.welmerel.bizcal.ui.settings.importexport;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogAdapter;
import com.welmerel.bizcal.ui.dialogs.TasksImportExportProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Exports task lists to a .bc2t file (ImportExportActivity mode 4): the user picks the lists and
 * whether to keep the file on the device or send it. TasksImportExportProgressDialogFragment runs
 * the export; ImportTasksFragment reads such files back.
 */
public class ExportTasksFragment extends BaseExportFragment {

    private static final String KEY_TASKLIST_IDS = "export_tasklist_ids";

    private String[] mTasklistIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTasklistIds = savedInstanceState.getStringArray(KEY_TASKLIST_IDS);
        }
    }

    @Override
    public int getHeadline() {
        return R.string.export_tasks_headline;
    }

    @Override
    public ListViewData getListViewData() {
        List<Tasklist> tasklists = new ArrayList<>();
        Cursor cursor = mActivity.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI,
                null, null, null, "tasklist_name ASC");
        if (cursor != null) {
            try {
                // The provider hands the cursor over on its first row; rewind so that the first
                // moveToNext lands on row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    tasklists.add(new Tasklist().fromCursor(cursor, mActivity));
                }
            } finally {
                cursor.close();
            }
        }
        mTasklistIds = new String[tasklists.size()];
        String[] names = new String[tasklists.size()];
        int[] colors = new int[tasklists.size()];
        for (int i = 0; i < tasklists.size(); i++) {
            mTasklistIds[i] = tasklists.get(i).getId();
            names[i] = tasklists.get(i).getName();
            colors[i] = tasklists.get(i).getColor();
        }
        return new ListViewData(new int[0], names, colors, true, false);
    }

    @Override
    public void exportData(ListPickerDialogAdapter listViewAdapter, ListPickerDialogAdapter exportViewAdapter) {
        int[] positions = listViewAdapter.getSelectedPositions();
        if (positions == null || positions.length == 0 || mTasklistIds == null) {
            Toast.makeText(mActivity, getString(R.string.export_no_items), Toast.LENGTH_LONG).show();
            return;
        }
        String[] ids = new String[positions.length];
        for (int i = 0; i < positions.length; i++) {
            ids[i] = mTasklistIds[positions[i]];
        }
        int[] target = exportViewAdapter.getSelectedPositions();
        // Position 1 of the target list sends the file, position 0 keeps it on the device
        boolean email = target != null && target.length > 0 && target[0] == 1;
        Bundle bundle = TasksImportExportProgressDialogFragment.createExportBundle(ids, email);
        DialogActivity.open(this, 2342, TasksImportExportProgressDialogFragment.class, bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(KEY_TASKLIST_IDS, mTasklistIds);
    }
}
