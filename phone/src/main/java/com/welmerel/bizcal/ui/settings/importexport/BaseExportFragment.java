/*
 * Builds the shared export screen: a headline, a list of items supplied by the subclass, a second
 * list of output options, and a button that hands both adapters to the subclass's exportData. Both
 * lists are built by initListView from the base class, which restores them from the saved Bundle
 * when one is present. onSaveInstanceState writes them back under the same ids, so selections
 * survive a recreation such as a rotation.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogAdapter;

public abstract class BaseExportFragment extends BaseImportExportFragment {

	ListView mListView;
	ListView mListViewExport;
	Button mExportButton;
	TextView mListHeadline;

	private ListPickerDialogAdapter mListAdapter;
	private ListPickerDialogAdapter mExportAdapter;

	protected ViewGroup mListViewLayout;
	protected ViewGroup mListViewExportLayout;

	public abstract int getHeadline();
	public abstract void exportData(final ListPickerDialogAdapter listViewAdapter, final ListPickerDialogAdapter exportViewAdapter);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_base_export, container, false);

		mListHeadline = (TextView) linearLayout.findViewById(R.id.list_headline);
		mListViewLayout = (ViewGroup) linearLayout.findViewById(R.id.import_export_list_layout);
		mListView = (ListView) linearLayout.findViewById(R.id.list);
		mListViewExportLayout = (ViewGroup) linearLayout.findViewById(R.id.export_file_options_layout);
		mListViewExport = (ListView) linearLayout.findViewById(R.id.file_export_list);

		mExportButton = (Button) linearLayout.findViewById(R.id.calendars_im_export_execute_btn);
		// The lambda reads the fields at click time, so it sees the adapters assigned further
		// down.
		mExportButton.setOnClickListener(v -> exportData(mListAdapter, mExportAdapter));

		// getHeadline returns a string resource id, since setText is given an int.
		mListHeadline.setText(getHeadline());
		mExportButton.setText(getString(R.string.export_file));

		Bundle adapterBundle = savedInstanceState;
		if (adapterBundle == null) {
			adapterBundle = null;
		}

		// Separate ids keep the two lists' saved keys apart; with no saved Bundle, initListView
		// builds fresh data.
		mListAdapter = initListView(adapterBundle, mListView, ADAPTER_LIST_ID);
		mExportAdapter = initListView(adapterBundle, mListViewExport, ADAPTER_EXPORT_ID);

		return linearLayout;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Keys carry the same id suffixes that onCreateView uses when restoring.
		super.onSaveInstanceState(outState);
		saveAdapter(outState, mListAdapter, ADAPTER_LIST_ID);
		saveAdapter(outState, mExportAdapter, ADAPTER_EXPORT_ID);
	}
}
