package com.welmerel.bizcal.appwidgets.provider.update;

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

/**
 * Older base of the per-widget redraw handlers (update.WidgetUpdateHandlerDay, DayPro, Icon).
 * Coalesces redraw calls for one widget on a shared background thread: a new call removes the
 * pending one, so only the latest request is drawn. Subclasses set mAppwidgetId in their
 * constructor and draw in handleMessage after calling super. The current handlers live in
 * update.android16 and take the widget id through their constructor.
 */
public abstract class WidgetUpdateHandler extends Handler {

    /** Widget id to its handler; each subclass's getInstance keeps one handler per id. */
    protected static final ConcurrentHashMap<Integer, WidgetUpdateHandler> INSTANCE_STASH = new ConcurrentHashMap<>();

    protected AppWidgetManager mAppWidgetManager;
    protected Context mContext;
    protected int mAppwidgetId;
    protected long mCalendarTime;
    protected boolean mShowLoadingVersion;
    private long mLastTimeMessageExecuted;

    private static volatile HandlerThread sThread;

    private static synchronized Looper getWidgetLooper() {
        if (sThread == null) {
            sThread = new HandlerThread("WidgetUpdateThreadLegacy", Process.THREAD_PRIORITY_DISPLAY);
            sThread.start();
        }
        return sThread.getLooper();
    }

    protected WidgetUpdateHandler() {
        super(getWidgetLooper());
    }

    /**
     * Queues a redraw. A calendar time of -666999666 restores the time stored for the widget if it
     * was stored within the last 30 minutes (and clears an older one). Plain refreshes (sentinel
     * or 0) run at most once every 500 ms.
     */
    protected void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager, long calendarTime, boolean showLoadingVersion) {
        mContext = context;
        mAppWidgetManager = appWidgetManager;
        mCalendarTime = calendarTime;
        mShowLoadingVersion = showLoadingVersion;

        removeMessages(mAppwidgetId);

        if (calendarTime == SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
            long[] stored = SettingsHelper.Widget.getWidgetCalendarTime(context, mAppwidgetId);
            long storedAt = stored[0];
            long storedTime = stored[1];
            long now = Calendar.getInstance().getTimeInMillis();
            if (storedTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
                if (storedAt >= now - 1800000L) {
                    mCalendarTime = storedTime;
                } else {
                    SettingsHelper.Widget.removeWidgetCalendarTime(context, mAppwidgetId);
                }
            }
        }

        Message msg = obtainMessage(mAppwidgetId);
        long posted = System.currentTimeMillis();
        if ((calendarTime == SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE || calendarTime == 0)
                && posted - mLastTimeMessageExecuted <= 500) {
            sendMessageDelayed(msg, 500 - (posted - mLastTimeMessageExecuted));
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
