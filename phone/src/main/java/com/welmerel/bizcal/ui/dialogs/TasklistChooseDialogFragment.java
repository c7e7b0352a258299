/*
 * Builds a vertical layout with a borderless date button above a RecyclerView of task lists, in a
 * dialog page whose only button text is cancel. mTartTime is not used here; mStartTime holds the
 * due date throughout: it comes from the showDialog extra, survives recreation through saved
 * state, changes when the date picker returns, and is sent back when a list is tapped.
 * Long.MAX_VALUE marks "no due date" in each of these steps, and updateDate shows the current
 * value on the button.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

/**
 * Picks the task list (and, with the date button, the due date) of a new task. A tap on a list
 * closes the page; the dialog-finished listener gets "content_collection" (the list) and
 * "content_objects_time_start" (the due date, Long.MAX_VALUE for none).
 */
public class TasklistChooseDialogFragment extends DialogContentFragment implements CalendarChooseDialogRecyclerViewAdapter.CollectionClickedListener {

    private static final String TAG_START = "TAG:date.picker.dialog.fragment.tasklist.choose.start";

    /**
     * Long.MAX_VALUE means no due date; it is kept unless showDialog passes a value or saved state
     * holds one.
     */
    private long mStartTime = Long.MAX_VALUE;
    private Button mDateButton;

    public TasklistChooseDialogFragment() {
    }

    public TasklistChooseDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                        OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                        OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                        OnCancelledListener onCancelledListener,
                                        OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Only an array of exactly one extra is read; the cast throws ClassCastException if that
        // extra is not a Long.
        if (additionalData != null && additionalData.length == 1) {
            mStartTime = (long) additionalData[0];
        }
    }

    /** @param startTime due date shown at the start, Long.MAX_VALUE for none */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnDialogFinishedListener listener, long startTime) {
        // Passes 0 as the positive button text; the result is returned from onCollectionClicked
        // rather than from a button.
        DialogContentFragment.showDialog(TasklistChooseDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, 0, null, null, null, listener, startTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key restores Long.MAX_VALUE, which means no due date.
            mStartTime = savedInstanceState.getLong("key.extra.start.time", Long.MAX_VALUE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("key.extra.start.time", mStartTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.new_task);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDateButton = new Button(mActivity, null, android.R.attr.borderlessButtonStyle);
        mDateButton.setAllCaps(false);
        // With no due date the picker opens on the current time; its result reaches setStartTime,
        // which keeps the old value on cancel.
        mDateButton.setOnClickListener(v -> DatePickerDialogFragment.showDialog(mActivity, this, TAG_START, this::setStartTime,
                mStartTime != Long.MAX_VALUE ? mStartTime : System.currentTimeMillis(), 0, false, null));
        layout.addView(mDateButton);
        // Fills in the button text right away; updateDate does nothing while mDateButton does not
        // exist yet.
        updateDate();

        Tasklist[] lists = TasklistLoaderHelper.loadTasklists(mActivity, null, true, true, false);
        RecyclerView recyclerView = new RecyclerView(mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // This page is passed as the click listener, so a tap on a list lands in
        // onCollectionClicked.
        recyclerView.setAdapter(new CalendarChooseDialogRecyclerViewAdapter(mActivity, this, lists, this));
        layout.addView(recyclerView);
        return layout;
    }

    private void updateDate() {
        if (mDateButton != null) {
            // Shows the weekday and the date without a time, formatted for the device;
            // Long.MAX_VALUE shows the no-due-date text instead.
            mDateButton.setText(mStartTime == Long.MAX_VALUE ? mActivity.getString(R.string.editactivity_no_due_date)
                    : DateUtils.formatDateTime(mActivity, mStartTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        }
    }

    /** Date picker result ("content_objects_time_start"). */
    public void setStartTime(Bundle result, boolean cancelled) {
        if (!cancelled && result != null) {
            // A result without the key keeps the current due date.
            mStartTime = result.getLong("content_objects_time_start", mStartTime);
            updateDate();
        }
    }

    @Override
    public void onCollectionClicked(BaseCollection collection) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("content_collection", collection);
        // Long.MAX_VALUE is passed on unchanged when no date was picked.
        bundle.putLong("content_objects_time_start", mStartTime);
        finishDialogAndPopFragmentWithReturnValues(false, bundle);
    }
}
