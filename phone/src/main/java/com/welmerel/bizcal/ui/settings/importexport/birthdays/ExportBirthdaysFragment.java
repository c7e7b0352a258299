/*
 * Builds the birthday-type picker for export and, on export, turns the chosen list positions back
 * into type ids before opening the progress dialog with an export bundle. getListViewData fills
 * mTypeIds, and exportData reads it, so the list has to be built before an export can run. The ids
 * are saved with the instance state so that a recreated fragment can still map positions to types.
 */
package com.welmerel.bizcal.ui.settings.importexport.birthdays;

import android.os.Bundle;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ImportExportProgressDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogAdapter;
import com.welmerel.bizcal.ui.settings.importexport.BaseExportFragment;

import java.util.ArrayList;

/**
 * Exports birthdays to a .bc2b file (ImportExportActivity mode 6): the user picks the birthday
 * types and whether to keep the file on the device or send it. ImportExportBirthdaysTask does
 * the export in ImportExportProgressDialogFragment.
 */
public class ExportBirthdaysFragment extends BaseExportFragment {

    private static final String KEY_TYPE_IDS = "export_birthday_type_ids";

    /**
     * List position i stands for birthday type mTypeIds[i]. It stays null until the list is built
     * or the ids are restored.
     */
    private int[] mTypeIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getIntArray gives null when nothing was saved, and exportData then refuses to
            // export.
            mTypeIds = savedInstanceState.getIntArray(KEY_TYPE_IDS);
        }
    }

    @Override
    public int getHeadline() {
        return R.string.export_birthdays_headline;
    }

    @Override
    public ListViewData getListViewData() {
        BirthdayType[] types = BirthdayLoaderHelper.loadBirthdayTypes(mActivity);
        // A null result from the loader is treated as having no types, which gives an empty
        // picker.
        if (types == null) {
            types = new BirthdayType[0];
        }
        mTypeIds = new int[types.length];
        String[] names = new String[types.length];
        int[] colors = new int[types.length];
        int[] selected = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            mTypeIds[i] = types[i].getIndex();
            names[i] = types[i].getName();
            colors[i] = types[i].getColor();
            // Every type starts out selected. For example, three types give {0, 1, 2}.
            selected[i] = i;
        }
        return new ListViewData(selected, names, colors, true, false);
    }

    @Override
    public void exportData(ListPickerDialogAdapter listViewAdapter, ListPickerDialogAdapter exportViewAdapter) {
        int[] positions = listViewAdapter.getSelectedPositions();
        // Nothing selected, or ids that were never built, shows a toast and starts no export.
        if (positions == null || positions.length == 0 || mTypeIds == null) {
            Toast.makeText(mActivity, getString(R.string.export_no_items), Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<Integer> typeIds = new ArrayList<>();
        for (int position : positions) {
            // For example, positions {0, 2} with ids {5, 7, 9} give [5, 9].
            typeIds.add(mTypeIds[position]);
        }
        int[] target = exportViewAdapter.getSelectedPositions();
        // Only target position 1 means sending by email. Any other choice, or no choice, gives
        // false.
        boolean email = target != null && target.length > 0 && target[0] == 1;
        Bundle bundle = ImportExportBirthdaysTask.createExportBundle(typeIds, email);
        DialogActivity.open(this, 2342, ImportExportProgressDialogFragment.class, bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when the list was never built.
        outState.putIntArray(KEY_TYPE_IDS, mTypeIds);
    }
}
