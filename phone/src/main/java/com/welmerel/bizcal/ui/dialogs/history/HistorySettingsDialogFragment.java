/*
 * Lets the user choose how one kind of history list is sorted, clear a given set of history items,
 * or fill history from chosen calendars or task lists. onCreate reads the history type from the
 * arguments. That type decides which sort preference onActivityCreated loads and setRadioButton
 * saves. The fill button opens a list picker with request code 12 and keeps the matching ids in
 * mCalendarsIds until onActivityResult maps the picked positions back to ids and starts
 * AutoFillTask, which reports progress on the same button. Clear decodes the items packed by
 * createBundle, deletes each one through HistoryManager and closes with a cancelled result.
 */
package com.welmerel.bizcal.ui.dialogs.history;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.circularprogress.CircularProgressButton;

public class HistorySettingsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set from the "history_type" argument: 2 and 5 share the title sort, 3 uses location and 4
     * uses attendee. Any other value makes onActivityCreated throw. Type 5 also makes the fill
     * picker list task lists instead of calendars.
     */
    private int mHistoryType;
    /**
     * The host activity, cast in onCreate; used for preferences, loaders and ending the dialog.
     */
    private DialogActivity mActivity;
    /**
     * Each of the three option rows must hold its RadioButton at child index 1, because
     * setRadioButton casts getChildAt(1).
     */
    private LinearLayout mSortAlphabetically;
    private LinearLayout mSortLastUsed;
    private LinearLayout mSortMostUsed;
    private CircularProgressButton mProgressButton;
    private TextView mClearView;
    /**
     * Ids in the same order as the names shown in the picker. Set when the picker opens and set to
     * null after an OK result has been handled.
     */
    private String[] mCalendarsIds;


    public HistorySettingsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The items are stored as a Gson JSON string so the array fits in a String argument; the clear
     * action decodes the same key back to HistoryItem[].
     */
    public static Bundle createBundle(int historyType, HistoryItem[] selectedItems) {
        Bundle bundle = new Bundle();
        bundle.putInt("history_type", historyType);
        bundle.putString("history_items", Util.getGson().toJson(selectedItems));
        return bundle;
    }

    // Checks only the radio button of the clicked option and stores the chosen sort mode
    private void setRadioButton(View clickedView) {
        ((RadioButton)mSortAlphabetically.getChildAt(1)).setChecked(clickedView == mSortAlphabetically);
        ((RadioButton)mSortLastUsed.getChildAt(1)).setChecked(clickedView == mSortLastUsed);
        ((RadioButton)mSortMostUsed.getChildAt(1)).setChecked(clickedView == mSortMostUsed);

        // 0 = alphabetically, 1 = last used, 2 = most used
        int sortMode = 0;
        // If clickedView is none of the three rows, all buttons end up unchecked and sortMode
        // stays 0.
        if (((RadioButton)mSortMostUsed.getChildAt(1)).isChecked()) {
            sortMode = 2;
        } else if (((RadioButton)mSortLastUsed.getChildAt(1)).isChecked()) {
            sortMode = 1;
        }

        // Set chosen sort mode to preferences
        if (mHistoryType == 2 || mHistoryType == 5) {
            SettingsHelper.Eventdefaults.setTitleHistorySort(mActivity, sortMode);
        } else if (mHistoryType == 3) {
            SettingsHelper.Eventdefaults.setLocationHistorySort(mActivity, sortMode);
        } else if (mHistoryType == 4) {
            SettingsHelper.Eventdefaults.setAttendeeHistorySort(mActivity, sortMode);
        }
    }

    @Override
    public void callFinish() {
        // Used after clearing, so the dialog closes with RESULT_CANCELED and no data.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    public void finish() {
        // Bound to the positive button; the sort mode was already saved on click, so OK only
        // closes.
        mActivity.finish(Activity.RESULT_OK, null);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_history_settings, container, false);

        mSortAlphabetically = (LinearLayout)contentView.findViewById(R.id.history_settings_sort_alpha);
        // Row clicks fall through to the last branch of onClick and go to setRadioButton.
        mSortAlphabetically.setOnClickListener(this);
        mSortLastUsed = (LinearLayout)contentView.findViewById(R.id.history_settings_sort_last);
        mSortLastUsed.setOnClickListener(this);
        mSortMostUsed = (LinearLayout)contentView.findViewById(R.id.history_settings_sort_most);
        mSortMostUsed.setOnClickListener(this);

        mProgressButton = (CircularProgressButton) contentView.findViewById(R.id.history_settings_fill);
        mProgressButton.setOnClickListener(this);

        mClearView = (TextView) contentView.findViewById(R.id.history_settings_clear);
        mClearView.setOnClickListener(this);

        return contentView;
    }

    @Override
    public String getTitle(Resources r) {
        return r.getString(R.string.history_options);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int mode = 0;
        if (mHistoryType == 2 || mHistoryType == 5) {
            mode = SettingsHelper.Eventdefaults.getTitleHistorySort(mActivity);
        } else if (mHistoryType == 3) {
            mode = SettingsHelper.Eventdefaults.getLocationHistorySort(mActivity);
        } else if (mHistoryType == 4) {
            mode = SettingsHelper.Eventdefaults.getAttendeeHistorySort(mActivity);
        } else {
            throw new IllegalArgumentException("History type can only be title or location");
        }

        // Any stored value other than 1 or 2 shows alphabetical. Because setRadioButton also saves
        // the mode, a stored 7 is written back as 0.
        if (mode == 1) {
            setRadioButton(mSortLastUsed);
        } else if (mode == 2){
            setRadioButton(mSortMostUsed);
        } else {
            setRadioButton(mSortAlphabetically);
        }

        setPositiveButton(R.string.ok, diagView -> finish());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12 matches the request code passed to changeFragment when the picker is opened.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && mCalendarsIds != null) {
                // Positions index into mCalendarsIds, whose order follows the picker's names. For
                // example, positions {0,2} with ids {"a","b","c"} give {"a","c"}.
                int[] positions = data.getIntArrayExtra("selected_positions");
                String[] selectedIds = new String[positions.length];
                for (int i = 0; i < positions.length; i++) {
                    selectedIds[i] = mCalendarsIds[positions[i]];
                }
                // The task gets the history type and the picked ids; its progress is forwarded to
                // the fill button.
                AutoFillTask task = new AutoFillTask(mActivity, mHistoryType, new AutoFillTask.ProgressListener() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                        if (mProgressButton != null) {
                            mProgressButton.setProgress(progress);
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // Sets the button to 100 when the task ends, whatever the last reported
                        // progress was.
                        mProgressButton.setProgress(100);
                    }
                });
                task.execute(selectedIds);
                // Cleared so that a later result with no new picker session is ignored by the null
                // check above.
                mCalendarsIds = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mProgressButton) {

            // Ask user to select calendarIds from which history will be filled
            mProgressButton.setProgress(0);

            String title;
            Cursor tasklistsCursor;
            String[] TASKLIST_PROJECTION = new String[] {"tasklist_id", "tasklist_name", "tasklist_color"};
            String[] CALENDAR_PROJECTION = new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.ACCOUNT_NAME};
            String[] projection;
            // The loop below reads columns by projection index, so column order matters. Index 3,
            // the account name, exists only in the calendar projection, which is why it is read
            // only when the type is not 5.
            if (mHistoryType == 5) {
                projection = TASKLIST_PROJECTION;
                title = getString(R.string.select_tasklists);
                tasklistsCursor = TasklistLoaderHelper.getTasklistsCursor(mActivity, projection, null, null, "tasklist_name ASC");
            } else {
                projection = CALENDAR_PROJECTION;
                title = getString(R.string.select_calendars);
                tasklistsCursor = CalendarLoaderHelper.getCalendarCursor(mActivity, projection, null, null, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC", false);
            }

            String[] displayName = null;
            String[] calendarIds = null;
            int[] colors = null;
            String[] accountNames = null;

            // When there is no cursor, every array stays null; mCalendarsIds is then null and an
            // OK result is skipped.
            if (tasklistsCursor != null) {
                // Rewinds before the first row so moveToNext visits every row, and each row's
                // cursor position serves as its array index.
                tasklistsCursor.moveToPosition(-1);
                calendarIds = new String[tasklistsCursor.getCount()];
                displayName = new String[tasklistsCursor.getCount()];
                colors = new int[tasklistsCursor.getCount()];
                accountNames = new String[tasklistsCursor.getCount()];

                while (tasklistsCursor.moveToNext()) {
                    int position = tasklistsCursor.getPosition();
                    calendarIds[position] = tasklistsCursor.getString(tasklistsCursor.getColumnIndex(projection[0]));
                    displayName[position] = tasklistsCursor.getString(tasklistsCursor.getColumnIndex(projection[1]));
                    colors[position] = tasklistsCursor.getInt(tasklistsCursor.getColumnIndex(projection[2]));
                    if (mHistoryType != 5) {
                        accountNames[position] = tasklistsCursor.getString(tasklistsCursor.getColumnIndex(projection[3]));
                        // For calendars, the raw color and display name are replaced by the values
                        // EventUtil derives from id and account.
                        colors[position] = EventUtil.getProperCalendarColor(colors[position], calendarIds[position], accountNames[position], mActivity);
                        displayName[position] = EventUtil.getProperCalendarName(displayName[position], calendarIds[position], accountNames[position], mActivity);
                    }
                }
                tasklistsCursor.close();
            }

            ListPickerDialogFragment newFragment = new ListPickerDialogFragment();
            newFragment.setArguments(ListPickerDialogFragment.createBundle(title, displayName, null, colors, new int[0]));

            // Stored before the picker opens, so the result handler can turn positions back into
            // ids.
            mCalendarsIds = calendarIds;

            mActivity.changeFragment(newFragment, "selectcalendar", 12);

        } else if (v == mClearView) {

            HistoryManager manager = new HistoryManager(mActivity);
            // Without arguments nothing is deleted, but the dialog still closes.
            if (getArguments() != null) {
                HistoryItem[] historyItems = Util.getGson().fromJson(getArguments().getString("history_items"), HistoryItem[].class);
                for (HistoryItem item : historyItems) {
                    manager.deleteItem(item);
                }
            }
            callFinish();
        } else {
            setRadioButton(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DialogActivity, otherwise this cast throws ClassCastException.
        mActivity = (DialogActivity) getActivity();

        if (getArguments() != null) {
            // A missing key gives 0, and missing arguments leave the field at 0; either way
            // onActivityCreated throws.
            mHistoryType = getArguments().getInt("history_type");
        }
    }
}
