/*
 * Scans existing calendar events, or task-provider tasks, in the collections passed as params. It
 * adds each non-empty title, location, task title, or attendee "name <email>" to the history
 * store, raising its count. mHistoryType selects the table, filter and column. Progress reaches
 * the listener on the UI thread: 1 at start, 5 after the query, up to 99 while rows are processed.
 * If the work took under a second, sleeps then pad it so progress runs for about a second.
 * Cancellation is checked between rows and suppresses the listener calls.
 */
package com.welmerel.bizcal.ui.dialogs.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.util.LogUtil;

import java.lang.ref.WeakReference;

public class AutoFillTask extends AsyncTask<String, Integer, Void> {

    /**
     * Held weakly so the task does not keep the activity alive; each use re-reads it and may get
     * null.
     */
    private final WeakReference<Activity> mActivityRef;
    private final int mHistoryType;
    private final AutoFillTask.ProgressListener mProgressListener;

    AutoFillTask(Activity activity, int historyType, AutoFillTask.ProgressListener progressListener) {
        this.mActivityRef = new WeakReference<>(activity);
        this.mHistoryType = historyType;
        this.mProgressListener = progressListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mProgressListener != null) {
            mProgressListener.onPreExecute();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected Void doInBackground(String... params) {

        long startTime = System.currentTimeMillis();

        // report initial progress
        publishProgress(1);

        // With no collections, the task returns after reporting 1, skipping the query and the
        // minimum-duration padding.
        if (params.length == 0) {
	        return null;
        }

	    // history types: 2 = title, 3 = location, 4 = attendee, 5 = task title
	    boolean historyAsTasks = mHistoryType == 5;

	    // Builds for example "calendar_id IN (1, 2) AND ..." for events; for tasks each id is
	    // quoted, giving tasklist_id IN ('a', 'b'). The params are concatenated directly into the
	    // selection.
	    String sql = (historyAsTasks ? "tasklist_id" : CalendarContract.Events.CALENDAR_ID) + " IN (";
        StringBuilder builder = new StringBuilder(sql);
        for (String param : params) {
            if (historyAsTasks) {
                builder.append("'");
            }
            builder.append(param);
            if (historyAsTasks) {
                builder.append("'");
            }
            builder.append(", ");
        }
        // Replaces the trailing ", " with ") AND "; params is non-empty here, so a separator is
        // always there to replace.
        builder.replace(builder.length() - 2, builder.length(), ") AND ");

        if (mHistoryType == 2) {
            builder.append(CalendarContract.Events.TITLE).append(" IS NOT NULL AND ").append(CalendarContract.Events.TITLE).append(" != ''");
        } else if (historyAsTasks) {
	        builder.append("task_title").append(" IS NOT NULL AND ").append("task_title").append(" != ''");
        } else if (mHistoryType == 3) {
            builder.append(CalendarContract.Events.EVENT_LOCATION).append(" IS NOT NULL AND ").append(CalendarContract.Events.EVENT_LOCATION).append(" != ''");
        } else if (mHistoryType == 4) {
        	// hasAttendeeData is set to 0 or 1 according to whether the event has any attendances or not
            builder.append(CalendarContract.Events.HAS_ATTENDEE_DATA).append(" = 1");
        } else {
            // Any other history type throws, ending the background work with an exception.
            throw new IllegalStateException("The history dialog only supports title and location");
        }

	    Uri uri = historyAsTasks ? TasksContract.Tasks.CONTENT_URI : CalendarContract.Events.CONTENT_URI;
        Cursor query = null;
        Activity starter = mActivityRef.get();
        if (!isCancelled() && starter != null) {
	        // A null projection asks for all columns; if cancelled or the activity is gone, query
	        // stays null and only the timing steps run.
	        query = starter.getContentResolver().query(uri, null, builder.toString(), null, null);
        }

        float progress = 5;

        // report progress after the query
        publishProgress(5);

        if (query != null && !isCancelled()) {
            int currentColumn;
            if (mHistoryType == 2) {
                currentColumn = query.getColumnIndex(CalendarContract.Events.TITLE);
            } else if (historyAsTasks) {
	            currentColumn = query.getColumnIndex("task_title");
            } else if (mHistoryType == 3) {
                currentColumn = query.getColumnIndex(CalendarContract.Events.EVENT_LOCATION);
            } else if (mHistoryType == 4) {
                // For attendees the event id is read, and each event's attendees are then queried
                // separately by EVENT_ID.
                currentColumn = query.getColumnIndex(CalendarContract.Events._ID);
            } else {
                throw new IllegalStateException("The history dialog only supports title and location");
            }

            HistoryManager manager = new HistoryManager(mActivityRef.get());

            query.moveToPosition(-1);
            float count = query.getCount();

            while (query.moveToNext() && !isCancelled()) {
	            String content = query.getString(currentColumn);
                if (mHistoryType == 4) {
                    Activity activity = mActivityRef.get();
                    if (activity == null) {
                        break;
                    }
                    Cursor attendeeQuery = activity.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI,
	                    null, CalendarContract.Attendees.EVENT_ID + "=?", new String[]{content}, null);

                    if (attendeeQuery != null) {
                        int nameColumn = attendeeQuery.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME);
                        int emailColumn = attendeeQuery.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL);

                        attendeeQuery.moveToPosition(-1);
                        while (attendeeQuery.moveToNext() && !isCancelled()) {
                            // A null name becomes empty, so the entry reads " <address>".
                            String nameEmail = attendeeQuery.isNull(nameColumn) ? "" : attendeeQuery.getString(nameColumn);
                            nameEmail += " <" + attendeeQuery.getString(emailColumn) + ">";
                            addContent(nameEmail, manager);
                        }

                        attendeeQuery.close();
                    }
                } else {
                    addContent(content, manager);
                }

                // Row position p of n maps to p/n*95+5, capped at 99; for example, row 10 of 20
                // gives 52.5, published as 53.
                progress = Math.min(99, query.getPosition() / count * 0.95f * 100 + 5);
                publishProgress(Math.round(progress));
            }

