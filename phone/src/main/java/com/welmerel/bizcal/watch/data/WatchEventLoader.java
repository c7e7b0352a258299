/*
 * Keeps the watch's copy of calendar items, tasks and birthdays in step with the phone over the
 * Wearable data layer, and hands them to UI listeners, tiles and complications. One shared
 * instance listens for data items. Numbered "/items" packages are staged in a temporary list until
 * the last one arrives, then copied into the received list, cached per package in default shared
 * preferences, and published. Other paths carry collections, settings, item details and pro
 * status. User edits are applied at once to every in-memory list, remembered in maps so packages
 * of a load already underway do not undo them, and sent to the phone with SendMessage. When
 * nothing has arrived yet, LoaderThread asks the phone and may fall back to cached packages
 * younger than a given age, while connection state comes from capability callbacks and from send
 * results reported through ConnectionInfoListener.
 */
package com.welmerel.bizcal.watch.data;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.wear.tiles.TileService;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester;

import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.complications.WatchTextComplicationDataSourceService;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.misc.ConnectionInfoListener;
import com.welmerel.bizcal.watch.misc.DetailsReceivedListener;
import com.welmerel.bizcal.watch.misc.ItemReceivedListener;
import com.welmerel.bizcal.watch.misc.SendMessage;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchBirthday;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchEventAttendee;
import com.welmerel.bizcal.watch.model.WatchLinkedContact;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.model.util.WatchReminder;
import com.welmerel.bizcal.watch.ui.tiles.AgendaTileService;
import com.welmerel.bizcal.watch.ui.tiles.UpcomingEventTileService;
import com.welmerel.bizcal.watch.ui.tiles.UpcomingTaskTileService;
import com.welmerel.calendar.R;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds the item lists, the pending-edit maps and the connection state for the whole process. Its
 * methods are called from the UI, from the data layer listener and from LoaderThread, and only
 * some of them are synchronized.
 */
public class WatchEventLoader implements DataClient.OnDataChangedListener, ConnectionInfoListener {
    /**
     * Window after a loader start during which isLoadInProgress reports true: 2 * 60 * 1000 =
     * 120000 ms, so a loader started 90000 ms ago still counts as running and one started 130000
     * ms ago does not.
     */
    public static final long MAX_LOADING_TIME = 2 * 60 * 1000L; // 2 minutes
    /**
     * Largest cache age accepted by getItemsForTile, by the cache-only loader and by LoaderThread
     * when the phone is known to be disconnected. The age is measured from the "Timestamp" key,
     * which every saved package rewrites.
     */
    public static final long SHARED_PREFERENCES_MAX_VALID_TIME = 14 * DateUtils.DAY_IN_MILLIS; // 2 weeks
    /**
     * Shorter cache age LoaderThread uses when the connection state is connected or still unknown,
     * so older cached data is not shown while the phone may answer.
     */
    public static final long SHARED_PREFERENCES_RECENT_TIME = 3 * DateUtils.DAY_IN_MILLIS; // 3 days
    /**
     * Capability that the phone app's nodes advertise; a nearby node with it counts as a
     * connection.
     */
    private static final String CAPABILITY_PHONE_APP = "verify_remote_bizcal_2_phone_app_1";
    /**
     * The state starts unknown, and then isDeviceConnected and isDeviceDisconnected both return
     * false until a capability change or a send result sets one of the other two values.
     */
    private static final int CONNECTION_STATE_UNKNOWN = 0;
    private static final int CONNECTION_STATE_CONNECTED = 1;
    private static final int CONNECTION_STATE_NOT_CONNECTED = 2;
    /**
     * Cap on cached packages: package indexes 0 to 9 are the only ones saved, and
     * removeOldDataFromSharedPreferences clears slots only up to index 9.
     */
    private static final int MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES = 10;
    @SuppressLint("StaticFieldLeak")
    private static volatile WatchEventLoader sEventLoader;
    private final Context mContext;
    private final Handler mPublishHandler = new Handler(Looper.getMainLooper());
    /**
     * Last complete item set from the phone. It is filled only when the final package of a batch
     * arrives, and LoaderThread may reset it to an empty list before a new request.
     */
    private ArrayList<MinimalBaseItem> mItemsReceived;
    /**
     * Staging list for the packages of the batch now arriving; package 0 replaces it and it is
     * emptied again after the last package has been published.
     */
    private ArrayList<MinimalBaseItem> mTempItemsLoadedFromDevice;
    /**
     * Items read from the cache and published while no phone data exists; publishItems sets it on
     * cache publishes and clears it once a complete phone list is present.
     */
    private ArrayList<MinimalBaseItem> mItemsLoadedFromSharedPreferences;
    private ArrayList<WatchBaseCollection> mCollections;
    /**
     * Task status set on the watch since the current batch began, keyed by item id; replayed onto
     * each incoming package and replaced with a new map when the batch's last package arrives,
     * like the three maps below.
     */
    private HashMap<String, Boolean> mCheckedTasksSinceLoadingHashMap = new HashMap<>();
    /**
     * Ids deleted on the watch since the batch began; any incoming item with such an id is
     * dropped, whatever its begin time.
     */
    private HashMap<String, Boolean> mDeletedItemsSinceLoadingHashMap = new HashMap<>();
    /**
     * Latest edited copy per item id; only its begin and end are copied onto incoming items.
     */
    private HashMap<String, MinimalBaseItem> mUpdatedItemsSinceLoadingHashMap = new HashMap<>();
    /**
     * Items inserted on the watch, keyed by hash code, which restoreInsertedItems adds back to
     * phone and cache lists that lack them.
     */
    private HashMap<Long, MinimalBaseItem> mInsertedItemsSinceLoadingHashMap = new HashMap<>();
    /**
     * -1 until a caller sets it; this class only stores and returns the value.
     */
    private long mScrollToDayStartTime = -1;
    private ItemReceivedListener mItemsReceivedListener;
    private DetailsReceivedListener mDetailsReceivedListener;
    private ConnectionInfoListener mConnectionInfoListener;
    /**
     * Last task passed to updateCheckedTask, kept until resetLastUpdatedTask sets it back to null.
     */
    private WatchTask mLastUpdatedTask = null;
    private int mConnectionState = CONNECTION_STATE_UNKNOWN;
    /**
     * Wall-clock millis at which the last LoaderThread was created. A value of 0 makes
     * isLoadInProgress report no load, and it is set to 0 on disconnection, on a missing phone
     * app, on collections receipt, on "/setup_finished" and at the end of a cache-only run.
     */
    private long mLastLoaderStartedTime = 0;
    /**
     * Set while a cache read is building its list; loadItemsFromSharedPreferences will not start
     * another cache-only thread while it is true.
     */
    private boolean mItemLoadFromSharedPreferencesInProgress = false;
    /**
     * True from package 0 until the batch's last package; packages with a higher index are ignored
     * while it is false, so a batch without its start is never staged.
     */
    private boolean mFirstPackageReceived = false;
    /**
     * Julian day the phone reports as synced, taken from each items package or from the cache's
     * "SyncedUntil" key; 0 before either.
     */
    private int mSyncedUntilJulianDay;
    private boolean mTrialEnded = false;
    /**
     * When true, getEventsWithMultiDayInstances keeps only tasks unless its caller passes
     * showAllTasks.
     */
    private boolean mTasksMode = false;

