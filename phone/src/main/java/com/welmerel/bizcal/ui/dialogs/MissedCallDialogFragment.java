/*
 * Shows a dialog listing missed calls passed in as JSON. The user can uncheck entries and choose a
 * tasklist, and on confirm each checked entry is saved as a task. onCreate decodes the arguments,
 * counts the entries flagged createTask, works out a start-of-day timestamp, picks the initial
 * tasklist and wires both buttons. getContentView then builds one row per flagged entry plus a
 * tasklist spinner. The rows and spinner write into shared state that the positive button reads:
 * each entry's createTask flag, the checked-row counter that enables or disables the button, and
 * mTasklist. After saving, the whole list is written back to settings with its flags reset.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.BaseCollectionAdapter;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.reminder.missedcall.MissedCalls;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.settings.ReminderCallPreferences;
import com.welmerel.bizcal.ui.settings.SettingsActivity;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class MissedCallDialogFragment extends BaseDialogFragment {

    /**
     * Decoded from the arguments; row checkboxes toggle each entry's createTask flag, and the
     * positive button acts on those flags.
     */
    private ArrayList<MissedCalls> mMissedCallsList;
    /**
     * Start-of-day timestamp passed to MissedCalls.toTask; it comes from the arguments or is
     * computed in onCreate when missing or not positive.
     */
    private long mMidnight;
    private LayoutInflater mLayoutInflater;
    private String mDialogTitle;
    /**
     * Task-creation mode read from settings; the value 2 makes the positive button derive a task
     * priority from the call count.
     */
    private int mCreateTaskAction;
    /**
     * Incremented once per row added and then adjusted by checkbox changes; when it reaches zero
     * the positive button is disabled.
     */
    private int mNumberOfCheckedBoxes;
    /**
     * Total call times across the flagged entries, used as the quantity for the plural title.
     */
    private int mNumberOfCalls;
    private int mNumberOfShownMissedCalls;
    private Tasklist[] mTasklists;
    private Tasklist mTasklist;
    /**
     * Index into mTasklists used as the spinner's initial selection; it is -1 only while onCreate
     * is searching for a match.
     */
    private int mCurrentTasklistSelection;
    private LinearLayout mLayoutTasklists;

    private static final String EXTRA_MISSED_CALLS_LIST = "extra_missed_calls_list";
    private static final String EXTRA_MIDNIGHT_OF_TODAY_IN_MILLISECONDS = "extra_midnight_of_today_in_milliseconds";

    /**
     * The list travels as a Gson JSON string, and onCreate parses it back with the same key.
     */
    public static Bundle createBundle(ArrayList<MissedCalls> missedCallsList, long midnightInMillis) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MISSED_CALLS_LIST, Util.getGson().toJson(missedCallsList));
        bundle.putLong(EXTRA_MIDNIGHT_OF_TODAY_IN_MILLISECONDS, midnightInMillis);

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreateTaskAction = Settings.ReminderCalls.getMissedCallTaskCreation(mActivity);
        boolean callFragment = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The anonymous TypeToken keeps the generic element type, so Gson rebuilds MissedCalls
            // objects rather than generic maps.
            mMissedCallsList = Util.getGson().fromJson(arguments.getString(EXTRA_MISSED_CALLS_LIST), new TypeToken<ArrayList<MissedCalls>>() {
            }.getType());
            if (mMissedCallsList != null && mMissedCallsList.size() > 0) {
                // Only flagged entries are counted. For example, two flagged entries with 3 and 1
                // call times give mNumberOfCalls 4 and mNumberOfShownMissedCalls 2. Any flagged
                // entry whose editMode is not -1 switches the button labels to the "save" wording.
                for (MissedCalls missedCalls : mMissedCallsList) {
                    if (missedCalls.createTask) {
                        mNumberOfCalls += missedCalls.getTimes().size();
                        mNumberOfShownMissedCalls++;
                        if (missedCalls.editMode != -1) {
                            callFragment = true;
                        }
                    }
                }
            }
            mMidnight = arguments.getLong(EXTRA_MIDNIGHT_OF_TODAY_IN_MILLISECONDS);
        }

        // Fallback when no usable timestamp was passed. A UTC calendar goes through setToMidnight
        // and then takes the year, month and day of the local "now", so the result is that local
        // calendar date expressed in UTC.
        if (mMidnight <= 0) {
            Calendar now = Calendar.getInstance();
            Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            SharedDateTimeUtil.setToMidnight(midnight);
            midnight.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            mMidnight = midnight.getTimeInMillis();
        }
        // One shown entry gives the singular label and more than one the plural; callFragment
        // swaps both for their save variants.
        int stringNumber = mNumberOfShownMissedCalls > 1 ? R.string.apply_create_tasks : R.string.apply_create_task;
        if (callFragment) {
            stringNumber = mNumberOfShownMissedCalls > 1 ? R.string.apply_save_tasks : R.string.apply_save_task;
        }
        // The title counts individual calls, not entries, so one number called three times reads
        // as three.
        mDialogTitle = getResources().getQuantityString(R.plurals.create_missed_call_tasks_title, mNumberOfCalls, mNumberOfCalls);

        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String selectedTasklistId = Settings.ReminderCalls.getMissedCallTasklist(mActivity);
        mTasklists = TasklistLoaderHelper.loadTasklists(mActivity, selectedTasklistId, true, false, true);
        // The initial selection is resolved in order: the tasklist saved for missed calls, then
        // the standard default tasklist, then index 0. With no tasklists the selection stays at
        // its default 0.
        if (mTasklists.length > 0) {
            mCurrentTasklistSelection = -1;
            if (selectedTasklistId != null) {
                for (int i = 0; i < mTasklists.length; i++) {
                    if (mTasklists[i].getId().equals(selectedTasklistId)) {
                        mCurrentTasklistSelection = i;
                        break;
                    }
                }
            }

            if (mCurrentTasklistSelection < 0) {
                String defaultTasklistId = Settings.EventDefaults.getStandardTaskList(mActivity);
                // An empty standard-default setting falls back to the last used tasklist id.
                if (TextUtils.equals(defaultTasklistId, "")) {
                    defaultTasklistId = SettingsHelper.Eventdefaults.getLastUsedTasklistId(mActivity);
                }
                if (!TextUtils.isEmpty(defaultTasklistId)) {
                    for (int i = 0; i < mTasklists.length; i++) {
                        if (mTasklists[i].getId().equals(defaultTasklistId)) {
                            mCurrentTasklistSelection = i;
                            break;
                        }
                    }
                }
            }

            // If nothing is still selected, just select the first item
            if (mCurrentTasklistSelection < 0) mCurrentTasklistSelection = 0;
        }

        // Clears the stored missed calls first, then saves a task for each flagged entry and
        // stores the list again. Unflagged entries are re-flagged and every entry's editMode is
        // reset to -1 before that final store.
        setPositiveButton(stringNumber, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove missed calls from preferences, as we now save them as tasks
                SettingsHelper.MissedCalls.setMissedCalls(mActivity, null);

                if (mMissedCallsList != null && mMissedCallsList.size() > 0) {
                    for (MissedCalls missedCalls : mMissedCallsList) {
                        if (missedCalls.createTask) {
                            Task task = missedCalls.toTask(mActivity, mMidnight);
                            if (task != null) {
                                if (mCreateTaskAction == 2){
                                    // Priority grows with repeated calls and is capped at 2: one
                                    // call gives 0, two give 1, and five give min(2, 4) = 2.
                                    int priority = Math.min(2, missedCalls.getTimes().size() - 1);
                                    task.setPriority(priority);
                                }

                                // mTasklist is the tasklist last chosen in the spinner callback
                                // set up in getContentView.
                                task.setCollectionId(mTasklist.getId());
                                task.setCollectionName(mTasklist.getName());
                                task.setCollectionColor(mTasklist.getColor());

                                // For new entries, a task that already exists in the provider with
                                // the same task_id makes this one take a random UUID, so the
                                // existing task is not overwritten.
                                if (missedCalls.editMode == -1) {
                                    String[] selectionArgs = new String[]{task.getId()};
                                    Cursor cursor = mActivity.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, null, "task_id = ?", selectionArgs, null);
                                    if (cursor != null) {
                                        if (cursor.moveToPosition(0)) {
                                            task.setId(UUID.randomUUID().toString());
                                        }
                                        cursor.close();
                                    }
                                }
                                // Edited entries keep their editMode and id here, so the save
                                // applies to the task they came from.
                                task.save(mActivity, missedCalls.editMode, task.getId());
                            }
                        } else {
                            missedCalls.createTask = true;
                        }
                        // Resetting editMode here means the stored entries are treated as new the
                        // next time they are shown.
                        missedCalls.editMode = -1;
                    }
                    SettingsHelper.MissedCalls.setMissedCalls(mActivity, mMissedCallsList);
                }

                callFinish();
            }
        });

        // Discard only finishes; the missed calls stored in settings are left as they were.
        setNegativeButton(R.string.apply_discard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFinish();
            }
        });

    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.dialog_missed_call_body, container, false);

        LinearLayout layoutMissedCalls = (LinearLayout) content.findViewById(R.id.layout_missed_call_list);

        if (mMissedCallsList != null && mMissedCallsList.size() > 0) {
            // Contact photos are drawn only when the contacts permission is held; otherwise the
            // badge is filled without one.
            final boolean drawPhoto = PermissionGroupHelper.hasContactsPermission(mActivity);
            final int photoSize = getResources().getDimensionPixelSize(R.dimen.ContactPhotoSmall);
            for (final MissedCalls missedCalls : mMissedCallsList) {
                // Rows are built only for entries flagged createTask, matching the counts made in
                // onCreate.
                if (missedCalls.createTask) {
                    View missedCallLayout = mLayoutInflater.inflate(R.layout.layout_missed_call_list_item, layoutMissedCalls, false);
                    final QuickContactBadge contactsPhoto = (QuickContactBadge) missedCallLayout.findViewById(R.id.contact_photo);
                    Util.fillContactBadge(mActivity, (com.welmerel.bizcal.view.ExtendedQuickContactBadge) contactsPhoto, null, missedCalls.getNumber(), null, photoSize, drawPhoto);
                    final TextView phoneNumber = (TextView) missedCallLayout.findViewById(R.id.phone_number);

                    String date = "";
                    ArrayList<Long> dateList = missedCalls.getTimes();
                    // Several times show the count and the last time in the list, a single time
                    // shows that time, and an empty list leaves the text blank.
                    if (dateList.size() > 1) {
                        date = String.format(getString(R.string.missed_call_item_title_plural), dateList.size(), SharedDateTimeUtil.formatTime(mActivity, dateList.get(dateList.size() - 1), TimeZone.getDefault()));
                    } else if (dateList.size() == 1) {
                        date = String.format(getString(R.string.missed_call_item_title_singular), SharedDateTimeUtil.formatTime(mActivity, dateList.get(0), TimeZone.getDefault()));
                    }
                    phoneNumber.setText(date);
                    final TextView contactTextView = (TextView) missedCallLayout.findViewById(R.id.contact_name);
                    // Falls back to the phone number when the entry has no contact name.
                    contactTextView.setText(!TextUtils.isEmpty(missedCalls.getName()) ? missedCalls.getName() : missedCalls.getNumber());
                    final CheckBox checkBox = (CheckBox) missedCallLayout.findViewById(R.id.checkbox);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Unchecking clears the entry's flag and dims its row to half opacity.
                            // The counter toggles the positive button only when it crosses zero:
                            // with two rows, unchecking both disables it, and checking one again
                            // enables it.
                            missedCalls.createTask = isChecked;
                            float alpha = isChecked ? 1 : .5f;
                            contactsPhoto.setAlpha(alpha);
                            phoneNumber.setAlpha(alpha);
                            contactTextView.setAlpha(alpha);
                            if (isChecked) {
                                if (mNumberOfCheckedBoxes == 0) {
                                    mPositiveButton.setEnabled(true);
                                    mPositiveButton.setAlpha(1f);
                                }
                                mNumberOfCheckedBoxes++;
                            } else {
                                mNumberOfCheckedBoxes--;
                                if (mNumberOfCheckedBoxes == 0) {
                                    mPositiveButton.setEnabled(false);
                                    mPositiveButton.setAlpha(.5f);
                                }
                            }
                        }
                    });
                    final ImageView phoneIcon = (ImageView) missedCallLayout.findViewById(R.id.phone_icon);
                    phoneIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The phone icon starts a call to the missed number instead of
                            // toggling the row.
                            mActivity.startActivity(IntentUtil.getIntentCall(missedCalls.getNumber()));
                        }
                    });
                    layoutMissedCalls.addView(missedCallLayout);
                    // Each added row counts as checked, so the counter starts at the number of
                    // shown rows.
                    mNumberOfCheckedBoxes++;
                }
            }
        }

        Spinner spinner = (Spinner) content.findViewById(R.id.tasklist_spinner);
        BaseCollectionAdapter adapter = new BaseCollectionAdapter(mActivity, mTasklists);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (mTasklists != null && mTasklists.length > position) {
                    mTasklist = mTasklists[position];
                    // mLayoutTasklists is assigned further down in this method, after this
                    // listener is attached.
                    mLayoutTasklists.setBackgroundColor(mTasklist.getColor());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Applies the selection resolved in onCreate.
        spinner.setSelection(mCurrentTasklistSelection);

        mLayoutTasklists = (LinearLayout) content.findViewById(R.id.upper_layout);
        if (mTasklists.length > 0) {
            // Tints the header right away from the initial tasklist, without waiting for the
            // spinner callback.
            mLayoutTasklists.setBackgroundColor(mTasklists[mCurrentTasklistSelection].getColor());
        }


        return content;
    }

    @Override
    public void inflateMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_missed_call_dialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the reminder-call settings page; the item is still passed on to the superclass.
        if (item.getItemId() == R.id.action_missed_call_settings) {
            startActivity(SettingsActivity.getIntent(mActivity, ReminderCallPreferences.class.getName(), getString(R.string.settings_category_reminder_calls_title)));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle(Resources resources) {
        // The title is computed once in onCreate from the call count.
        return mDialogTitle;
    }

    @Override
    public void callFinish() {
        // Both buttons end here, and the host activity finishes with RESULT_OK in either case.
        mActivity.finish(Activity.RESULT_OK, null);
    }
}
