package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.database.Cursor;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.util.LogUtil;

import java.util.HashMap;

/**
 * Cache of the stored durations of recurring all-day events (TasksContract.RecurrentAllDayEventsDuration),
 * which some calendar providers return as P0D. Loaded from the provider on first use; writers keep
 * it in step through addOrUpdateDurationForEvent.
 */
public final class RecurrentAllDayEventsDurationSingleton {

    private static RecurrentAllDayEventsDurationSingleton sInstance;

    private final HashMap<String, Long> mDurations = new HashMap<>();

    private RecurrentAllDayEventsDurationSingleton(Context context) {
        load(context);
    }

    public static synchronized RecurrentAllDayEventsDurationSingleton getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecurrentAllDayEventsDurationSingleton(context != null ? context.getApplicationContext() : null);
        }
        return sInstance;
    }

    private void load(Context context) {
        if (context == null) {
            return;
        }
        try (Cursor c = context.getContentResolver().query(TasksContract.RecurrentAllDayEventsDuration.CONTENT_URI,
                new String[]{"event_id", "duration_millis"}, null, null, null)) {
            if (c != null) {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    mDurations.put(c.getString(0), c.getLong(1));
                }
            }
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
    }

    /** The stored duration in milliseconds, or null when none is stored for the event. */
    public synchronized Long getDurationForRecurrentAllDayEvent(String eventId) {
        return eventId == null ? null : mDurations.get(eventId);
    }

    public synchronized void addOrUpdateDurationForEvent(String eventId, long durationMillis) {
        if (eventId != null) {
            mDurations.put(eventId, durationMillis);
        }
    }
}
