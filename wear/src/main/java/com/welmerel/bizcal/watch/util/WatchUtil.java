/*
 * Helpers for the watch UI: priority icon lookup, intents for maps, dialing and the app's own
 * screens, drawable tinting, the midnight refresh alarm, and a column layout pass for overlapping
 * items in a day view. computePositions sweeps the items in list order. It keeps an active list of
 * items that still overlap the current one and a 64-bit mask of occupied columns. Each item takes
 * the lowest free column, and when the active list empties, every item of the finished cluster
 * gets the cluster's peak overlap count as its max columns. Items are only retired against the
 * current item's start, so the sweep depends on items arriving in start order.
 */
package com.welmerel.bizcal.watch.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.complications.WatchComplicationsUpdateReceiver;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.bizcal.watch.ui.WatchMonthActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public abstract class WatchUtil {
    public static final String ACTION_PREFIX_PHONE = "tel:";

    //util instances
    private static final Calendar TMP_CAL = Calendar.getInstance();

    /**
     * Accepts only -2 to 2, mapping lowest to highest priority; any other value throws
     * IllegalArgumentException.
     */
    public static int getPriorityDrawable(int priority) {
        if (priority == -2) {
            return R.drawable.ic_priority_low2;
        } else if (priority == -1) {
            return R.drawable.ic_priority_low;
        } else if (priority == 0) {
            return R.drawable.ic_priority_normal_dark;
        } else if (priority == 1) {
            return R.drawable.ic_priority_high;
        } else if (priority == 2) {
            return R.drawable.ic_priority_high2;
        } else {
            throw new IllegalArgumentException("Invalid priority");
        }
    }

    /**
     * On API 30 and later, the location is sent as a maps web URL query, and before that as a
     * navigation URI. Uri.encode keeps spaces and commas intact, and setPackage limits resolution
     * to the Google Maps app.
     */
    public static Intent getIntentGoogleMaps(String location) {
        String source;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            source = "http://maps.google.com/maps?q=" + Uri.encode(location);

        } else {
            source = "google.navigation:q=" + Uri.encode(location);
        }

        Uri gmmIntentUri = Uri.parse(source);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mapIntent.setPackage("com.google.android.apps.maps");

        return mapIntent;
    }

    public static Intent getIntentCall(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse(WatchUtil.ACTION_PREFIX_PHONE + phoneNumber));

        return callIntent;
    }

    /**
     * The timed pass runs before the all-day pass. Each pass only touches items whose drawAsAllDay
     * matches, so the two passes set columns on disjoint items; a null list is ignored.
     */
    public static void computePositions(List<WatchBaseItem> items, long minimumDurationMillis, boolean computeAllDay, boolean computeNonAllDay) {
        if (items == null) {
            return;
        }

        if (computeNonAllDay) {
            doComputePositions(items, minimumDurationMillis, false);
        }
        if (computeAllDay) {
            doComputePositions(items, minimumDurationMillis, true);
        }
    }

    private static void doComputePositions(List<WatchBaseItem> items, long minimumDurationMillis, boolean checkAllDay) {
        final ArrayList<WatchBaseItem> activeList = new ArrayList<>();
        final ArrayList<WatchBaseItem> groupList = new ArrayList<>();
        // A negative minimum is treated as 0.
        final long minimumDuration = minimumDurationMillis < 0 ? 0 : minimumDurationMillis;

        long colMask = 0;
        int maxCols = 0;
        for (WatchBaseItem event : items) {
            if (event.drawAsAllDay() != checkAllDay) {
                continue;
            }

            // In the all-day pass, multi-day duplicate copies are skipped when they are all-day or
            // their original start is more than one day before this copy; skipped items get no
            // column or max columns here.
            if (checkAllDay && event.isMultiDayDuplicate() && (event.isAllDay() || event.getMultiDayOriginalStartDay() < event.getStartDay() - 1)) {
                continue;
            }

            if (!checkAllDay) {
                colMask = removeNonAllDayActiveEvents(event, activeList.iterator(), minimumDuration, colMask);
            } else {
                colMask = removeAllDayActiveEvents(event, activeList.iterator(), colMask);
            }

            // An empty active list after retiring means no earlier item overlaps this one, so the
            // previous cluster is finished and its counters restart.
            if (activeList.isEmpty()) {
                // We've started a new cluster of events.  Take all the previous events in this
                // cluster and set their column count (maxCols).
                for (WatchBaseItem ev : groupList) {
                    ev.setMaxColumns(maxCols);
                }
                groupList.clear();
                maxCols = 0;
                colMask = 0;
            }

            // Find first 0 in colMask.
            int col = findFirstZeroBit(colMask);
            if (col == 64) {
                col = 63;
            }
            colMask |= (1L << col);

            event.setColumn(col);
            activeList.add(event);

            groupList.add(event);
            // maxCols is the peak number of items active at once. Example: A 9:00–10:00 takes
            // column 0 and B 9:30–11:00 takes column 1 (peak 2). C at 10:00 retires A, takes
            // column 0, and the peak stays 2.
            int colCount = activeList.size();
            if (maxCols < colCount) {
                maxCols = colCount;
            }
        }

        // Set the column count on any events left in the group.
        for (WatchBaseItem ev : groupList) {
            ev.setMaxColumns(maxCols);
        }
    }

    private static long removeAllDayActiveEvents(WatchBaseItem event, Iterator<WatchBaseItem> iter, long colMask) {
        while (iter.hasNext()) {
            WatchBaseItem active = iter.next();
            // An all-day active item is retired once its end day is before the new start day. A
            // timed multi-day item counts as ending a day earlier, so with end day 5 and start day
            // 5, 5 - 1 < 5 retires it.
            if (active.getEndDay() < event.getStartDay()
                    || !active.isAllDay() && active.getEndDay() - 1 < event.getStartDay()) {
                // This event is not active.
                colMask &= ~(1L << active.getColumn());
                iter.remove();
            }
        }
        return colMask;
    }

    private static long removeNonAllDayActiveEvents(WatchBaseItem event, Iterator<WatchBaseItem> iter, long minimumDuration, long colMask) {
        // Remove the inactive events.  An event on the active list
        // becomes inactive when its end time is less than or equal to
        // the current event's start time.
        final long eventStart = event.getBegin();
        while (iter.hasNext()) {
            final WatchBaseItem active = iter.next();
            // activeEnd starts at the begin time and is then extended by one of the two branches
            // below.
            long activeEnd = active.getBegin();
            if (active.getStartDay() != active.getEndDay()) {
                // If this event is multi-day, we need to add in
                // the duration for the first day on which it
                // appeared.
                TMP_CAL.setTimeInMillis(activeEnd);
                TMP_CAL.set(Calendar.HOUR_OF_DAY, 23);
                TMP_CAL.set(Calendar.MINUTE, 59);
                activeEnd += Math.max(TMP_CAL.getTimeInMillis() - activeEnd, minimumDuration);
            } else {
                long activeStart = activeEnd;
                long duration = active.getEnd() - activeStart;
                boolean extendedDuration = duration < minimumDuration;
                long maxDuration = Math.max(duration, minimumDuration);
                activeEnd = activeStart + maxDuration;
                // Make sure that we display the event up to the minimum
                // height, but not beyond the end of the day.
                if (extendedDuration && (active.getStartMinute() + maxDuration / DateUtils.MINUTE_IN_MILLIS > 1440)) {
                    activeEnd = activeStart + (1440 - active.getStartMinute()) * DateUtils.MINUTE_IN_MILLIS - minimumDuration + maxDuration;
                }
            }
            // The test is less-or-equal, so an item ending at 10:00 frees its column for one
            // starting at 10:00.
            if (activeEnd <= eventStart) {
                colMask &= ~(1L << active.getColumn());
                iter.remove();
            }
        }
        return colMask;
    }

    public static Drawable colorizeDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() keeps the tint from leaking to other drawables loaded from the same
            // resource; SRC_ATOP recolors while keeping the drawable's alpha. A null drawable is
            // returned unchanged.
            drawable.mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
        return drawable;
    }

    public static PendingIntent getAgendaPendingIntent(Context context, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.welmerel.bizcal", WatchMainActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The caller's id is the request code, so different ids give separate PendingIntents for
        // the same agenda intent.
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getMonthPendingIntent(Context context, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.welmerel.bizcal", WatchMonthActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets one alarm (replacing the previous one) for the next local midnight, when
     * WatchComplicationsUpdateReceiver asks tiles and complications to redraw for the new day.
     */
    public static void scheduleNextMidnightAlarm(Context context) {
        // Example: called at 15:30 or at 23:59:59, the alarm is set for 00:00:00.000 local time of
        // the next day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_YEAR, 1);

        Intent intent = new Intent(context, WatchComplicationsUpdateReceiver.class);
        intent.setAction(WatchComplicationsUpdateReceiver.ACTION_MIDNIGHT);
        // The fixed request code 2 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
        // call, so set() replaces the earlier alarm. If set() throws, the exception is swallowed
        // and no alarm is scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                alarmManager.set(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), pendingIntent);
            } catch (SecurityException | IllegalStateException ignored) {}
        }
    }

    /**
     * Returns the index of the lowest clear bit, or 64 when all bits are set.
     */
    private static int findFirstZeroBit(long val) {
        for (int i = 0; i < 64; ++i) {
            if ((val & (1L << i)) == 0) {
                return i;
            }
        }
        return 64;
    }

}
