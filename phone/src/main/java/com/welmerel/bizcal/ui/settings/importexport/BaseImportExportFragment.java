/*
 * Common base for the import and export fragments: it checks external storage on creation, and it
 * builds, saves and restores the selectable lists on these screens. initListView either rebuilds a
 * ListPickerDialogAdapter from values that saveAdapter stored under keys suffixed with the list
 * id, or creates one from ListViewData. Fresh data for the export list is a fixed pair of save and
 * email options, and the main list takes its data from the subclass's getListViewData. Every built
 * list forwards row taps to its adapter. The hosting activity must be an ImportExportActivity.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseAnalyticsFragment;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogAdapter;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;

public abstract class BaseImportExportFragment extends BaseAnalyticsFragment {

	/**
	 * Appended to the Bundle keys, so two lists on one screen save under separate keys such as
	 * adapter_primary0 and adapter_primary1.
	 */
	public static final int ADAPTER_LIST_ID = 0;
	public static final int ADAPTER_EXPORT_ID = 1;

	protected static final String ADAPTER_PRIMARY_KEY = "adapter_primary";
	protected static final String ADAPTER_NON_SELECTABLE_POS_KEY = "adapter_not_selectable_positions";
	protected static final String ADAPTER_SELECTED_POS_KEY = "adapter_selected_positions";
	protected static final String ADAPTER_COLORS = "adapter_colors";
	protected static final String ADAPTER_MULTI_SELECT = "adapter_multi_select";
	protected static final String ADAPTER_NO_PADDING_BETWEEN_ITEMS = "adapter_no_padding_between_items";

	public abstract ListViewData getListViewData();

	protected ImportExportActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException in any other host activity.
		mActivity = (ImportExportActivity) getActivity();

		String state = Environment.getExternalStorageState();

		// Without mounted external storage the screen closes at once with a toast; the rest of
		// onCreate still runs.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mActivity, getString(R.string.sdcard_not_available), Toast.LENGTH_LONG).show();
			mActivity.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this request code is handled: a successful result closes the activity, and any
		// other result leaves it open.
		if (requestCode == 2342) {
			if (resultCode == Activity.RESULT_OK) {
				mActivity.finish();
			}
		}
	}

	/**
	 * Writes six values per adapter, and initListView reads the same keys back with the same id.
	 */
	protected void saveAdapter(Bundle outState, ListPickerDialogAdapter adapter, int id) {
		outState.putStringArray(ADAPTER_PRIMARY_KEY + id, adapter.getPrimary());
		outState.putIntegerArrayList(ADAPTER_NON_SELECTABLE_POS_KEY + id, adapter.getNotSelectablePositions());
		outState.putIntArray(ADAPTER_SELECTED_POS_KEY + id, adapter.getSelectedPositions());
		outState.putIntArray(ADAPTER_COLORS + id, adapter.getColors());
		outState.putBoolean(ADAPTER_MULTI_SELECT + id, adapter.isMultiSelect());
		outState.putBoolean(ADAPTER_NO_PADDING_BETWEEN_ITEMS + id, adapter.hasNoPaddingBetweenItems());
	}

	protected ListPickerDialogAdapter initListView(Bundle savedInstanceState, ListView listView, int listId) {
		String[] primary = null;
		int[] positions = null;
		boolean multiSelect = false;

		if (savedInstanceState != null) {
			primary = savedInstanceState.getStringArray(ADAPTER_PRIMARY_KEY + listId);
			ArrayList<Integer> nonSelectablePositions = savedInstanceState.getIntegerArrayList(ADAPTER_NON_SELECTABLE_POS_KEY + listId);
			positions = savedInstanceState.getIntArray(ADAPTER_SELECTED_POS_KEY + listId);
			int[] colors = savedInstanceState.getIntArray(ADAPTER_COLORS + listId);
			multiSelect = savedInstanceState.getBoolean(ADAPTER_MULTI_SELECT + listId);
			boolean noPaddingBetweenItems = savedInstanceState.getBoolean(ADAPTER_NO_PADDING_BETWEEN_ITEMS + listId);
			// Saved state is reused only if labels and selections exist and either non-selectable
			// positions or colors do too; the export list is exempt from that last check. In every
			// other case the list is rebuilt from scratch below.
			if (primary != null && positions != null && (nonSelectablePositions != null || colors != null || listId == ADAPTER_EXPORT_ID)) {
				ListPickerDialogAdapter listAdapter;
				// Colors take precedence: when they are present, the adapter is built without the
				// non-selectable positions.
				if (colors != null) {
					listAdapter = new ListPickerDialogAdapter(mActivity, this, primary, null, colors, null, null, false, true, -1);
				} else {
					listAdapter = new ListPickerDialogAdapter(mActivity, this, primary, nonSelectablePositions, true);
				}
				listAdapter.setSelectedPositions(positions, multiSelect);
				listAdapter.setNoPaddingBetweenItems();
				listView.setAdapter(listAdapter);
				listView.setScrollbarFadingEnabled(false);

				if (noPaddingBetweenItems && listId == ADAPTER_LIST_ID) {
					listAdapter.setNoPaddingBetweenItems();
				}

				// Row taps go to selectPosition on the adapter.
				listView.setOnItemClickListener((parent, view, position, id) -> listAdapter.selectPosition(position));
				return listAdapter;
			}
		}

		final ListViewData listViewData;

		// The export list always offers two rows, save on device at index 0 and email at index 1,
		// with index 0 preselected, single selection and no colors.
		if (listId == ADAPTER_EXPORT_ID) {
			String primaryText = getString(R.string.send_as_email);
			if (Util.isWindows()) {
				primaryText += " " + getString(R.string.android_email_app_required);
			}

			listViewData = new ListViewData(
					new int[]{0},
					new String[]{getString(R.string.save_on_device), primaryText},
					null,
					false,
					false
					);
		} else {
			// The main list comes from the subclass, which decides items, preselection, colors and
			// padding.
			listViewData = getListViewData();
		}


		final ListPickerDialogAdapter listAdapter = new ListPickerDialogAdapter(mActivity, this, listViewData.items, true, false);

		if (listViewData.colors != null) {
			// Colors are applied only to the main list, even if export data were to carry them.
			if (listId == ADAPTER_LIST_ID) {
				listAdapter.setColors(listViewData.colors);
			}
		}

		listAdapter.setSelectedPositions(listViewData.selectedPositions, listViewData.multiSelect);
		listAdapter.setNoPaddingBetweenItems();
		listView.setAdapter(listAdapter);
		listView.setScrollbarFadingEnabled(false);
		listView.setOnItemClickListener((parent, view, position, id) -> listAdapter.selectPosition(position));

		if (listId == ADAPTER_LIST_ID) {
			if (listViewData.noPaddingBetweenItems) {
				listAdapter.setNoPaddingBetweenItems();
			}

			// Set only by the three-argument ListViewData constructor, in which case an all-false
			// array with one entry per item is passed to the adapter.
			if (listViewData.deselectAllItems) {
				boolean[] selectablePositions = new boolean[listViewData.items.length];
				listAdapter.setSelectablePositions(selectablePositions, false);
			}
		}

		return listAdapter;
	}

	/**
	 * Input for initListView, describing one list's labels, preselected indexes, optional colors
	 * and display flags.
	 */
	public static class ListViewData {
		int[] selectedPositions;
		String[] items;
		int[] colors;
		boolean multiSelect;
		boolean deselectAllItems;
		boolean noPaddingBetweenItems;

		public ListViewData(int[] selectedPositions, String[] items, int[] colors, boolean multiSelect, boolean noPaddingBetweenItems) {
			this.selectedPositions = selectedPositions;
			this.items = items;
			this.colors = colors;
			this.multiSelect = multiSelect;
			this.noPaddingBetweenItems = noPaddingBetweenItems;
			deselectAllItems = false;
		}

		/**
		 * Leaves colors null and noPaddingBetweenItems false, and sets deselectAllItems, which
		 * initListView turns into an all-false selectable array for the main list.
		 */
		public ListViewData(int[] selectedPositions, String[] items, boolean multiSelect) {
			this.selectedPositions = selectedPositions;
			this.items = items;
			this.multiSelect = multiSelect;
			deselectAllItems = true;
		}
	}
}
