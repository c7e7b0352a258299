/*
 * Builds the screen of default settings for new events, tasks and birthdays, and keeps each list
 * preference's summary in step with its stored value. onCreate inflates the preferences, registers
 * the fragment as change listener, writes summaries and fills the calendar, task-list and
 * birthday-type choices from loaders and the tasks content provider. onPreferenceChange either
 * accepts a picked value or, for the custom sentinel, opens a picker dialog and rejects the
 * change; the matching set method then writes value and summary when the dialog returns. Accepting
 * a reminder value can start a notification permission request, whose result comes back through
 * permissionGranted or permissionNotGranted.
 */
package com.welmerel.bizcal.ui.settings;

import android.database.Cursor;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.preference.ListPreference;
import com.welmerel.bizcal.preference.LongListPreference;
import com.welmerel.bizcal.reminder.alerts.AlertUtils;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.dialogs.DayMinuteHourDialogFragment;
import com.welmerel.bizcal.ui.dialogs.NumberPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TimePickerDialogFragment;
import com.welmerel.bizcal.util.ABTesting;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EventUtil;

import java.util.Locale;

/**
 * Serves as the change listener for every preference it looks up except the birthday type list,
 * and as the permission callback passed to the notification permission helper.
 */
public class EventDefaultPreferencesFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, PermissionGroupHandlerCallback {

    /**
     * Each field holds the preference found under its key in onCreate; later code uses them
     * without null checks, so the keys must exist in the inflated XML.
     */
    IntListPreference mReminderTimeEvents;
    IntListPreference mReminderTimeEventsAllDay;
    LongListPreference mCalendar;
    IntListPreference mEventLength;
    IntListPreference mReminderTimeTasks;
    IntListPreference mReminderTimeTasksAllDay;
    IntListPreference mReminderTimeBirthdays;
    ListPreference mTasklist;
    IntListPreference mDueTime;
    IntListPreference mDefaultBirthdayTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference lookups, which only find preferences inflated from
        // this resource.
        addPreferencesFromResource(R.xml.preferences_event_defaults);
        mReminderTimeEvents = (IntListPreference) findPreference("standard_reminder_time_events");
        if (mReminderTimeEvents != null) {
            mReminderTimeEvents.setOnPreferenceChangeListener(this);
        }
        mReminderTimeEventsAllDay = (IntListPreference) findPreference("standard_reminder_time_events_all_day");
        if (mReminderTimeEventsAllDay != null) {
            mReminderTimeEventsAllDay.setOnPreferenceChangeListener(this);
        }
        mCalendar = (LongListPreference) findPreference("standard_calendar");
        if (mCalendar != null) {
            mCalendar.setOnPreferenceChangeListener(this);
        }
        mEventLength = (IntListPreference) findPreference("standard_event_time");
        if (mEventLength != null) {
            mEventLength.setOnPreferenceChangeListener(this);
        }

        mReminderTimeTasks = (IntListPreference) findPreference("standard_reminder_time_tasks");
        if (mReminderTimeTasks != null) {
            mReminderTimeTasks.setOnPreferenceChangeListener(this);
        }
        mReminderTimeTasksAllDay = (IntListPreference) findPreference("standard_reminder_time_tasks_all_day");
        if (mReminderTimeTasksAllDay != null) {
            mReminderTimeTasksAllDay.setOnPreferenceChangeListener(this);
        }
        mTasklist = (ListPreference) findPreference("standard_task_list");
        if (mTasklist != null) {
            mTasklist.setOnPreferenceChangeListener(this);
        }
        mDueTime = (IntListPreference) findPreference("standard_task_time");
        if (mDueTime != null) {
            mDueTime.setOnPreferenceChangeListener(this);
        }

        mReminderTimeBirthdays = (IntListPreference) findPreference("standard_reminder_time_birthdays");
        if (mReminderTimeBirthdays != null) {
            mReminderTimeBirthdays.setOnPreferenceChangeListener(this);
        }
        // The birthday type list gets no change listener; only its entry labels are filled further
        // down.
        mDefaultBirthdayTime = (IntListPreference) findPreference("standard_birthday_type");
        PreferenceCategory birthdayCategory = (PreferenceCategory) findPreference("birthday_category");
        PreferenceGroup preferencesEventDefaultsScreen = (PreferenceScreen) findPreference("event_defaults_screen");

