/*
 * Scans events or tasks in the given calendars, or in every calendar when none are given, and
 * records each non-empty title, location or attendee into history storage, counting repeats.
 * doInBackground builds one content-resolver selection from the calendar IDs and a filter for the
 * history type, walks the result cursor, and passes each value to addContent. addContent bumps the
 * count and timestamp of the matching item, creating one if none exists, then saves it. Progress
 * goes to the optional ProgressListener on the UI thread. A scan that finishes in under a second
 * is padded so the bar climbs smoothly.
 */
package com.welmerel.bizcal.ui.dialogs.history;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PatternParseUtil;

import java.lang.ref.WeakReference;

public class HistoryAutoFillTask extends AsyncTask<String, Integer, Void> {
    /**
     * Held weakly so the task does not keep its caller alive; each get() may return null, and a
     * null at the query step skips the scan.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Chooses column and filter: 2 titles, 3 locations, 4 attendees, 5 tasks; any other value
     * makes doInBackground throw IllegalStateException.
     */
    private final int mHistoryType;
    /**
     * May be null; doInBackground then publishes no per-row progress and skips the padding loop.
     */
    private final ProgressListener mProgressListener;

    public HistoryAutoFillTask(Context context, int historyType, ProgressListener listener) {
        mContextRef = new WeakReference<>(context);
        mHistoryType = historyType;
        mProgressListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mProgressListener != null) {
            mProgressListener.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(String... calendarIDs) {
        long times = System.currentTimeMillis();

        if (mProgressListener != null) {
            // Shows activity before the calendar lookup and query, which may take a while.
            publishProgress(1);
        }

        // if no calendars were provided get all calendars
        if (calendarIDs == null || calendarIDs.length == 0) {
            // Falls back to every calendar, ordered by display name; with none found the task ends
            // without querying and without reporting further progress.
            calendarIDs = getCalendarIds();
            if (calendarIDs == null || calendarIDs.length == 0){
                return null;
            }
        }

        // build the selection
        boolean isTasks = mHistoryType == 5;
        // Task list IDs are matched as quoted text, while event calendar IDs go in unquoted.
        String columnCalendarID = isTasks ? "tasklist_id" : CalendarContract.Events.CALENDAR_ID;
        StringBuilder selection = new StringBuilder(columnCalendarID);
        selection.append(" IN (");
        for (String calendarID : calendarIDs) {
            if(isTasks) {
                selection.append("'");
            }
            selection.append(calendarID);
            if(isTasks) {
                selection.append("'");
            }
            selection.append(", ");
        }
        // With IDs 3 and 7 the builder holds "calendar_id IN (3, 7, " and the trailing ", "
        // becomes ") AND ", giving "calendar_id IN (3, 7) AND ". This relies on at least one ID,
        // which the check above ensures.
        selection.replace(selection.length() - 2, selection.length(), ") AND ");

        // add filter
        if (mHistoryType == 2) {
            selection.append(CalendarContract.Events.TITLE).append(" IS NOT NULL AND ");
            selection.append(CalendarContract.Events.TITLE).append(" != ''");
        } else if (mHistoryType == 5) {
            selection.append("task_title").append(" IS NOT NULL AND ");
            selection.append("task_title").append(" != ''");
        } else if (mHistoryType == 4) {
            // Keeps only events flagged as having attendees; their _ID is read later to look the
            // attendees up.
            selection.append(CalendarContract.Events.HAS_ATTENDEE_DATA).append(" = 1");
        } else if (mHistoryType == 3) {
            selection.append(CalendarContract.Events.EVENT_LOCATION).append(" IS NOT NULL AND ");
            selection.append(CalendarContract.Events.EVENT_LOCATION).append(" != ''");
        } else {
            throw new IllegalStateException("The history dialog only supports title and location");
        }

        Uri uri = isTasks ? TasksContract.Tasks.CONTENT_URI : CalendarContract.Events.CONTENT_URI;
        Cursor c = null;
        Context context = mContextRef.get();
        // When cancelled or when the context is gone, c stays null and the whole scan below is
        // skipped.
        if (!isCancelled() && context != null) {
            c = context.getContentResolver().query(uri,
                    null, selection.toString(), null, null);
        }
        // The first 5 percent stands for the query; the rows fill the remaining 95.
        float progress = 5;
        publishProgressRounded(progress);

        if (c != null && !isCancelled()) {
            int positionToUse;
            if (mHistoryType == 2) {
                positionToUse = c.getColumnIndex(CalendarContract.Events.TITLE);
            } else if (mHistoryType == 5) {
                positionToUse = c.getColumnIndex("task_title");
            } else if (mHistoryType == 3) {
                positionToUse = c.getColumnIndex(CalendarContract.Events.EVENT_LOCATION);
            } else if (mHistoryType == 4) {
                // For attendees the event _ID, not a title, is read into title and used as the
                // EVENT_ID argument of the nested query.
                positionToUse = c.getColumnIndex(CalendarContract.Events._ID);
            } else {
                throw new IllegalStateException("The history dialog only supports title and location");
            }

            HistoryManager manager = new HistoryManager(mContextRef.get());
            LocationManager locationManager = new LocationManager(mContextRef.get());
            String[] projection = {CalendarContract.Attendees.ATTENDEE_EMAIL, CalendarContract.Attendees.ATTENDEE_NAME};

            int position = -1;
            float targetProgress = 100;

            c.moveToPosition(position);
            float cursorCount = c.getCount();

            while (c.moveToNext() && !isCancelled()) {
                String title = c.getString(positionToUse);

                if (mHistoryType == 4) {
                    // Runs one attendee query per event, using the context captured before the
                    // main query.
                    Cursor cursor = context.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI,
                            projection, CalendarContract.Attendees.EVENT_ID + "=?", new String[]{title}, null);
                    if (cursor != null) {
                        position = -1;
                        cursor.moveToPosition(position);
                        while (cursor.moveToNext() && !isCancelled()) {
                            String email = cursor.getString(0);
                            if (!TextUtils.isEmpty(email)) {
                                String name = cursor.getString(1);
                                // Stores entries as "Name <email>"; a missing name gives "
                                // <email>", and attendees with an empty email are skipped.
                                addContent(mContextRef.get(), (name == null ? "" : name) + " <" + email + ">", manager, locationManager, mHistoryType);
                            }
                        }
                        cursor.close();
                    }
                } else {
                    addContent(mContextRef.get(), title, manager, locationManager, mHistoryType);
                }

                if (mProgressListener != null) {
                    // For 200 rows, position 99 gives 99/200*0.95*100+5 = 52.025, published as 52;
                    // position 199 gives 99.525, capped to 99, so 100 is never sent from here.
                    progress = (c.getPosition() / cursorCount) * 0.95f * targetProgress + 5;
                    progress = Math.min(targetProgress - 1, progress);

                    publishProgressRounded(progress);
                }
            }

            c.close();
        }

        if (mProgressListener != null) {
            long duration = System.currentTimeMillis() - times;

            // With a 400 ms run each of the 100 steps sleeps (1000-400)/100 = 6 ms; starting from
            // 5 percent, each step adds (99-5)/100 = 0.94, ending at 99. An interrupt is logged
            // and the loop carries on.
            if (duration < 1_000 && !isCancelled()) {
                int increment = 100;
                float targetProgress = 100;

                long extraSleep = (1_000 - duration) / increment;
                float remainingProgress = (targetProgress - 1 - progress);
                float incrementAmount = remainingProgress / increment;

                for (int i = 0; i < increment && !isCancelled(); i++) {
                    try {
                        Thread.sleep(extraSleep);
                    } catch (InterruptedException e) {
                        LogUtil.logException(e);
                    }

                    progress = progress + incrementAmount;
                    progress = Math.min(targetProgress - 1, progress);

                    publishProgressRounded(progress);
                }
            }
        }

        return null;
    }