    /**
     * Registers for data item changes and for changes of the phone app capability; both listeners
     * stay attached to this single instance.
     */
    private WatchEventLoader(Context context) {
        mContext = context;
        Wearable.getDataClient(mContext).addListener(this);
        // The capability listener is called when the set of nodes with the capability changes, so
        // until then the state stays as it was set by a send result or remains unknown.
        Wearable.getCapabilityClient(context)
                .addListener(capabilityInfo -> {
                    // connected if any node with the phone app is nearby
                    mConnectionState = capabilityInfo.getNodes().stream().anyMatch(Node::isNearby) ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_NOT_CONNECTED;
                    if (mConnectionInfoListener != null) {
                        // The third argument is true when connected or when nothing has been
                        // received yet; for example, a disconnect while 40 received items are held
                        // passes false.
                        boolean emptyResult = mConnectionState == CONNECTION_STATE_CONNECTED || mItemsReceived == null || mItemsReceived.isEmpty();
                        mConnectionInfoListener.isDeviceConnectedResult(mConnectionState == CONNECTION_STATE_CONNECTED, "", emptyResult);
                    }
                }
                , CAPABILITY_PHONE_APP);
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from both constructing it. Contexts passed
     * after the first call are ignored.
     */
    public static WatchEventLoader getInstance(Context context) {
        if (sEventLoader == null) {
            synchronized (WatchEventLoader.class) {
                if (sEventLoader == null) {
                    sEventLoader = new WatchEventLoader(context);
                }
            }
        }
        return sEventLoader;
    }

    /**
     * One listener of each kind is kept; a new one replaces the old, and with null the item
     * publishing in publishItems returns early.
     */
    public void setItemsReceivedListener(ItemReceivedListener listener) {
        mItemsReceivedListener = listener;
    }

    /**
     * Detail results from onDataChanged are dropped while this listener is null.
     */
    public void setDetailsReceivedListener(DetailsReceivedListener listener) {
        mDetailsReceivedListener = listener;
    }

    /**
     * Receives connection, phone-app-installed and pro status results; every use below checks it
     * for null first.
     */
    public void setConnectionInfoListener(ConnectionInfoListener listener) {
        mConnectionInfoListener = listener;
    }

    public void setScrollToDayStartTime(long scrollToDayStartTime) {
        mScrollToDayStartTime = scrollToDayStartTime;
    }

    public long getScrollToDayStartTime() {
        return mScrollToDayStartTime;
    }

    /**
     * Publishes whatever is already in memory, then starts a phone request unless one counts as in
     * progress, and returns true only when a LoaderThread was started. Example: with received
     * items and forceReload false, the list is republished and false is returned without
     * contacting the phone; with forceReload true, the list is republished and a new request is
     * sent if no load is running.
     */
    public boolean loadItems(boolean forceReload) {
        if (mItemsReceived == null || mItemsReceived.isEmpty() || forceReload) {
            // With forceReload and received items present, the current list stays on screen while
            // the phone is asked again; otherwise cached items in memory, if any, are shown
            // meanwhile.
            if (forceReload && mItemsReceived != null && !mItemsReceived.isEmpty()) {
                publishItems(mItemsReceived, false, true);
            } else if (hasItemsLoadedFromSharedPreferences()) {
                publishItemsLoadedFromSharedPreferences();
            }
        } else {
            publishItems(mItemsReceived, false, true);
            return false; // nothing loaded from the phone
        }

        // Prevents a second thread while the last start is younger than MAX_LOADING_TIME; the
        // items shown above are still published in that case.
        if (isLoadInProgress()) {
            return false;
        }

        // The thread's constructor stamps mLastLoaderStartedTime on this thread, so a loadItems
        // call right after this one already sees a load in progress.
        new LoaderThread(false).start();

        return true;
    }

    /**
     * Reads the persisted time of the last received collections; while it is 0, this returns false
     * so every loadItems call sends a new request. Otherwise a loader started 30 s ago counts as
     * in progress, and a start time reset to 0 gives a huge difference and returns false.
     */
    public boolean isLoadInProgress() {
        long lastTimeEventsLoaded = WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(mContext);

        // if we have never loaded events yet, keep on trying to load events from the phone
        if (lastTimeEventsLoaded == 0) {
            return false;
        } else {
            return System.currentTimeMillis() - mLastLoaderStartedTime < MAX_LOADING_TIME;
        }
    }

    /**
     * Starts a cache-only LoaderThread unless a cache read is already building its list; the flag
     * is set by that read itself once the thread runs.
     */
    public void loadItemsFromSharedPreferences() {
        if (mItemLoadFromSharedPreferencesInProgress) {
            return;
        }

        new LoaderThread(true).start();
    }

    /**
     * Returns, in order of preference, the received phone list, the cached list in memory, or a
     * synchronous cache read within the two-week limit; null only when none of these has data. The
     * first two are the live lists themselves, not copies.
     */
    public ArrayList<MinimalBaseItem> getItemsForTile() {
        if (mItemsReceived != null && !mItemsReceived.isEmpty()) {
            return mItemsReceived;
        } else if (hasItemsLoadedFromSharedPreferences()) {
            // use the events from memory if there aren't any events received from the phone in this run
            return mItemsLoadedFromSharedPreferences;
        } else if (hasItemsToLoadFromSharedPreferences(SHARED_PREFERENCES_MAX_VALID_TIME)) {
            // Reads on the caller's thread with publishDirectly false, so the UI listener is not
            // notified by this read.
            return loadItemsAndCollectionsFromSharedPreferences(SHARED_PREFERENCES_MAX_VALID_TIME, false);
        }

        return null;
    }

    /**
     * Converts the items to display objects, then decides whether to forward them. A complete call
     * while phone items exist clears the cached list and drops any cache publish; a cache publish
     * while a phone batch is staging is dropped too; otherwise a cache publish is remembered as
     * the cached list. Example: a cache post arriving after package 0 of 3 has been staged is
     * discarded, so the partial phone list stays on screen. Synchronized, so posted cache
     * publishes and data layer publishes run one at a time.
     */
    private synchronized void publishItems(ArrayList<MinimalBaseItem> itemsReceived, final boolean loadedFromCache, final boolean complete) {
        if (mItemsReceivedListener == null) {
            return;
        }

        // The conversion runs before the checks below, also for calls that end up dropped.
        ArrayList<WatchBaseItem> items = getEventsWithMultiDayInstances(itemsReceived);
        if (mItemsReceived != null && !mItemsReceived.isEmpty() && complete) {
            // discard items loaded from shared preferences if there are items loaded from the phone
            mItemsLoadedFromSharedPreferences = null;
            // discard as well as incoming cache load requests if there are items loaded from the phone
            if (loadedFromCache) {
                return;
            }
        } else if (((mTempItemsLoadedFromDevice != null && !mTempItemsLoadedFromDevice.isEmpty()))) {
            // discard just the incoming shared prefs
            if (loadedFromCache) {
                return;
            }
        } else if (loadedFromCache) {
            // Remembering the list lets loadItems, getItemsForTile and later edits reuse the
            // cached items without reading preferences again.
            mItemsLoadedFromSharedPreferences = itemsReceived;
        }

        mItemsReceivedListener.publishItems(items, loadedFromCache, complete);
    }

    /**
     * Adds each item inserted on the watch since the batch began whose hash code is not yet in the
     * list, so a phone or cache list older than the insert still shows it. Example: inserts with
     * hash codes 7 and 9 and a list that holds 9 add only 7. The work grows with inserts times
     * list size.
     */
    private synchronized void restoreInsertedItems(ArrayList<MinimalBaseItem> list) {
        if (mInsertedItemsSinceLoadingHashMap != null && !mInsertedItemsSinceLoadingHashMap.isEmpty()) {
            // The label lets a match jump straight to the next inserted hash code instead of only
            // leaving the inner loop.
            itemLoop:
            for (Long hashCode : mInsertedItemsSinceLoadingHashMap.keySet()) {
                for (MinimalBaseItem item : list) {
                    if (item.getHashCode() == hashCode) {
                        continue itemLoop;
                    }
                }
                list.add(mInsertedItemsSinceLoadingHashMap.get(hashCode));
            }
        }
    }

    /**
     * Replays edits made on the watch onto a freshly received package: deleted ids are removed,
     * checked tasks get their stored status, and updated items get their stored begin and end
     * while their other fields come from the phone. Matching is by item id alone, so every
     * instance sharing that id is affected.
     */
    private void applyChangesDoneWhileLoadingFromPhone(ArrayList<MinimalBaseItem> list) {
        // An explicit iterator is needed so items can be removed while the list is being walked.
        Iterator<MinimalBaseItem> itemIterator = list.iterator();
        while (itemIterator.hasNext()) {
            MinimalBaseItem item = itemIterator.next();

            if (mDeletedItemsSinceLoadingHashMap != null && !mDeletedItemsSinceLoadingHashMap.isEmpty() && mDeletedItemsSinceLoadingHashMap.containsKey(item.getItemId())) {
                // remove deleted item even if it was loaded in the meantime again
                itemIterator.remove();
            } else {
                // update done checkbox state
                if (mCheckedTasksSinceLoadingHashMap != null && !mCheckedTasksSinceLoadingHashMap.isEmpty() && item instanceof MinimalTask && mCheckedTasksSinceLoadingHashMap.containsKey(item.getItemId())) {
                    // Boolean.TRUE.equals treats a null stored value as unchecked instead of
                    // throwing on unboxing.
                    Boolean status = mCheckedTasksSinceLoadingHashMap.get(item.getItemId());
                    ((MinimalTask) item).setStatus(Boolean.TRUE.equals(status));
                }

                // update event or task time
                if (mUpdatedItemsSinceLoadingHashMap != null && !mUpdatedItemsSinceLoadingHashMap.isEmpty() && mUpdatedItemsSinceLoadingHashMap.containsKey(item.getItemId())) {
                    MinimalBaseItem updatedItem = mUpdatedItemsSinceLoadingHashMap.get(item.getItemId());
                    if (updatedItem != null) {
                        item.setBegin(updatedItem.getBegin());
                        item.setEnd(updatedItem.getEnd());
                    }
                }
            }
        }
    }

    public boolean hasItemsLoadedFromSharedPreferences() {
        return mItemsLoadedFromSharedPreferences != null && !mItemsLoadedFromSharedPreferences.isEmpty();
    }

    /**
     * Goes straight to the listener instead of through publishItems, so none of its drop rules
     * apply; the items are marked as loaded from cache and complete.
     */
    public void publishItemsLoadedFromSharedPreferences() {
        // give the items loaded from the cache directly to the listener
        if (mItemsReceivedListener != null && mItemsLoadedFromSharedPreferences != null && !mItemsLoadedFromSharedPreferences.isEmpty()) {
            mItemsReceivedListener.publishItems(getEventsWithMultiDayInstances(mItemsLoadedFromSharedPreferences), true, true);
        }
    }

    /**
     * Each detail publisher forwards to the details listener and drops the result when none is
     * set.
     */
    private void publishSubtasks(ArrayList<WatchTask> subtasks) {
        if (mDetailsReceivedListener != null) {
            mDetailsReceivedListener.publishSubtasks(subtasks);
        }
    }

    private void publishLinkedContact(WatchLinkedContact contact) {
        if (mDetailsReceivedListener != null) {
            mDetailsReceivedListener.publishLinkedContact(contact);
        }
    }

    private void publishAttendees(ArrayList<WatchEventAttendee> attendees) {
        if (mDetailsReceivedListener != null) {
            mDetailsReceivedListener.publishAttendees(attendees);
        }
    }

    private void publishReminder(ArrayList<WatchReminder> reminder) {
        if (mDetailsReceivedListener != null) {
            mDetailsReceivedListener.publishReminder(reminder);
        }
    }

    private void publishOutlookDescription(String description) {
        if (mDetailsReceivedListener != null) {
            mDetailsReceivedListener.publishOutlookDescription(description);
        }
    }

    /**
     * Dispatches each changed data item by its URI path; deletion events are ignored. "/items",
     * "/collections" and "/subtasks" are matched as prefixes and the other paths exactly, and a
     * path matching none of them is skipped.
     */
    @Override
    @SuppressLint("VisibleForTests")
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (DataEvent event : dataEventBuffer) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                DataItem item = event.getDataItem();
                // A data item without a path cannot be dispatched, so it is skipped.
                if (item.getUri().getPath() == null) {
                    continue;
                }
                if (item.getUri().getPath().startsWith("/items")) {
                    // Any items package shows the phone app is set up, so the onboarding flag is
                    // cleared here as well as on "/setup_finished".
                    performOnboardingFinishedActions(item.getUri().getPath());

                    // Get received package with current package index and total packages number
                    int currentPackage = Integer.parseInt(item.getUri().getPath().substring("/items".length()));
                    // Package 0 starts a new batch and empties the staging list. A higher index
                    // that arrives while no batch is open is dropped; the other events in the same
                    // buffer are still handled.
                    if (currentPackage == 0) {
                        mTempItemsLoadedFromDevice = new ArrayList<>();
                        mFirstPackageReceived = true;
                    } else if (!mFirstPackageReceived) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    // Every package overwrites the synced-until day, so the one read last wins.
                    mSyncedUntilJulianDay = dataMap.getInt("SyncedUntil");
                    int totalPackages = dataMap.getInt("Packages");

                    // Indexes run from 0 to Packages - 1: with Packages 3, index 2 closes the
                    // batch, and a one-package batch opens and closes with index 0.
                    boolean lastPackageReceived = currentPackage == totalPackages - 1;

                    String itemsJson = dataMap.getString("Items");
                    MinimalBaseItem[] items = WatchModelUtil.getGson().fromJson(itemsJson, MinimalBaseItem[].class);
                    ArrayList<MinimalBaseItem> list = new ArrayList<>(Arrays.asList(items));

                    // Watch-side edits are applied before merging so the phone's possibly older
                    // copy of an item does not overwrite them.
                    applyChangesDoneWhileLoadingFromPhone(list);
                    // Inserted items are added only with package 0, so later packages of the same
                    // batch do not add them again.
                    if (currentPackage == 0) {
                        restoreInsertedItems(list);
                    }

                    // Merges into the staging list, replacing an existing entry for the same item
                    // rather than appending a second one.
                    addEventsWithoutCreatingDuplicates(list, mTempItemsLoadedFromDevice);

                    // On the last package the staged items are copied into a new received list and
                    // the edit maps start fresh for the next batch.
                    if (lastPackageReceived) {
                        mItemsReceived = new ArrayList<>();
                        mItemsReceived.addAll(mTempItemsLoadedFromDevice);

                        mCheckedTasksSinceLoadingHashMap = new HashMap<>();
                        mDeletedItemsSinceLoadingHashMap = new HashMap<>();
                        mUpdatedItemsSinceLoadingHashMap = new HashMap<>();
                        mInsertedItemsSinceLoadingHashMap = new HashMap<>();
                    }

                    // Packages before the last are published as incomplete so partial data can be
                    // shown; with complete false, publishItems neither clears the cached list nor
                    // drops on mItemsReceived.
                    publishItems(mTempItemsLoadedFromDevice, false, lastPackageReceived);

                    // Staging is emptied only after publishing, because publishItems reads it to
                    // decide whether to drop cache publishes.
                    if (lastPackageReceived) {
                        mTempItemsLoadedFromDevice = new ArrayList<>();
                        mFirstPackageReceived = false;
                    }

                    // Only this package's items are saved, under its own index, with its index and
                    // the batch's package count.
                    saveDataToSharedPreferences(list, itemsJson, currentPackage, totalPackages, lastPackageReceived);
                } else if (item.getUri().getPath().startsWith("/collections")) {

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String collectionsJson = dataMap.getString("Collections");
                    // The received collections replace the current ones and are sorted with the
                    // shared comparator.
                    mCollections = new ArrayList<>(Arrays.asList(WatchModelUtil.getGson().fromJson(collectionsJson, WatchBaseCollection[].class)));
                    mCollections.sort(WatchModelUtil.COLLECTIONS_COMPARATOR);
                    // Until a "/settings" item marks setup done, each collections item triggers a
                    // settings request that carries the collections JSON.
                    if (!WatchSettingsHelper.Setup.getSetupDone(mContext)) {
                        new SendMessage("/get_settings", collectionsJson, this, mContext).start();
                    }
                    // Writing this time is what lets isLoadInProgress start limiting requests;
                    // items packages do not set it.
                    WatchSettingsHelper.EventLoader.setLastTimeEventsLoaded(mContext, System.currentTimeMillis());

                    saveCollectionsToSharedPreferences(collectionsJson);

                    // Receiving collections ends the current load, so the next loadItems call may
                    // send a new request at once.
                    mLastLoaderStartedTime = 0;

                    updateTiles();
                } else if (item.getUri().getPath().startsWith("/subtasks")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String itemsJson = dataMap.getString("Items");

                    // Subtasks are converted with one shared Calendar and go only to the details
                    // listener; they are not merged into any item list.
                    MinimalTask[] eventsArray = WatchModelUtil.getGson().fromJson(itemsJson, MinimalTask[].class);
                    ArrayList<MinimalTask> minimalSubtasks = new ArrayList<>(Arrays.asList(eventsArray));
                    ArrayList<WatchTask> subtasks = new ArrayList<>();
                    Calendar cal = Calendar.getInstance();
                    for (MinimalTask minimalSubtask : minimalSubtasks) {
                        subtasks.add(new WatchTask().fromMinimalBaseItem(minimalSubtask, cal));
                    }
                    publishSubtasks(subtasks);
                } else if (item.getUri().getPath().equals("/settings")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    // Each value falls back to the stored setting when its key is missing, so a
                    // partial settings item leaves the other settings unchanged.
                    final int weekStartDay = dataMap.getInt("week_start_day", WatchSettingsHelper.Time.getWeekStartDay(mContext));
                    final int startTime = dataMap.getInt("start_time", WatchSettingsHelper.Time.getStartTime(mContext));
                    final int endTime = dataMap.getInt("end_time", WatchSettingsHelper.Time.getEndTime(mContext));
                    final int multiDayEventsPreference = dataMap.getInt("agenda_multi_day_events", WatchSettingsHelper.Agenda.getAgendaMultiDayEvents(mContext));
                    final boolean eventsOverMidnight = dataMap.getBoolean("agenda_events_over_midnight", WatchSettingsHelper.Agenda.getAgendaEventsOverMidnight(mContext));
                    final long standardCalendar = dataMap.getLong("standard_calendar", WatchSettingsHelper.EventDefaults.getStandardCalendar(mContext));
                    final String standardTaskList = dataMap.getString("standard_task_list", WatchSettingsHelper.EventDefaults.getStandardTaskList(mContext));
                    final int standardEventTime = dataMap.getInt("standard_event_time", WatchSettingsHelper.EventDefaults.getStandardEventTime(mContext));
                    final int snoozeAll = dataMap.getInt("snooze_all", WatchSettingsHelper.ReminderSnooze.getSnoozeAll(mContext));
                    // Read without a fallback, so a missing key stores whatever DataMap.getString
                    // returns for it, which is null.
                    final String snoozeMinutes = dataMap.getString("SnoozeMinutes");

                    WatchSettingsHelper.Time.setWeekStartDay(mContext, weekStartDay);
                    WatchSettingsHelper.Time.setStartTime(mContext, startTime);
                    WatchSettingsHelper.Time.setEndTime(mContext, endTime);
                    WatchSettingsHelper.Agenda.setAgendaMultiDayEvents(mContext, multiDayEventsPreference);
                    WatchSettingsHelper.Agenda.setAgendaEventsOverMidnight(mContext, eventsOverMidnight);
                    WatchSettingsHelper.EventDefaults.setStandardCalendar(mContext, standardCalendar);
                    WatchSettingsHelper.EventDefaults.setStandardTaskList(mContext, standardTaskList);
                    WatchSettingsHelper.EventDefaults.setStandardEventTime(mContext, standardEventTime);
                    // Any settings item marks setup done, which stops the settings requests sent
                    // on "/collections".
                    WatchSettingsHelper.Setup.setSetupDone(mContext, true);
                    WatchSettingsHelper.ReminderSnooze.setSnoozeAll(mContext, snoozeAll);
                    WatchSettingsHelper.ReminderSnooze.setSnoozeMinutes(mContext, snoozeMinutes);

                    // Watch app list options follow the same key-or-current-value pattern; no tile
                    // or complication refresh is requested after any setting in this branch.
                    WatchSettingsHelper.WatchApp.setWatchAppShowTodaysAllDayEvents(mContext, dataMap.getBoolean("watch_app_show_todays_all_day_events", WatchSettingsHelper.WatchApp.getWatchAppShowTodaysAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchApp.setWatchAppShowFutureAllDayEvents(mContext, dataMap.getBoolean("watch_app_show_future_all_day_events", WatchSettingsHelper.WatchApp.getWatchAppShowFutureAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchApp.setWatchAppHideEventsWhen(mContext, dataMap.getInt("watch_app_hide_events_when", WatchSettingsHelper.WatchApp.getWatchAppHideEventsWhen(mContext)));
                    WatchSettingsHelper.WatchApp.setWatchAppHideCompletedTasks(mContext, dataMap.getBoolean("watch_app_hide_completed_tasks", WatchSettingsHelper.WatchApp.getWatchAppHideCompletedTasks(mContext)));
                    WatchSettingsHelper.WatchApp.setWatchAppShowTodaysAllDayTasks(mContext, dataMap.getBoolean("watch_app_show_todays_all_day_tasks", WatchSettingsHelper.WatchApp.getWatchAppShowTodaysAllDayTasks(mContext)));
                    WatchSettingsHelper.WatchApp.setWatchAppShowTodaysTasksAfterDueTime(mContext, dataMap.getBoolean("watch_app_show_todays_tasks_after_due_time", WatchSettingsHelper.WatchApp.getWatchAppShowTodaysTasksAfterDueTime(mContext)));

                    // Agenda tile options, stored with the same fallback to the current value.
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowTodaysAllDayEvents(mContext, dataMap.getBoolean("watch_tile_agenda_show_todays_all_day_events", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowTodaysAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowFutureAllDayEvents(mContext, dataMap.getBoolean("watch_tile_agenda_show_future_all_day_events", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowFutureAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaHideEventsWhen(mContext, dataMap.getInt("watch_tile_agenda_hide_events_when", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaHideEventsWhen(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowOnlyTodaysEvents(mContext, dataMap.getBoolean("watch_tile_agenda_show_only_todays_events", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowOnlyTodaysEvents(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaDateFormat(mContext, dataMap.getInt("watch_tile_agenda_date_format", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaDateFormat(mContext)));

                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowTasks(mContext, dataMap.getBoolean("watch_tile_agenda_show_tasks", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowTasks(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowTodaysAllDayTasks(mContext, dataMap.getBoolean("watch_tile_agenda_show_todays_all_day_tasks", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowTodaysAllDayTasks(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowTodaysTasksAfterDueTime(mContext, dataMap.getBoolean("watch_tile_agenda_show_todays_tasks_after_due_time", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowTodaysTasksAfterDueTime(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowOnlyTodaysTasks(mContext, dataMap.getBoolean("watch_tile_agenda_show_only_todays_tasks", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowOnlyTodaysTasks(mContext)));

                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowTodaysBirthdays(mContext, dataMap.getBoolean("watch_tile_agenda_show_todays_birthdays", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowTodaysBirthdays(mContext)));
                    WatchSettingsHelper.WatchTileAgenda.setWatchTileAgendaShowFutureBirthdays(mContext, dataMap.getBoolean("watch_tile_agenda_show_future_birthdays", WatchSettingsHelper.WatchTileAgenda.getWatchTileAgendaShowFutureBirthdays(mContext)));

                    // Next-event tile options, stored with the same fallback to the current value.
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowTodaysAllDayEvents(mContext, dataMap.getBoolean("watch_tile_next_event_show_todays_all_day_events", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowFutureAllDayEvents(mContext, dataMap.getBoolean("watch_tile_next_event_show_future_all_day_events", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowFutureAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventHideEventsWhen(mContext, dataMap.getInt("watch_tile_next_event_hide_events_when", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventHideEventsWhen(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowOnlyTodaysEvents(mContext, dataMap.getBoolean("watch_tile_next_event_show_only_todays_events", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowOnlyTodaysEvents(mContext)));

                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowTasks(mContext, dataMap.getBoolean("watch_tile_next_event_show_tasks", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTasks(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowCheckboxesTasks(mContext, dataMap.getBoolean("watch_tile_next_event_show_checkboxes_tasks", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowCheckboxesTasks(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowTodaysAllDayTasks(mContext, dataMap.getBoolean("watch_tile_next_event_show_todays_all_day_tasks", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysAllDayTasks(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowTodaysTasksAfterDueTime(mContext, dataMap.getBoolean("watch_tile_next_event_show_todays_tasks_after_due_time", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysTasksAfterDueTime(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowOnlyTodaysTasks(mContext, dataMap.getBoolean("watch_tile_next_event_show_only_todays_tasks", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowOnlyTodaysTasks(mContext)));

                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowTodaysBirthdays(mContext, dataMap.getBoolean("watch_tile_next_event_show_todays_birthdays", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowTodaysBirthdays(mContext)));
                    WatchSettingsHelper.WatchTileNextEvent.setWatchTileNextEventShowFutureBirthdays(mContext, dataMap.getBoolean("watch_tile_next_event_show_future_birthdays", WatchSettingsHelper.WatchTileNextEvent.getWatchTileNextEventShowFutureBirthdays(mContext)));

                    // Tasks tile options, stored with the same fallback to the current value.
                    WatchSettingsHelper.WatchTileTasks.setWatchTileTasksShowCheckboxesTasks(mContext, dataMap.getBoolean("watch_tile_tasks_show_checkboxes_tasks", WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowCheckboxesTasks(mContext)));
                    WatchSettingsHelper.WatchTileTasks.setWatchTileTasksShowTodaysAllDayTasks(mContext, dataMap.getBoolean("watch_tile_tasks_show_todays_all_day_tasks", WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowTodaysAllDayTasks(mContext)));
                    WatchSettingsHelper.WatchTileTasks.setWatchTileTasksShowTodaysTasksAfterDueTime(mContext, dataMap.getBoolean("watch_tile_tasks_show_todays_tasks_after_due_time", WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowTodaysTasksAfterDueTime(mContext)));
                    WatchSettingsHelper.WatchTileTasks.setWatchTileTasksShowOnlyTodaysTasks(mContext, dataMap.getBoolean("watch_tile_tasks_show_only_todays_tasks", WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowOnlyTodaysTasks(mContext)));
                    WatchSettingsHelper.WatchTileTasks.setWatchTileTasksDateFormat(mContext, dataMap.getInt("watch_tile_tasks_date_format", WatchSettingsHelper.WatchTileTasks.getWatchTileTasksDateFormat(mContext)));

                    // Next-task tile options, stored with the same fallback to the current value.
                    WatchSettingsHelper.WatchTileNextTask.setWatchTileNextTaskShowCheckboxesTasks(mContext, dataMap.getBoolean("watch_tile_next_task_show_checkboxes_tasks", WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowCheckboxesTasks(mContext)));
                    WatchSettingsHelper.WatchTileNextTask.setWatchTileNextTaskShowTodaysAllDayTasks(mContext, dataMap.getBoolean("watch_tile_next_task_show_todays_all_day_tasks", WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowTodaysAllDayTasks(mContext)));
                    WatchSettingsHelper.WatchTileNextTask.setWatchTileNextTaskShowTodaysTasksAfterDueTime(mContext, dataMap.getBoolean("watch_tile_next_task_show_todays_tasks_after_due_time", WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowTodaysTasksAfterDueTime(mContext)));
                    WatchSettingsHelper.WatchTileNextTask.setWatchTileNextTaskShowOnlyTodaysTasks(mContext, dataMap.getBoolean("watch_tile_next_task_show_only_todays_tasks", WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowOnlyTodaysTasks(mContext)));

                    // Complication options, stored with the same fallback to the current value.
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowTodaysAllDayEvents(mContext, dataMap.getBoolean("watch_complications_show_todays_all_day_events", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowTodaysAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowFutureAllDayEvents(mContext, dataMap.getBoolean("watch_complications_show_future_all_day_events", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowFutureAllDayEvents(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsHideEventsWhen(mContext, dataMap.getInt("watch_complications_hide_events_when", WatchSettingsHelper.WatchComplications.getWatchComplicationsHideEventsWhen(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowOnlyTodaysEvents(mContext, dataMap.getBoolean("watch_complications_show_only_todays_events", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowOnlyTodaysEvents(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsDateFormat(mContext, dataMap.getInt("watch_complications_date_format", WatchSettingsHelper.WatchComplications.getWatchComplicationsDateFormat(mContext)));

                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowTasks(mContext, dataMap.getBoolean("watch_complications_show_tasks", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowTasks(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowTodaysAllDayTasks(mContext, dataMap.getBoolean("watch_complications_show_todays_all_day_tasks", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowTodaysAllDayTasks(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowTodaysTasksAfterDueTime(mContext, dataMap.getBoolean("watch_complications_show_todays_tasks_after_due_time", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowTodaysTasksAfterDueTime(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowOnlyTodaysTasks(mContext, dataMap.getBoolean("watch_complications_show_only_todays_tasks", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowOnlyTodaysTasks(mContext)));

                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowTodaysBirthdays(mContext, dataMap.getBoolean("watch_complications_show_todays_birthdays", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowTodaysBirthdays(mContext)));
                    WatchSettingsHelper.WatchComplications.setWatchComplicationsShowFutureBirthdays(mContext, dataMap.getBoolean("watch_complications_show_future_birthdays", WatchSettingsHelper.WatchComplications.getWatchComplicationsShowFutureBirthdays(mContext)));

                } else if (item.getUri().getPath().equals("/linked_contact")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String linkedContactJson = dataMap.getString("LinkedContact");
                    // Detail objects are parsed with the simple Gson instance, while item lists
                    // use getGson.
                    WatchLinkedContact contact = WatchModelUtil.getSimpleGson().fromJson(linkedContactJson, WatchLinkedContact.class);
                    publishLinkedContact(contact);
                } else if (item.getUri().getPath().equals("/attendees")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String attendeesJson = dataMap.getString("Attendees");

                    WatchEventAttendee[] attendeesArray = WatchModelUtil.getSimpleGson().fromJson(attendeesJson, WatchEventAttendee[].class);
                    ArrayList<WatchEventAttendee> itemAttendees = new ArrayList<>(Arrays.asList(attendeesArray));
                    // Attendees are sorted here, before they reach the details listener.
                    itemAttendees.sort(WatchModelUtil.ATTENDEES_COMPARATOR);
                    publishAttendees(itemAttendees);
                } else if (item.getUri().getPath().equals("/reminder")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String reminderJson = dataMap.getString("Reminder");

                    WatchReminder[] reminderArray = WatchModelUtil.getSimpleGson().fromJson(reminderJson, WatchReminder[].class);
                    ArrayList<WatchReminder> itemReminder = new ArrayList<>(Arrays.asList(reminderArray));
                    publishReminder(itemReminder);
                } else if (item.getUri().getPath().equals("/outlook_description")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String outlookDescription = dataMap.getString("OutlookDescription");
                    publishOutlookDescription(outlookDescription);
                } else if (item.getUri().getPath().equals("/setup_finished")) {
                    // Clears the onboarding flag and the loader start time, so the forced reload
                    // below is not held back by MAX_LOADING_TIME.
                    performOnboardingFinishedActions(item.getUri().getPath());
                    mLastLoaderStartedTime = 0;
                    loadItems(true); // check if there is any new data immediately
                } else if (item.getUri().getPath().equals("/pro_status")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    boolean proStatus = dataMap.getBoolean("ProStatus");

                    // A pro status item clears any trial-ended state before the result is passed
                    // on.
                    mTrialEnded = false;
                    if (mConnectionInfoListener != null) {
                        mConnectionInfoListener.proStatusResult(proStatus, false);
                    }
                } else if (item.getUri().getPath().equals("/trial_ended")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    boolean proStatus = dataMap.getBoolean("ProStatus");

                    // Trial ended is true only when this item reports no pro status.
                    mTrialEnded = !proStatus;
                    if (mConnectionInfoListener != null) {
                        mConnectionInfoListener.proStatusResult(proStatus, mTrialEnded);
                    }
                }
            }
        }
    }

    /**
     * Finds the package's latest end, earliest begin and latest begin. If the package lies
     * entirely before this week's start or starts after 31 days from now, its slot is written with
     * null items but its metadata is still stored. Example with Packages 12: indexes 0 to 9 are
     * saved with a count of 10, 10 and 11 are skipped, and nothing is removed because the count is
     * not below 10; with Packages 4, the last package removes Items4 to Items9.
     */
    private void saveDataToSharedPreferences(ArrayList<MinimalBaseItem> list, String itemsJson, int currentPackage, int totalPackages, boolean lastPackageReceived) {
        long latestTimestamp = 0L;
        // Starts at Long.MAX_VALUE so any begin lowers it; for an empty package it stays there
        // while the latest end stays 0, which is before the week start, so the items are not
        // stored.
        long earliestTimestamp = Long.MAX_VALUE;
        long latestTimestampStart = 0L;

        Calendar cal = Calendar.getInstance();
        long timeMillis = cal.getTimeInMillis();
        // The current time is read first because the same Calendar is handed to getWeekStartTime,
        // which getEventsWithMultiDayInstances relies on to move its Calendar.
        long weekStart = WatchModelDateTimeUtil.getWeekStartTime(cal, WatchSettingsHelper.Time.getWeekStartDay(mContext));

        for (MinimalBaseItem item : list) {
            latestTimestamp = Math.max(latestTimestamp, item.getEnd());
            earliestTimestamp = Math.min(earliestTimestamp, item.getBegin());
            latestTimestampStart = Math.max(latestTimestampStart, item.getBegin());
        }

        // only save items to shared preferences if they lie between the start of this week and the next 31 days
        if (latestTimestamp < weekStart || earliestTimestamp > timeMillis + 31 * DateUtils.DAY_IN_MILLIS) {
            itemsJson = null;
        }

        // The Calendar is reused to turn the latest begin into the Julian day stored as
        // SyncedUntil; for an empty package that begin is 0.
        cal.setTimeInMillis(latestTimestampStart);
        int latestTimestampStartJulianDay = SharedDateTimeUtil.getJulianDay(cal);

        // Caps the count so a batch larger than 10 packages is recorded as 10 and only indexes 0
        // to 9 are written.
        int correctedTotalPackages = Math.min(totalPackages, MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES);
        if (currentPackage < correctedTotalPackages) {
            saveItemsToSharedPreferences(itemsJson, currentPackage, correctedTotalPackages, latestTimestamp, latestTimestampStartJulianDay);
        }
        // Slots above the new count are cleared only after the last package, so a shorter batch
        // does not leave items from an earlier, longer one.
        if (lastPackageReceived && correctedTotalPackages < MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES) {
            removeOldDataFromSharedPreferences(correctedTotalPackages);
        }
    }

    /**
     * Merges list into fullList in place. Two items match when they share a non-null id and either
     * the new one has no rrule or both begin at the same time, or when the existing one has no id
     * and their hash codes are equal. Example: instances of id A with an rrule beginning at 9:00
     * and 10:00 keep two entries, while a second copy of id B without an rrule replaces the first.
     * The work grows with the product of both sizes.
     */
    private synchronized void addEventsWithoutCreatingDuplicates(ArrayList<MinimalBaseItem> list, ArrayList<MinimalBaseItem> fullList) {
        boolean alreadyInList;
        for (MinimalBaseItem item : list) {
            alreadyInList = false;
            for (int i = 0; i < fullList.size(); i++) {
                MinimalBaseItem duplicateItem = fullList.get(i);
                // prevent event instances from overriding each other
                if (item.getItemId() != null && item.getItemId().equals(duplicateItem.getItemId()) && (item.getRrule() == null || item.getBegin() == duplicateItem.getBegin()) || duplicateItem.getItemId() == null && item.getHashCode() == duplicateItem.getHashCode()) {
                    // The newer item wins, so a later package's copy replaces an earlier one at
                    // the same position.
                    fullList.set(i, item);
                    alreadyInList = true;
                    break;
                }
            }
            if (!alreadyInList) {
                fullList.add(item);
            }
        }
    }

    /**
     * Uses showAllTasks false, so tasks mode filtering applies.
     */
    public synchronized ArrayList<WatchBaseItem> getEventsWithMultiDayInstances(ArrayList<MinimalBaseItem> itemsReceived) {
        return getEventsWithMultiDayInstances(itemsReceived, false);
    }

    /**
     * Builds display objects and adds one extra copy per further day of a multi-day event, clamped
     * to a range from the week start on or before the first of this month to the week end after
     * the month three months ahead. Completed tasks are skipped when the watch app setting hides
     * them, and in tasks mode everything but tasks is skipped unless showAllTasks is true. Returns
     * an empty list for null or empty input.
     */
    public synchronized ArrayList<WatchBaseItem> getEventsWithMultiDayInstances(ArrayList<MinimalBaseItem> itemsReceived, boolean showAllTasks) {
        ArrayList<WatchBaseItem> events = new ArrayList<>();

        if (itemsReceived == null || itemsReceived.isEmpty()) {
            return events;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // The return value is ignored; the call is used for moving cal to the week start before
        // its Julian day is read.
        WatchModelDateTimeUtil.getWeekStartTime(cal, WatchSettingsHelper.Time.getWeekStartDay(mContext));
        int datesBeforeRangeStartJulianDay = SharedDateTimeUtil.getJulianDay(cal);
        cal.add(Calendar.MONTH, 3);
        // Setting the day one past the month's length rolls the Calendar to the first of the
        // following month before the week end is taken.
        cal.set(Calendar.DAY_OF_MONTH, SharedDateTimeUtil.getDaysInMonth(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)) + 1);
        WatchModelDateTimeUtil.getWeekEndTime(cal, WatchSettingsHelper.Time.getWeekStartDay(mContext));
        int datesAfterRangeEndJulianDay = SharedDateTimeUtil.getJulianDay(cal);

        for (MinimalBaseItem item : itemsReceived) {
            // Skips non-tasks in tasks mode unless showAllTasks, and completed tasks when the
            // watch app hides them.
            if ((mTasksMode && !showAllTasks && !(item instanceof MinimalTask)) || ((item instanceof MinimalTask && (((MinimalTask) item).getStatus() && WatchSettingsHelper.WatchApp.getWatchAppHideCompletedTasks(mContext))))) {
                continue;
            }
            WatchBaseItem event;
            // Items that are neither events nor tasks are built as birthdays.
            if (item instanceof MinimalEvent) {
                event = new WatchEvent().fromMinimalBaseItem(item, cal);
            } else if (item instanceof MinimalTask) {
                event = new WatchTask().fromMinimalBaseItem(item, cal);
            } else {
                event = new WatchBirthday().fromMinimalBaseItem(item, cal);
            }

            events.add(event);
            // Only events whose start and end Julian days differ get copies; tasks and birthdays
            // never do.
            if (event instanceof WatchEvent && event.getStartDay() != event.getEndDay()) {
                // duplicate long multi-day instances to the instances list
                int multiDayItemRangeStartJulianDay = Math.max(datesBeforeRangeStartJulianDay, event.getStartDay() + 1);
                int multiDayItemRangeEndJulianDay = Math.min(datesAfterRangeEndJulianDay, event.getEndDay());
                for (int i = multiDayItemRangeStartJulianDay; i <= multiDayItemRangeEndJulianDay; i++) {
                    WatchBaseItem duplicateEvent;
                    // Each copy is built from the same source item, then only its begin, start day
                    // and start minute are moved to midnight of its day, and it is flagged as a
                    // multi-day duplicate.
                    duplicateEvent = new WatchEvent().fromMinimalBaseItem(item, cal);
                    cal.setTimeInMillis(event.getBegin());
                    SharedDateTimeUtil.setToMidnight(cal);
                    // Offsets midnight of the original begin by the day difference, so i -
                    // startDay of 1 lands on the next midnight.
                    cal.add(Calendar.DAY_OF_YEAR, i - event.getStartDay());
                    duplicateEvent.setMultiDayDuplicate(true);
                    duplicateEvent.setBegin(cal.getTimeInMillis());
                    duplicateEvent.setStartDay(i);
                    duplicateEvent.setStartMinute(0);
                    events.add(duplicateEvent);
                }
            }
        }
        return events;
    }

    /**
     * Replaces the first entry with the same id whose begin equals the item's begin before the
     * edit, converting back to a minimal item; anything that is not a WatchEvent is stored as a
     * task. Example: an instance moved from 9:00 to 11:00 is found through its 9:00 original
     * begin, and instances of the same id at other times stay unchanged.
     */
    private void updateItemInList(WatchBaseItem item, ArrayList<MinimalBaseItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            MinimalBaseItem duplicateItem = list.get(i);
            // prevent event instances from overriding each other
            // have to compare the original begin time, because the begin time has already been changed in the object by this time
            if (duplicateItem.getItemId() != null && duplicateItem.getItemId().equals(item.getItemId()) && duplicateItem.getBegin() == item.getMultiDayOriginalBeginBeforeModification()) {
                list.set(i, item instanceof WatchEvent ? new MinimalEvent().fromWatchBaseItem(item) : new MinimalTask().fromWatchBaseItem(item));
                break;
            }
        }
    }

    /**
     * Applies a user edit to all three lists and republishes before the phone answers, then sends
     * the edit. The copy kept in the update map gives packages arriving during a load the new
     * begin and end. The received list is republished when it has items; otherwise the cached list
     * is republished only when staging is empty and a load counts as in progress.
     */
    public void updateItem(WatchBaseItem item, String itemJson) {
        if (item instanceof WatchEvent && !TextUtils.isEmpty(item.getRrule())) {
            // drop the rrule of the changed recurring event
            item.setRrule(null);
        }
        // Keyed by id only, so a later edit of any instance sharing that id replaces the
        // remembered one.
        mUpdatedItemsSinceLoadingHashMap.put(item.getItemId(), item instanceof WatchEvent ? new MinimalEvent().fromWatchBaseItem(item) : new MinimalTask().fromWatchBaseItem(item));

        // update events in currently displayed list
        updateItemInList(item, mItemsReceived);

        // update events currently only in memory so they are already up-to-date when they are added to the currently displayed list after the load has finished
        updateItemInList(item, mTempItemsLoadedFromDevice);

        // update items in the shared preferences results so that they reflect the correct state
        updateItemInList(item, mItemsLoadedFromSharedPreferences);

        // The cached list is republished only when neither phone list has items and a load is in
        // progress; deleteItem and insertItem use the same condition.
        if (mItemsReceived == null || mItemsReceived.isEmpty()) {
            if (mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.isEmpty()) {
                if (mItemsLoadedFromSharedPreferences != null && !mItemsLoadedFromSharedPreferences.isEmpty() && isLoadInProgress()) {
                    publishItems(mItemsLoadedFromSharedPreferences, true, true);
                }
            }
        }
        if (mItemsReceived != null && !mItemsReceived.isEmpty()) {
            // show the update directly and then update it receiving the update confirmation from the phone
            publishItems(mItemsReceived, false, true);
        }
        // Tiles and complications are asked to refresh before the message is sent; when the send
        // reports no connection for this action, isDeviceConnectedResult shows the connection-lost
        // toast.
        updateTiles();
        new SendMessage("/update_item", itemJson, this, mContext).start();
    }

    /**
     * Reads the item JSON extra, parses it and passes both on; the original JSON string, not a
     * re-serialized copy, goes to the phone. A missing or empty extra does nothing.
     */
    public void updateItem(Intent intent) {
        String itemJson = intent.getStringExtra("extra_item");
        if (!TextUtils.isEmpty(itemJson)) {
            WatchBaseItem item = WatchModelUtil.getGson().fromJson(itemJson, WatchBaseItem.class);
            updateItem(item, itemJson);
        }
    }

    /**
     * Removes only the first matching entry: one with the same id and the same begin before the
     * edit, or, for an entry without id, one with the same hash code.
     */
    private void deleteItemInList(WatchBaseItem item, ArrayList<MinimalBaseItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            MinimalBaseItem duplicateItem = list.get(i);
            if (duplicateItem.getItemId() != null && duplicateItem.getItemId().equals(item.getItemId()) && duplicateItem.getBegin() == item.getMultiDayOriginalBeginBeforeModification()) {
                list.remove(i);
                break;
            } else if (duplicateItem.getItemId() == null && duplicateItem.getHashCode() == item.getHashCode()) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Records the id as deleted so packages arriving during a load drop every item with that id,
     * removes the entry from all three lists, republishes under the same rules as updateItem, then
     * sends the delete.
     */
    public void deleteItem(WatchBaseItem item, String itemJson) {
        mDeletedItemsSinceLoadingHashMap.put(item.getItemId(), true);

        deleteItemInList(item, mItemsReceived);
        deleteItemInList(item, mTempItemsLoadedFromDevice);

        // delete items in the shared preferences results so that they reflect the correct state
        deleteItemInList(item, mItemsLoadedFromSharedPreferences);

        if (mItemsReceived == null || mItemsReceived.isEmpty()) {
            if (mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.isEmpty()) {
                if (mItemsLoadedFromSharedPreferences != null && !mItemsLoadedFromSharedPreferences.isEmpty() && isLoadInProgress()) {
                    publishItems(mItemsLoadedFromSharedPreferences, true, true);
                }
            }
        }
        if (mItemsReceived != null && !mItemsReceived.isEmpty()) {
            // show the changes directly and then update it receiving the update confirmation from the phone
            publishItems(mItemsReceived, false, true);
        }

        updateTiles();
        new SendMessage("/delete_item", itemJson, this, mContext).start();
    }

    /**
     * Same extra handling as the Intent variant of updateItem; an empty extra deletes nothing.
     */
    public void deleteItem(Intent intent) {
        String itemJson = intent.getStringExtra("extra_item");
        if (!TextUtils.isEmpty(itemJson)) {
            WatchBaseItem item = WatchModelUtil.getGson().fromJson(itemJson, WatchBaseItem.class);
            deleteItem(item, itemJson);
        }
    }

    /**
     * Converts the new item to a minimal item and remembers it by hash code so
     * restoreInsertedItems re-adds it to incoming lists until the batch's last package replaces
     * the map. It is appended to whichever lists hold data, and when none does, a one-item list is
     * published on its own.
     */
    public void insertItem(Intent intent) {
        String itemJson = intent.getStringExtra("extra_item");
        if (!TextUtils.isEmpty(itemJson)) {
            WatchBaseItem watchBaseItem = WatchModelUtil.getGson().fromJson(itemJson, WatchBaseItem.class);
            // Anything that is not a WatchEvent is stored as a task.
            MinimalBaseItem item = watchBaseItem instanceof WatchEvent ? new MinimalEvent().fromWatchBaseItem(watchBaseItem) : new MinimalTask().fromWatchBaseItem(watchBaseItem);
            // The map write is synchronized because restoreInsertedItems, synchronized on the same
            // object, iterates it.
            synchronized (this) {
                mInsertedItemsSinceLoadingHashMap.put(item.getHashCode(), item);
            }

            boolean hasAnyListActiveNow = false;
            // show the changes directly and then update it receiving the update confirmation from the phone
            if (mItemsReceived == null || mItemsReceived.isEmpty()) {
                if (mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.isEmpty()) {
                    if (mItemsLoadedFromSharedPreferences != null && !mItemsLoadedFromSharedPreferences.isEmpty() && isLoadInProgress()) {
                        mItemsLoadedFromSharedPreferences.add(item);
                        publishItems(mItemsLoadedFromSharedPreferences, true, true);
                        hasAnyListActiveNow = true;
                    }
                }
            }
            // Unlike the cache case, the received list gets the item whenever it has items,
            // regardless of load state.
            if (mItemsReceived != null && !mItemsReceived.isEmpty()) {
                hasAnyListActiveNow = true;
                mItemsReceived.add(item);
                publishItems(mItemsReceived, false, true);
            }
            // Staging gets the item without a publish, so it is still there when staging becomes
            // the received list.
            if (mTempItemsLoadedFromDevice != null && !mTempItemsLoadedFromDevice.isEmpty()) {
                mTempItemsLoadedFromDevice.add(item);
            }

            if (!hasAnyListActiveNow) {
                // for the fallback fragment
                ArrayList<MinimalBaseItem> list = new ArrayList<>();
                list.add(item);
                // Neither from cache nor complete, so publishItems forwards the list without
                // storing it as the cached list.
                publishItems(list, false, false);
            }

            updateTiles();

            new SendMessage("/insert_item", itemJson, this, mContext).start();
        }
    }

    /**
     * Sets the status on the first entry with the same id, casting it to a task; unlike the update
     * and delete lookups it does not compare begin times.
     */
    private void updateCheckedTaskInList(WatchBaseItem item, ArrayList<MinimalBaseItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            MinimalBaseItem duplicateItem = list.get(i);
            if (duplicateItem.getItemId() != null && duplicateItem.getItemId().equals(item.getItemId())) {
                ((MinimalTask) duplicateItem).setStatus(((WatchTask) item).getStatus());
                break;
            }
        }
    }

    /**
     * Ignores anything that is not a task. The status is recorded by id so incoming packages keep
     * it, applied to all three lists, tiles refreshed, and the task sent to the phone.
     */
    public void updateCheckedTask(WatchBaseItem item) {
        if (item instanceof WatchTask) {
            // save the task info temporarily for use by the tasks tile
            mLastUpdatedTask = (WatchTask) item;

            mCheckedTasksSinceLoadingHashMap.put(item.getItemId(), mLastUpdatedTask.getStatus());

            // update tasks in currently displayed lists, so the changes are visible before receiving the changes from the phone
            updateCheckedTaskInList(item, mItemsReceived);
            updateCheckedTaskInList(item, mTempItemsLoadedFromDevice);

            // update items in the shared preferences results so that they reflect the correct state
            updateCheckedTaskInList(item, mItemsLoadedFromSharedPreferences);

            updateTiles();

            // The item is serialized here because, unlike the other edit methods, no incoming JSON
            // is passed in.
            String itemJson = WatchModelUtil.getGson().toJson(item);
            new SendMessage("/update_checked_task", itemJson, this, mContext).start();
        }
    }

    /**
     * Requests a refresh of three tiles and of every complication of the text data source.
     */
    private void updateTiles() {
        TileService.getUpdater(mContext).requestUpdate(UpcomingEventTileService.class);
        TileService.getUpdater(mContext).requestUpdate(UpcomingTaskTileService.class);
        TileService.getUpdater(mContext).requestUpdate(AgendaTileService.class);
        // TasksTileService is not built: it needs a newer AgendaTileService than the one in the tree.

        ComplicationDataSourceUpdateRequester.create(
                mContext, new ComponentName(mContext, WatchTextComplicationDataSourceService.class)).requestUpdateAll();
    }

    public void showErrorMessage() {
        // Posted to the main looper because a Toast needs a looper thread and this is reached from
        // send result callbacks.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, R.string.connection_lost, Toast.LENGTH_LONG).show());
    }

    /**
     * Returns the last task given to updateCheckedTask, or null before any or after
     * resetLastUpdatedTask.
     */
    public WatchTask getLastUpdatedTask() {
        return mLastUpdatedTask;
    }

    public void resetLastUpdatedTask() {
        mLastUpdatedTask = null;
    }

    /**
     * Only sends the request; detail items arriving on the detail paths are passed by
     * onDataChanged to the details listener.
     */
    public void loadDetails(WatchBaseItem item) {
        String itemJson = WatchModelUtil.getGson().toJson(item);
        new SendMessage("/get_details", itemJson, this, mContext).start();
    }

    /**
     * Sends the serialized item; a failed send for this action while disconnected shows the
     * connection-lost toast.
     */
    public void openOnPhone(WatchBaseItem item) {
        String itemJson = WatchModelUtil.getGson().toJson(item);
        new SendMessage("/open_on_phone", itemJson, this, mContext).start();
    }

    public int getSyncedUntilJulianDay() {
        return mSyncedUntilJulianDay;
    }

    public boolean getTrialEnded() {
        return mTrialEnded;
    }

    public ArrayList<WatchBaseCollection> getCollections() {
        return mCollections;
    }

    /**
     * Both connection checks return false while the state is still unknown.
     */
    public boolean isDeviceConnected() {
        return mConnectionState == CONNECTION_STATE_CONNECTED;
    }

    public boolean isDeviceDisconnected() {
        return mConnectionState == CONNECTION_STATE_NOT_CONNECTED;
    }

    /**
     * Send result callback, since this loader passes itself to SendMessage. It stores the
     * connection state and forwards the result; a disconnection also clears the loader start time
     * so the next loadItems can retry at once. For item and pro status requests with nothing
     * received, reachable capability nodes are checked again; for user edits while disconnected,
     * the connection-lost toast is shown.
     */
    @Override
    public void isDeviceConnectedResult(boolean deviceConnected, String action, boolean trySecondAttempt) {
        mConnectionState = deviceConnected ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_NOT_CONNECTED;

        if (!deviceConnected) {
            mLastLoaderStartedTime = 0;
        }

        boolean emptyResult = false;
        // Only the two fetch actions can report an empty result; for example "/get_items" while
        // mItemsReceived is empty gives true.
        if (action.equals("/get_items") || action.equals("/get_pro_status")) {
            emptyResult = mItemsReceived == null || mItemsReceived.isEmpty();
        }

        if (mConnectionInfoListener != null) {
            mConnectionInfoListener.isDeviceConnectedResult(deviceConnected, action, emptyResult);
        }

        if (emptyResult) {
            // check the connection again, this time with the reachable nodes of the capability
            if (deviceConnected) {
                // FILTER_REACHABLE limits the nodes to reachable ones. No nodes at all is reported
                // as the phone app not installed, and nodes of which none is nearby as not
                // connected; a nearby node only updates the state.
                Wearable.getCapabilityClient(mContext).getCapability(CAPABILITY_PHONE_APP, CapabilityClient.FILTER_REACHABLE)
                        .addOnSuccessListener(capabilityInfo -> {
                            int newState = capabilityInfo.getNodes().stream().anyMatch(Node::isNearby) ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_NOT_CONNECTED;
                            mConnectionState = newState;
                            if (mConnectionInfoListener != null) {
                                if (capabilityInfo.getNodes().isEmpty()) {
                                    mConnectionInfoListener.isPhoneAppInstalledResult(false, action);
                                } else if (newState == CONNECTION_STATE_NOT_CONNECTED) {
                                    mConnectionInfoListener.isDeviceConnectedResult(false, action, true);
                                }
                            }
                        });
            }
        } else {
            // Inform about the connection error for changes made by the user
            if ((action.equals("/delete_item") || action.equals("/insert_item") || action.equals("/update_item") || action.equals("/update_checked_task") || action.equals("/open_on_phone")) && !deviceConnected) {
                showErrorMessage();
            }
        }
    }

    /**
     * The send result comes back through isDeviceConnectedResult with action "/get_pro_status",
     * where an empty received list triggers the reachability check.
     */
    public void loadProStatus() {
        new SendMessage("/get_pro_status", "", this, mContext).start();
    }

    /**
     * Empty, because pro status reaches the UI listener from onDataChanged.
     */
    @Override
    public void proStatusResult(boolean proStatus, boolean trialEnded) {

    }

    /**
     * Only the negative case is handled: clearing the loader start time lets the next loadItems
     * send a request at once.
     */
    @Override
    public void isPhoneAppInstalledResult(boolean phoneInstalled, String action) {
        if (!phoneInstalled) {
            mLastLoaderStartedTime = 0;
        }
    }

    /**
     * Sets the time isLoadInProgress compares with; 0 allows an immediate new request.
     */
    public void setLastLoaderStartedTime(long lastLoaderStartedTime) {
        this.mLastLoaderStartedTime = lastLoaderStartedTime;
    }

    /**
     * Read by getEventsWithMultiDayInstances on the next conversion; the current lists are not
     * republished here.
     */
    public void setTasksMode(boolean tasksModeEnabled) {
        mTasksMode = tasksModeEnabled;
    }

    public boolean getTasksMode() {
        return mTasksMode;
    }

    /**
     * Writes one package under index-suffixed keys plus the shared keys in one asynchronous apply.
     * Packages is rewritten with the capped count and Timestamp with the current time on every
     * package, so the cache's age is measured from its newest package. Putting a null string
     * removes the Items key for that index, so loading skips it.
     */
    private void saveItemsToSharedPreferences(String itemsJson, int packageNumber, int totalPackages, long latestTimestamp, int latestTimestampStartJulianDay) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        editor.putInt("Packages", totalPackages);
        if (itemsJson != null) {
            // only set if items are saved
            editor.putInt("SyncedUntil", latestTimestampStartJulianDay);
        }
        editor.putLong("Timestamp", System.currentTimeMillis());
        editor.putLong("LastEndTime" + packageNumber, latestTimestamp);
        editor.putString("Items" + packageNumber, itemsJson);

        editor.apply();
    }

    /**
     * Stored for loadCollectionsFromSharedPreferences, which reads it only after cached items were
     * found.
     */
    private void saveCollectionsToSharedPreferences(String collectionsJson) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString("Collections", collectionsJson);
        editor.apply();
    }

    /**
     * Removes Items keys from the new count up to index 9; packagesSaved 4 removes Items4 to
     * Items9. LastEndTime keys stay, but loading reads only indexes below Packages.
     */
    private void removeOldDataFromSharedPreferences(int packagesSaved) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        for (int i = packagesSaved; i < MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES; i++) {
            editor.remove("Items" + i);
        }
        editor.apply();
    }

    /**
     * Acts only while the persisted flag is set: it clears the flag and reports the phone app as
     * installed, passing the data path as the action, so later calls do nothing until the flag is
     * set again.
     */
    private void performOnboardingFinishedActions(String extra) {
        if (WatchSettingsHelper.Setup.getPhoneAppNotInstalledOrOnboardingNotFinished(mContext)) {
            WatchSettingsHelper.Setup.setPhoneAppNotInstalledOrOnboardingNotFinished(mContext, false);
            if (mConnectionInfoListener != null) {
                mConnectionInfoListener.isPhoneAppInstalledResult(true, extra);
            }
        }
    }

    /**
     * True when the newest saved package is younger than maxAge and a positive package count is
     * stored; a Timestamp 3 days old with maxAge 14 days and Packages 2 gives true. It does not
     * check that any Items key still exists.
     */
    public boolean hasItemsToLoadFromSharedPreferences(long maxAge) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        long timestamp = prefs.getLong("Timestamp", 0);
        long age = System.currentTimeMillis() - timestamp;
        if (age < maxAge) {
            int totalPackages = prefs.getInt("Packages", -1);
            return totalPackages > 0;
        }
        return false;
    }

    /**
     * Rebuilds the item list from cached packages when the cache is younger than maxAge, skipping
     * packages whose latest end is before this week's start. Items are merged without duplicates,
     * inserted items re-added, the list optionally posted for publishing, and collections loaded
     * only when items were. Returns an empty list when the cache is too old or holds no packages.
     */
    private ArrayList<MinimalBaseItem> loadItemsAndCollectionsFromSharedPreferences(long maxAge, boolean publishDirectly) {
        mItemLoadFromSharedPreferencesInProgress = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        long timestamp = prefs.getLong("Timestamp", 0);
        final ArrayList<MinimalBaseItem> list = new ArrayList<>();
        if (System.currentTimeMillis() - timestamp < maxAge) {
            int totalPackages = prefs.getInt("Packages", -1);
            if (totalPackages > 0) {
                // Defaults to 0 when no package with stored items ever wrote it.
                mSyncedUntilJulianDay = prefs.getInt("SyncedUntil", 0);

                // only use packages that end after the start of this week
                long thisWeekStartTime = WatchModelDateTimeUtil.getWeekStartTime(Calendar.getInstance(), WatchSettingsHelper.Time.getWeekStartDay(mContext));
                for (int i = 0; i < totalPackages; i++) {
                    // LastEndTime is stored even for packages whose items were not kept, so the
                    // null check below is still needed.
                    if (prefs.getLong("LastEndTime" + i, 0) >= thisWeekStartTime) {
                        String itemsJson = prefs.getString("Items" + i, null);
                        if (itemsJson != null) {
                            MinimalBaseItem[] events = WatchModelUtil.getGson().fromJson(itemsJson, MinimalBaseItem[].class);
                            ArrayList<MinimalBaseItem> eventsList = new ArrayList<>(Arrays.asList(events));
                            addEventsWithoutCreatingDuplicates(eventsList, list);
                        }
                    }
                }
                restoreInsertedItems(list);

                // reset the flag after the items have been loaded
                mItemLoadFromSharedPreferencesInProgress = false;

                if (publishDirectly) {
                    // Posted to the main looper; publishItems then drops it if phone data arrived
                    // or staging began in the meantime.
                    mPublishHandler.post(() -> publishItems(list, true, true));
                }

                // Load collections (independent of events)
                loadCollectionsFromSharedPreferences(prefs);
            }
        }
        // Cleared again here for the paths that skip the reset inside.
        mItemLoadFromSharedPreferencesInProgress = false;
        return list;
    }

    /**
     * Replaces mCollections from the cache when present, without the sort that "/collections"
     * applies; with no cached value it returns the current field, which may be null.
     */
    public ArrayList<WatchBaseCollection> loadCollectionsFromSharedPreferences(SharedPreferences prefs) {
        String collectionsJson = prefs.getString("Collections", null);
        if (collectionsJson != null) {
            WatchBaseCollection[] collections = WatchModelUtil.getGson().fromJson(collectionsJson, WatchBaseCollection[].class);
            mCollections = new ArrayList<>(Arrays.asList(collections));
        }

        return mCollections;
    }

    /**
     * Each instance runs one load: a phone request with an optional cache fallback, or a
     * cache-only read. The constructor stamps the start time on the creating thread, so
     * isLoadInProgress sees it before run begins.
     */
    private class LoaderThread extends Thread {

        private final boolean onlyFromSharedPreferences;

        LoaderThread(boolean onlyFromSharedPreferences) {
            this.onlyFromSharedPreferences = onlyFromSharedPreferences;
            mLastLoaderStartedTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (!onlyFromSharedPreferences) {
                // have to check this before intializing the received items and having the incoming items in memory
                boolean allowRefreshFromSharedPreferencesAfterAppUpdateRequestToPhoneFailed = (mItemsReceived == null || mItemsReceived.isEmpty()) && (mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.isEmpty()) && !hasItemsLoadedFromSharedPreferences();

                // The received list is reset when nothing is loaded yet, collections are missing,
                // or the phone is connected; with a known disconnection or unknown state and data
                // in memory, the old list is kept.
                if (mItemsReceived == null || mCollections == null || mConnectionState == CONNECTION_STATE_CONNECTED) {
                    // reset the object to make sure there aren't any changes from the last loader run in it, before we load new data from shared preferences or the phone
                    mItemsReceived = new ArrayList<>();
                    if (mCollections == null) {
                        // set collections object if it hasn't been set
                        mCollections = new ArrayList<>();
                    }
                }

                // The send result returns to isDeviceConnectedResult with action "/get_items",
                // which may trigger the reachability check.
                new SendMessage("/get_items", String.valueOf(2532000), WatchEventLoader.this, mContext).start();

                // only load from the shared preferences if no items are in memory yet
                if (allowRefreshFromSharedPreferencesAfterAppUpdateRequestToPhoneFailed) {
                    // A known disconnection allows a cache up to 14 days old, connected or unknown
                    // only 3 days; a 5-day-old cache is used offline but not while the phone may
                    // answer.
                    long refreshTime = SHARED_PREFERENCES_MAX_VALID_TIME;

                    if (mConnectionState != CONNECTION_STATE_NOT_CONNECTED) {
                        refreshTime = SHARED_PREFERENCES_RECENT_TIME;
                    }

                    loadItemsAndCollectionsFromSharedPreferences(refreshTime, true);
                }

            } else {
                // Cache-only run: publishes through the main looper, then clears the start time so
                // this run does not keep phone requests waiting.
                loadItemsAndCollectionsFromSharedPreferences(SHARED_PREFERENCES_MAX_VALID_TIME, true);

                mLastLoaderStartedTime = 0;
            }
        }
    }
}
