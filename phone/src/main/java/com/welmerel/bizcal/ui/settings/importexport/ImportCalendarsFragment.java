/*
 * Lets the user pick a calendar file found on external storage and a target device calendar, then
 * opens an import progress dialog for that pair. onCreate checks that storage is available,
 * restores the file adapter and search state, and builds a SearchSdCard task. That task fills the
 * shared file adapter and reports back through fileFound and finished. onCreateView loads
 * calendars from the CalendarContract provider into a spinner and starts the search if it has not
 * already finished. The search is cancelled and its state saved in onSaveInstanceState, restarted
 * in onStart when a cancelled state was kept, and cancelled in onDestroy.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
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
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.misc.BaseCollectionAdapter;
import com.welmerel.bizcal.ui.BaseAnalyticsFragment;
import com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment;
import com.welmerel.bizcal.ui.dialogs.CalendarImportExportProgressDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportCalendarsFragment extends BaseAnalyticsFragment implements View.OnClickListener, SearchSdCard.SearchFinished {
	/**
	 * Shared with the search, which adds found files to it; its selected position is -1 when no
	 * file is chosen, which the import button checks.
	 */
	private FileBaseAdapter mFileAdapter;
	private SearchSdCard mSearch;
	/**
	 * Set only when onSaveInstanceState actually cancels a search, and cleared by onStart once the
	 * search is restarted from it.
	 */
	private String mPausedSearchState;
	private List<File> mCalendarFiles;
	/**
	 * Assigned only by the spinner listener, then serialized with Gson when the import starts.
	 */
	private BaseCollection mSelectedCalendar;
	/**
	 * Rebuilt by loadCalendars; it stays unchanged, null on the first load, when the provider
	 * query returns no cursor.
	 */
	private CalendarModel[] mCalendars;

	private ImportExportActivity mActivity;

	private ListView mListViewFiles;
	private TextView mTextViewNoFilesFound;
	private Spinner mCalendarSpinner;
    private LinearLayout mCalendarSpinnerLayout;
    private TextView mCalendarFilesTitle;
    private ProgressBar mProgressBar;

	private CheckBox mCbAttendees;
    private View mAttendeesField;

    private CheckBox mCbCreateLocal;
    private View mCreateLocalField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (ImportExportActivity) getActivity();
		// Read-only media is enough because files are only found and read; in any other state the
		// activity finishes and mSearch stays null, which onCreateView checks.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			Toast.makeText(mActivity, getString(R.string.import_export_sd_not_found), Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else {
			String searchState = null;
			if (savedInstanceState != null) {
				int fileAdapterPos = savedInstanceState.getInt("filePos");
				ArrayList<FileItem> fileAdapterItems = (ArrayList<FileItem>) savedInstanceState.getSerializable("fileItems");
				// getInt yields 0 for a missing key, so containsKey guards it; the saved adapter
				// is reused only when both position and items were stored.
				if (savedInstanceState.containsKey("filePos") && fileAdapterItems != null)
					mFileAdapter = new FileBaseAdapter(getActivity(), fileAdapterPos, fileAdapterItems);
				searchState = savedInstanceState.getString("searchState");
			}
			if (mFileAdapter == null) {
				mFileAdapter = new FileBaseAdapter(getActivity());
			}
			String ics = "ics";
			String ical = "ical";
			String iCalendar = "icalendar";
			String icl = "icl";
			// A saved state lets the search continue from where it stopped instead of scanning
			// from the start.
			if (searchState != null) {
				mSearch = new SearchSdCard(searchState, mFileAdapter, ics, iCalendar, ical, icl);
			} else {
				mSearch = new SearchSdCard(mFileAdapter, ics, iCalendar, ical, icl);
			}
			mSearch.addListener(this);
			// An optional path from the caller is handed to the search; finished also selects it
			// by comparing paths.
			if (getArguments() != null) {
				String filePath = getArguments().getString("give_file_path");
				if (filePath != null) {
					mSearch.findFile(filePath);
				}
			}
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No search exists when storage was missing in onCreate; the activity is finishing.
        if (mSearch == null)
            return null;
        View v = inflater.inflate(R.layout.import_export_calendars_layout, container, false);

        mListViewFiles = (ListView) v.findViewById(R.id.files_list);
        mTextViewNoFilesFound = (TextView) v.findViewById(R.id.no_files_found);
        mCalendarSpinner = (Spinner) v.findViewById(R.id.import_calendar);
        mCalendarSpinnerLayout = (LinearLayout) v.findViewById(R.id.import_spinner_layout);
        mCalendarFilesTitle = (TextView) v.findViewById(R.id.import_export_calendar_files);
        mProgressBar = (ProgressBar) v.findViewById(R.id.import_progress);
        mCbAttendees = (CheckBox) v.findViewById(R.id.cb_export);
        TextView attendeesTitle = (TextView) v.findViewById(R.id.export_choose_range_title);
        attendeesTitle.setText(R.string.import_export_import_attendees);
        mAttendeesField = v.findViewById(R.id.export_single_field);
        mAttendeesField.setOnClickListener(this);
        mCbCreateLocal = (CheckBox) v.findViewById(R.id.cb_time_zone);
        mCreateLocalField = v.findViewById(R.id.create_new_field);
        mCreateLocalField.setOnClickListener(this);


        Button btnImportCalendars = (Button) v.findViewById(R.id.export_btn);
        btnImportCalendars.setText(R.string.import_export_import);

        mProgressBar.setIndeterminate(true);
        // Must run before the adapter is created, because the adapter is built from mCalendars.
        loadCalendars();
        mCalendarSpinner.setAdapter(new BaseCollectionAdapter(mActivity, mCalendars));
        // Gives the layout the colour of the initially selected calendar; skipped when the spinner
        // is empty.
        if (mCalendarSpinner.getSelectedItem() != null)
            mCalendarSpinnerLayout.setBackgroundColor(((BaseCollection) mCalendarSpinner.getSelectedItem()).getColor());
        // A restored search that already finished is not executed again, so the progress UI is put
        // directly into its finished state.
        if (!mSearch.alreadyFinished())
            mSearch.execute();
        else {
            mProgressBar.setVisibility(View.GONE);
            mCalendarFilesTitle.setText(R.string.import_export_choose_file);
        }

        mCalendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedCalendar = (BaseCollection) mCalendarSpinner.getSelectedItem();
                mCalendarSpinnerLayout.setBackgroundColor(mSelectedCalendar.getColor());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mListViewFiles.setAdapter(mFileAdapter);

        mListViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fileSelected(position);
            }
        });

        btnImportCalendars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = mFileAdapter.getSelectedPosition();
                if (pos != -1) {
                    // A search still running when import starts is cancelled, and the UI is set
                    // the same way finished() would set it.
                    if (mSearch.getStatus() == AsyncTask.Status.RUNNING) {
                        mSearch.cancel(true);
                        mProgressBar.setVisibility(View.GONE);
                        mCalendarFilesTitle.setText(R.string.import_export_choose_file);
                    }

                    File calendarFile = new File(mFileAdapter.getFilePath(pos));
                    // Only the single selected file is imported, so the loop below produces a
                    // one-element path array.
                    mCalendarFiles = new ArrayList<>();
                    mCalendarFiles.add(calendarFile);

                    String[] calendarFilesPaths = new String[mCalendarFiles.size()];
                    for (int i = 0; i < mCalendarFiles.size(); i++) {
                        calendarFilesPaths[i] = mCalendarFiles.get(i).getAbsolutePath();
                    }

                    String selectedCalendar = Util.getGson().toJson(mSelectedCalendar);

                    Bundle bundle = CalendarImportExportProgressDialogFragment.createBundle(mCbAttendees.isChecked(), calendarFilesPaths, selectedCalendar);
                    // Request code 1654 is matched in onActivityResult, where a cancelled import
                    // closes the activity.
                    DialogActivity.open(ImportCalendarsFragment.this, 1654, CalendarImportExportProgressDialogFragment.class, bundle);

                } else {
                    Toast.makeText(mActivity, R.string.import_export_select_file, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

	@Override
	public void fileFound(int pos) {
		fileSelected(pos);
	}

	@Override
	public void finished(boolean filesFound) {
		mProgressBar.setVisibility(View.GONE);
		mCalendarFilesTitle.setText(R.string.import_export_choose_file);
		// With no files, the list is hidden and the empty-state text is shown instead.
		if (!filesFound) {
			mListViewFiles.setVisibility(View.GONE);
			mTextViewNoFilesFound.setVisibility(View.VISIBLE);
		}

		if (getArguments() != null && getArguments().getString("give_file_path") != null) {
			// Compares paths case-insensitively; if several rows match, the last matching row
			// stays selected.
			for (int i = 0; i < mFileAdapter.getCount(); i++) {
				if (mFileAdapter.getFilePath(i).equalsIgnoreCase(getArguments().getString("give_file_path"))) {
					mFileAdapter.setSelectedPosition(i);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = new Bundle();
		// The selected position and the item list are what onCreate reads back to rebuild the
		// adapter.
		state.putInt("filePos", mFileAdapter.getSelectedPosition());
		state.putSerializable("fileItems", mFileAdapter.getItems());
		if (mSearch != null) {
			// AsyncTask.cancel returns false when the task already completed or was cancelled, so
			// only a search that was stopped here is remembered for onStart.
			if (mSearch.cancel(true))
				mPausedSearchState = mSearch.getState();
			state.putString("searchState", mSearch.getState());
			// Detaching stops callbacks from reaching this fragment after its state has been
			// saved.
			mSearch.removeListener(this);
		}
		outState.putAll(state);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resumes a search that was cancelled in onSaveInstanceState when this instance is kept.
		if (mPausedSearchState != null) {
			// Uses the same four extensions as onCreate, so the restarted search matches the same
			// files.
			mSearch = new SearchSdCard(mPausedSearchState, mFileAdapter, "ics", "icalendar", "ical", "icl");
			mPausedSearchState = null;
			mSearch.addListener(this);
			mSearch.execute();
		}
	}

	@Override
	public void onDestroy() {
		if (mSearch != null) {
			// Cancelling here stops the background search from outliving the fragment and calling
			// a destroyed view.
			mSearch.cancel(true);
			mSearch.removeListener(this);
		}
		super.onDestroy();
	}

	private void fileSelected(int pos) {
		mFileAdapter.setSelectedPosition(pos);
	}

    private void loadCalendars() {
        // Selects calendars whose access level is greater than CAL_ACCESS_OVERRIDE, sorted by
        // display name in ascending order.
        String selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">" + CalendarContract.Calendars.CAL_ACCESS_OVERRIDE;
        String order = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC";
        Cursor calCursor = getCalendarCursor(selection, order);

        if (calCursor != null) {
            // Placing the cursor before the first row lets the moveToNext loop visit every row,
            // including the first.
            calCursor.moveToPosition(-1);

            ArrayList<CalendarModel> calendars = new ArrayList<>();

            while (calCursor.moveToNext()) {

                CalendarModel calendar = new CalendarModel().fromCursor(mActivity, calCursor);
                calendars.add(calendar);

            }
            calCursor.close();
            // The list is copied into an array because the spinner adapter and onActivityResult
            // index it as an array.
            mCalendars = calendars.toArray(new CalendarModel[calendars.size()]);
        }
    }

    private Cursor getCalendarCursor(String selection, String order) {
        return mActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                selection,
                null, order);
    }


    @Override
    public void onClick(View v) {

        // The whole row acts as the checkbox, so a tap on either field toggles its box.
        if (v.getId() == mAttendeesField.getId()) {
            mCbAttendees.setChecked(!mCbAttendees.isChecked());
        } else if (v.getId() == mCreateLocalField.getId()) {
            mCbCreateLocal.setChecked(!mCbCreateLocal.isChecked());
            // The dialog opens only when the box becomes checked; unchecking does nothing else.
            if (mCbCreateLocal.isChecked())
                createCalendarClick();
        }

    }


    public void createCalendarClick() {
        // Builds a template calendar for a local account with a favorite value of 100 and passes
        // it to the edit dialog under request code 326.
        CalendarModel emptyCalendar = new CalendarModel();
        emptyCalendar.setAccountId("local_account");
        emptyCalendar.setAccountName(getString(R.string.local_calendars));
        emptyCalendar.setAccountType("LOCAL");
        emptyCalendar.setFavorite(100);
        Bundle bundle = CalendarEditDialogFragment.createBundle(emptyCalendar);
        DialogActivity.open(this, 326, CalendarEditDialogFragment.class, bundle);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 326) { // calendar edit dialog
            // After a save, calendars are reloaded and the spinner is rebuilt, then the first
            // calendar whose name equals the returned collection's name is selected and the create
            // box is unchecked.
            if (resultCode == Activity.RESULT_OK && data.getAction().equals("action_save_calendar")) {
                loadCalendars();
                mCalendarSpinner.setAdapter(new BaseCollectionAdapter(mActivity, mCalendars));

                for (int i = 0; i < mCalendars.length; i++) {

                    if (mCalendars[i].getName().equals(Util.getGson().fromJson(data.getStringExtra("extra_collection"), CalendarModel.class).getName())) {
                        mCalendarSpinner.setSelection(i);
                        mCbCreateLocal.setChecked(false);
                        break;
                    }
                }
            }
        } else if (requestCode == 1654) { // import progress dialog
            // Cancelling the import progress dialog closes the whole import activity rather than
            // returning to file selection.
            if(resultCode == Activity.RESULT_CANCELED){
                mActivity.finish();
            }
        }
    }
}
