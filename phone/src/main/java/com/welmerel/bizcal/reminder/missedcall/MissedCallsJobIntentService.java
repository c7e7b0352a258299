/*
 * Turns missed calls from the system call log into tasks or a dialog, depending on two settings.
 * enqueueWork queues a phone number when phone permission is held; onHandleWork reads it back and
 * calls handleWork, which the receiver may also call directly. handleWork loads remembered missed
 * calls from settings, drops those with no call today and loads their existing tasks, then either
 * scans every new missed call and opens MissedCallDialogFragment (action 1) or handles only the
 * given number and saves a task (action 0). getTaskList, getMissedCallTask and saveTask choose the
 * target list, match stored task ids and write the task.
 */
package com.welmerel.bizcal.reminder.missedcall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import androidx.core.app.JobIntentService;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class MissedCallsJobIntentService extends JobIntentService {


    public static void enqueueWork(Context context, String number) {
        if (PermissionGroupHelper.hasPhonePermission(context)) {
            Intent intent = new Intent();
            // The extra key written here must match the one read in onHandleWork; 1010 is the job
            // id handed to JobIntentService.
            intent.putExtra("intent.extra.missed.call.phone.number", number);
            enqueueWork(context, MissedCallsJobIntentService.class, 1010, intent);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        SystemClock.sleep(2000);
        String number = intent.getStringExtra("intent.extra.missed.call.phone.number");
        // A missing or empty number ends the work before the call log is queried.
        if (TextUtils.isEmpty(number))
            return;
        handleWork(this, number);
    }

    @SuppressLint("MissingPermission")
    public static void handleWork(Context context, String number) {
        // Waits two seconds before anything is read; when reached through onHandleWork this adds
        // to the sleep there, when the receiver calls directly it is the only delay.
        SystemClock.sleep(2000);
        Task task = null;
        Calendar calendar = Calendar.getInstance();
        Calendar midnightTodayUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SharedDateTimeUtil.setToMidnight(midnightTodayUTC);
        // Year, month and day are overwritten with the local calendar's date while the time fields
        // keep what setToMidnight left, so the UTC day of dtstart follows the local date. Example:
        // at 01:00 local on the 5th in a zone two hours ahead of UTC, the UTC calendar still reads
        // the 4th, yet dtstart lands on the 5th, matching the all-day UTC tasks from
        // MissedCalls.toTask.
        midnightTodayUTC.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        long dtstart = midnightTodayUTC.getTimeInMillis();
        Tasklist taskList = getTaskList(context);
        // action 1 handles every new missed call, 0 only the given number, any other value nothing
        // here; taskAction 0 makes one task per call, other values merge calls per number, and 2
        // also sets a priority.
        int action = Settings.ReminderCalls.getMissedCallAction(context);
        int taskAction = Settings.ReminderCalls.getMissedCallTaskCreation(context);
        // When settings hold no list, an empty one is used and no existing tasks are loaded.
        ArrayList<MissedCalls> rememberedMissedCalls = SettingsHelper.MissedCalls.getMissedCalls(context);
        ArrayList<Task> possiblyExistingMissedCallTasks = null;
        if (rememberedMissedCalls != null) {
            // remove all missed calls with timestamp BEFORE today (these probably are expired)
            ArrayList<MissedCalls> removed = new ArrayList<>();
            // An entry survives if any one of its times is at or after dtstart: times at yesterday
            // 18:00 and today 09:00 keep it, yesterday alone drops it.
            for (int i = 0; i < rememberedMissedCalls.size(); i++) {
                boolean expired = true;
                for (long time : rememberedMissedCalls.get(i).getTimes()) {
                    if (time >= dtstart) {
                        expired = false;
                        break;
                    }
                }
                if (expired)
                    removed.add(rememberedMissedCalls.get(i));
            }
            // Removals are collected first and applied after the loop so the index loop does not
            // skip entries.
            rememberedMissedCalls.removeAll(removed);

            // load possibly existing missed call tasks
            possiblyExistingMissedCallTasks = TaskLoaderHelper.loadMissedCallTasks(context, dtstart, rememberedMissedCalls);
        } else
            rememberedMissedCalls = new ArrayList<>();
        String[] PROJECTION = new String[]{
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.CACHED_NAME
        };
        String[] SELECTION_ARGS = new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1" /*1 = true, 0 = false*/};
        if (action == 1) {
            // Get all calls which are missed and not yet read
            String selection = CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?";
            Cursor missedCallCursor = null;
            missedCallCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION, selection, SELECTION_ARGS, CallLog.Calls.DATE + " ASC");
            if (missedCallCursor != null) {
                missedCallCursor.moveToPosition(-1);
                while (missedCallCursor.moveToNext()) {
                    // The number parameter is overwritten with each row's number, so the value
                    // passed in plays no part on this path.
                    number = missedCallCursor.getString(missedCallCursor.getColumnIndex(CallLog.Calls.NUMBER));
                    long date = missedCallCursor.getLong(missedCallCursor.getColumnIndex(CallLog.Calls.DATE));
                    String name = missedCallCursor.getString(missedCallCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    boolean found = false;

                    // With one task per call, an entry matches only when its number and its first
                    // time both equal the row. Each entry checked before the match gets createTask
                    // false if its stored task still exists, or a fresh task id with createTask
                    // true and editMode -1 if not; entries after the match are left as they are
                    // for this row.
                    if (taskAction == 0) {
                        if (rememberedMissedCalls.size() > 0) {
                            for (MissedCalls calls : rememberedMissedCalls) {
                                Task oldMissedCallTask;
                                oldMissedCallTask = getMissedCallTask(calls.getTaskId(), possiblyExistingMissedCallTasks);
                                if (calls.getNumber().equals(number) && calls.getTimes().get(0) == date) {
                                    if (oldMissedCallTask != null)
                                        calls.createTask = false;
                                    else {
                                        calls.createTask = true;
                                        calls.editMode = -1;
                                        calls.setTaskId(UUID.randomUUID().toString());
                                    }
                                    found = true;
                                    break;
                                } else {
                                    if (oldMissedCallTask != null)
                                        calls.createTask = false;
                                    else {
                                        calls.createTask = true;
                                        calls.editMode = -1;
                                        calls.setTaskId(UUID.randomUUID().toString());
                                    }
                                }
                            }
                        }
                    } else {
                        // With merging, an entry for this number that already holds this exact
                        // time ends the whole scan through the label; otherwise the new time is
                        // appended to it and the scan goes on to the other entries.
                        if (rememberedMissedCalls.size() > 0) {
                            rememberedLoop:
                            for (MissedCalls calls : rememberedMissedCalls) {
                                Task oldMissedCallTask = getMissedCallTask(calls.getTaskId(), possiblyExistingMissedCallTasks);
                                if (calls.getNumber().equals(number)) {
                                    for (long time : calls.getTimes()) {
                                        if (time == date) {
                                            found = true;
                                            if (oldMissedCallTask != null) {
                                                calls.createTask = false;
                                                break rememberedLoop;
                                            } else {
                                                calls.createTask = true;
                                                calls.editMode = -1;
                                                calls.setTaskId(UUID.randomUUID().toString());
                                                break rememberedLoop;
                                            }
                                        }
                                    }
                                    // Same number, new time: an existing task that is not trashed
                                    // and whose isStatus is false is edited in place (editMode 0);
                                    // a trashed or isStatus task is replaced by a new id with the
                                    // times cleared, so only the new call remains; no task at all
                                    // gets a new id.
                                    if (oldMissedCallTask != null) {
                                        calls.createTask = true;
                                        if (!oldMissedCallTask.isTrashed() && !oldMissedCallTask.isStatus()) {
                                            calls.editMode = 0;
                                        } else {
                                            calls.editMode = -1;
                                            calls.setTaskId(UUID.randomUUID().toString());
                                            calls.setTimes(null);
                                        }
                                    } else {
                                        calls.createTask = true;
                                        calls.editMode = -1;
                                        calls.setTaskId(UUID.randomUUID().toString());
                                    }
                                    calls.addTime(date);
                                    found = true;
                                } else {
                                    // Entries for other numbers are updated on every row too: an
                                    // open task is edited, a trashed or isStatus task gets
                                    // createTask false, and a missing task gets a fresh id.
                                    if (oldMissedCallTask != null) {
                                        if (!oldMissedCallTask.isTrashed() && !oldMissedCallTask.isStatus()) {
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
                        }
                    }
                    // A row that matched no entry becomes a new entry with its own random task id;
                    // its constructor may fill the name from contacts.
                    if (!found) {
                        MissedCalls calls = new MissedCalls(number, name, date, context);
                        calls.setTaskId(UUID.randomUUID().toString());
                        rememberedMissedCalls.add(calls);
                    }
                }
                missedCallCursor.close();
            }
            // The updated entries and dtstart reach the dialog through its bundle;
            // FLAG_ACTIVITY_NEW_TASK is needed because this context is a service or receiver, not
            // an activity.
            if (rememberedMissedCalls.size() > 0) {
                Intent intent = DialogActivity.getIntent(context, MissedCallDialogFragment.class, MissedCallDialogFragment.createBundle(rememberedMissedCalls, dtstart));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } // endif action == all
        else if (action == 0) {
            // Limits the query to new missed calls from the given number; sorted newest first,
            // only the first row is read.
            String selection = CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?" + " AND " + CallLog.Calls.NUMBER + " = ?";
            String[] selectionArgs = new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1", String.valueOf(number)};
            String name = null;
            // If no row matches, date stays 0 and name null, and these go into the task as they
            // are.
            long date = 0;
            Cursor missedCallCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION, selection, selectionArgs, CallLog.Calls.DATE + " DESC");
            if (missedCallCursor != null) {
                if (missedCallCursor.moveToFirst()) {
                    date = missedCallCursor.getLong(missedCallCursor.getColumnIndex(CallLog.Calls.DATE));
                    name = missedCallCursor.getString(missedCallCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                }
                missedCallCursor.close();
            }
            // One task per call: a fresh MissedCalls without a task id becomes a task saved with
            // edit mode -1, and the remembered list is left unchanged.
            if (taskAction == 0) {
                task = new MissedCalls(number, name, date, context).toTask(context, dtstart);
                if (task != null) {
                    saveTask(context, taskList, task, -1);
                }
            } // endif task will be created by default
            else {
                MissedCalls recentCall = null;
                // Takes the first remembered entry for this number whose first time is at or after
                // dtstart.
                for (int i = 0; i < rememberedMissedCalls.size(); i++) {
                    if (rememberedMissedCalls.get(i).getNumber().equals(number) && rememberedMissedCalls.get(i).getTimes().get(0) >= dtstart) {
                        recentCall = rememberedMissedCalls.get(i);
                        break;
                    }
                }
                if (recentCall == null) {
                    recentCall = new MissedCalls(number, name, date, context);
                    recentCall.setTaskId(UUID.randomUUID().toString());
                    rememberedMissedCalls.add(recentCall);
                } else {
                    // Same rule as the merging scan: an open task is edited (0), a trashed or
                    // isStatus task is replaced by a new id with cleared times, a missing task by
                    // a new id; then this call's time is added.
                    Task missedCallTask = getMissedCallTask(recentCall.getTaskId(), possiblyExistingMissedCallTasks);
                    if (missedCallTask != null) {
                        if (!missedCallTask.isTrashed() && !missedCallTask.isStatus()) {
                            recentCall.editMode = 0;
                        }
                        // is defaulting to -1 in else
                        else {
                            recentCall.editMode = -1;
                            recentCall.setTaskId(UUID.randomUUID().toString());
                            recentCall.setTimes(null);
                        }
                    } else {
                        recentCall.editMode = -1;
                        recentCall.setTaskId(UUID.randomUUID().toString());
                    }
                    recentCall.addTime(date);
                }
                task = recentCall.toTask(context, dtstart);
                if (task != null) {
                    // Priority grows with the number of times and is capped at 2: one call gives
                    // 0, two give 1, five give 2.
                    if (taskAction == 2)
                        task.setPriority(Math.min(2, recentCall.getTimes().size() - 1));
                    saveTask(context, taskList, task, recentCall.editMode);
                    // The list, including any new entry and its task id, is stored only once a
                    // task was built, so a later run finds the same task by id.
                    SettingsHelper.MissedCalls.setMissedCalls(context, rememberedMissedCalls);
                }
            }
        } // endif action == one
    }

    private static Task getMissedCallTask(String taskId, ArrayList<Task> taskList) {
        // Linear search by task id; a null id or a null or empty list gives null, which callers
        // treat as no existing task.
        if (taskId != null && taskList != null && taskList.size() > 0) {
            for (Task task : taskList) {
                if (task.getId().equals(taskId)) {
                    return task;
                }
            }
        }
        return null;
    }

    private static void saveTask(Context context, Tasklist taskList, Task task, int editMode) {
        // Nothing is saved when getTaskList found no list; otherwise the list's id, name and color
        // are copied onto the task before it is saved with the given edit mode.
        if (task != null && context != null && taskList != null) {
            task.setCollectionId(taskList.getId());
            task.setCollectionName(taskList.getName());
            task.setCollectionColor(taskList.getColor());
            task.saveBlocking(context, editMode, task.getId(), true);
        }
    }

    /**
     * Picks the target list in this order: the configured missed-call list, then the standard task
     * list (or the last used one when that setting equals ""), then the first loaded list; returns
     * null without a context or when no list is loaded.
     */
    private static Tasklist getTaskList(Context context) {
        Tasklist currentTasklist = null;
        if (context != null) {
            String missedCallTaskList = Settings.ReminderCalls.getMissedCallTasklist(context);
            Tasklist[] writableTasklists = TasklistLoaderHelper.loadTasklists(context, missedCallTaskList, true, false, true);
            if (writableTasklists.length > 0) {
                if (missedCallTaskList != null) {
                    for (Tasklist info : writableTasklists) {
                        if (info.getId().equals(missedCallTaskList)) {
                            currentTasklist = info;
                            break;
                        }
                    }
                }
                if (currentTasklist == null) {
                    String defaultTasklist = Settings.EventDefaults.getStandardTaskList(context);
                    if (TextUtils.equals(defaultTasklist, "")) {
                        defaultTasklist = SettingsHelper.Eventdefaults.getLastUsedTasklistId(context);
                    }
                    if (!TextUtils.isEmpty(defaultTasklist)) {
                        for (Tasklist info : writableTasklists) {
                            if (info.getId().equals(defaultTasklist.toString())) {
                                currentTasklist = info;
                                break;
                            }
                        }
                    }
                }
                if (currentTasklist == null) {
                    currentTasklist = writableTasklists[0];
                }
            }
        }
        return currentTasklist;
    }
}
