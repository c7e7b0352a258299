/*
 * Shows the progress and the final result of either a calendar import or an export, and owns the
 * helper fragment that does the work. The two createBundle overloads build the argument sets, and
 * the presence of the import_attendees key is how getTitle and onActivityCreated tell an import
 * from an export. onActivityCreated finds or adds the retained helper by tag, and onResume
 * registers this dialog as its ProgressListener. The helper then calls setMax and
 * onProgressChanged with event counts or negative result codes. A final value switches the dialog
 * to a message and an OK button that finishes the activity, and the saved done flag makes a
 * recreated dialog finish its activity directly.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;

public class CalendarImportExportProgressDialogFragment extends BaseDialogFragment implements CalendarImportHelperFragment.ProgressListener {

    /**
     * Set on any final value for both import and export, and saved as done so that a recreated
     * dialog knows the result was already shown.
     */
    boolean mImportFinished = false;

    /**
     * Total event count from setMax; it stays 0 until a positive maximum arrives and drives both
     * the percentage and the completion check.
     */
    private int mMaxEvents;
    private ProgressBar mProgressBar;

    private LinearLayout mProgressIndicatorContainerOne;
    private TextView mProgressPercentValue;
    private LinearLayout mProgressIndicatorContainerTwo;
    private TextView mProgressImportEvents;
    private TextView mProgressImportMaxEvents;
    private TextView mResultMessage;

    private CalendarImportHelperFragment mImportFragment;
    private CalendarExportHelperFragment mExportFragment;

    /**
     * Keys read by CalendarImportHelperFragment.onCreate, where calendarBundle is a JSON string
     * that is parsed into a CalendarModel.
     */
    public static Bundle createBundle(boolean importAttendees, String[] file, String calendarBundle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("import_attendees", importAttendees);
        bundle.putStringArray("calendar_files", file);
        bundle.putString("selected_calendar", calendarBundle);

        return bundle;
    }

    /**
     * Keys read by CalendarExportHelperFragment.onCreate, which has no import_attendees key and so
     * marks the dialog as an export.
     */
    public static Bundle createBundle(boolean exportAttendees, String[] calendarIds, String[] calendarTitles, boolean sdCard) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("export_attendees", exportAttendees);
        bundle.putStringArray("calendar_ids", calendarIds);
        bundle.putStringArray("calendar_titles", calendarTitles);
        bundle.putBoolean("sd_card", sdCard);

        return bundle;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_progress, container, false);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_indicator);

        mProgressIndicatorContainerOne = (LinearLayout) rootView.findViewById(R.id.progress_indicator_container_one);
        mProgressPercentValue = (TextView) rootView.findViewById(R.id.progress_percent_value);
        mProgressIndicatorContainerTwo = (LinearLayout) rootView.findViewById(R.id.progress_indicator_container_two);
        mProgressImportEvents = (TextView) rootView.findViewById(R.id.progress_import_events);
        mProgressImportMaxEvents = (TextView) rootView.findViewById(R.id.progress_import_max_events);
        mResultMessage = (TextView) rootView.findViewById(R.id.progress_result_message);
        return rootView;
    }

    @Override
    public String getTitle(Resources res) {
        String title;
        // containsKey is used rather than the value, because the import bundle stores this key
        // even when its value is false.
        if(getArguments().containsKey("import_attendees")) {
            title = res.getString(R.string.import_events_from_file);
        } else {
            title = res.getString(R.string.export_events);
        }
        return title;
    }

    @Override
    public void callFinish() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The result was already shown before recreation, so the activity is closed instead of
        // being shown again.
        if(savedInstanceState != null) {
            boolean done = savedInstanceState.getBoolean("done");
            if(done) {
                mActivity.finish();
            }
        }

        if (getArguments().containsKey("import_attendees")) {
            // A lookup by tag finds the retained helper after recreation, so a running import is
            // not started twice; a new helper with the same arguments is added only when none
            // exists.
            mImportFragment = (CalendarImportHelperFragment) mActivity.getFragmentManager().findFragmentByTag("CalendarImportHelperDialogFragment");
            if (mImportFragment == null) {
                mImportFragment = new CalendarImportHelperFragment();
                mImportFragment.setArguments(getArguments());

                mActivity.getFragmentManager().beginTransaction().add(mImportFragment, "CalendarImportHelperDialogFragment").commit();
            }

            mProgressIndicatorContainerOne.setVisibility(View.VISIBLE);
            mProgressIndicatorContainerTwo.setVisibility(View.VISIBLE);

            // mMaxEvents is not retained, so it is restored from the saved state to keep the
            // percentage and the completion check working.
            if(savedInstanceState != null) {
                mMaxEvents = savedInstanceState.getInt("maxEvents");
                mProgressBar.setMax(mMaxEvents);
                mProgressImportMaxEvents.setText(String.valueOf(mMaxEvents));
            }

        } else {
            mExportFragment = (CalendarExportHelperFragment) mActivity.getFragmentManager().findFragmentByTag("CalendarExportHelperFragment");
            if (mExportFragment == null) {
                mExportFragment = new CalendarExportHelperFragment();
                mExportFragment.setArguments(getArguments());

                mActivity.getFragmentManager().beginTransaction().add(mExportFragment, "CalendarExportHelperFragment").commit();
            }
            // An export reports no counts, only the codes -4 and -5, so the bar only shows
            // activity.
            mProgressBar.setIndeterminate(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume, so the retained helper reports to the current
        // dialog instance rather than to one destroyed by recreation.
        if(mImportFragment != null) {
            mImportFragment.setProgressListener(this);
        } else if(mExportFragment != null) {
            mExportFragment.setProgressListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("maxEvents", mMaxEvents);
        outState.putBoolean("done", mImportFinished);
    }

    @Override
    public void onProgressChanged(final int progress) {
        // Called on the helper's thread, so the bar is set directly while the text updates are
        // posted to the UI thread.
        mProgressBar.setProgress(progress);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() throws IllegalStateException {
                mProgressImportEvents.setText(String.valueOf(progress));
                if(mMaxEvents > 0) {
                    // Integer percentage: progress 37 with mMaxEvents 120 gives 3700 / 120 = 30.
                    mProgressPercentValue.setText(String.valueOf((progress * 100) / mMaxEvents));
                }

                // negative values are result codes sent by the import/export helpers
                if (progress == mMaxEvents || progress == -1 || progress == -2
                        || progress == -3 || progress == -4 || progress == -5) {
                    mImportFinished = true;

                    mProgressBar.setVisibility(View.GONE);
                    mProgressIndicatorContainerOne.setVisibility(View.GONE);
                    mProgressIndicatorContainerTwo.setVisibility(View.GONE);
                    mResultMessage.setVisibility(View.VISIBLE);

                    setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });

                    // getResources and getString need the fragment to be attached, so the text is
                    // only set while it is added.
                    if (isAdded()) {
                        if (progress == mMaxEvents) {
                            // The count picks the plural form and also fills the format argument;
                            // the import codes -1 to -3 pass the negative code in the same way.
                            mResultMessage.setText(getResources().getQuantityString(R.plurals.import_success, progress, progress));

                        } else if (progress == -1) {
                            mResultMessage.setText(getResources().getQuantityString(R.plurals.import_wrong_file, progress, progress));

                        } else if (progress == -2) {
                            mResultMessage.setText(getResources().getQuantityString(R.plurals.import_error, progress, progress));
                        } else if (progress == -3) {
                            mResultMessage.setText(getResources().getQuantityString(R.plurals.import_no_bc_file, progress, progress));
                        } else if (progress == -4) {
                            mResultMessage.setText(R.string.export_error);
                        } else if (progress == -5) {
                            // The success text appends the external storage directory followed by
                            // /BusinessCalendar2/.
                            String successInfo = getString(R.string.export_success) + " " + Environment.getExternalStorageDirectory().toString() + "/BusinessCalendar2/";
                            mResultMessage.setText(successInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setMax(final int max) {
        // The bar takes any value, but mMaxEvents and the label change only for max > 0, so a zero
        // or negative max leaves the percentage off.
        mProgressBar.setMax(max);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(max > 0) {
                    mMaxEvents = max;
                    mProgressImportMaxEvents.setText(String.valueOf(max));
                }
            }
        });
    }

}
