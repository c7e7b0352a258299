/*
 * Rebuilds widgets through Android Handler messages on one shared background thread. Each widget
 * id has one handler kept in INSTANCE_STASH. addUpdateWidgetCall stores its arguments in fields,
 * drops any pending message for that id and posts a new one, and a subclass's handleMessage reads
 * those fields to redraw. Untimed calls arriving within 500 ms of the last run are held back, so
 * bursts coalesce into one redraw.
 */
package com.welmerel.bizcal.appwidgets.provider.update.android16;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.welmerel.bizcal.data.settings.SettingsHelper;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

public abstract class WidgetUpdateHandler extends Handler {

    /**
     * Maps a widget id to its handler instance; the subclasses' getInstance methods replace an
     * entry whose type differs from their own.
     */
    static final ConcurrentHashMap INSTANCE_STASH = new ConcurrentHashMap<>();
    AppWidgetManager mAppWidgetManager;
    long mCalendarTime;
    int mAppwidgetId;
    Context mContext;
    boolean mShowLoadingVersion;
    private long mLastTimeMessageExecuted;
    /**
     * Created lazily once and not stopped by this class, so every handler posts to the same looper
     * and widget updates run one after another.
     */
    private static volatile HandlerThread sThread = null;

    private static synchronized Looper getWidgetLooper() {
        if (sThread == null) {
            sThread = new HandlerThread("WidgetUpdateThread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
            sThread.start();
        }
        return sThread.getLooper();
    }

	protected WidgetUpdateHandler(int appWidgetId) {
        super(getWidgetLooper());
        this.mAppwidgetId = appWidgetId;
	}

    /**
     * Fields set here are read later by handleMessage, so each call overwrites what a
     * still-pending message will draw with.
     */
    void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager, long calendarTime, boolean showLoadingVersion) {

        this.mContext = context;
        this.mAppWidgetManager = appWidgetManager;
        this.mCalendarTime = calendarTime;
        this.mShowLoadingVersion = showLoadingVersion;

        // A message's what is the widget id, so removing by it cancels only this widget's pending
        // redraw.
        if (hasMessages(mAppwidgetId)) {
            removeMessages(mAppwidgetId);
        }

        if (calendarTime == SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
            long[] settings = SettingsHelper.Widget.getWidgetCalendarTime(context, mAppwidgetId);
            long delayedWorkRequestTime = settings[0];
            long delayedWorkCalendarTime = settings[1];
            long time = Calendar.getInstance().getTimeInMillis();

            // If there was an execution scheduled with the same id later than 30min in the past, update the appwidget with the saved calendar time data
            if (delayedWorkCalendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE && delayedWorkRequestTime >= time - 1800000L) {
                this.mCalendarTime = delayedWorkCalendarTime;
                // Else if the update worker is set to run more than 30min in the past, reset the calendar time and execute an update with the set calendar time
            } else if (delayedWorkCalendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE && delayedWorkRequestTime < time - 1800000L) {
                SettingsHelper.Widget.removeWidgetCalendarTime(context, mAppwidgetId);
            }
        }

        Message msg = obtainMessage();
        msg.what = mAppwidgetId;

        long timeMessagePosted = System.currentTimeMillis();
        // Only updates without an explicit time are throttled. Example: a last run 200 ms ago
        // gives a 300 ms delay. The last-run time starts at 0, so a first call is sent at once.
        if ((calendarTime == SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE || calendarTime == 0) &&
            timeMessagePosted - mLastTimeMessageExecuted <= 500) {

            long delay = 500 - (timeMessagePosted - mLastTimeMessageExecuted);
            sendMessageDelayed(msg, delay);
        } else {
            sendMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mLastTimeMessageExecuted = System.currentTimeMillis();
    }
}
