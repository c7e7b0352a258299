package com.welmerel.bizcal.data.birthday;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CalendarContract;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayReminder;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Copies this year's instances from the BC1 birthday calendar into the Birthdays provider. Names
 * already stored on the same day or a neighbouring day are skipped. Progress is reported to
 * whichever listener is bound.
 */
public class ImportBC1BirthdaysService extends IntentService {

    public class ServiceBinder extends Binder {
        /**
         * -1 means the count is not known yet. setListener replays the max and the finished state,
         * so a listener that binds late still catches up.
         */
        private int max = -1;

        public void setListener(BirthdayProgressListener listener) {
            mProgressListener = listener;
            if(max != -1) {
                mProgressListener.setMax(max);
            }
            if(mUpdateFinished) {
                mProgressListener.progressFinished();
            }
        }
    }

    /**
     * Static, so the flags outlive a single service instance and are shared by every start.
     */
    private static boolean mIsStarted;
    private static boolean mUpdateFinished;

    private BirthdayProgressListener mProgressListener = null;
    private final ServiceBinder mBinder = new ServiceBinder();

    private int mProgressCount = 0;

    public static Intent getIntent(Context context) {
        return new Intent(context, ImportBC1BirthdaysService.class);
    }

    public ImportBC1BirthdaysService() {
        super("ImportBC1BirthdaysService");
    }

