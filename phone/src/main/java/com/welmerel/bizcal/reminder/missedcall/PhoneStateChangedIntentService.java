/*
 * Turns new missed calls from the call log into tasks or into a dialog after a phone state change.
 * It waits three seconds, computes today's midnight and picks the target task list. It then
 * restores the MissedCalls list stored as JSON in the default SharedPreferences, drops entries
 * with no call since midnight and loads their tasks into dbTasks. With missed-call action 1 it
 * reads every new missed call, flags each entry for task creation or editing, and opens
 * MissedCallDialogFragment with the list. With action 0 it reads only the newest new missed call
 * from the stored incoming number, saves a task for it directly and clears that number.
 */
package com.welmerel.bizcal.reminder.missedcall;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.text.TextUtils;

import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.MissedCallDialogFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

/**
 * An {@link IntentService} subclass that reads new missed calls from the call log
 * and either creates tasks for them or shows the missed call dialog.
 * <p/>
 */
public class PhoneStateChangedIntentService extends IntentService {

    /**
     * Target list for saved tasks, chosen by getTaskList early in onHandleIntent.
     */
    private Tasklist mTasklist;
    /**
     * Tasks already stored for today's remembered missed calls. It stays null when no list was
     * stored, and then getMissedCallTask finds nothing.
     */
    private ArrayList<Task> dbTasks;

