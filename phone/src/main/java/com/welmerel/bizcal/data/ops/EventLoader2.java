/*
 * Loads calendar items for a range of days on one background thread and hands each result to a
 * single registered listener on the main thread. Callers queue LoadRequest objects through
 * loadEvents or reloadEvents; the loader thread keeps only the newest queued request. It then
 * either builds a fresh EventList or extends the current one at its edges, loading in chunks of at
 * most 73 days and publishing after each chunk. Content observers on calendar, contact, task and
 * local provider URIs, plus a preference listener, trigger reloads, and calendar-provider changes
 * are debounced through a handler. getInstance creates the process-wide instance lazily, and
 * reinitialize tears it down and builds a replacement.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.provider.CustomListenerProvider;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailLoader;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.firebase.FirebaseUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

public class EventLoader2 {
    private static final String TAG = "BC2_EventLoader2";

    private final Context mContext;

    /**
     * Process-wide instance, read and written by getInstance and reinitialize under the class
     * lock.
     */
    private static EventLoader2 sEventLoader;
    /**
     * Holds at most 20 pending requests, so put in loadEvents and reloadEvents blocks the calling
     * thread while the queue is full. Only LoaderThread takes from it.
     */
    private LinkedBlockingQueue mQueue = new LinkedBlockingQueue(20);

    /**
     * The no-argument Handler constructor binds to the Looper of the thread building this loader.
     * That thread must have a Looper, and debounced reloads run on it.
     */
    private final android.os.Handler mHandler = new ReloadHandler(this);
    private LoaderThread mThread;
    private HandlerThread mCalendarObserverThread;
    private HandlerThread mLocalObserverThread;
    /**
     * Static, so the debounce clock is shared across instances. Written by observer threads and by
     * ReloadHandler, in milliseconds.
     */
    private static long lastTimeReloadFired;

    /**
     * Every listener callback is posted here, so onLoadComplete always runs on the main thread.
     */
    private final android.os.Handler mPublishHandler = new android.os.Handler(Looper.getMainLooper());

    /**
     * Holds only one listener; adding a new one replaces the previous one.
     */
    private LoadCompleteListener mListener;
    /**
     * Volatile because it is set from observer and caller threads and consumed in loadEvents on
     * another thread.
     */
    private volatile boolean mNextShouldReload;
    private CalendarProviderObserver mCalendarObserver;
    private LocalChangeObserver mLocalChangeObserver;
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    // result
    private EventList mResult;

    /**
     * The context from the first call is kept for the instance's lifetime; later calls ignore
     * their argument until reinitialize replaces the instance.
     */
    public static EventLoader2 getInstance(Context context) {
        if (sEventLoader == null) {
            synchronized (EventLoader2.class) {
                if (sEventLoader == null) {
                    sEventLoader = new EventLoader2(context);
                }
            }
        }
        return sEventLoader;
    }

    /**
     * Builds a fresh instance even if none existed. The old one is released first, so its
     * observers and threads stop before the new ones register.
     */
    public static EventLoader2 reinitialize(Context context) {
        synchronized (EventLoader2.class) {
            if (sEventLoader != null) {
                sEventLoader.release();
            }
            sEventLoader = new EventLoader2(context);
            return sEventLoader;
        }
    }

    /**
     * Undoes the constructor's registrations, drops any pending debounced reload, stops both
     * observer loopers once their queued work is done, and interrupts the loader thread. The
     * loader's blocking take then throws InterruptedException and its run loop returns.
     */
    private void release() {
        ContentResolver contentResolver = mContext.getContentResolver();
        contentResolver.unregisterContentObserver(mCalendarObserver);
        contentResolver.unregisterContentObserver(mLocalChangeObserver);
        PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(mPrefListener);
        mHandler.removeMessages(0);
        mCalendarObserverThread.quitSafely();
        mLocalObserverThread.quitSafely();
        mThread.interrupt();
    }

    /**
     * The field initializers already created the queue and threads are null at this point, so each
     * null check passes and every thread is started here.
     */
    private EventLoader2(Context context) {
        mContext = context;

        if (mQueue == null) {
            mQueue = new LinkedBlockingQueue(20);
        }

        if (mThread == null) {
            mThread = new LoaderThread();
            mThread.start();
        }

        if (mCalendarObserverThread == null) {
            mCalendarObserverThread = new HandlerThread("CalendarObserverThread");
            mCalendarObserverThread.start();
        }
        if (mLocalObserverThread == null) {
            mLocalObserverThread = new HandlerThread("LocalObserverThread");
            mLocalObserverThread.start();
        }

        // init observers
        ContentResolver contentResolver = mContext.getContentResolver();

        // A HandlerThread is alive right after start, so the observer normally gets its own
        // looper. The fallback uses the constructing thread's Looper.
        Handler calendarObserverHandler;
        if (mCalendarObserverThread.isAlive()) {
            calendarObserverHandler = new Handler(mCalendarObserverThread.getLooper());
        } else {
            calendarObserverHandler = new Handler(Looper.myLooper());
        }
        CalendarProviderObserver calendarObserver = new CalendarProviderObserver(calendarObserverHandler);
        mCalendarObserver = calendarObserver;

        // Permissions are checked only here. A permission granted later is observed only after
        // reinitialize builds a new instance, which checks again.
        if (PermissionGroupHelper.hasCalendarPermission(mContext)) {
            contentResolver.registerContentObserver(CalendarContract.Events.CONTENT_URI, true, calendarObserver);
            contentResolver.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, calendarObserver);
        }
        if (PermissionGroupHelper.hasContactsPermission(mContext)) {
            contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, calendarObserver);
        }

        Handler localObserverHandler;
        if (mLocalObserverThread.isAlive()) {
            localObserverHandler = new Handler(mLocalObserverThread.getLooper());
        } else {
            localObserverHandler = new Handler(Looper.myLooper());
        }

        LocalChangeObserver localChangeObserver = new LocalChangeObserver(localObserverHandler);
        mLocalChangeObserver = localChangeObserver;
        if (PermissionGroupHelper.hasCalendarPermission(mContext)) {
            contentResolver.registerContentObserver(CustomListenerProvider.CALENDAR_URI, true, localChangeObserver);
            contentResolver.registerContentObserver(CustomListenerProvider.EVENT_URI, true, localChangeObserver);
            contentResolver.registerContentObserver(CustomListenerProvider.MS_EVENT_URI, true, localChangeObserver);
        }
        // Task and birthday provider URIs are observed regardless of permissions.
        contentResolver.registerContentObserver(TasksContract.Tasklists.CONTENT_URI, true, localChangeObserver);
        contentResolver.registerContentObserver(TasksContract.Tasks.CONTENT_URI, true, localChangeObserver);
        contentResolver.registerContentObserver(TasksContract.BirthdayTypes.CONTENT_URI, true, localChangeObserver);
        contentResolver.registerContentObserver(TasksContract.Birthdays.CONTENT_URI, true, localChangeObserver);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Reloads only when the "birthday_accounts" key changes and the birthday calendar already
        // exists; every other key is ignored.
        mPrefListener = (sharedPreferences, key) -> {
            if (!SettingsHelper.Birthday.isBirthdayCalendarCreated(mContext)) {
                return;
            }

            if (key.equals("birthday_accounts")) {
                reloadEvents();
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(mPrefListener);

    }

    /**
     * Replaces any current listener rather than adding a second one.
     */
    public void addLoadCompleteListener(LoadCompleteListener listener) {
        LogUtil.log(TAG, "new listener " + listener);
        mListener = listener;
    }

    /**
     * Clears the listener only if it is still the one registered, so a stale remove cannot detach
     * a newer listener.
     */
    public void removeLoadCompleteListener(LoadCompleteListener listener) {
        if (mListener == listener) {
            LogUtil.log(TAG, "remove listener " + listener);
            mListener = null;
        }
    }

    /**
     * Days are integer day numbers. The center range marks the days loaded first and kept as chunk
     * boundaries, and reloadIfTooBig allows a full reload when the new range is much narrower than
     * the loaded one.
     */
    public void loadEvents(int minDay, int maxDay, int minCenterDay, int maxCenterDay, String query, ArrayList queryCategories, boolean reloadIfTooBig) {
        LoadRequest loadRequest = new LoadRequest();
        loadRequest.minDay = minDay;
        loadRequest.maxDay = maxDay;
        loadRequest.minCenterDay = minCenterDay;
        loadRequest.maxCenterDay = maxCenterDay;
        loadRequest.query = query;
        loadRequest.queryCategories = queryCategories;
        loadRequest.reloadIfTooBig = reloadIfTooBig;

        // A reload deferred by reloadEvents is carried by the next request, and the flag is
        // cleared so it forces only one full load.
        if (mNextShouldReload) {
            loadRequest.hasToReload = true;
            mNextShouldReload = false;
        }

        try {
            LogUtil.log(TAG, "from " + minDay + " to " + maxDay + ", with center " + minCenterDay + " to " + maxCenterDay + ", query: " + query);
            mQueue.put(loadRequest);
            LogUtil.log(TAG, "finished put");
        } catch (InterruptedException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Enqueues a reload marker only when the listener is a BaseContentFragment or DetailLoader.
     * Otherwise, including when no listener is set, it defers by setting mNextShouldReload.
     */
    public void reloadEvents() {
        LoadCompleteListener listener = mListener;
        if (listener == null || !((listener instanceof BaseContentFragment) || (listener instanceof DetailLoader))) {
            LogUtil.log(TAG, "wait for next request");
            mNextShouldReload = true;
            return;
        }

        try {
            LogUtil.log(TAG, "reload");
            mQueue.put(new ReloadLoadRequest());
            LogUtil.log(TAG, "finished");
        } catch (InterruptedException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * isPartial is true while the requested range is not fully loaded, so more calls for the same
     * request can follow. minDay and maxDay give the days this call covers: a single chunk, or the
     * whole kept range when a result is republished.
     */
    public interface LoadCompleteListener {

        void onLoadComplete(List entries, HashMap<String, List<int[]>> colorizedDaysList, boolean isPartial, String query, ArrayList queryCategories, int minDay, int maxDay);
    }

    /**
     * The only consumer of mQueue and the only thread that reads or writes mResult and its
     * EventList.
     */
    private class LoaderThread extends Thread {

        @Override
        public void run() {
            // Runs until interrupted, which happens when reinitialize replaces this instance.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {
                try {
                    // Blocks until a request arrives.
                    LoadRequest request = (LoadRequest) mQueue.take();
                    LoadRequest lastIncoming = null;
                    long t1 = System.currentTimeMillis();

                    boolean forceFullLoad = false;

                    // Seeds lastIncoming with the last request served, so a lone reload marker can
                    // repeat it.
                    if (mResult != null) {
                        lastIncoming = mResult.lastIncoming;
                    }

                    // Drains the queue so that only the newest request is served. Skipped reload
                    // markers and skipped requests with hasToReload force a full load, and the
                    // last skipped normal request is remembered. For example, with queue [A,
                    // Reload, B] after taking A, B is served by a full load; with [A, Reload], A
                    // is fully reloaded.
                    while (!mQueue.isEmpty()) {
                        if (request instanceof ReloadLoadRequest) {
                            forceFullLoad = true;
                        } else {
                            if (request.hasToReload) {
                                forceFullLoad = true;
                            }
                            lastIncoming = request;
                        }
                        request = (LoadRequest) mQueue.take();
                    }

                    // A reload marker has no range of its own, so the range of the last real
                    // request is loaded again. Before any request has been served there is nothing
                    // to reload.
                    if (request instanceof ReloadLoadRequest) {
                        if (lastIncoming != null) {
                            LogUtil.log(TAG, "full reload " + lastIncoming.minDay + " to " + lastIncoming.maxDay);
                            fullLoad(lastIncoming);
                        } else {
                            LogUtil.log(TAG, "reload request, no past request -> do nothing");
                        }

                    } else {
                        LogUtil.log(TAG, "requested from " + request.minDay + " to " + request.maxDay + ", with center " + request.minCenterDay + " to " + request.maxCenterDay);

                        // Full load is chosen in this order: forced by the request, forced by a
                        // skipped reload, no result yet, or partialLoad reporting false. Otherwise
                        // the request was served incrementally.
                        if (request.hasToReload) {
                            LogUtil.log(TAG, "full load - has to");
                            fullLoad(request);
                        } else if (forceFullLoad) {
                            LogUtil.log(TAG, "full load - forced");
                            fullLoad(request);
                        } else if (mResult == null) {
                            LogUtil.log(TAG, "full load - no result yet");
                            fullLoad(request);
                        } else if (!partialLoad(request, mResult)) {
                            LogUtil.log(TAG, "full load - partial not possible");
                            fullLoad(request);
                        } else {
                            // Recorded so that a later reload marker repeats this range.
                            mResult.lastIncoming = request;
                        }
                    }

                    long t2 = System.currentTimeMillis();
                    LogUtil.log(TAG, "completed in: " + (t2 - t1));
                } catch (InterruptedException e) {
                    LogUtil.log(TAG, "interrupted");
                    return;
                }
            }
        }

        /**
         * Starts a new EventList and installs it as mResult before loading, so the next request is
         * compared against it even while it is partly filled. The center is clamped to the request
         * range and loaded first, then the days above it, then the days below. For days 100 to 400
         * with center 240 to 250, the loads are 240 to 250, then 251 to 400 upward, then 100 to
         * 239 downward.
         */
        private void fullLoad(LoadRequest request) {
            EventList result = new EventList();
            result.loadRequest = request;
            result.lastIncoming = request;

            mResult = result; // set as current result

            int minTodayDay = Math.max(request.minCenterDay, request.minDay);
            int maxTodayDay = Math.min(request.maxCenterDay, request.maxDay);
            load(result, minTodayDay, maxTodayDay, false, true);
            loadAbove(result, maxTodayDay + 1, request.maxDay, true);
            loadBelow(result, request.minDay, minTodayDay - 1, true);
        }

        /**
         * Returns false, meaning a full load is needed, when the query or categories changed, when
         * a narrowed range is dropped for being too small, or when nothing could be added because
         * the request does not touch the kept range. It can widen result.loadRequest but never
         * shrinks it.
         */
        private boolean partialLoad(LoadRequest request, EventList result) {
            // compare query - if query changed a full load is needed
            if (!TextUtils.equals(result.loadRequest.query, request.query)) {
                LogUtil.log(TAG, "query changed");
                return false;
            }
            // Objects.equals on the lists compares their elements, so equal category lists in
            // different list objects count as unchanged.
            if (!Objects.equals(result.loadRequest.queryCategories, request.queryCategories)) {
                LogUtil.log(TAG, "query changed");
                return false;
            }

            // there is a request to the same result
            result.loadRequest.minCenterDay = request.minCenterDay;
            result.loadRequest.maxCenterDay = request.maxCenterDay;

            // Reached after the stored center was replaced with the new one. An identical range is
            // served by republishing the cached list without any loading.
            if (result.loadRequest.minDay == request.minDay && result.loadRequest.maxDay == request.maxDay) {
                // exactly same range
                LogUtil.log(TAG, "same range");
                publish(result.getList(), result.getColorizedDays(), result.isPartial(), result.loadRequest.query, result.loadRequest.queryCategories, request.minDay, request.maxDay);
                return true;
            } else if (result.loadRequest.minDay < request.minDay && result.loadRequest.maxDay > request.maxDay) {
                // the new day range is completely within the old one, so only publish the data if there are not too many days to much
                if (request.reloadIfTooBig &&
                        ((request.minDay - result.loadRequest.minDay) + (result.loadRequest.maxDay - request.maxDay)) > 100) {
                    // The days dropped on both sides are summed. For kept 0 to 400 and request 50
                    // to 200, 50 + 200 = 250 > 100, so a full load follows when reloadIfTooBig is
                    // set. A range sharing one edge with the kept range is not strictly inside it
                    // and falls through to the edge cases below.
                    LogUtil.log(TAG, "range much smaller");
                    return false;
                }
                // The cached list is republished with the kept range as bounds, since it covers
                // more than was asked for.
                LogUtil.log(TAG, "within range");
                publish(result.getList(), result.getColorizedDays(), result.isPartial(), result.loadRequest.query, result.loadRequest.queryCategories, result.loadRequest.minDay, result.loadRequest.maxDay);
                return true;
            }

            boolean loaded = false;
            boolean loadedAbove = false;
            boolean loadedBelow = false;

            // The new center reaches past the kept top edge and starts no later than the next day,
            // so the gap up to the center's end is contiguous. It is loaded without publishing;
            // the one publish follows below. The bottom case mirrors this.
            if (request.maxCenterDay >= (result.loadRequest.maxDay + 1)
                    && request.minCenterDay <= (result.loadRequest.maxDay + 1)) {
                // partial load with publish and update center
                LogUtil.log(TAG, "partial load center above");
                loadedAbove = true;
                loadAbove(result, result.loadRequest.maxDay + 1, request.maxCenterDay, false);
            }
            if (request.minCenterDay <= (result.loadRequest.minDay - 1)
                    && request.maxCenterDay >= (result.loadRequest.minDay - 1)) {
                // partial load with publish and update center
                LogUtil.log(TAG, "partial load center below");
                loadedBelow = true;
                loadBelow(result, request.minCenterDay, result.loadRequest.minDay - 1, false);
            }

            // Publishes the combined list using the bounds from before the center extension, then
            // widens the bounds to include the center days just loaded.
            if (loadedAbove || loadedBelow) {
                publish(result.getList(), result.getColorizedDays(), result.isPartial(), result.loadRequest.query, result.loadRequest.queryCategories, result.loadRequest.minDay, result.loadRequest.maxDay);

                if (loadedAbove) {
                    result.loadRequest.maxDay = request.maxCenterDay;
                }
                if (loadedBelow) {
                    result.loadRequest.minDay = request.minCenterDay;
                }
                loaded = true;
            }

            // The request extends above the kept range and overlaps or touches it. The bound is
            // widened before loading, so isPartial reports true until the last chunk lands. For
            // kept 100 to 410 and request 150 to 500, days 411 to 500 are loaded and published
            // chunk by chunk.
            if (request.maxDay > result.loadRequest.maxDay && request.minDay <= result.loadRequest.maxDay) {
                LogUtil.log(TAG, "partial load above");
                int minDay = result.loadRequest.maxDay;
                result.loadRequest.maxDay = request.maxDay;
                loadAbove(result, minDay + 1, request.maxDay, true);
                loaded = true;
            }
            // Mirror of the upward case, loading downward from one day below the old bottom edge
            // to request.minDay.
            if (request.minDay < result.loadRequest.minDay && request.maxDay >= result.loadRequest.minDay) {
                LogUtil.log(TAG, "partial load below");
                int maxDay = result.loadRequest.minDay;
                result.loadRequest.minDay = request.minDay;
                loadBelow(result, request.minDay, maxDay - 1, true);
                loaded = true;
            }

            // False here means the request lies wholly above or below the kept range without
            // touching it, and its center does not bridge the gap.
            return loaded;
        }

        /**
         * Walks upward in chunks of at most 73 days, appending each chunk. A chunk is cut short so
         * the center's first day starts a new chunk, or so the center's last day ends one. From
         * 100 to 400 with center 150 to 160, the chunks are 100 to 149, 150 to 160, 161 to 233,
         * 234 to 306, 307 to 379 and 380 to 400.
         */
        private void loadAbove(EventList result, int minDay, int maxDay, boolean publish) {
            while (minDay <= maxDay) {
                int loadLast = Math.min(minDay + 72, maxDay);

                // Only one cut applies per chunk, and the center start is checked first; the
                // center end is handled on the next pass.
                if (minDay < result.loadRequest.minCenterDay && result.loadRequest.minCenterDay < loadLast) {
                    loadLast = result.loadRequest.minCenterDay - 1;
                } else if (minDay < result.loadRequest.maxCenterDay && result.loadRequest.maxCenterDay < loadLast) {
                    loadLast = result.loadRequest.maxCenterDay;
                }

                // load in small steps
                load(result, minDay, loadLast, false, publish);
                minDay = loadLast + 1;
            }
        }

        /**
         * Walks downward in chunks of at most 73 days, prepending each chunk so the data stays in
         * day order. From 100 to 239 with no center inside, the chunks are 167 to 239 and then 100
         * to 166.
         */
        private void loadBelow(EventList result, int minDay, int maxDay, boolean publish) {
            while (maxDay >= minDay) {
                int loadFirst = Math.max(maxDay - 72, minDay);

                // Mirrors loadAbove: the chunk starts just after the center's end, or at the
                // center's start, so the center days load as one chunk.
                if (loadFirst < result.loadRequest.maxCenterDay && result.loadRequest.maxCenterDay < maxDay) {
                    loadFirst = result.loadRequest.maxCenterDay + 1;
                } else if (loadFirst < result.loadRequest.minCenterDay && result.loadRequest.minCenterDay < maxDay) {
                    loadFirst = result.loadRequest.minCenterDay;
                }

                // load in small steps
                load(result, loadFirst, maxDay, true, publish);
                maxDay = loadFirst - 1;
            }
        }

        /**
         * prepend selects whether the chunk goes before or after the data already held. After
         * every call the loaded-day bounds cover this chunk, and colorized days cover at least the
         * requested range.
         */
        private void load(EventList result, int minDay, int maxDay, boolean prepend, boolean publish) {
            // Does any work only the first time for each EventList, that is, once per full load.
            saveMsCategoryColors(result);

            ArrayList[] loadAll = ItemLoaderHelper.load(mContext, minDay, maxDay, result.loadRequest.query, result.loadRequest.queryCategories);
            // Three lists are used, read as before, data and after; any shorter result adds no
            // items but still marks the days as loaded.
            if (loadAll.length > 2) {
                ArrayList loadBefore = loadAll[0];
                ArrayList loadAfter = loadAll[2];
                ArrayList data = loadAll[1];

                // When prepending, the lowest chunk's before list replaces the old one, and the
                // after list is taken only if the result was empty. Appending mirrors this, so
                // before and after come from the two outer ends of the loaded range.
                if (prepend) {
                    if (result.size() == 0) {
                        result.setAfter(loadAfter);
                    }
                    result.addDataBefore(data);
                    result.setBefore(loadBefore);
                } else {
                    if (result.size() == 0) {
                        result.setBefore(loadBefore);
                    }
                    result.addDataAfter(data);
                    result.setAfter(loadAfter);
                }
            }
            // The bounds start as MAX_VALUE and MIN_VALUE, so the first chunk sets both; isPartial
            // compares them with the requested range.
            result.minDayLoaded = Math.min(minDay, result.minDayLoaded);
            result.maxDayLoaded = Math.max(maxDay, result.maxDayLoaded);

            LogUtil.log(TAG, "loaded from " + result.minDayLoaded + " to " + result.maxDayLoaded + ", requested from " + result.loadRequest.minDay + " to " + result.loadRequest.maxDay + ", partial? " + result.isPartial() + ", size: " + result.size());

            // Colorized days are reloaded for the union of the requested range and what was loaded
            // before, so they never shrink. On the first chunk of a full load the sentinels make
            // this exactly the request's whole range.
            if (result.getColorizedDays() == null || result.loadRequest.minDay < result.minDayLoadedColorizedDays || result.loadRequest.maxDay > result.maxDayLoadedColorizedDays) {
                int newMinDay = Math.min(result.loadRequest.minDay, result.minDayLoadedColorizedDays);
                int newMaxDay = Math.max(result.loadRequest.maxDay, result.maxDayLoadedColorizedDays);

                HashMap<String, List<int[]>> eventsPerDay = ColorizedDaysOperations.loadColorizedDays(mContext, newMinDay, newMaxDay, false);

                result.setColorizedDays(eventsPerDay);
                result.minDayLoadedColorizedDays = newMinDay;
                result.maxDayLoadedColorizedDays = newMaxDay;
            }
            // The published bounds are this chunk's days, not the whole request.
            if (publish) {
                publish(result.getList(), result.getColorizedDays(), result.isPartial(), result.loadRequest.query, result.loadRequest.queryCategories, minDay, maxDay);
            }
        }

        /**
         * The list passed in is a new copy from getList, so filtering on the main thread does not
         * touch the EventList the loader keeps changing.
         */
        private void publish(final ArrayList events, final HashMap<String, List<int[]>> dataColorizedDays, final boolean isPartial, final String query, final ArrayList queryCategories, final int minDay, final int maxDay) {
            // Both filter settings are read on the loader thread when publishing, not when the
            // task later runs.
            final boolean filterOutDuplicates = Settings.Ui.getFilterOutDuplicates(mContext);
            final boolean filterOutGoogleBirthdaysInPrimaryCalendar = FirebaseUtil.Companion.getInstance(mContext).filterOutGoogleBirthdaysInPrimaryCalendar();
            // mListener is read when the task runs. A listener removed in between receives
            // nothing, and one added in between receives this result.
            mPublishHandler.post(() -> {
                        if (mListener != null) {
                            LogUtil.log(TAG, "publish result");
                            List publishList = events;
                            if (filterOutDuplicates) {
                                publishList = filterOutDuplicates(publishList);
                            }
                            if (filterOutGoogleBirthdaysInPrimaryCalendar) {
                                publishList = filterOutGoogleBirthdaysInPrimaryCalendar(publishList);
                            }

                            mListener.onLoadComplete(publishList, dataColorizedDays, isPartial, query, queryCategories, minDay, maxDay);
                        } else {
                            LogUtil.log(TAG, "publish not possible");
                        }
                    });

        }
    }

    /**
     * Returns a new list holding every entry that EventUtil does not classify with this pattern;
     * order is kept. Each entry is cast to BaseItem, so every entry must be one.
     */
    public static ArrayList filterOutGoogleBirthdaysInPrimaryCalendar(List entries) {
        ArrayList result = new ArrayList();

        // Compiled anew on every call; only the UNICODE_CASE flag is given.
        Pattern googleBirthdayPattern = Pattern.compile("^(?:(.+?)'s birthday|(.+?)'s anniversary|(.+?) hat Geburtstag|(.+?) hat einen Jahrestag|(.+?) - Cumplea\u00f1os|Cumplea\u00f1os de (.+?)|Aniversario de (.+?)|(.+?) - Anniversaire|Anniversaire de (.+?)|Anivers\u00e1rio de(.+?)|Ultah (.+?)|(.+?) f\u00f8dselsdag|Kaarawan ni (.+?)|Aniversari de (.+?)|Ro\u0111endan kontakta (.+?)|(.+?) - compleanno|Anniversario di (.+?)|Kontaktpersonas (.+?) dzim\u0161anas diena|(.+?) gimtadienis|(.+?) sz\u00fclet\u00e9snapja|(.+?) \u00e9vfordul\u00f3ja|(.+?) se verjaarsdag|(.+?) adl\u0131 kontakt\u0131n do\u011fum g\u00fcn\u00fc|(.+?) adl\u0131 ki\u015finin y\u0131l d\u00f6n\u00fcm\u00fc|Pen-blwydd (.+?)|Hari lahir (.+?)|(.+?) is jarig!|Jubileum van (.+?)|(.+?) sin bursdag|(.+?) ma urodziny|(.+?) ma rocznic\u0119|Anivers\u00e1rio de (.+?)|Data comemorativa de (.+?)|(.+?) - Anivers\u00e1rio|(.+?) - zi de na\u0219tere|(.+?) - narodeniny|Rojstni dan osebe (.+?)|Syntym\u00e4p\u00e4iv\u00e4: (.+?)|Sinh nh\u1eadt c\u1ee7a (.+?)|(.+?) fyller \u00e5r|I dag har (.+?) bem\u00e4rkelsedag|(.+?) adl\u0131 ki\u015finin do\u011fum g\u00fcn\u00fc|(.+?) \u00e1 afm\u00e6li|(.+?) \u2013 narozeniny|(.+?) m\u00e1 v\u00fdro\u010d\u00ed|\u0393\u03b5\u03bd\u03ad\u03b8\u03bb\u03b9\u03b1 \u03c4\u03bf\u03c5/\u03c4\u03b7\u03c2 (.+?)|\u0395\u03c0\u03ad\u03c4\u03b5\u03b9\u03bf\u03c2 \u03c4\u03bf\u03c5 \u03c7\u03c1\u03ae\u03c3\u03c4\u03b7 (.+?)|(.+?) \u0430\u0434\u0437\u043d\u0430\u0447\u0430\u0435 \u0434\u0437\u0435\u043d\u044c \u043d\u0430\u0440\u0430\u0434\u0436\u044d\u043d\u043d\u044f|\u0420\u043e\u0436\u0434\u0435\u043d \u0434\u0435\u043d \u043d\u0430 (.+?)|(.+?)-\u043d \u0442\u04e9\u0440\u0441\u04e9\u043d \u04e9\u0434\u04e9\u0440|(.+?) \u2013 \u0434\u0435\u043d\u044c \u0440\u043e\u0436\u0434\u0435\u043d\u0438\u044f|\u042e\u0431\u0438\u043b\u0435\u0439 \u0443 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f (.+?)|\u0420\u043e\u0452\u0435\u043d\u0434\u0430\u043d - (.+?)|(.+?) \u2013 \u0434\u0435\u043d\u044c \u043d\u0430\u0440\u043e\u0434\u0436\u0435\u043d\u043d\u044f|\u042e\u0432\u0456\u043b\u0435\u0439 \u043a\u043e\u0440\u0438\u0441\u0442\u0443\u0432\u0430\u0447\u0430 (.+?)|\u0422\u0443\u0493\u0430\u043d \u043a\u04af\u043d \u0438\u0435\u0441\u0456: (.+?)|\u05d9\u05d5\u05dd \u05d4\u05d4\u05d5\u05dc\u05d3\u05ea \u05e9\u05dc (.+?)|(.+?) \u0915\u094b \u091c\u0928\u094d\u092e\u0926\u093f\u0928|\u05d9\u05d5\u05dd \u05d4\u05e0\u05d9\u05e9\u05d5\u05d0\u05d9\u05df \u05e9\u05dc (.+?)|(.+?) \u0585\u0563\u057f\u0561\u057f\u056b\u0580\u0578\u057b \u056e\u0576\u0576\u0564\u0575\u0561\u0576 \u0585\u0580\u0568|\u062a\u0648\u0644\u062f (.+?)|(.+?) \u06a9\u06cc \u06cc\u0648\u0645 \u067e\u06cc\u062f\u0627\u0626\u0634|(.+?) \u091a\u093e \u0935\u093e\u0922\u0926\u093f\u0935\u0938|(.+?)\u7684\u751f\u65e5|\u0633\u0627\u0644\u06af\u0631\u062f (.+?)|V\u00fdro\u010die pou\u017e\u00edvate\u013ea (.+?)|Obletnica osebe (.+?)|(.+?) har \u00e5rsdag|Hari Peringatan untuk (.+?)|Ziua de na\u0219tere a utilizatorului (.+?)|(.+?), jubileum|K\u00e4ytt\u00e4j\u00e4n (.+?) juhlap\u00e4iv\u00e4|\u0e27\u0e31\u0e19\u0e40\u0e01\u0e34\u0e14\u0e02\u0e2d\u0e07 (.+?)|\u0e27\u0e31\u0e19\u0e04\u0e23\u0e1a\u0e23\u0e2d\u0e1a\u0e02\u0e2d\u0e07 (.+?)|(.+?) \u0430\u0434\u0437\u043d\u0430\u0447\u0430\u0435 \u044e\u0431\u0456\u043b\u0435\u0439|\u0413\u043e\u0434\u0438\u0448\u045a\u0438\u0446\u0430 \u043e\u0441\u043e\u0431\u0435 (.+?)|(.+?) \u0161ven\u010dia jubiliej\u0173|Ng\u00e0y k\u1ef7 ni\u1ec7m c\u1ee7a (.+?)|(.+?)\u3055\u3093\u306e\u8a95\u751f\u65e5|(.+?) \u3055\u3093\u306e\u8a18\u5ff5\u65e5|(.+?)\u7684\u9031\u5e74\u7d00\u5ff5|(.+?)\u7684\u9031\u5e74\u7d00\u5ff5\u65e5|\u0639\u064a\u062f \u0645\u064a\u0644\u0627\u062f (.+?)|(.+?)\u7684\u5468\u5e74\u7eaa\u5ff5\u65e5|\u0627\u0644\u0630\u0643\u0631\u0649 \u0627\u0644\u0633\u0646\u0648\u064a\u0629 \u0644\u0640 (.+?)|(.+?)\ub2d8\uc758 \uc0dd\uc77c|(.+?)\ub2d8\uc758 \uae30\ub150\uc77c)$", Pattern.UNICODE_CASE);

        for (Object entry : entries) {
            if (!EventUtil.isGoogleBirthdayInPrimaryCalendar((BaseItem) entry, googleBirthdayPattern)) {
                result.add(entry);
            }
        }

        return result;
    }

    /**
     * Returns a new list in input order. An empty input gives an empty list. Entries that are not
     * Events are always kept and still become the comparison base for the next entry.
     */
    public static ArrayList filterOutDuplicates(List entries) {
        ArrayList result = new ArrayList();

        BaseItem lastItem = null;
        for (Object entry : entries) {
            // Only neighbouring entries are compared, so duplicates must be adjacent in the input.
            // lastItem is always the last kept entry. The newcomer replaces the kept
            // one if it has a higher access level; on a tie, if it alone is primary; on a further
            // tie, if it has a favorite (not -1) and the other has none or a larger one.
            if (entry instanceof Event && lastItem != null && ((Event) entry).isDuplicateFrom(lastItem)) {
                // keep the duplicate with the higher access level, then the primary collection, then the favorite
                if (((BaseItem) entry).getCollectionAccessLevel() > (lastItem).getCollectionAccessLevel()
                        || (((BaseItem) entry).getCollectionAccessLevel() == (lastItem).getCollectionAccessLevel() && ((BaseItem) entry).isCollectionIsPrimary() && !(lastItem).isCollectionIsPrimary())
                        || (((BaseItem) entry).getCollectionAccessLevel() == (lastItem).getCollectionAccessLevel() && ((BaseItem) entry).isCollectionIsPrimary() == (lastItem).isCollectionIsPrimary() && (((((BaseItem) entry).getCollectionFavorite() != -1)) && ((lastItem).getCollectionFavorite() == -1 || ((BaseItem) entry).getCollectionFavorite() < (lastItem).getCollectionFavorite())))) {
                    result.remove(lastItem);
                    result.add(entry);
                }
            } else {
                result.add(entry);
            }

            // result is never empty here, because each pass either adds an entry or keeps the
            // earlier one. After a replacement the newcomer becomes the base, so a run of three
            // duplicates collapses to one.
            lastItem = (BaseItem) result.get(result.size() - 1);
        }

        return result;
    }

    /**
     * Runs only when the EventList has no colors yet. The stored copy is then rebuilt from
     * scratch, so keys missing from the newest load do not linger.
     */
    private void saveMsCategoryColors(EventList result) {
        // save last ms category colors
        if (result.getMsCategoryColors() == null) {
            // Removes the whole preference file before rewriting it.
            mContext.deleteSharedPreferences("MsCategoryColors");
            HashMap<Integer, Integer> colors = ItemContentLoaderHelper.loadMsCategoryColors(mContext);

            result.setMsCategoryColors(colors);
            // Each color is stored under its key's decimal string. Null values are skipped, and
            // apply writes asynchronously.
            for (Integer key : colors.keySet()) {
                Integer value = colors.get(key);
                if (value != null) {
                    mContext.getSharedPreferences("MsCategoryColors", Context.MODE_PRIVATE).edit().putInt(Integer.toString(key), value).apply();
                }
            }
        }
    }

    /**
     * Debounces calendar, calendar-list and contact changes into reloads through mHandler, running
     * on the calendar observer thread.
     */
    private class CalendarProviderObserver extends ContentObserver {

        CalendarProviderObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any pending reload is dropped first, so at most one debounced reload is ever queued.
            if (mHandler.hasMessages(0)) {
                mHandler.removeMessages(0);
                LogUtil.log(TAG, "handler clear");
            } else {
                LogUtil.log(TAG, "handler send");
            }
            // After more than 10 seconds of quiet the reload fires at once. Otherwise it is pushed
            // to 5 seconds after this change. Changes at 0, 2 and 4 seconds after a quiet spell
            // reload at 0 and again at 9.
            if (System.currentTimeMillis() - lastTimeReloadFired > 10 * 1000) {
                lastTimeReloadFired = System.currentTimeMillis();
                mHandler.sendEmptyMessage(0);
            } else {
                lastTimeReloadFired = System.currentTimeMillis();
                mHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    /**
     * Reacts to local provider and task changes without debouncing: each change calls reloadEvents
     * directly.
     */
    private class LocalChangeObserver extends ContentObserver {

        LocalChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only a change to exactly MS_EVENT_URI starts a sync. The single-argument onChange
            // passes a null URI, which never matches.
            if (isMsEventUri(uri)) {
                SyncUtil.startManualSyncEventsNow(null);
            }
            LogUtil.log(TAG, "local change");
            reloadEvents();
        }

        /**
         * Exact Uri equality, so a change on a child URI of MS_EVENT_URI does not match.
         */
        protected boolean isMsEventUri(Uri uri) {
            return CustomListenerProvider.MS_EVENT_URI.equals(uri);
        }
    }

    /**
     * Holds the loader weakly, so a pending message does not keep a released loader reachable; a
     * message for a collected loader is dropped.
     */
    private static class ReloadHandler extends android.os.Handler {
        WeakReference mEventLoaderReference;

        private ReloadHandler(EventLoader2 eventLoader) {
            mEventLoaderReference = new WeakReference(eventLoader);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mEventLoaderReference != null) {
                EventLoader2 eventLoader2 = (EventLoader2) mEventLoaderReference.get();

                if (eventLoader2 != null) {
                    // Restarts the debounce clock when the reload actually fires, not only when
                    // the change arrives.
                    lastTimeReloadFired = System.currentTimeMillis();
                    eventLoader2.reloadEvents();
                }
            }
        }

    }

    /**
     * Ranges are inclusive day numbers. After a full load, partialLoad can widen minDay and maxDay
     * and replace the center on the request stored in an EventList.
     */
    private static class LoadRequest {
        private int minDay;
        private int maxDay;
        private int minCenterDay;
        private int maxCenterDay;
        private String query;
        private ArrayList queryCategories;
        private boolean reloadIfTooBig;
        private boolean hasToReload;
    }

    /**
     * Marker type with default field values; the loader never uses its own range and repeats
     * lastIncoming instead.
     */
    private static class ReloadLoadRequest extends LoadRequest {
    }

    /**
     * The current result: before and after lists from the outer ends of the loaded days plus the
     * day-ordered data between them, the request it serves, and cached colorized days and category
     * colors with their loaded ranges.
     */
    private static class EventList {
        /**
         * Replaced wholesale by setBefore; the list object is not reused.
         */
        private ArrayList before = new ArrayList();
        private final ArrayList data = new ArrayList();
        private ArrayList after = new ArrayList();
        private LoadRequest loadRequest;
        private LoadRequest lastIncoming;
        // colorizedDays
        private HashMap<String, List<int[]>> dataColorizedDays = null;
        /**
         * Sentinels that make the first Math.min and Math.max in load pick the requested bounds.
         */
        private int minDayLoadedColorizedDays = Integer.MAX_VALUE;
        private int maxDayLoadedColorizedDays = Integer.MIN_VALUE;
        // msCategoryColors
        private HashMap<Integer, Integer> msCategoryColors = null;

        /**
         * Same sentinels for the event days actually loaded; isPartial relies on them.
         */
        private int minDayLoaded = Integer.MAX_VALUE;
        private int maxDayLoaded = Integer.MIN_VALUE;

        public void setBefore(ArrayList before) {
            this.before = before;
        }

        /**
         * Inserts the chunk at index 0, so lower chunks end up first; a null chunk is ignored.
         */
        public void addDataBefore(ArrayList data) {
            if (data == null) {
                return;
            }
            this.data.addAll(0, data);
        }

        public void addDataAfter(ArrayList data) {
            if (data == null) {
                return;
            }
            this.data.addAll(data);
        }

        public void setAfter(ArrayList after) {
            this.after = after;
        }

        public void setColorizedDays(HashMap<String, List<int[]>> colorizedDays) {
            this.dataColorizedDays = colorizedDays;
        }

        public void setMsCategoryColors(HashMap<Integer, Integer> msCategoryColors) {
            this.msCategoryColors = msCategoryColors;
        }

        /**
         * Counts all three lists, so load treats a result as empty only when none of them holds
         * anything.
         */
        public int size() {
            return data.size() + before.size() + after.size();
        }

        /**
         * Builds a new list on every call, in the order before, data, after.
         */
        private ArrayList getList() {
            ArrayList result = new ArrayList(size());
            result.addAll(before);
            result.addAll(data);
            result.addAll(after);
            return result;
        }

        /**
         * True while the loaded days do not yet cover the requested range. During a full load of
         * 100 to 400 with center 240 to 250, it stays true after 240 to 250 and after 251 to 400,
         * and becomes false once the chunk 100 to 166 completes.
         */
        private boolean isPartial() {
            return loadRequest.maxDay > maxDayLoaded || loadRequest.minDay < minDayLoaded;
        }

        private HashMap<String, List<int[]>> getColorizedDays() {
            return dataColorizedDays;
        }

        private HashMap<Integer, Integer> getMsCategoryColors() {
            return msCategoryColors;
        }
    }
}