    /**
     * Only a start that arrives while no import is running is handed to IntentService. Other
     * starts are dropped, so one import runs at a time.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if(!mIsStarted) {
            super.onStartCommand(intent, flags, startId);
            mIsStarted = true;
            mUpdateFinished = false;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Returns early if a finished run was not followed by a new accepted start, since only
        // onStartCommand clears this flag.
        if(mUpdateFinished) {
            return;
        }

        importBC1Birthdays();

        if(mProgressListener != null) {
            mProgressListener.progressFinished();
        }
        mIsStarted = false;
        mUpdateFinished = true;
    }

    private void importBC1Birthdays() {
        UpdateBirthdayWorker.hideBC1BirthdayCalendar(getApplicationContext());
        int calendarId = BirthdayUtil.getBC1CalendarId(this);
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Month 0 is January. set keeps the current time of day, so the window runs from now's
        // clock time on 1 January to the same time a year later.
        calendar.set(year, 0, 1);
        ContentUris.appendId(builder, calendar.getTimeInMillis()); //set start-time to 01-01-[current year]
        calendar.set(year + 1, 0, 1);
        ContentUris.appendId(builder, calendar.getTimeInMillis()); //set end-time to 01-01-[current year + 1]

        //do not include canceled birthdays
        String selection = CalendarContract.Instances.CALENDAR_ID + " = " + calendarId + " AND " + CalendarContract.Instances.STATUS + " != " + CalendarContract.Instances.STATUS_CANCELED;

        Cursor cursor = getContentResolver().query(
                builder.build(),
                new String[]{
                        CalendarContract.Instances.TITLE,
                        CalendarContract.Instances.DTSTART,
                        },
                selection,
                null,
                CalendarContract.Attendees.DTSTART+ ", "+ CalendarContract.Attendees.TITLE+ " ASC");

        // With no cursor nothing is imported, and the imported flag stays unset.
        if(cursor == null) {
            return;
        }

        int count = cursor.getCount();
        mBinder.max = count;
        if(mProgressListener != null) {
            mProgressListener.setMax(count);
        }
        Set<Birthday> birthdays = new HashSet<>();
        while(cursor.moveToNext()) {
            birthdays.add(new Birthday().fromOldCalendarCursor(cursor, this));
            if(mProgressListener != null) {
                mProgressListener.onProgressChanged(++mProgressCount);
            }
        }
        cursor.close();

        // only import if the birthdays are spread over more distinct days than 10 percent of their count
        if(birthdays.size() > 9) {
            int requiredMonthCount = (int)(birthdays.size() * 0.1);
            Set<String> monthKeys = new HashSet<>();
            boolean enoughDays = false;
            for(Birthday birthday : birthdays) {
                monthKeys.add(birthday.dayOfMonth + "." + birthday.month);
                if(monthKeys.size() > requiredMonthCount) {
                    enoughDays = true;
                    break; //we have enough, lets continue
                }
            }
            if(!enoughDays) {
                return;
            }
        }

        Map<String, List<String>> existingBirthdays = new HashMap<>();

        Cursor existingBirthdaysCursor = getContentResolver().query(
                TasksContract.Birthdays.CONTENT_URI,
                null,
                null,
                null,
                "birthday_month ASC, birthday_day_of_month ASC");

        // Rows come sorted by month, then day, so equal keys are adjacent. A name list is stored
        // when the key changes, and the last list is stored after the loop.
        if(existingBirthdaysCursor != null) {
            existingBirthdaysCursor.moveToPosition(-1);

            LoadBirthdayParams params = new LoadBirthdayParams(this, 2000);
            Gson gson = Util.getSimpleGson();
            String key = "";
            List<String> daysAndNames = null;
            while(existingBirthdaysCursor.moveToNext()) {
                Birthday birthday = new Birthday().fromCursor(existingBirthdaysCursor, this, params, gson);
                if(birthday != null) {
                    String cursorKey = birthday.dayOfMonth + "." + birthday.month;
                    if(!key.equals(cursorKey) || daysAndNames == null) {
                        if (daysAndNames != null) {
                            existingBirthdays.put(key, daysAndNames);
                        }
                        daysAndNames = new ArrayList<>();
                        key = cursorKey;
                    }
                    daysAndNames.add(birthday.name);
                }
            }
            existingBirthdaysCursor.close();
            if(daysAndNames != null) {
                existingBirthdays.put(key, daysAndNames);
            }
        }

        int defaultReminder = Settings.EventDefaults.getStandardReminderTimeBirthdays(this);

        List<String> daysAndNames;
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ArrayList<CalendarOperation> ops = new ArrayList<>();
        ArrayList<CalendarOperation> reminderOps = new ArrayList<>();
        for(Birthday birthday : birthdays) {
            //get days
            utcCal.set(2000, birthday.month, birthday.dayOfMonth, 0, 0, 0);
            utcCal.add(Calendar.DATE, -1);
            String keyBefore = utcCal.get(Calendar.DAY_OF_MONTH) + "." + utcCal.get(Calendar.MONTH);
            String currentKey = birthday.dayOfMonth + "." + birthday.month;
            utcCal.add(Calendar.DATE, 2);
            String keyAfter = utcCal.get(Calendar.DAY_OF_MONTH) + "." + utcCal.get(Calendar.MONTH);

            daysAndNames = existingBirthdays.get(currentKey);
            List<String> daysAndNamesBefore = existingBirthdays.get(keyBefore);
            List<String> daysAndNamesAfter = existingBirthdays.get(keyAfter);

            // A name counts as present if it is stored within one day of this date.
            if(daysAndNames != null && daysAndNames.contains(birthday.name)
                    || daysAndNamesBefore != null && daysAndNamesBefore.contains(birthday.name)
                    || daysAndNamesAfter != null && daysAndNamesAfter.contains(birthday.name)) {
                continue;
            }

            ops.add(birthday.getSaveContentProviderOperations(0, this, null));
            // -1441 means no default reminder. Otherwise each new birthday gets one reminder tied
            // to its item id.
            if(defaultReminder != BirthdayUtil.NO_REMINDER) {
                reminderOps.add(new BirthdayReminder(birthday.getItemId(), defaultReminder).getSaveContentProviderOperation());
            }

            // Records the newly queued name, so a duplicate later in the BC1 set is skipped too.
            daysAndNames = existingBirthdays.get(currentKey);
            if(daysAndNames != null) {
                daysAndNames.add(birthday.name);
            }else {
                daysAndNames = new ArrayList<>();
                daysAndNames.add(birthday.name);
                existingBirthdays.put(currentKey, daysAndNames);
            }
        }

        // Reminders are written only when at least one birthday was queued, and after the birthday
        // batch.
        if(ops.size() > 0) {
            MassiveCalendarOperations cOps = new MassiveCalendarOperations(this);
            cOps.startOperation(ops.toArray(new CalendarOperation[0]));
            if(defaultReminder != BirthdayUtil.NO_REMINDER) {
                MassiveCalendarOperations reminderOperations = new MassiveCalendarOperations(this);
                reminderOperations.startOperation(reminderOps.toArray(new CalendarOperation[0]));
            }
        }

        // Set even when every birthday was skipped.
        SettingsHelper.Birthday.setBirthdaysFromBC1Imported(this, true); //set birthdays imported
    }

    public interface BirthdayProgressListener {
        public void setMax(int max);
        public void onProgressChanged(int progress);
        public void progressFinished();
    }
}
