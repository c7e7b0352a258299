/*
 * Holds one caller's missed calls (number, optional name and a list of call times) and turns them
 * into one all-day task. The constructor looks up a linked contact at once, which may fill in a
 * missing name; addTime collects later call times; toTask builds the title, description and
 * contact link from that state. The public createTask and editMode fields and the task id are set
 * by the service and travel with the object.
 */
package com.welmerel.bizcal.reminder.missedcall;

import android.content.Context;
import android.text.TextUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

public class MissedCalls {
    public boolean createTask = true;
    public int editMode = -1;
    private LinkedContact linkedContact;
    private String mTaskId;
    private String number;
    private String name;
    private ArrayList<Long> times;

    MissedCalls(String number, String name, long time, Context context) {
        this.number = number;
        this.name = name;
        this.times = new ArrayList<>();
        times.add(time);
        getLinkedContact(context);
    }

    public ArrayList<Long> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Long> times) {
        if (times != null) {
            this.times = times;
        } else {
            this.times = new ArrayList<>();
        }
    }

    /**
     * A time already in the list is ignored, so a call seen twice counts once; a null list is
     * replaced by a new one holding just this time.
     */
    public void addTime(long time) {
        if (times == null) {
            times = new ArrayList<>();
        } else {
            for (long time1 : times) {
                if (time1 == time)
                    return;
            }
        }
        times.add(time);
    }

    public Task toTask(Context context, long dtstart) {
        Task task = null;
        if (context != null) {
            task = new Task();
            if (!TextUtils.isEmpty(mTaskId)) {
                task.setId(mTaskId);
                task.setItemId(mTaskId);
            }
            int splitCalls = Settings.ReminderCalls.getMissedCallTitle(context);
            // More than one time selects the condensed wording with the count, otherwise the
            // single-call wording; setting value 0 picks the plain variant and any other value the
            // multi variant. The name is shown unless empty, then the number; three calls from an
            // unnamed number give the condensed title with 3 and the number.
            task.setTitle(times.size() > 1 ? String.format(context.getString(splitCalls == 0 ? R.string.title_missed_calls_condensed_title : R.string.title_missed_calls_condensed_multi_title), times.size(), TextUtils.isEmpty(name) ? number : name) : String.format(context.getString(splitCalls == 0 ? R.string.title_missed_call_title : R.string.title_missed_call_multi_title), TextUtils.isEmpty(name) ? number : name));
            task.setDtstart(dtstart);
            task.setAllDay(true);
            task.setTimeZone("UTC");
            task.setLocation("");
            StringBuilder builder = new StringBuilder();
            // Sorting happens in place, so getTimes is ordered after this call too; each time
            // becomes one description line, formatted in the device's default time zone.
            Collections.sort(times);
            for (int i = 0; i < times.size(); i++) {
                if (i > 0)
                    builder.append("\n");
                builder.append(String.format(context.getString(R.string.description_missed_call), SharedDateTimeUtil.formatTime(context, times.get(i), TimeZone.getDefault())));
            }
            task.setDescription(builder.toString());
            if (linkedContact != null)
                task.setLinkedContact(linkedContact);
        }
        return task;
    }

    public LinkedContact getLinkedContact(Context context) {
        // Looks a contact up only with contacts permission and only when none is cached or the
        // cached one has another phone; a found contact's name fills name only if it was empty.
        if (context != null && PermissionGroupHelper.hasContactsPermission(context)) {
            if (linkedContact == null ||
                    !linkedContact.getPhone().equals(number)) {
                linkedContact = LinkedContact.getLinkedContactFromPhoneNumber(context, number);
                if (linkedContact != null) {
                    if (TextUtils.isEmpty(name))
                        name = linkedContact.getName();
                }
            }
        }
        return linkedContact;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }


}
