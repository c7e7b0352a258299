/*
 * Tells the user that no calendars were found and closes its host DialogActivity with a result.
 * The OK button calls finish, which ends the activity with RESULT_OK, while callFinish ends it
 * with RESULT_CANCELED.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;

public class NoCalendarsFoundDialogFragment extends BaseDialogFragment {

    private DialogActivity mActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a DialogActivity.
        mActivity = (DialogActivity) getActivity();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_calendars_found, container, false);
        TextView explanation = view.findViewById(R.id.no_calendars_found_explanation);
        // The explanation string takes the calendars-and-task-lists label as its format argument.
        explanation.setText(getString(R.string.no_calendar_explanation, getString(R.string.calendars_tasklists)));
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getTitle(Resources resourcesDate) {
        return resourcesDate.getString(R.string.no_calendar_found);
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    public void finish() {
        mActivity.finish(Activity.RESULT_OK, null);
    }
}
