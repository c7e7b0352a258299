/*
 * Shows every calendar from CalendarLoaderHelper's cursor as a list with none preselected, and
 * turns the chosen positions into calendar ids and names for the export dialog. getListViewData
 * fills the id and name arrays in list order, and exportData reads them by position. The arrays
 * live in the instance state, so a recreated fragment can still map a selection. If neither
 * getListViewData nor a restore has filled them, exportData only shows the no-items toast.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.ui.dialogs.CalendarImportExportProgressDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Exports calendars to an .ics file (ImportExportActivity mode 3, which the activity lets in only
 * with the import/export pro feature): the user picks the calendars and whether to keep the file
 * on the device or send it. CalendarImportExportProgressDialogFragment runs the export.
 */
public class ExportCalendarsFragment extends BaseExportFragment {

    private static final String KEY_CALENDAR_IDS = "export_calendar_ids";
    private static final String KEY_CALENDAR_NAMES = "export_calendar_names";

    /**
     * Index-aligned with the list rows: row i shows mCalendarNames[i] and exports mCalendarIds[i].
     */
    private String[] mCalendarIds;
    private String[] mCalendarNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a saved state the arrays stay null until getListViewData runs.
        if (savedInstanceState != null) {
            mCalendarIds = savedInstanceState.getStringArray(KEY_CALENDAR_IDS);
            mCalendarNames = savedInstanceState.getStringArray(KEY_CALENDAR_NAMES);
        }
    }

    @Override
    public int getHeadline() {
        return R.string.export_calendars_headline;
    }

    @Override
    public ListViewData getListViewData() {
        List<CalendarModel> calendars = loadCalendars();
        // No calendars gives empty arrays and an empty list, so any export attempt ends in the
        // no-items toast.
        mCalendarIds = new String[calendars.size()];
        mCalendarNames = new String[calendars.size()];
        int[] colors = new int[calendars.size()];
        for (int i = 0; i < calendars.size(); i++) {
            mCalendarIds[i] = calendars.get(i).getId();
            mCalendarNames[i] = calendars.get(i).getName();
            colors[i] = calendars.get(i).getColor();
        }
        return new ListViewData(new int[0], mCalendarNames, colors, true, false);
    }

    private List<CalendarModel> loadCalendars() {
        List<CalendarModel> calendars = new ArrayList<>();
        // A null cursor leaves the list empty instead of failing.
        Cursor cursor = CalendarLoaderHelper.getCalendarCursor(mActivity, false, (java.util.Set<String>) null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    calendars.add(new CalendarModel().fromCursor(mActivity, cursor));
                }
            } finally {
                // Closed in finally so the cursor is released even if fromCursor throws part way.
                cursor.close();
            }
        }
        return calendars;
    }

    @Override
    public void exportData(ListPickerDialogAdapter listViewAdapter, ListPickerDialogAdapter exportViewAdapter) {
        int[] positions = listViewAdapter.getSelectedPositions();
        // A null mCalendarIds means no list was built or restored, so positions cannot be mapped.
        if (positions == null || positions.length == 0 || mCalendarIds == null) {
            Toast.makeText(mActivity, getString(R.string.export_no_items), Toast.LENGTH_LONG).show();
            return;
        }
        String[] ids = new String[positions.length];
        String[] titles = new String[positions.length];
        for (int i = 0; i < positions.length; i++) {
            // Positions {2, 0} give ids {mCalendarIds[2], mCalendarIds[0]}, kept in the order the
            // adapter returns them.
            ids[i] = mCalendarIds[positions[i]];
            titles[i] = mCalendarNames[positions[i]];
        }
        int[] target = exportViewAdapter.getSelectedPositions();
        // Position 0 of the target list keeps the file on the device, position 1 sends it
        boolean onDevice = target == null || target.length == 0 || target[0] == 0;
        Bundle bundle = CalendarImportExportProgressDialogFragment.createBundle(false, ids, titles, onDevice);
        // Same request code as the settings and tasks exports.
        DialogActivity.open(this, 2342, CalendarImportExportProgressDialogFragment.class, bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved alongside the names so the position lookup in exportData works after recreation
        // without reloading the calendars.
        outState.putStringArray(KEY_CALENDAR_IDS, mCalendarIds);
        outState.putStringArray(KEY_CALENDAR_NAMES, mCalendarNames);
    }
}