    private void publishProgressRounded(float progress) {
        // Math.round rounds half up, so 52.5 is sent as 53.
        publishProgress(Math.round(progress));
    }

    private String[] getCalendarIds() {
        String[] idProjection = {CalendarContract.Calendars._ID};
        // Only the _ID column is requested, so getString(0) below reads the calendar ID.
        Cursor calendars = CalendarLoaderHelper.getCalendarCursor(mContextRef.get(), idProjection, null, null, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC", false);

        String[] calendarIDs = null;

        if(calendars != null) {
            // Each ID is stored at its cursor position, so the array is filled exactly; a null
            // cursor leaves the result null.
            calendarIDs = new String[calendars.getCount()];

            calendars.moveToPosition(-1);
            while (calendars.moveToNext()) {
                calendarIDs[calendars.getPosition()] = calendars.getString(0);
            }
            calendars.close();
        }

        return calendarIDs;
    }

    /**
     * Null or empty values are ignored. Locations are looked up by their raw string. A new
     * location gets an address parsed with the user's country. Either branch increments the stored
     * count, stamps the current time and saves through addOrEditItem, so rescanning the same
     * events raises counts again.
     */
    public static void addContent(Context context, String title, HistoryManager manager,
                                  LocationManager locationManager, int historyType) {
        if (title != null && !title.isEmpty()) {
            if (historyType == 3) {

                String locationString = title;
                String addressString;
                LocationItem item = locationManager.getItemFromLocation(locationString);

                if (item == null) {
                    addressString = PatternParseUtil.getAddressFromLocation(locationString,
                            LocationUtil.getUserCountry(context));
                    item = new LocationItem(locationString, addressString, null,
                            null, null, 5);
                }

                item.setCount(item.getCount() + 1);
                item.setTimestamp(System.currentTimeMillis());
                locationManager.addOrEditItem(item);
            } else {
                // Items are keyed by history type and text, so the same text under titles and
                // under tasks counts separately.
                HistoryItem item = manager.getItem(historyType, title);

                if (item == null) {
                    item = new HistoryItem(historyType, title);
                }

                item.setCount(item.getCount() + 1);
                item.setTimestamp(System.currentTimeMillis());
                manager.addOrEditItem(item);
            }
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        // Drops updates once cancelled; each publish passes one value, so only values[0] is read.
        if (!isCancelled() && mProgressListener != null) {
            mProgressListener.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled() && mProgressListener != null) {
            // Fires only if the task was not cancelled, so a listener can treat it as a finished
            // scan.
            mProgressListener.onPostExecute();
        }
    }

    /**
     * All three callbacks arrive on the UI thread through the task's own callbacks. The progress
     * values published by doInBackground lie between 1 and 99.
     */
    public interface ProgressListener {

        void onPreExecute();

        void onProgressUpdate(int progress);

        void onPostExecute();

    }

}
