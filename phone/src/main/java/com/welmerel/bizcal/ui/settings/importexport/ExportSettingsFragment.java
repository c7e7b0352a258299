package com.welmerel.bizcal.ui.settings.importexport;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogAdapter;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.SettingsImportExportProgressDialogFragment;
import com.welmerel.bizcal.util.ProUtil;

import java.util.ArrayList;

/**
 * Backs up the settings to a .bc2 file (ImportExportActivity mode 1): the user picks the
 * categories (general and shown calendars; history and templates too with the pro feature 7, as
 * on the import screen) and whether to keep the file on the device or send it. The export runs in
 * SettingsImportExportProgressDialogFragment. The static helpers build the category list of the
 * import screen as well.
 */
public class ExportSettingsFragment extends BaseExportFragment {

    /** ProUtil feature that adds history and templates to the categories. */
    private static final int FEATURE_HISTORY_TEMPLATES = 7;

    private static final String KEY_PRIMARY = "categoryPrimary";
    private static final String KEY_NOT_SELECTABLE = "categoryNotSelectablePositions";
    private static final String KEY_SELECTED = "categorySelectedPositions";

    @Override
    public int getHeadline() {
        return R.string.export_settings_headline;
    }

    @Override
    public ListViewData getListViewData() {
        boolean isPro = ProUtil.isFeatureEnabled(mActivity, mActivity, FEATURE_HISTORY_TEMPLATES);
        String[] items = isPro ? ImportExportSettings.getCategories(mActivity)
                : ImportExportSettings.getCategoriesFree(mActivity);
        int[] selected = new int[items.length];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = i;
        }
        return new ListViewData(selected, items, null, true, false);
    }

    @Override
    public void exportData(ListPickerDialogAdapter listViewAdapter, ListPickerDialogAdapter exportViewAdapter) {
        int[] categories = listViewAdapter.getSelectedPositions();
        if (categories == null || categories.length == 0) {
            Toast.makeText(mActivity, getString(R.string.import_error_choose_category), Toast.LENGTH_LONG).show();
            return;
        }
        int[] target = exportViewAdapter.getSelectedPositions();
        // Position 1 of the target list is "send by mail", position 0 "save on the device"
        boolean email = target != null && target.length > 0 && target[0] == 1;
        Bundle bundle = SettingsImportExportProgressDialogFragment.createExportBundle(categories, email);
        // 2342: BaseImportExportFragment closes the screen when the export went through
        DialogActivity.open(this, 2342, SettingsImportExportProgressDialogFragment.class, bundle);
    }

    /**
     * A category list with the given items, multi or single select, with the given positions
     * selected. A click toggles an item.
     */
    public static ListPickerDialogFragment.ListAdapter initListView(Activity activity, ListView listView, boolean multiSelect,
                                                                    int[] selectedPositions, String[] items) {
        ListPickerDialogFragment.ListAdapter adapter = new ListPickerDialogFragment.ListAdapter(activity, items, multiSelect);
        adapter.setSelectedPositions(selectedPositions, multiSelect);
        adapter.setNoPaddingBetweenItems();
        attach(listView, adapter);
        return adapter;
    }

    /**
     * The category list as ImportSettingsFragment saved it (categoryPrimary,
     * categoryNotSelectablePositions, categorySelectedPositions), or null when nothing was saved.
     * With keepNotSelectable the saved positions that could not be chosen stay so.
     */
    @SuppressWarnings("unchecked")
    public static ListPickerDialogFragment.ListAdapter recreateListView(Activity activity, Bundle savedInstanceState, ListView listView,
                                                                        boolean multiSelect, boolean keepNotSelectable) {
        if (savedInstanceState == null) {
            return null;
        }
        String[] primary = savedInstanceState.getStringArray(KEY_PRIMARY);
        int[] selected = savedInstanceState.getIntArray(KEY_SELECTED);
        if (primary == null || selected == null) {
            return null;
        }
        ListPickerDialogFragment.ListAdapter adapter = new ListPickerDialogFragment.ListAdapter(activity, primary, multiSelect);
        Object saved = savedInstanceState.getSerializable(KEY_NOT_SELECTABLE);
        if (keepNotSelectable && saved instanceof ArrayList) {
            boolean[] selectable = new boolean[primary.length];
            java.util.Arrays.fill(selectable, true);
            for (Object position : (ArrayList<Object>) saved) {
                if (position instanceof Integer && (Integer) position >= 0 && (Integer) position < selectable.length) {
                    selectable[(Integer) position] = false;
                }
            }
            adapter.setSelectablePositions(selectable, false);
        }
        adapter.setSelectedPositions(selected, multiSelect);
        adapter.setNoPaddingBetweenItems();
        attach(listView, adapter);
        return adapter;
    }

    private static void attach(ListView listView, ListPickerDialogAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(false);
        listView.setOnItemClickListener((parent, view, position, id) -> adapter.selectPosition(position));
    }
}