    public PhoneStateChangedIntentService() {
        super(PhoneStateChangedIntentService.class.getName());
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onHandleIntent(Intent intent) {
        // Without phone permission the call log cannot be read, so the intent is dropped.
        if (!PermissionGroupHelper.hasPhonePermission(this))
            return;

        // Blocks this worker thread for three seconds before the call log is queried.
        SystemClock.sleep(3000);

        // get midnight
        Calendar now = Calendar.getInstance();
        // setToMidnight prepares a UTC calendar, then the local year, month and day from now are
        // written into it. The date therefore follows the device zone, while the time fields come
        // from setToMidnight.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SharedDateTimeUtil.setToMidnight(cal);
        cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        long midnight = cal.getTimeInMillis();

        // get Tasklist
        getTaskList();
        int missedCallAction = Settings.ReminderCalls.getMissedCallAction(this);
        int createTaskAction = Settings.ReminderCalls.getMissedCallTaskCreation(this);

        // get notified phone number
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String currNumber = sharedPreferences.getString("incoming_number", null);
        // Gson returns null when the stored key is absent, which leads to the empty list in the
        // else branch.
        ArrayList<MissedCalls> missedCallsList = Util.getGson().fromJson(sharedPreferences.getString("pref_key_stored_missed_calls", null), new TypeToken<ArrayList<MissedCalls>>(){}.getType());
        if (missedCallsList != null) {
            ArrayList<MissedCalls> removeMissedCalls = new ArrayList<>();

            // drop stored missed calls without any call since midnight
            for (int i = 0; i < missedCallsList.size(); i++) {
                boolean sameDay = false;

                for (long  time : missedCallsList.get(i).getTimes()) {
                    if (time >= midnight) {
                        sameDay = true;
                        break;
                    }
                }

                if (!sameDay) {
                    removeMissedCalls.add(missedCallsList.get(i));
                }
            }
            missedCallsList.removeAll(removeMissedCalls);


            //and load today's missed call tasks to array
            dbTasks = TaskLoaderHelper.loadMissedCallTasks(this, midnight, missedCallsList);
        }
        else {
            missedCallsList = new ArrayList<>();
        }


        String[] projection = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.CACHED_NAME};

        // Query the CallLog Content Provider for new missed calls
        String where = CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?";
        String[] selectionArgs = new String[] {
                Integer.toString(CallLog.Calls.MISSED_TYPE),
                "1"};

        if (missedCallAction == 1) {

            Cursor localCursor = getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    projection,              // Return just the number, date, contactname
                    where,                   // Return all new missed calls
                    selectionArgs,
                    CallLog.Calls.DATE + " ASC"); // Sorted by date ascending

            if(localCursor!= null) {
                // ... iterate call-log
                localCursor.moveToPosition(-1);

                while (localCursor.moveToNext()) {
                    String number = localCursor.getString(localCursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    long missedDate = localCursor.getLong(localCursor.getColumnIndex(CallLog.Calls.DATE));
                    String contactName = localCursor.getString(localCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    boolean exists = false;

                    // Mode 0 matches an entry only by number plus its first recorded time. Entries
                    // visited before the match are flagged through the else branch: no creation
                    // when their task exists, otherwise a fresh id and edit mode -1. The break
                    // leaves later entries untouched for this call row.
                    if (createTaskAction == 0) {
                        for (MissedCalls calls : missedCallsList) {
                            Task t = getMissedCallTask(calls.getTaskId());

                            if (calls.getNumber().equals(number) && calls.getTimes().get(0) == missedDate) {
                                exists = true;
                                if (t != null) {
                                    calls.createTask = false;
                                    break;
                                } else {
                                    calls.createTask = true;
                                    calls.editMode = -1;
                                    calls.setTaskId(UUID.randomUUID().toString());
                                    break;
                                }
                            } else {
                                if (t != null) {
                                    calls.createTask = false;
                                } else {
                                    calls.createTask = true;
                                    calls.editMode = -1;
                                    calls.setTaskId(UUID.randomUUID().toString());
                                }
                            }
                        }
                    } else {
                        // Other modes group calls by number, so the first entry with the same
                        // number counts as existing even when this call's time is new.
                        callsLoop:
                        for (MissedCalls calls : missedCallsList) {
                            if (calls.getNumber().equals(number)) {
                                    exists = true;
                                    Task t = getMissedCallTask(calls.getTaskId());

                                    //existing number, look for timestamp
                                    for (long time : calls.getTimes()) {
                                        if (time == missedDate) {
                                            if (t != null) {
                                                calls.createTask = false;
                                                break callsLoop;
                                            } else {
                                                calls.createTask = true;
                                                calls.editMode = -1;
                                                calls.setTaskId(UUID.randomUUID().toString());
                                                break callsLoop;
                                            }
                                        }
                                    }

                                    //if not found add timestamp
                                    if (t != null) {
                                        if (!t.isTrashed() && !t.isStatus()) {
                                            calls.editMode = 0;
                                        } else {
                                            calls.editMode = -1;
                                            calls.setTaskId(UUID.randomUUID().toString());
                                            calls.setTimes(null);
                                        }
                                    } else {
                                        calls.editMode = -1;
                                        calls.setTaskId(UUID.randomUUID().toString());
                                    }
                                    calls.createTask = true;
                                    calls.addTime(missedDate);
                                    // Skips the handling of unrelated numbers below for this
                                    // entry, and the loop goes on with the next stored entry.
                                    continue;
                            }


                            // Entries with other numbers: an open task is set to edit, a done task
                            // to no creation, and a missing task gets a fresh id.
                            Task t = getMissedCallTask(calls.getTaskId());
                            if (t != null) {
                                if (!t.isTrashed() && !t.isStatus()) {
                                    calls.editMode = 0;
                                } else {
                                    calls.createTask = false;
                                }
                            } else {
                                calls.editMode = -1;
                                calls.setTaskId(UUID.randomUUID().toString());
                            }
                        }
                    }

                    // A call that matched no stored entry becomes a new entry with its own fresh
                    // task id.
                    if (!exists) {
                        MissedCalls mc = new MissedCalls(number, contactName, missedDate, this);
                        mc.setTaskId(UUID.randomUUID().toString());
                        missedCallsList.add(mc);
                    }
                }

                localCursor.close();
            }

            // The dialog also opens when only earlier entries from today remain and no new call
            // row was read. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
            // context.
            if (missedCallsList.size() > 0) {
                Bundle missedCallsBundle = MissedCallDialogFragment.createBundle(missedCallsList, midnight);
                Intent dialogIntent = DialogActivity.getIntent(this, MissedCallDialogFragment.class, missedCallsBundle);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
            }
        }
        else if (missedCallAction == 0){
            where += " AND " + CallLog.Calls.NUMBER + " = ?";
            selectionArgs = new String[] {
                    Integer.toString(CallLog.Calls.MISSED_TYPE),
                    "1",
                    String.valueOf(currNumber)};

            Cursor localCursor = getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    projection,              // Return just the number, date, contactname
                    where,                   // Return all new missed calls
                    selectionArgs,           // with the notified number
                    CallLog.Calls.DATE + " DESC"); // Sorted by date descending

            MissedCalls mc = null;
            long missedDate = 0;
            String contactName = null;

            if(localCursor!= null) {
                // The query sorts by date descending, so the first row is the newest new missed
                // call from that number.
                if (localCursor.moveToFirst()) {
                    missedDate = localCursor.getLong(localCursor.getColumnIndex(CallLog.Calls.DATE));
                    contactName = localCursor.getString(localCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                    // Modes other than 0 reuse today's entry for this number, found by its first
                    // time being at or after midnight.
                    if (createTaskAction != 0) {
                        for (int i = 0; i < missedCallsList.size(); i++) {
                            if (missedCallsList.get(i).getNumber().equals(currNumber)) {
                                if (missedCallsList.get(i).getTimes().get(0) >= midnight) {
                                    mc = missedCallsList.get(i);
                                    break;
                                }
                            }
                        }

                        if (mc == null) {
                            mc = new MissedCalls(currNumber, contactName, missedDate, this);
                            mc.setTaskId(UUID.randomUUID().toString());
                            missedCallsList.add(mc);
                        } else {
                            // A trashed or completed task starts over with cleared times and a
                            // fresh id, an open task is edited (mode 0), and a missing task gets a
                            // fresh id. Each case then records this call's time.
                            Task t = getMissedCallTask(mc.getTaskId());
                            if (t != null) {
                                if (t.isTrashed() || t.isStatus()) {
                                    mc.setTimes(null);
                                    mc.editMode = -1;
                                    mc.setTaskId(UUID.randomUUID().toString());
                                } else {
                                    mc.editMode = 0;
                                }
                            } else {
                                mc.editMode = -1;
                                mc.setTaskId(UUID.randomUUID().toString());
                            }
                            mc.addTime(missedDate);
                        }
                        // Only a non-null task leads to saving and to the list being written back
                        // to preferences.
                        Task t = mc.toTask(this, midnight);

                        if (t != null) {
                            // Priority grows with repeat calls and is capped at 2: one call gives
                            // 0, two give 1, three or more give 2.
                            if (createTaskAction == 2) {
                                t.setPriority(Math.min(2, (mc.getTimes().size() - 1)));
                            }

                            saveTask(t, mc.editMode);
                            // Rewrites the stored list, including the entry added or updated here,
                            // for the next run.
                            sharedPreferences.edit().remove("pref_key_stored_missed_calls").apply();

                            sharedPreferences.edit().putString("pref_key_stored_missed_calls",  Util.getGson().toJson(missedCallsList)).apply();
                        }
                    }
                    else {
                        // Mode 0 always saves a brand-new task with edit mode -1 and leaves the
                        // stored list unchanged.
                        mc = new MissedCalls(currNumber, contactName, missedDate, this);
                        Task t = mc.toTask(this, midnight);
                        saveTask(t, -1);
                    }
                }
            }
            if(localCursor != null)
                localCursor.close();
            // Clears the notified number so a later run does not query it again.
            sharedPreferences.edit().remove("incoming_number").apply();
        }

    }

    /**
     * Linear search of dbTasks by id; a null id, a null list or an empty list gives null.
     */
    private Task getMissedCallTask(String id) {
        if (id == null)
            return null;

        if (dbTasks != null && dbTasks.size() > 0) {
            for (int i = 0; i < dbTasks.size(); i++) {
                if (dbTasks.get(i).getId().equals(id)) {
                    return dbTasks.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Copies the target list's id, name and colour onto the task, then saves it with the edit mode
     * chosen above: -1 together with a fresh id, or 0 when an open task is reused.
     */
    private void saveTask(Task task, int editMode) {
        if (task != null) {
            task.setCollectionId(mTasklist.getId());
            task.setCollectionName(mTasklist.getName());
            task.setCollectionColor(mTasklist.getColor());

            // add task to database
            task.save(this, editMode, task.getId());
        }
    }

    /**
     * Tries lists in order: the configured missed-call list, then the standard task list, then the
     * first list loaded. When no lists load, mTasklist is not set.
     */
    private void getTaskList() {
        String collectionId = Settings.ReminderCalls.getMissedCallTasklist(this);
        Tasklist[] collections = TasklistLoaderHelper.loadTasklists(this, collectionId, true, false, true);
        if (collections.length > 0) {
            if (collectionId != null) {
                for (Tasklist collection : collections) {
                    if (collection.getId().equals(collectionId)) {
                        mTasklist = collection;
                        break;
                    }
                }
            }

            if (mTasklist == null) {
                collectionId = Settings.EventDefaults.getStandardTaskList(this);
                // An empty standard list setting falls back to the last used list id;
                // TextUtils.equals also accepts a null setting without throwing.
                if(TextUtils.equals(collectionId, "")){
                    collectionId = SettingsHelper.Eventdefaults.getLastUsedTasklistId(this);
                }
                if (!TextUtils.isEmpty(collectionId)) {
                    for (Tasklist collection : collections) {
                        if (collection.getId().equals(collectionId)) {
                            mTasklist = collection;
                            break;
                        }
                    }
                }
            }

            if (mTasklist == null) {
                mTasklist = collections[0];
            }
        }
    }

}