        // A summary is written only for a positive value; otherwise the summary from the XML
        // stays, e.g. 30 is shown through formatMinutes while 0 keeps the XML text.
        if (mReminderTimeEvents.getValue() > 0) {
            String entry = DateTimeUtil.formatMinutes(getActivity(), mReminderTimeEvents.getValue(), false);
            mReminderTimeEvents.setSummary(entry);
        }

        // -11111 marks "no reminder" for all-day entries
        if (mReminderTimeEventsAllDay.getValue() != -11111) {
            String entry;
            // The same stored all-day number is shown by the birthday/all-day formatter when
            // all-day reminders are in use, and as plain minutes otherwise, so the summary follows
            // whichever mode is active.
            if (EventUtil.useAllDayReminders(true)) {
                entry = DateTimeUtil.formatBirthdayAndAllDayReminderTime(getActivity(), mReminderTimeEventsAllDay.getValue(), false);
            } else {
                entry = DateTimeUtil.formatMinutes(getActivity(), mReminderTimeEventsAllDay.getValue(), false);
            }

            mReminderTimeEventsAllDay.setSummary(entry);
        }

        // Zero passes here, unlike the reminder checks above, so a length of 0 minutes still gets
        // a formatted summary.
        if (mEventLength.getValue() >= 0) {
            String entry = DateTimeUtil.formatMinutes(getActivity(), mEventLength.getValue(), false);
            mEventLength.setSummary(entry);
        }
        if (mReminderTimeTasks.getValue() > 0) {
            String entry = DateTimeUtil.formatMinutes(getActivity(), mReminderTimeTasks.getValue(), false);
            mReminderTimeTasks.setSummary(entry);
        }
        if (mReminderTimeTasksAllDay.getValue() != -11111) {
            String entry;
            if (EventUtil.useAllDayReminders(true)) {
                entry = DateTimeUtil.formatBirthdayAndAllDayReminderTime(getActivity(), mReminderTimeTasksAllDay.getValue(), false);
            } else {
                entry = DateTimeUtil.formatMinutes(getActivity(), mReminderTimeTasksAllDay.getValue(), false);
            }
            mReminderTimeTasksAllDay.setSummary(entry);
        }
        if (mDueTime.getValue() >= 0) {
            // Converts minutes after midnight to hours and minutes, e.g. 540 gives 540 / 60 = 9
            // and 540 % 60 = 0, shown as "09:00".
            String entry = String.format(Locale.getDefault(),"%02d:%02d", mDueTime.getValue() / 60, mDueTime.getValue() % 60);
            mDueTime.setSummary(entry);
        }
        // Values of -1441 or lower keep the XML summary; higher values go through the birthday
        // formatter.
        if (mReminderTimeBirthdays.getValue() > -1441) {
            String entry = DateTimeUtil.formatBirthdayAndAllDayReminderTime(getActivity(), mReminderTimeBirthdays.getValue());
            mReminderTimeBirthdays.setSummary(entry);
        }

        BaseActivity activity = mActivity;
        // A null result leaves the calendar list with only its fixed first entry.
        CalendarModel[] calendars = CalendarLoaderHelper.loadCalendars(activity, true,
                true, false, SettingsHelper.Setup.getMsSyncExchangeAccounts(activity));
        // The arrays are one longer than the calendar list so index 0 can hold a fixed choice with
        // value -1 and color 0; with 3 calendars there are 4 entries and calendar i lands at i +
        // 1.
        String[] calendarEntries = new String[calendars == null ? 1 : calendars.length + 1];
        long[] calendarValues = new long[calendarEntries.length];
        int[] calendarColors = new int[calendarEntries.length];
        calendarEntries[0] = getString(R.string.pref_eventdefaults_calendar_last);
        calendarValues[0] = -1;
        calendarColors[0] = 0;

        if (calendars != null) {
            for (int i = 0; i < calendars.length; i++) {
                // The calendar id arrives as a string and is parsed to long; a non-numeric id
                // would throw NumberFormatException and abort onCreate.
                calendarValues[i + 1] = Long.parseLong(calendars[i].getId());
                calendarEntries[i + 1] = calendars[i].getName();
                calendarColors[i + 1] = calendars[i].getColor();
            }
        }
        mCalendar.setEntries(calendarEntries);
        mCalendar.setEntryValues(calendarValues);
        mCalendar.setColors(calendarColors);