            query.close();
        } else if (query != null) {
            query.close();
        }

        // Under one second, the task sleeps 100 steps of (1000 - elapsed)/100 ms each, moving
        // progress evenly toward 99. For example, 400 ms elapsed at progress 5 gives 6 ms sleeps
        // and 0.94 per step.
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime < 1000 && !isCancelled()) {
            long sleep = (1000 - elapsedTime) / 100;

            float count = 99 - progress;
            float offset = count / 100;

            for (int i = 0; i < 100 && !isCancelled(); i++) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    LogUtil.logException(e);
                }
                progress = Math.min(99, progress + offset);
                publishProgress(Math.round(progress));
            }
        }

        return null;
    }

    /**
     * Null or empty values are skipped. An existing item with the same type and content gets its
     * count raised by one and a fresh timestamp; otherwise a new item is created and raised the
     * same way.
     */
    private void addContent(String content, HistoryManager manager) {
        if (content == null || content.isEmpty()) {
            return;
        }

        HistoryItem item = manager.getItem(mHistoryType, content);
        if (item == null) {
            item = new HistoryItem(mHistoryType, content);
        }

        item.setCount(item.getCount() + 1);
        item.setTimestamp(System.currentTimeMillis());
        manager.addOrEditItem(item);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Once cancelled, the task reports neither progress nor completion.
        if (!isCancelled() && mProgressListener != null) {
            mProgressListener.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (!isCancelled() && mProgressListener != null) {
            mProgressListener.onPostExecute();
        }
    }

    /**
     * AsyncTask calls these from its main-thread hooks, so implementations may update views.
     */
    interface ProgressListener {
        void onPreExecute();
        void onProgressUpdate(int progress);
        void onPostExecute();
    }
}
