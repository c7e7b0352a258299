/*
 * Wraps one birthday reminder row as an alert: fromCursor builds the birthday and its reminder
 * from the same row and copies the reminder's id, alarm time and status into the base alert
 * fields. Static queries find alerts due in a recent window, find the earliest pending alarm in
 * the coming four weeks, and build operations that move reminders at least three days old forward
 * by one year. Snoozing and state changes go to the held reminder, which saves itself. Instances
 * come only from fromCursor on the private empty object or from a Parcel.
 */
package com.welmerel.bizcal.data.model.birthday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthdayAlert extends BaseAlert {

    /**
     * A non-trashed, visible birthday whose reminder status equals either of two bound values and
     * whose alarm time lies in a bound range; getActiveBirthdayAlerts fills the four placeholders
     * in this order.
     */
    private static final String ACTIVE_BIRTHDAY_ALERTS_SELECTION = "birthday_trashed=0" +
            " AND (reminder_status=? OR reminder_status=?)" +
            " AND reminder_alarm_time>=?" +
            " AND reminder_alarm_time<=?" +
            " AND birthdaytype_visibility=1" +
            " AND birthday_account_visibility=1";

    private static final String ACTIVE_BIRTHDAY_ALERTS_SORT = "birthday_month DESC" +
            ", birthday_day_of_month DESC";

    /**
     * Only pending reminders with status 0 in a bound alarm-time range; together with the
     * ascending sort, the first row is the earliest alarm.
     */
    private static final String NEXT_BIRTHDAY_ALERTS_SELECTION = "reminder_status=0" +
            " AND birthday_trashed=0" +
            " AND reminder_alarm_time>=?" +
            " AND reminder_alarm_time <=?" +
            " AND birthdaytype_visibility=1" +
            " AND birthday_account_visibility=1";

    private static final String NEXT_BIRTHDAY_ALERTS_SORT = "reminder_alarm_time ASC";

    /**
     * Every non-trashed reminder at or before the bound time, with no status or visibility filter.
     */
    private static final String OLD_BIRTHDAY_ALERTS_SELECTION = "birthday_trashed=0" +
            " AND reminder_alarm_time<=?";


    /**
     * Set only by fromCursor or the Parcel constructor; the snooze, update and state methods
     * dereference it, so an instance must come through one of those paths first.
     */
    private BirthdayReminder birthdayReminder;

    /**
     * Fills this instance from the current row and returns it, or returns null if no birthday can
     * be built from the row; the row must also carry the reminder and channel version columns at
     * their contract positions.
     */
    protected BirthdayAlert fromCursor(Cursor cur, Context context) {
        BaseItem birthday = new Birthday().fromCursor(cur, context);
        if (birthday == null) {
            return null;
        }
        super.alertItem = birthday;
        birthdayReminder = new BirthdayReminder().fromCursor(cur);
        super.alertId = birthdayReminder.getReminderId();
        super.alarmTime = birthdayReminder.getAlarmTime();
        super.alertState = birthdayReminder.getStatus();
        super.customRingtoneUri = birthday.getCollectionRingtoneUri();
        super.customNotificationChannelVersion = cur.getInt(TasksContract.BirthdayReminders.Columns.BIRTHDAYTYPE_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getIndex());
        return this;
    }


    @Override
    public void snoozeAlert(long snoozeUntil, Context context) {
        // Converts the gap from the alarm time to rounded minutes and adds it to the earlier
        // total: alarm 10:00 and snoozeUntil 10:15 give 900000 ms, so 15 more minutes, with status
        // set back to 0.
        int snoozeMinutes = Math.round((snoozeUntil - alarmTime) / 1000f / 60f);
        birthdayReminder.setStatus(0);
        birthdayReminder.setSnoozedMinutes(birthdayReminder.getSnoozedMinutes() + snoozeMinutes);
        birthdayReminder.save(context);
    }

    @Override
    public void update(ContentValues values, Context context) {
        birthdayReminder.save(context);
    }

    @Override
    public void setAlertState(int alertState) {
        super.alertState = alertState;
        // Keeps the base field and the reminder status in step, so a later save writes the new
        // state.
        birthdayReminder.setStatus(alertState);
    }


    /**
     * Returns alerts whose alarm time lies from now minus QUERY_ACTIVE_ALERTS_TIME up to now, in
     * descending month and day order; the result is null when the query throws or finds no rows,
     * and an empty list when rows exist but none can be built.
     */
    public static ArrayList getActiveBirthdayAlerts(Context context) {
        Cursor cur = null;

        ArrayList<BaseAlert> alerts = null;
        long currentTime = System.currentTimeMillis();
        Uri.Builder builder = TasksContract.BirthdayReminders.CONTENT_URI.buildUpon();

        try {
            // The status arguments bind 1 and 0, so reminders in either state pass.
            cur = context.getContentResolver().query(builder.build(), null,
                    ACTIVE_BIRTHDAY_ALERTS_SELECTION,
                    new String[] {Integer.toString(1), Integer.toString(0), String.valueOf(currentTime - QUERY_ACTIVE_ALERTS_TIME), String.valueOf(currentTime)},
                    ACTIVE_BIRTHDAY_ALERTS_SORT);
        } catch (Exception e) {
            // A failed query leaves cur null, which ends in a null result.
            LogUtil.logException(e);
        }

        if (cur != null && cur.getCount() != 0) {
            alerts = new ArrayList<BaseAlert>();

            cur.moveToPosition(-1);
            while (cur.moveToNext()) {
                BaseAlert alert = new BirthdayAlert().fromCursor(cur, context);
                if (alert != null) {
                    alerts.add(alert);
                }
            }
            cur.close();
        }
        else {
            if (cur != null) {
                cur.close();
            }
        }
        return alerts;
    }

    /**
     * Returns the earliest pending alarm time within the next 28 days (4 × 7 days, 2,419,200,000
     * ms); only the alarm time column is projected, so it is read at index 0.
     */
    public static long getNextBirthdayAlertTime(Context context) {
        Cursor cursor = null;
        long currentTime = System.currentTimeMillis();
        Uri.Builder builder = TasksContract.BirthdayReminders.CONTENT_URI.buildUpon();

        try {
            cursor = context.getContentResolver().query(builder.build(), new String[] {TasksContract.BirthdayReminders.Columns.REMINDER_ALARM_TIME.getName()},
                    NEXT_BIRTHDAY_ALERTS_SELECTION,
                    new String[] {String.valueOf(currentTime), String.valueOf(currentTime + 4L * 1000 * 60 * 60 * 24 * 7)},
                    NEXT_BIRTHDAY_ALERTS_SORT);
        } catch (Exception e) {}

        // Stays Long.MAX_VALUE when the query throws or finds no row, and the final max keeps it.
        long alarmTime = Long.MAX_VALUE;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                alarmTime = cursor.getLong(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // nie einen Zeitpunkt vor der aktuellen Zeit zurückgeben
        return Math.max(System.currentTimeMillis(), alarmTime);
    }

    /**
     * Builds update operations, without running them, that move each reminder whose alarm time is
     * at least three days past to a year later with status and snooze reset; returns null when no
     * operation was built. The calendar first bounds the query, then is reused for each row.
     */
    public static CalendarOperation[] updateBirthdayAlerts(Context context) {
        Cursor cur = null;
        ArrayList<CalendarOperation> calendarOperations = null;

        Calendar calendar = Calendar.getInstance();
        // nur Erinnerungen, die mindestens 3 Tage zurückliegen
        calendar.add(Calendar.DAY_OF_YEAR, -3);

        Uri.Builder builder = TasksContract.BirthdayReminders.CONTENT_URI.buildUpon();

        cur = context.getContentResolver().query(builder.build(), null,
                OLD_BIRTHDAY_ALERTS_SELECTION,
                new String[] {String.valueOf(calendar.getTimeInMillis())},
                ACTIVE_BIRTHDAY_ALERTS_SORT);

        if (cur != null && cur.getCount() != 0) {
            calendarOperations = new ArrayList<>();

            cur.moveToPosition(-1);
            while (cur.moveToNext()) {
                BirthdayAlert alert = new BirthdayAlert().fromCursor(cur, context);
                if (alert != null) {

                    BirthdayReminder birthdayReminder = alert.getBirthdayReminder();
                    int snoozedMinutes = birthdayReminder.getSnoozedMinutes();
                    long oldTime = birthdayReminder.getAlarmTime();
                    long baseTime = oldTime;
                    if (snoozedMinutes != 0) {
                        // Removes the snooze before the yearly step: alarm 09:15 with 15 snoozed
                        // minutes gives base 09:00, so the next alarm is 09:00 on that date a year
                        // later. The long cast keeps minutes × 60000 in long arithmetic.
                        baseTime = oldTime - ((long) snoozedMinutes * 60 * 1000);
                    }
                    calendar.setTimeInMillis(baseTime);
                    // Calendar turns a Feb 29 base into Feb 28 when the next year is not a leap
                    // year.
                    calendar.add(Calendar.YEAR, 1);
                    long newTime = calendar.getTimeInMillis();

                    birthdayReminder.setStatus(0);
                    birthdayReminder.setSnoozedMinutes(0);
                    birthdayReminder.setAlarmTime(newTime);
                    calendarOperations.add(birthdayReminder.getSaveContentProviderOperation());
                }
            }
            cur.close();

            if (calendarOperations.size() > 0) {
                return calendarOperations.toArray(new CalendarOperation[0]);
            }
        }
        else {
            if (cur != null) {
                cur.close();
            }
        }

        return null;
    }


    public int getSnoozedMinutes() {
        return birthdayReminder.getSnoozedMinutes();
    }

    private BirthdayReminder getBirthdayReminder() {
        return birthdayReminder;
    }

    @Override
    public boolean hasCustomNotificationChannel(Context context) {
        // The base check can change customNotificationChannelVersion; comparing it with this copy
        // shows whether the stored version of the birthday type was behind.
        int oldCustomNotificationChannelVersion = customNotificationChannelVersion;
        boolean exists = super.hasCustomNotificationChannel(context);
        if (oldCustomNotificationChannelVersion != customNotificationChannelVersion) {
            // custom notification channel version of collection was not up to date -> update version in database
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs later on the main looper, after exists has been returned: the type is loaded,
            // moved to its next channel version and saved.
            handler.post(() -> {
                BirthdayType birthdayType = BirthdayLoaderHelper.loadType(context, ((Birthday) getAlertItem()).getType(), false);
                birthdayType.nextCustomNotificationChannelVersion(context);
                birthdayType.save(context);
            });
        }
        return exists;
    }


    /*
     *
     * Parcelable
     *
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads in the same order.
        dest.writeParcelable(birthdayReminder, flags);
    }

    public static final Parcelable.Creator<BirthdayAlert> CREATOR = new Parcelable.Creator<BirthdayAlert>() {
        public BirthdayAlert createFromParcel(Parcel in) {
            return new BirthdayAlert(in);
        }

        public BirthdayAlert[] newArray(int size) {
            return new BirthdayAlert[size];
        }
    };

    private BirthdayAlert() {
    }

    private BirthdayAlert(Parcel in) {
        super.baseAlert(in);
        // This class's loader lets readParcelable find BirthdayReminder's CREATOR.
        birthdayReminder = in.readParcelable(BirthdayAlert.class.getClassLoader());
    }
}