        // When the fragment is detached the task-list choices are not filled and keep whatever the
        // XML gave them.
        if (getActivity() != null) {
            // Keeps only task lists with access level above 400 and sorts them by a ranking of
            // account type, then account name, primary lists first, higher access level first, and
            // finally name ignoring case.
            Cursor c = getActivity().getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, null, "tasklist_access_level > 400", null,
                    "CASE WHEN tasklist_account_type = 'com.welmerel.bizcal' THEN 0 WHEN tasklist_account_type = 'com.google' THEN 1 WHEN tasklist_account_type = 'LOCAL' THEN 3 ELSE 2 END ASC, tasklist_account_name ASC, tasklist_is_primary DESC, tasklist_access_level DESC, tasklist_name COLLATE NOCASE ASC");
            // As with calendars, row 0 is a fixed choice, here with an empty string as value, so
            // cursor row n fills index n + 1.
            String[] tasklists = new String[c.getCount() + 1];
            String[] tasklistValues = new String[c.getCount() + 1];
            int[] tasklistColors = new int[c.getCount() + 1];

            tasklists[0] = getString(R.string.pref_eventdefaults_tasklist_last);
            tasklistValues[0] = "";
            tasklistColors[0] = 0;

            int row = 1;
            // Resets the cursor before the loop so the first moveToNext lands on the first row.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                tasklistValues[row] = c.getString(c.getColumnIndex("tasklist_id"));
                tasklists[row] = c.getString(c.getColumnIndex("tasklist_name"));
                tasklistColors[row] = c.getInt(c.getColumnIndex("tasklist_color"));
                row++;
            }
            // The cursor is closed once its values are copied into the arrays, which the
            // preference then keeps.
            c.close();

            mTasklist.setEntries(tasklists);
            mTasklist.setEntryValues(tasklistValues);
            mTasklist.setColors(tasklistColors);
        }

        // The birthday category is removed from the screen both when no birthday calendar exists
        // and when one exists but no birthday types load.
        if (!SettingsHelper.Birthday.isBirthdayCalendarCreated(mActivity)) {
            if (preferencesEventDefaultsScreen != null && birthdayCategory != null) {
                preferencesEventDefaultsScreen.removePreference(birthdayCategory);
            }
        } else {
            BirthdayType[] birthdayTypes = BirthdayLoaderHelper.loadBirthdayTypes(mActivity);
            if (birthdayTypes.length == 0) {
                if (preferencesEventDefaultsScreen != null && birthdayCategory != null) {
                    preferencesEventDefaultsScreen.removePreference(birthdayCategory);
                }
            } else {
                // Only the entry labels are replaced, in the order the loader returns them; entry
                // values are not set here.
                String[] entries = new String[birthdayTypes.length];
                int i = 0;
                for (BirthdayType birthdayType : birthdayTypes) {
                    entries[i] = birthdayType.getName();
                    i++;
                }

                mDefaultBirthdayTime.setEntries(entries);

            }
        }
    }

    /**
     * Returning false stops androidx from storing newValue, which keeps a sentinel choice out of
     * storage; the dialog's set method stores the real value later. Returning true lets the
     * preference store newValue as picked.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // -2 (and -22222 for all-day reminders) selects a custom value via a dialog
        if (preference == mReminderTimeEvents) {
            if ((Integer) newValue == -2) {
                // The dialog result goes to setReminderTime, which sets value and summary itself.
                DayMinuteHourDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.reminder.time", b -> setReminderTime(b),
                        getString(R.string.time_before_event), 0, true, false);
                return false;
            } else {
                // Any picked value except -1 may prompt for notification permission; this fragment
                // receives the outcome.
                if ((int) newValue != -1) {
                    AlertUtils.askForNotificationPermissionIfAppropriate(mActivity, this);
                }

                return true;
            }
        } else if (preference == mEventLength) {
            if ((Integer) newValue == -2) {
                DayMinuteHourDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.event.length", b -> setEventLength(b), mEventLength.getTitle().toString(), 0, true, false);
                return false;
            } else {
                // Marks settings for syncing to the watch; event length, calendar and task list
                // set this flag, reminder changes do not.
                SettingsHelper.Watch.setSyncSettingsToWatch(mActivity, true);

                return true;
            }
        } else if (preference == mReminderTimeTasks) {
            if ((Integer) newValue == -2) {
                DayMinuteHourDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.task.reminder.time", b -> setTaskReminderTime(b),
                        getString(R.string.time_before_event), 0, true, false);
                return false;
            } else {
                if ((int) newValue != -1) {
                    AlertUtils.askForNotificationPermissionIfAppropriate(mActivity, this);
                }

                return true;
            }
        } else if (preference == mDueTime) {
            if ((Integer) newValue == -2) {
                // The time picker opens at 12:00; a cancelled dialog leaves the stored due time
                // unchanged.
                TimePickerDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.event.default", (b, cancelled) -> {
                            if (!cancelled) {
                                setDueTime(b);
                            }
                        }, mDueTime.getTitle().toString(),
                        12, 00, false, false);
                return false;
            } else {
                return true;
            }
        } else if (preference == mReminderTimeBirthdays) {
            if ((Integer) newValue == -2) {
                // Birthday reminders are picked in days, from 0 to 999, and converted to minutes
                // in setReminderTimeBirthdays.
                NumberPickerDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.preferences.default.reminder.birthdays",
                        (b, cancelled) -> EventDefaultPreferencesFragment.this.setReminderTimeBirthdays(b, cancelled),
                        getString(R.string.days_before_event), 0, 999, 0, true, true,
                        false, false);
                return false;
            } else {
                // Runs before true is returned, and the new value is only stored after the
                // listener accepts it, so the value read from Settings here is still the one
                // stored before this change.
                BirthdayUtil.setStandardReminder(getActivity(), Settings.EventDefaults.getStandardReminderTimeBirthdays(getActivity()), (Integer) newValue);

                if ((int) newValue != -1441) {
                    AlertUtils.askForNotificationPermissionIfAppropriate(mActivity, this);
                }

                return true;
            }
        } else if (preference == mReminderTimeEventsAllDay) {
            // All-day reminders use -22222 as their custom sentinel. The picker depends on the
            // mode: a day count from 0 to 999 when all-day reminders are in use, otherwise the
            // same day/hour/minute dialog as timed reminders.
            if ((Integer) newValue == -22222) {
                if (EventUtil.useAllDayReminders(true)) {
                    NumberPickerDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.allday.reminder.time.events",
                            (b, cancelled) -> EventDefaultPreferencesFragment.this.setEventsAllDayReminderTime(b, cancelled),
                            getString(R.string.days_before_event), 0, 999, 0, true, true,
                            false, false);
                } else {
                    DayMinuteHourDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.allday.reminder.time", b -> setAllDayReminderTime(b),
                            getString(R.string.time_before_event), 0, true, false);
                }

                return false;
            } else {
                // Any value except -11111 may prompt for notification permission.
                if ((int) newValue != -11111) {
                    AlertUtils.askForNotificationPermissionIfAppropriate(mActivity, this);
                }

                return true;
            }
        } else if (preference == mReminderTimeTasksAllDay) {
            if ((Integer) newValue == -22222) {
                if (EventUtil.useAllDayReminders(true)) {
                    NumberPickerDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.allday.reminder.time.tasks",
                            (b, cancelled) -> EventDefaultPreferencesFragment.this.setTaskAllDayReminderTimeAllDay(b, cancelled),
                            getString(R.string.days_before_event), 0, 999, 0, true, true,
                            false, false);
                } else {
                    DayMinuteHourDialogFragment.showDialog(mActivity, this, "TAG:dialog.fragment.edit.task.allday.reminder.time",
                            b -> setTaskAllDayReminderTime(b),
                            getString(R.string.time_before_event), 0, true, false);
                }
                return false;
            } else {
                if ((int) newValue != -11111) {
                    AlertUtils.askForNotificationPermissionIfAppropriate(mActivity, this);
                }

                return true;
            }
        } else if (preference == mCalendar || preference == mTasklist) {

            SettingsHelper.Watch.setSyncSettingsToWatch(mActivity, true);
            return true;
        }
        // Preferences not handled above are rejected and their change is not stored.
        return false;
    }

    /**
     * Converts the picked day count to minutes through BirthdayUtil, then writes value and
     * summary; a cancelled dialog changes nothing.
     */
    public void setReminderTimeBirthdays(Bundle result, boolean cancelled) {
        if (!cancelled) {
            int minutes = BirthdayUtil.getReminderMinutesFromNumberPicker(result);
            String entry = DateTimeUtil.formatBirthdayAndAllDayReminderTime(getActivity(), minutes);
            mReminderTimeBirthdays.setValue(minutes);
            mReminderTimeBirthdays.setSummary(entry);
        }
    }

    /**
     * Stores the due time as minutes after midnight, e.g. 14:30 becomes 14 * 60 + 30 = 870 with
     * summary "14:30".
     */
    public void setDueTime(Bundle b) {
        int hour = -1;
        int minute = -1;
        if (b != null) {
            hour = b.getInt("extra.content.time.picker.hours");
            minute = b.getInt("extra.content.time.picker.minutes");
        }

        String entry = String.format(Locale.getDefault(),"%02d:%02d", hour, minute);
        mDueTime.setValue(hour * 60 + minute);
        mDueTime.setSummary(entry);
    }

    /**
     * Reads the minute count from the dialog bundle; a null bundle stores -1 and formats -1 as the
     * summary.
     */
    public void setReminderTime(Bundle b) {
        int minutes = -1;

        if (b != null) {
            minutes = b.getInt("extra.content.time.picker.minutes");
        }

        String entry = DateTimeUtil.formatMinutes(getActivity(), minutes, false);
        mReminderTimeEvents.setValue(minutes);
        mReminderTimeEvents.setSummary(entry);
    }

    /**
     * Like the direct choice in onPreferenceChange, a custom event length also flags the watch
     * sync.
     */
    public void setEventLength(Bundle b) {
        int minutes = -1;
        if (b != null) {
            minutes = b.getInt("extra.content.time.picker.minutes");
        }

        String entry = DateTimeUtil.formatMinutes(getActivity(), minutes, false);
        mEventLength.setValue(minutes);
        mEventLength.setSummary(entry);

        SettingsHelper.Watch.setSyncSettingsToWatch(mActivity, true);
    }

    public void setTaskReminderTime(Bundle b) {
        int minutes = -1;
        if (b != null) {
            minutes = b.getInt("extra.content.time.picker.minutes");
        }

        String entry = DateTimeUtil.formatMinutes(getActivity(), minutes, false);
        mReminderTimeTasks.setValue(minutes);
        mReminderTimeTasks.setSummary(entry);
    }

    /**
     * Same conversion as the birthday setter: the picked day count is turned into minutes and
     * shown with the all-day formatter; cancel changes nothing.
     */
    public void setEventsAllDayReminderTime(Bundle result, boolean cancelled) {
        if (!cancelled) {
            int minutes = BirthdayUtil.getReminderMinutesFromNumberPicker(result);
            String entry = DateTimeUtil.formatBirthdayAndAllDayReminderTime(getActivity(), minutes);
            mReminderTimeEventsAllDay.setValue(minutes);
            mReminderTimeEventsAllDay.setSummary(entry);
        }
    }

    /**
     * Used when all-day reminders are not in use; a null bundle stores 0 and clears the summary to
     * null.
     */
    public void setAllDayReminderTime(Bundle b) {
        int minutes = 0;
        String entry = null;
        if (b != null) {
            minutes = b.getInt("extra.content.time.picker.minutes");
            entry = DateTimeUtil.formatMinutes(getActivity(), minutes, false);
        }

        mReminderTimeEventsAllDay.setValue(minutes);
        mReminderTimeEventsAllDay.setSummary(entry);
    }

    /**
     * Task counterpart of setEventsAllDayReminderTime, writing to the task all-day preference.
     */
    public void setTaskAllDayReminderTimeAllDay(Bundle result, boolean cancelled) {
        if (!cancelled) {
            int minutes = BirthdayUtil.getReminderMinutesFromNumberPicker(result);
            String entry = DateTimeUtil.formatBirthdayAndAllDayReminderTime(getActivity(), minutes);
            mReminderTimeTasksAllDay.setValue(minutes);
            mReminderTimeTasksAllDay.setSummary(entry);
        }
    }

    /**
     * Task counterpart of setAllDayReminderTime, with the same result for a null bundle: value 0
     * and a null summary.
     */
    public void setTaskAllDayReminderTime(Bundle b) {
        int minutes = 0;
        String entry = null;
        if (b != null) {
            minutes = b.getInt("extra.content.time.picker.minutes");
            entry = DateTimeUtil.formatMinutes(getActivity(), minutes, false);
        }

        mReminderTimeTasksAllDay.setValue(minutes);
        mReminderTimeTasksAllDay.setSummary(entry);
    }

    @Override
    public void permissionGranted(String[] permissions) {
        ABTesting.logNotificationPermissionDialogResult(mActivity, true);
    }

    @Override
    public void permissionNotGranted(String[] permissions, boolean isFirstTime) {
        // A denial is logged only on the first request, so repeated denials add no further log
        // entries.
        if (isFirstTime) {
            ABTesting.logNotificationPermissionDialogResult(mActivity, false);
        }
    }
}
