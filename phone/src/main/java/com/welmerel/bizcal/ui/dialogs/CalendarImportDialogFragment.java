/*
 * Shows the progress of a calendar import that a separate helper fragment performs. The dialog
 * adds the helper to the activity's fragment manager under a fixed tag, passing on its own
 * arguments, or reuses one already there after recreation. On each resume it registers itself as
 * the helper's progress listener. The helper then reports the event count through setMax and the
 * events done through onProgressChanged. The count is kept in saved state so that a rebuilt
 * progress bar gets the same range.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;

/**
 * Imports calendar files (arguments as CalendarImportHelperFragment reads them: "calendar_files",
 * "selected_calendar", "import_attendees") and shows how many events are done. The dialog
 * finishes with RESULT_OK once all events are in.
 */
public class CalendarImportDialogFragment extends BaseDialogFragment implements CalendarImportHelperFragment.ProgressListener {

    /**
     * onActivityCreated looks the helper up by this tag first, so a recreated dialog reuses the
     * running helper instead of starting a second import.
     */
    private static final String HELPER_TAG = "CalendarImportDialogFragment.helper";

    /** Progress of an import: events done so far and the number of events. */
    public interface ProgressListener extends CalendarImportHelperFragment.ProgressListener {
    }

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private CalendarImportHelperFragment mHelper;
    /**
     * Event count from setMax; 0 means not yet known, which keeps the bar indeterminate and stops
     * onProgressChanged from ever finishing.
     */
    private int mMax;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mMax = savedInstanceState.getInt("key.extra.max");
        }
        // Cancel goes through callFinish, which ends the activity with RESULT_CANCELED.
        setNegativeButton(R.string.cancel, v -> callFinish());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. a density of 2.0 gives 32 px.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(mMax == 0);
        // The bar's max is at least 1; with mMax 0 it becomes 1 while the bar stays indeterminate.
        mProgressBar.setMax(Math.max(1, mMax));
        layout.addView(mProgressBar);
        mProgressText = new TextView(mActivity);
        layout.addView(mProgressText);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHelper = (CalendarImportHelperFragment) mActivity.getFragmentManager().findFragmentByTag(HELPER_TAG);
        if (mHelper == null) {
            mHelper = new CalendarImportHelperFragment();
            // The helper gets this dialog's argument bundle, so it reads the same file, calendar
            // and attendee settings.
            mHelper.setArguments(getArguments());
            mActivity.getFragmentManager().beginTransaction().add(mHelper, HELPER_TAG).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHelper != null) {
            // Registers again on each resume, so a helper that outlived the old dialog reports to
            // this instance.
            mHelper.setProgressListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key.extra.max", mMax);
    }

    @Override
    public void setMax(int max) {
        // Stored even before the view exists, so getContentView can build the bar with the right
        // range.
        mMax = max;
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(max == 0);
            mProgressBar.setMax(Math.max(1, max));
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(progress);
        mProgressText.setText(progress + " / " + mMax);
        // Finishes only with a known count, e.g. mMax 12 and progress 12 ends with RESULT_OK,
        // while mMax 0 never finishes here.
        if (mMax > 0 && progress >= mMax) {
            mActivity.finish(Activity.RESULT_OK, null);
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.import_events_from_file);
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
