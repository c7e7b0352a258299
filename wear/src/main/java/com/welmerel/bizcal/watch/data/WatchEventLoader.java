/*
 * Keeps the watch's copy of calendar items, collections and settings in step with the phone over
 * the Wearable data layer, and hands results to registered listeners, tiles and complications.
 * Requests go out through SendMessage, and data items arrive in onDataChanged, where "/items" data
 * comes in numbered packages that are gathered in mTempItemsLoadedFromDevice and moved into
 * mItemsReceived at the final one. Each package is also written to default SharedPreferences, and
 * when phone data is missing those stored packages are loaded and published instead. Edits made on
 * the watch change the in-memory lists at once and are sent to the phone. They are also kept in
 * four pending maps that are reapplied to packages arriving before the current sync ends. One
 * process-wide instance is shared through getInstance.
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
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.wear.tiles.TileService;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester;

import com.welmerel.bizcal.R;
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
import java.util.concurrent.TimeUnit;

public class WatchEventLoader implements DataClient.OnDataChangedListener, ConnectionInfoListener {
    private final Context mContext;
    /**
     * Process-wide singleton, created lazily in getInstance; volatile so the double-checked lock
     * there sees a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile WatchEventLoader sEventLoader;

    /**
     * Upper bound on stored item packages: indexes 0 to 9 are saved, and later packages are still
     * merged in memory but not stored.
     */
    private static final int MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES = 10;
    /**
     * 14 days in milliseconds (1000*60*60*24*14 = 1,209,600,000, still within int range); stored
     * data older than this is never loaded.
     */
    public static final long SHARED_PREFERENCES_MAX_VALID_TIME = 1000 * 60 * 60 * 24 * 14;
    /**
     * 3 days in milliseconds (259,200,000); the freshness limit for stored data when the phone is
     * not known to be disconnected.
     */
    public static final long SHARED_PREFERENCES_RECENT_TIME = 1000 * 60 * 60 * 24 * 3;
    /**
     * 2 minutes (120,000 ms); a load started less than this long ago counts as still running in
     * isLoadInProgress.
     */
    public static final long MAX_LOADING_TIME = 1000 * 60 * 2;
    /**
     * The state stays UNKNOWN until the capability listener or isDeviceConnectedResult reports.
     */
    private static final int CONNECTION_STATE_UNKNOWN = 0;
    private static final int CONNECTION_STATE_CONNECTED = 1;
    private static final int CONNECTION_STATE_NOT_CONNECTED = 2;
    /**
     * Capability name used to find nodes running the phone app, both for change notifications in
     * the constructor and for the reachability check in isDeviceConnectedResult.
     */
    private static final String CAPABILITY_PHONE_APP = "verify_remote_bizcal_2_phone_app_1";
    /**
     * Items from the last complete phone sync; null before any load, replaced when a final package
     * arrives, and emptied by a forced LoaderThread refresh.
     */
    private ArrayList<MinimalBaseItem> mItemsReceived;
    /**
     * Packages of the sync in progress, merged here from package 0 up to the final package, then
     * reset to an empty list.
     */
    private ArrayList<MinimalBaseItem> mTempItemsLoadedFromDevice;
    private ArrayList<WatchBaseCollection> mCollections;
    /**
     * Task id to checked status for tasks toggled on the watch since the last complete sync;
     * applied to incoming packages and cleared at the final package.
     */
    private HashMap<String, Boolean> mCheckedTasksSinceLoadingHashMap = new HashMap<>();
    /**
     * Ids of items deleted on the watch since the last complete sync; matching items are dropped
     * from incoming packages.
     */
    private HashMap<String, Boolean> mDeletedItemsSinceLoadingHashMap = new HashMap<>();
    /**
     * Id to edited item for updates made since the last complete sync; only begin and end are
     * copied onto incoming items.
     */
    private HashMap<String, MinimalBaseItem> mUpdatedItemsSinceLoadingHashMap = new HashMap<>();
    /**
     * Items created on the watch since the last complete sync, keyed by getHashCode; added back to
     * package 0 and to stored data when missing there.
     */
    private HashMap<Long, MinimalBaseItem> mInsertedItemsSinceLoadingHashMap = new HashMap<>();
    /**
     * -1 means no day has been requested.
     */
    private long mScrollToDayStartTime = -1;
    private ItemReceivedListener mItemsReceivedListener;
    private DetailsReceivedListener mDetailsReceivedListener;
    private ConnectionInfoListener mConnectionInfoListener;
    /**
     * Last task toggled through updateCheckedTask, kept until resetLastUpdatedTask.
     */
    private WatchTask mLastUpdatedTask = null;
    private int mConnectionState = CONNECTION_STATE_UNKNOWN;
    /**
     * Julian day up to which items are synced, taken from each "/items" package or from the stored
     * "SyncedUntil" value; 0 until one of those sets it.
     */
    private int mSyncedUntilJulianDay;
    /**
     * Wall-clock start of the latest LoaderThread; setting it to 0 makes isLoadInProgress false so
     * the next loadItems can start a load.
     */
    private long mLastLoaderStartedTime = 0;
    /**
     * Stored items that were published while no complete phone sync existed; set only by
     * publishItems and cleared once a final phone package is published.
     */
    private ArrayList<MinimalBaseItem> mItemsLoadedFromSharedPreferences;
    /**
     * Guards loadItemsFromSharedPreferences against starting a second storage read while one runs.
     */
    private boolean mItemLoadFromSharedPreferencesInProgress = false;
    /**
     * True between package 0 and the final package; later packages arriving without it are
     * ignored.
     */
    private boolean mFirstPackageReceived = false;
    /**
     * Set from "/trial_ended" data and reset by "/pro_status".
     */
    private boolean mTrialEnded = false;

    /**
     * Used to run publishing on the main thread, since storage reads happen on LoaderThread.
     */
    private final Handler mPublishHandler = new Handler(Looper.getMainLooper());

    /**
     * Background load that either requests items from the phone and, when nothing is in memory,
     * falls back to storage, or only reads storage.
     */
    private class LoaderThread extends Thread {
        private final boolean onlyFromSharedPreferences;

        /**
         * The start time is stamped here, on the creating thread, so isLoadInProgress already sees
         * the load before run begins.
         */
        LoaderThread(boolean onlyFromSharedPreferences) {
            this.onlyFromSharedPreferences = onlyFromSharedPreferences;
            mLastLoaderStartedTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (!onlyFromSharedPreferences) {
                // Computed before the refresh below empties mItemsReceived; computed afterwards,
                // received items would always look absent and storage would be read on every
                // connected load.
                boolean hasNoData = (((mItemsReceived == null || mItemsReceived.size() == 0) && (mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.size() == 0)) && !hasItemsLoadedFromSharedPreferences());
                // A refresh is forced when nothing has been received or loaded yet, or when the
                // phone is known to be connected.
                boolean forceSyncRefresh = (mItemsReceived == null || mCollections == null || mConnectionState == CONNECTION_STATE_CONNECTED);
                if (forceSyncRefresh) {
                    mItemsReceived = new ArrayList<>();
                    if (mCollections == null) {
                        mCollections = new ArrayList<>();
                    }
                }
                // Asks the phone for items; the fixed numeric argument is passed unchanged as the
                // message payload, and this loader is passed as the listener.
                new SendMessage("/get_items", String.valueOf(2479003), WatchEventLoader.this, mContext).start();

                if (hasNoData) {
                    // A known disconnection allows data up to 14 days old, while a connected or
                    // unknown state allows only 3 days. Example: data saved 5 days ago is shown
                    // when disconnected but skipped otherwise.
                    loadItemsAndCollectionsFromSharedPreferences(mConnectionState == CONNECTION_STATE_NOT_CONNECTED ? SHARED_PREFERENCES_MAX_VALID_TIME : SHARED_PREFERENCES_RECENT_TIME, true);
                }
            } else {
                // Storage-only loads accept the full 14 days and then clear the start time, so
                // this load never blocks a later phone request.
                loadItemsAndCollectionsFromSharedPreferences(SHARED_PREFERENCES_MAX_VALID_TIME, true);
                setLastLoaderStartedTime(0);
            }
        }
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads from both constructing. Only the Context from the first call is
     * kept; later arguments are ignored.
     */
    public static WatchEventLoader getInstance(Context context) {
        if(sEventLoader == null) {
            synchronized (WatchEventLoader.class) {
                if (sEventLoader == null) {
                    sEventLoader = new WatchEventLoader(context);
                }
            }
        }
        return sEventLoader;
    }

    private WatchEventLoader(Context context) {
        mContext = context;
        // Registers this instance for data item changes, which drive onDataChanged.
        Wearable.getDataClient(context).addListener(this);
        // Any nearby node with the phone-app capability counts as connected; an empty or
        // non-nearby node set counts as not connected.
        Wearable.getCapabilityClient(context).addListener(
                capabilityInfo -> {
                    boolean isDeviceConnected = false;
                    for (Node node : capabilityInfo.getNodes()) {
                        if (node.isNearby()) {
                            isDeviceConnected = true;
                            break;
                        }
                    }
                    mConnectionState = isDeviceConnected ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_NOT_CONNECTED;
                    if (mConnectionInfoListener != null) {
                        // The third argument is false only when the phone is not connected and
                        // received items already exist. Example: disconnected with 20 received
                        // items gives false; connected with none gives true.
                        mConnectionInfoListener.isDeviceConnectedResult(mConnectionState == CONNECTION_STATE_CONNECTED, "", !((mConnectionState != CONNECTION_STATE_CONNECTED) && mItemsReceived != null && mItemsReceived.size() != 0));
                    }
                }, CAPABILITY_PHONE_APP);
    }

    public void setItemsReceivedListener(ItemReceivedListener listener) {
        mItemsReceivedListener = listener;
    }

    public void setDetailsReceivedListener(DetailsReceivedListener listener) {
        mDetailsReceivedListener = listener;
    }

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
     * Checks if new data is available; requests it if not
     *
     * @param forceSyncRefresh If true, data will be loaded every time the method is called.
     * @return Returns true if a new request was made, false otherwise
     */
    public boolean loadItems(boolean forceSyncRefresh) {
        // Data from a finished sync exists and no refresh is asked for, so it is republished and
        // no request is made.
        if (mItemsReceived != null && mItemsReceived.size() != 0 && !forceSyncRefresh) {
            publishItems(mItemsReceived, false, true);
        } else {
            // During a forced refresh the old received items stay visible; without any, stored
            // items are shown instead until phone data arrives.
            if (forceSyncRefresh && mItemsReceived != null && mItemsReceived.size() > 0) {
                publishItems(mItemsReceived, false, true);
            } else if (hasItemsLoadedFromSharedPreferences()) {
                publishItemsLoadedFromSharedPreferences();
            }
            // No new LoaderThread starts while isLoadInProgress is true; the call then only
            // republishes and returns false.
            if (!isLoadInProgress()) {
                LoaderThread loader = new LoaderThread(false);
                loader.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false until collections have arrived once, which records a last-load time, so the
     * first load is never blocked. After that it is true for two minutes after the latest
     * LoaderThread start; a start time of 0 gives a huge difference and so false.
     */
    public boolean isLoadInProgress() {
        long lastTimeEventsLoaded = WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(mContext);
        return lastTimeEventsLoaded != 0 && System.currentTimeMillis() - mLastLoaderStartedTime < MAX_LOADING_TIME;
    }

    /**
     * Unlike loadItems this never contacts the phone; it starts a storage-only LoaderThread unless
     * a storage read is already flagged as running.
     */
    public void loadItemsFromSharedPreferences() {
        if (mItemLoadFromSharedPreferencesInProgress) {
            return;
        }
        LoaderThread loader = new LoaderThread(true);
        loader.start();
    }

    /**
     * Fallback chain for tiles: received items, then items published from storage, then a
     * synchronous storage read on the calling thread. The last step neither publishes nor caches
     * its result, so each call repeats the read, and it also refreshes mCollections. Returns null
     * when stored data is older than 14 days or absent.
     */
    public ArrayList<MinimalBaseItem> getItemsForTile() {
        if (mItemsReceived != null && mItemsReceived.size() > 0) {
            return mItemsReceived;
        } else if (hasItemsLoadedFromSharedPreferences()) {
            return mItemsLoadedFromSharedPreferences;
        } else if (hasItemsToLoadFromSharedPreferences(SHARED_PREFERENCES_MAX_VALID_TIME)) {
            return loadItemsAndCollectionsFromSharedPreferences(SHARED_PREFERENCES_MAX_VALID_TIME, false);
        }
        return null;
    }

    /**
     * Synchronized on the instance, like the other list-merging methods, so only one publish runs
     * at a time. Nothing happens without a listener. Stored items are dropped once a final phone
     * sync exists, skipped while phone packages are being gathered, and otherwise remembered so
     * later edits can change them.
     */
    private synchronized void publishItems(ArrayList<MinimalBaseItem> items, boolean fromSharedPreferences, boolean finalPackage) {
        if (mItemsReceivedListener != null) {
            ArrayList<WatchBaseItem> itemsWithMultiDayInstances = getEventsWithMultiDayInstances(items);
            // After a complete sync the stored copy is no longer needed; a late storage publish is
            // then ignored while phone data still goes through.
            if (mItemsReceived != null && mItemsReceived.size() > 0 && finalPackage) {
                //clear mItemsLoadedFromSharedPreferences
                mItemsLoadedFromSharedPreferences = null;
                if (fromSharedPreferences) {
                    return;
                }
            //Items from the phone are already arriving, so skip the stored ones
            } else if (mTempItemsLoadedFromDevice != null && mTempItemsLoadedFromDevice.size() > 0 && fromSharedPreferences) {
                return;
            } else if (fromSharedPreferences) {
                mItemsLoadedFromSharedPreferences = items;
            }
            mItemsReceivedListener.publishItems(itemsWithMultiDayInstances, fromSharedPreferences, finalPackage);
        }
    }

    /**
     * Adds back watch-created items that the list lacks, matched by getHashCode, so an inserted
     * item stays visible until data containing it arrives. Items already present are left
     * unchanged.
     */
    private synchronized void restoreInsertedItems(ArrayList<MinimalBaseItem> items) {
        if (mInsertedItemsSinceLoadingHashMap != null && !mInsertedItemsSinceLoadingHashMap.isEmpty()) {
            for (Long insertedItemHash : mInsertedItemsSinceLoadingHashMap.keySet()) {
                boolean itemExists = false;
                for (MinimalBaseItem eventItem : items) {
                    if (eventItem.getHashCode() == insertedItemHash) {
                        itemExists = true;
                        break;
                    }
                }
                if (!itemExists) {
                    items.add(mInsertedItemsSinceLoadingHashMap.get(insertedItemHash));
                }
            }
        }
    }

    /**
     * Reapplies watch edits made since the last complete sync to a freshly parsed package, in
     * place: deleted ids are removed, toggled tasks get their status, updated items get the edited
     * begin and end. A deletion wins over the other two for the same id.
     */
    private void applyChangesDoneWhileLoadingFromPhone(ArrayList<MinimalBaseItem> items) {
        Iterator<MinimalBaseItem> events = items.iterator();
        while (events.hasNext())  {
            MinimalBaseItem event = events.next();
            // Iterator.remove is used because removing through the list during the loop would
            // throw ConcurrentModificationException.
            if (mDeletedItemsSinceLoadingHashMap != null && !mDeletedItemsSinceLoadingHashMap.isEmpty() && mDeletedItemsSinceLoadingHashMap.containsKey(event.getItemId())) {
                events.remove();
            } else {
                // A missing or false map value sets the status to false.
                if (mCheckedTasksSinceLoadingHashMap != null && !mCheckedTasksSinceLoadingHashMap.isEmpty() && event instanceof MinimalTask && mCheckedTasksSinceLoadingHashMap.containsKey(event.getItemId())) {
                    ((MinimalTask) event).setStatus(Boolean.TRUE.equals(mCheckedTasksSinceLoadingHashMap.get(event.getItemId())));
                }
                if (mUpdatedItemsSinceLoadingHashMap != null && !mUpdatedItemsSinceLoadingHashMap.isEmpty() && mUpdatedItemsSinceLoadingHashMap.containsKey(event.getItemId())) {
                    MinimalBaseItem updatedItem = mUpdatedItemsSinceLoadingHashMap.get(event.getItemId());
                    if (updatedItem != null) {
                        event.setBegin(updatedItem.getBegin());
                        event.setEnd(updatedItem.getEnd());
                    }
                }
            }
        }
    }

    public boolean hasItemsLoadedFromSharedPreferences() {
        return mItemsLoadedFromSharedPreferences != null && mItemsLoadedFromSharedPreferences.size() > 0;
    }

    /**
     * Publishes stored items directly as a final storage package, bypassing the checks in
     * publishItems, so it also runs after a phone sync.
     */
    public void publishItemsLoadedFromSharedPreferences() {
        if (mItemsReceivedListener != null && mItemsLoadedFromSharedPreferences != null && mItemsLoadedFromSharedPreferences.size() > 0) {
            mItemsReceivedListener.publishItems(getEventsWithMultiDayInstances(mItemsLoadedFromSharedPreferences), true, true);
        }
    }

    /**
     * These publish helpers do nothing when no details listener is set.
     */
    private void publishSubtasks(ArrayList<WatchTask> subtasks) {
        if (mDetailsReceivedListener != null) {
            mDetailsReceivedListener.publishSubtasks(subtasks);
        }
    }

    private void publishLinkedContact(WatchLinkedContact linkedContact) {
        if (mDetailsReceivedListener != null) {
            mDetailsReceivedListener.publishLinkedContact(linkedContact);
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

    /**
     * Runs for every changed data item; deleted items are ignored. Paths are matched by prefix for
     * "/items", "/collections" and "/subtasks" and exactly for the rest, and each branch parses
     * its JSON payload and passes the result on.
     */
    @SuppressLint("VisibleForTests")
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (DataEvent event : dataEventBuffer) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                if (item.getUri().getPath().startsWith("/items")) {
                    // Any items package shows the phone app is set up, so the onboarding flag is
                    // cleared before parsing.
                    performOnboardingFinishedActions(item.getUri().getPath());

                    // "/items" is six characters, so the rest is the package index; for example
                    // "/items3" gives 3. A path with no digits after the prefix throws
                    // NumberFormatException here.
                    int currentPackageIndex = Integer.parseInt(item.getUri().getPath().substring(6));
                    // Package 0 starts a fresh accumulation. A later package with no package 0
                    // before it is dropped; the other events in this buffer are still handled.
                    if (currentPackageIndex == 0) {
                        mTempItemsLoadedFromDevice = new ArrayList<>();
                        mFirstPackageReceived = true;
                    } else if (!mFirstPackageReceived) {
                        continue;
                    }
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    mSyncedUntilJulianDay = dataMap.getInt("SyncedUntil");
                    int numberOfPackages = dataMap.getInt("Packages");
                    // Indexes start at 0; with Packages = 4, index 3 is final. A single package
                    // has index 0 and is both first and final.
                    boolean finalPackage = currentPackageIndex == numberOfPackages - 1;
                    String itemsString = dataMap.getString("Items");
                    // Copied into a modifiable ArrayList because
                    // applyChangesDoneWhileLoadingFromPhone removes from it and
                    // restoreInsertedItems adds to it.
                    ArrayList<MinimalBaseItem> items = new ArrayList<>(Arrays.asList(WatchModelUtil.getGson().fromJson(itemsString, MinimalBaseItem[].class)));
                    applyChangesDoneWhileLoadingFromPhone(items);
                    // Inserted items are restored once per sync, in package 0, so later packages
                    // do not append them again.
                    if (currentPackageIndex == 0) {
                        restoreInsertedItems(items);
                    }
                    // Merged rather than appended so an item sent in more than one package appears
                    // once.
                    addEventsWithoutCreatingDuplicates(items, mTempItemsLoadedFromDevice);
                    // Only the final package completes the sync; the pending edit maps are reset
                    // here, so edits made from now on start a new set.
                    if (finalPackage) {
                        mItemsReceived = new ArrayList<>();
                        mItemsReceived.addAll(mTempItemsLoadedFromDevice);
                        mCheckedTasksSinceLoadingHashMap = new HashMap<>();
                        mDeletedItemsSinceLoadingHashMap = new HashMap<>();
                        mUpdatedItemsSinceLoadingHashMap = new HashMap<>();
                        mInsertedItemsSinceLoadingHashMap = new HashMap<>();
                    }
                    // Runs after mItemsReceived is set, so publishItems sees a complete sync and
                    // drops stored items. Earlier packages are published as non-final.
                    publishItems(mTempItemsLoadedFromDevice, false, finalPackage);
                    // Reset only after publishing, because publishItems reads
                    // mTempItemsLoadedFromDevice.
                    if (finalPackage) {
                        mTempItemsLoadedFromDevice = new ArrayList<>();
                        mFirstPackageReceived = false;
                    }
                    // The raw JSON is stored as received, without the local edits applied above;
                    // the parsed list only supplies the date range.
                    saveDataToSharedPreferences(items, itemsString, currentPackageIndex, numberOfPackages, finalPackage);
                // /collections contains a Json array of collections
                } else if (item.getUri().getPath().startsWith("/collections")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String collectionsString = dataMap.getString("Collections");
                    // Replaces all collections at once and keeps them in COLLECTIONS_COMPARATOR
                    // order.
                    mCollections = new ArrayList<>(Arrays.asList(WatchModelUtil.getGson().fromJson(collectionsString, WatchBaseCollection[].class)));
                    mCollections.sort(WatchModelUtil.COLLECTIONS_COMPARATOR);
                    // Before setup is done, the collections JSON is sent back as the payload of a
                    // settings request.
                    if (!WatchSettingsHelper.Setup.getSetupDone(mContext)) {
                        new SendMessage("/get_settings", collectionsString, this, mContext).start();
                    }
                    // Collections mark a finished load: the recorded time enables
                    // isLoadInProgress, and clearing the loader start time lets the next loadItems
                    // request again.
                    WatchSettingsHelper.EventLoader.setLastTimeEventsLoaded(mContext, System.currentTimeMillis());
                    saveCollectionsToSharedPreferences(collectionsString);
                    setLastLoaderStartedTime(0);
                    updateTiles();
                } else if (item.getUri().getPath().startsWith("/subtasks")) {
                    // Subtasks are converted to WatchTask objects sharing one Calendar and go only
                    // to the details listener.
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String itemsString = dataMap.getString("Items");
                    ArrayList<MinimalTask> minimalSubtasks = new ArrayList<>(Arrays.asList(WatchModelUtil.getGson().fromJson(itemsString, MinimalTask[].class)));
                    ArrayList<WatchTask> subtasks = new ArrayList<>();
                    Calendar tempCalendar = Calendar.getInstance();
                    for (MinimalTask minimalSubtask : minimalSubtasks) {
                        subtasks.add(new WatchTask().fromMinimalBaseItem(minimalSubtask, tempCalendar));
                    }
                    publishSubtasks(subtasks);
                } else if (item.getUri().getPath().equals("/settings")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    // Each setting falls back to the value already stored, so keys missing from
                    // the map keep their current value.
                    int weekStartDay = dataMap.getInt("week_start_day", WatchSettingsHelper.Time.getWeekStartDay(mContext));
                    int startTime = dataMap.getInt("start_time", WatchSettingsHelper.Time.getStartTime(mContext));
                    int endTime = dataMap.getInt("end_time", WatchSettingsHelper.Time.getEndTime(mContext));
                    int agendaMultiDayEvents = dataMap.getInt("agenda_multi_day_events", WatchSettingsHelper.Agenda.getAgendaMultiDayEvents(mContext));
                    boolean agendaEventsOverMidnight = dataMap.getBoolean("agenda_events_over_midnight", WatchSettingsHelper.Agenda.getAgendaEventsOverMidnight(mContext));
                    long standardCalendar = dataMap.getLong("standard_calendar", WatchSettingsHelper.EventDefaults.getStandardCalendar(mContext));
                    int snoozeAll = dataMap.getInt("snooze_all", WatchSettingsHelper.ReminderSnooze.getSnoozeAll(mContext));
                    // Read without a fallback, unlike the settings above.
                    String snoozeMinutes = dataMap.getString("SnoozeMinutes");
                    WatchSettingsHelper.Time.setWeekStartDay(mContext, weekStartDay);
                    WatchSettingsHelper.Time.setStartTime(mContext, startTime);
                    WatchSettingsHelper.Time.setEndTime(mContext, endTime);
                    WatchSettingsHelper.Agenda.setAgendaMultiDayEvents(mContext, agendaMultiDayEvents);
                    WatchSettingsHelper.Agenda.setAgendaEventsOverMidnight(mContext, agendaEventsOverMidnight);
                    WatchSettingsHelper.EventDefaults.setStandardCalendar(mContext, standardCalendar);
                    // Receiving settings completes setup, so later "/collections" data no longer
                    // triggers a settings request.
                    WatchSettingsHelper.Setup.setSetupDone(mContext, true);
                    WatchSettingsHelper.ReminderSnooze.setSnoozeAll(mContext, snoozeAll);
                    WatchSettingsHelper.ReminderSnooze.setSnoozeMinutes(mContext, snoozeMinutes);
                } else if (item.getUri().getPath().equals("/linked_contact")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String linkedContactString = dataMap.getString("LinkedContact");
                    WatchLinkedContact linkedContact = WatchModelUtil.getSimpleGson().fromJson(linkedContactString, WatchLinkedContact.class);
                    publishLinkedContact(linkedContact);
                } else if (item.getUri().getPath().equals("/attendees")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String attendeesString = dataMap.getString("Attendees");
                    ArrayList<WatchEventAttendee> attendees = new ArrayList<>(Arrays.asList(WatchModelUtil.getSimpleGson().fromJson(attendeesString, WatchEventAttendee[].class)));
                    attendees.sort(WatchModelUtil.ATTENDEES_COMPARATOR);
                    publishAttendees(attendees);
                } else if (item.getUri().getPath().equals("/reminder")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    String addRemindersString = dataMap.getString("Reminder");
                    ArrayList<WatchReminder> addReminders = new ArrayList<>(Arrays.asList(WatchModelUtil.getSimpleGson().fromJson(addRemindersString, WatchReminder[].class)));
                    publishReminder(addReminders);
                } else if (item.getUri().getPath().equals("/setup_finished")) {
                    performOnboardingFinishedActions(item.getUri().getPath());

                    // Zeroing the start time makes isLoadInProgress false, so loadItems(true)
                    // always starts a LoaderThread here.
                    setLastLoaderStartedTime(0);
                    loadItems(true);
                } else if (item.getUri().getPath().equals("/pro_status")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    boolean proStatus = dataMap.getBoolean("ProStatus");
                    // A plain pro-status reply always reports trialEnded as false.
                    mTrialEnded = false;
                    if (mConnectionInfoListener != null) {
                        mConnectionInfoListener.proStatusResult(proStatus, false);
                    }
                } else if (item.getUri().getPath().equals("/trial_ended")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                    DataMap dataMap = dataMapItem.getDataMap();
                    boolean proStatus = dataMap.getBoolean("ProStatus");
                    // The trial counts as ended only when pro status is false.
                    mTrialEnded = !proStatus;
                    if (mConnectionInfoListener != null) {
                        mConnectionInfoListener.proStatusResult(proStatus, mTrialEnded);
                    }
                }
            }
        }
    }

    /**
     * Writes one package to storage; its date range decides whether its JSON is kept, and the
     * stored package count is capped at 10. Example: 14 packages give a stored count of 10, with
     * indexes 0 to 9 written and 10 to 13 not.
     */
    private void saveDataToSharedPreferences(ArrayList<MinimalBaseItem> items, String itemsString, int packageIndex, int numberOfPackages, boolean finalPackage) {
        Calendar tempCalendar = Calendar.getInstance();
        long todayMillis = tempCalendar.getTimeInMillis();
        // Start of the current week by the user's week start day; packages ending before it count
        // as outdated.
        long weekStart = WatchModelDateTimeUtil.getWeekStartTime(tempCalendar, WatchSettingsHelper.Time.getWeekStartDay(mContext));

        //Find the maximum end date and the range of begin dates
        long maxEnd = 0;
        // Starting minBegin at Long.MAX_VALUE makes an empty package fail the range check below,
        // so its JSON is stored as null.
        long minBegin = Long.MAX_VALUE;
        long maxBegin = 0;
        for (MinimalBaseItem item : items) {
            maxEnd = Math.max(maxEnd, item.getEnd());
            minBegin = Math.min(minBegin, item.getBegin());
            maxBegin = Math.max(maxBegin, item.getBegin());
        }
        //Only store items overlapping the range from the week start to 31 days ahead
        if (maxEnd < weekStart || minBegin > (todayMillis + TimeUnit.DAYS.toMillis(31))) {
            // Only the JSON is nulled; the slot, count and end time are still written, and the
            // loader skips the slot by its null items string. Example: a package whose items all
            // begin 40 days ahead is stored as null.
            itemsString = null;
        }

        // The latest begin in the package becomes the candidate "SyncedUntil" Julian day.
        tempCalendar.setTimeInMillis(maxBegin);
        int maxBeginJulianDay = SharedDateTimeUtil.getJulianDay(tempCalendar);
        int packages = Math.min(numberOfPackages, MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES);

        // Packages at index 10 or above are not stored.
        if (packageIndex < packages) {
            saveItemsToSharedPreferences(itemsString, packageIndex, packages, maxEnd, maxBeginJulianDay);
        }
        // Runs on the final package only; with fewer than 10 packages, leftover "Items" keys from
        // a longer earlier sync are removed.
        if (finalPackage && packages < MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES) {
            removeOldDataFromSharedPreferences(packages);
        }
    }

    /**
     * Merges addEvents into existingEvents in place: a match is replaced at its position, anything
     * else is appended. Synchronized so no other synchronized method changes the lists meanwhile.
     */
    private synchronized void addEventsWithoutCreatingDuplicates(ArrayList<MinimalBaseItem> addEvents, ArrayList<MinimalBaseItem> existingEvents) {
        for (MinimalBaseItem addEvent : addEvents) {
            boolean found = false;
            for (int i = 0; i < existingEvents.size(); i++) {
                MinimalBaseItem existingEvent = existingEvents.get(i);

                // Items match when they share a non-null id and the new one has no rule or both
                // begin at the same time, which keeps each occurrence of a recurring item
                // separate; an existing item without an id matches by getHashCode. Example: id "A"
                // with a rule at Monday and at Tuesday gives two entries.
                if ((addEvent.getItemId() != null && addEvent.getItemId().equals(existingEvent.getItemId()) && (addEvent.getRrule() == null || addEvent.getBegin() == existingEvent.getBegin())) ||
                        (existingEvent.getItemId() == null && addEvent.getHashCode() == existingEvent.getHashCode())) {
                    // Only the first match is replaced.
                    existingEvents.set(i, addEvent);
                    found = true;
                    break;
                }
            }
            if (!found) {
                existingEvents.add(addEvent);
            }
        }
    }

    /**
     * Converts stored items into display items by runtime type: MinimalEvent to WatchEvent,
     * MinimalTask to WatchTask, and any other type to WatchBirthday. Returns an empty list for
     * null or empty input.
     */
    public synchronized ArrayList<WatchBaseItem> getEventsWithMultiDayInstances(ArrayList<MinimalBaseItem> minimalBaseEvents) {
        ArrayList<WatchBaseItem> events = new ArrayList<>();

        if (minimalBaseEvents != null && minimalBaseEvents.size() > 0) {
            Calendar tempCalendar = Calendar.getInstance();

            for (MinimalBaseItem minimalBaseEvent : minimalBaseEvents) {
                WatchBaseItem event = minimalBaseEvent instanceof MinimalEvent
                        ? new WatchEvent().fromMinimalBaseItem(minimalBaseEvent, tempCalendar)
                        : minimalBaseEvent instanceof MinimalTask
                        ? new WatchTask().fromMinimalBaseItem(minimalBaseEvent, tempCalendar)
                        : new WatchBirthday().fromMinimalBaseItem(minimalBaseEvent, tempCalendar);

                events.add(event);
                // Only events are split across days; tasks and birthdays stay single entries.
                if (event instanceof WatchEvent) {
                    // Example: start day 100 and end day 102 yield the original plus copies for
                    // days 101 and 102, each beginning at midnight of its day, with start minute 0
                    // and marked as a multi-day duplicate.
                    if (event.getStartDay() != event.getEndDay()) {
                        for (int i = event.getStartDay() + 1; i <= event.getEndDay(); i++) {
                            // Built before the calendar is reset below, because
                            // fromMinimalBaseItem uses the same shared Calendar.
                            WatchBaseItem newEvent = new WatchEvent().fromMinimalBaseItem(minimalBaseEvent, tempCalendar);
                            tempCalendar.setTimeInMillis(event.getBegin());
                            SharedDateTimeUtil.setToMidnight(tempCalendar);
                            // Offset from midnight of the original begin day, so each copy lands
                            // on day i.
                            tempCalendar.add(Calendar.DAY_OF_YEAR, i - event.getStartDay());
                            newEvent.setMultiDayDuplicate(true);
                            newEvent.setBegin(tempCalendar.getTimeInMillis());
                            newEvent.setStartDay(i);
                            newEvent.setStartMinute(0);
                            events.add(newEvent);
                        }
                    }
                }
            }
        }
        return events;
    }

    /**
     * Replaces the first entry with the same id and the begin the item had before editing, so the
     * edited occurrence is the one changed. Non-events are converted as tasks. Null or empty lists
     * are left alone.
     */
    private void updateItemInList(WatchBaseItem item, ArrayList<MinimalBaseItem> items) {
        if (items != null && items.size() > 0) {
            MinimalBaseItem found;
            for (int i = 0; i < items.size(); i++) {
                found = items.get(i);

                if (found.getItemId() != null && found.getItemId().equals(item.getItemId()) && found.getBegin() == item.getMultiDayOriginalBeginBeforeModification()) {
                    items.set(i, item instanceof WatchEvent ? new MinimalEvent().fromWatchBaseItem(item) : new MinimalTask().fromWatchBaseItem(item));
                    break;
                }
            }
        }
    }

    /**
     * Applies a watch edit locally at once, republishes, refreshes tiles and sends the given JSON
     * to the phone. The edit is also recorded so a sync already running keeps the new times.
     */
    public void updateItem(WatchBaseItem watchEventUpdate, String jsonUpdateString) {
        if (watchEventUpdate instanceof WatchEvent && !TextUtils.isEmpty(watchEventUpdate.getRrule())) {
            //Recurring events are not supported on the watch
            watchEventUpdate.setRrule(null);
        }

        // Keyed by id, so a second edit of the same item replaces the first.
        mUpdatedItemsSinceLoadingHashMap.put(watchEventUpdate.getItemId(), (watchEventUpdate instanceof WatchEvent) ? new MinimalEvent().fromWatchBaseItem(watchEventUpdate) : new MinimalTask().fromWatchBaseItem(watchEventUpdate));
        // All three lists are updated because any of them may be the one on screen.
        updateItemInList(watchEventUpdate, mItemsReceived);
        updateItemInList(watchEventUpdate, mTempItemsLoadedFromDevice);
        updateItemInList(watchEventUpdate, mItemsLoadedFromSharedPreferences);

        // Without a complete sync, stored items are republished only while a load runs and no
        // packages have arrived yet; with a complete sync, received items are republished.
        if (mItemsReceived == null || mItemsReceived.size() == 0) {
            if ((mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.size() == 0)
                    && mItemsLoadedFromSharedPreferences != null && mItemsLoadedFromSharedPreferences.size() > 0
                    && isLoadInProgress()) {
                //Will also clear mItemsLoadedFromSharedPreferences on success
                publishItems(mItemsLoadedFromSharedPreferences, true, true);
            } else if (mItemsReceived != null && mItemsReceived.size() > 0) {
                publishItems(mItemsReceived, false, true);
            }
        } else if (mItemsReceived != null && mItemsReceived.size() > 0) {
            publishItems(mItemsReceived, false, true);
        }
        updateTiles();

        new SendMessage("/update_item", jsonUpdateString, this, mContext).start();
    }

    /**
     * Reads the item JSON from "extra_item" and does nothing when it is missing or empty.
     */
    public void updateItem(Intent intent) {
        String jsonUpdateString = intent.getStringExtra("extra_item");
        if (!TextUtils.isEmpty(jsonUpdateString)) {
            updateItem(WatchModelUtil.getGson().fromJson(jsonUpdateString, WatchBaseItem.class), jsonUpdateString);
        }
    }

    /**
     * Matches like updateItemInList, with a fallback by getHashCode for entries without an id;
     * only the first match is removed.
     */
    private void deleteItemInList(WatchBaseItem item, ArrayList<MinimalBaseItem> items) {
        if (items != null && items.size() > 0) {
            MinimalBaseItem found;
            for (int i = 0; i < items.size(); i++) {
                found = items.get(i);

                if (found.getItemId() != null && found.getItemId().equals(item.getItemId()) && found.getBegin() == item.getMultiDayOriginalBeginBeforeModification()) {
                    items.remove(i);
                    break;
                } else if (found.getItemId() == null && found.getHashCode() == item.getHashCode()) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Records the id as deleted so packages of a running sync drop the item, then removes it from
     * all lists, republishes and tells the phone.
     */
    public void deleteItem(WatchBaseItem watchEventDelete, String jsonDeleteString) {
        mDeletedItemsSinceLoadingHashMap.put(watchEventDelete.getItemId(), true);
        deleteItemInList(watchEventDelete, mItemsReceived);
        deleteItemInList(watchEventDelete, mTempItemsLoadedFromDevice);
        deleteItemInList(watchEventDelete, mItemsLoadedFromSharedPreferences);

        // Same republish rule as updateItem.
        if (mItemsReceived == null || mItemsReceived.size() == 0) {
            if ((mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.size() == 0)
                    && mItemsLoadedFromSharedPreferences != null && mItemsLoadedFromSharedPreferences.size() > 0
                    && isLoadInProgress()) {
                //Will also clear mItemsLoadedFromSharedPreferences on success
                publishItems(mItemsLoadedFromSharedPreferences, true, true);
            } else if (mItemsReceived != null && mItemsReceived.size() > 0) {
                publishItems(mItemsReceived, false, true);
            }
        } else if (mItemsReceived != null && mItemsReceived.size() > 0) {
            publishItems(mItemsReceived, false, true);
        }
        updateTiles();

        new SendMessage("/delete_item", jsonDeleteString, this, mContext).start();
    }

    /**
     * Ignores a missing or empty "extra_item".
     */
    public void deleteItem(Intent intent) {
        String jsonDeleteString = intent.getStringExtra("extra_item");
        if (!TextUtils.isEmpty(jsonDeleteString)) {
            deleteItem(WatchModelUtil.getGson().fromJson(jsonDeleteString, WatchBaseItem.class), jsonDeleteString);
        }
    }

    /**
     * Creates an item locally and sends its JSON to the phone; events become MinimalEvent and
     * every other type becomes MinimalTask.
     */
    public void insertItem(Intent intent) {
        String createString = intent.getStringExtra("extra_item");
        if (!TextUtils.isEmpty(createString)) {
            WatchBaseItem createItem = WatchModelUtil.getGson().fromJson(createString, WatchBaseItem.class);
            MinimalBaseItem item = (createItem instanceof WatchEvent) ? new MinimalEvent().fromWatchBaseItem(createItem) : new MinimalTask().fromWatchBaseItem(createItem);
            // Locked on the instance because restoreInsertedItems, a synchronized method, reads
            // this map.
            synchronized (this) {
                mInsertedItemsSinceLoadingHashMap.put(item.getHashCode(), item);
            }

            // Where the item goes depends on what is shown: stored items during a load, received
            // items after a sync, or the new item alone when neither exists. It also joins
            // gathered packages so the final package copies it into mItemsReceived.
            if (mItemsReceived == null || mItemsReceived.size() == 0) {
                if ((mTempItemsLoadedFromDevice == null || mTempItemsLoadedFromDevice.size() == 0)
                        && mItemsLoadedFromSharedPreferences != null && mItemsLoadedFromSharedPreferences.size() > 0
                        && isLoadInProgress()) {
                    // The item joins the stored list, which publishItems keeps as the shown list.
                    mItemsLoadedFromSharedPreferences.add(item);
                    //Will also clear mItemsLoadedFromSharedPreferences on success
                    publishItems(mItemsLoadedFromSharedPreferences, true, true);
                } else {
                    boolean itemsReceivedUpdated = false;
                    if (mItemsReceived != null && mItemsReceived.size() > 0) {
                        mItemsReceived.add(item);
                        itemsReceivedUpdated = true;
                        publishItems(mItemsReceived, false, true);
                    }
                    if (mTempItemsLoadedFromDevice != null && mTempItemsLoadedFromDevice.size() > 0) {
                        mTempItemsLoadedFromDevice.add(item);
                    }
                    //No received items yet, so publish the new item on its own
                    if (!itemsReceivedUpdated) {
                        // Published as a non-final package containing only the new item.
                        ArrayList<MinimalBaseItem> tempList = new ArrayList<>();
                        tempList.add(item);
                        publishItems(tempList, false, false);
                    }
                }
            } else if (mItemsReceived != null && mItemsReceived.size() > 0) {
                mItemsReceived.add(item);
                publishItems(mItemsReceived, false, true);
                if (mTempItemsLoadedFromDevice != null && mTempItemsLoadedFromDevice.size() > 0) {
                    mTempItemsLoadedFromDevice.add(item);
                }
            }

            updateTiles();

            new SendMessage("/insert_item", createString, this, mContext).start();
        }
    }

    private void updateCheckedTaskInList(WatchBaseItem item, ArrayList<MinimalBaseItem> items) {
        if (items != null && items.size() > 0) {
            MinimalBaseItem found;
            for (int i = 0; i < items.size(); i++) {
                found = items.get(i);

                // The first entry with the same id gets the new status; it is cast to MinimalTask,
                // so ids passed here must belong to task entries in these lists.
                if (found.getItemId() != null && found.getItemId().equals(item.getItemId())) {
                    ((MinimalTask) found).setStatus(((WatchTask) item).getStatus());
                    break;
                }
            }
        }
    }

    /**
     * Non-task items are ignored. The status is kept for a running sync, applied to the three
     * lists and tiles, and sent to the phone; unlike the other edits it does not republish to
     * mItemsReceivedListener.
     */
    public void updateCheckedTask(WatchBaseItem watchTaskCheckedUpdate) {
        if (watchTaskCheckedUpdate instanceof WatchTask) {
            mLastUpdatedTask = (WatchTask) watchTaskCheckedUpdate;
            mCheckedTasksSinceLoadingHashMap.put(watchTaskCheckedUpdate.getItemId(), ((WatchTask) watchTaskCheckedUpdate).getStatus());

            updateCheckedTaskInList(watchTaskCheckedUpdate, mItemsReceived);
            updateCheckedTaskInList(watchTaskCheckedUpdate, mTempItemsLoadedFromDevice);
            updateCheckedTaskInList(watchTaskCheckedUpdate, mItemsLoadedFromSharedPreferences);
            updateTiles();

            String jsonStringUpdatedTask = WatchModelUtil.getGson().toJson(watchTaskCheckedUpdate);

            new SendMessage("/update_checked_task", jsonStringUpdatedTask, this, mContext).start();
        }
    }

    /**
     * Asks both tiles and every complication of the text data source to refresh; called after each
     * change to the shown items.
     */
    private void updateTiles() {
        TileService.getUpdater(mContext).requestUpdate(UpcomingEventTileService.class);
        TileService.getUpdater(mContext).requestUpdate(AgendaTileService.class);
        ComplicationDataSourceUpdateRequester.create(mContext, new ComponentName(mContext, WatchTextComplicationDataSourceService.class)).requestUpdateAll();
    }

    public void showErrorMessage() {
        // Posted to the main looper so it can be called from background threads.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, R.string.connection_lost, Toast.LENGTH_LONG).show());
    }

    public WatchTask getLastUpdatedTask() {
        return mLastUpdatedTask;
    }

    public void resetLastUpdatedTask() {
        mLastUpdatedTask = null;
    }

    /**
     * Sends the item as JSON; data arriving on "/subtasks", "/linked_contact", "/attendees" and
     * "/reminder" reaches mDetailsReceivedListener through onDataChanged.
     */
    public void loadDetails(WatchBaseItem item) {
        String jsonItemString = WatchModelUtil.getGson().toJson(item);
        new SendMessage("/get_details", jsonItemString, this, mContext).start();
    }

    public void openOnPhone(WatchBaseItem item) {
        String jsonItemString = WatchModelUtil.getGson().toJson(item);
        new SendMessage("/open_on_phone", jsonItemString, this, mContext).start();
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
     * Both this and isDeviceDisconnected return false while the state is unknown, so they are not
     * opposites.
     */
    public boolean isDeviceConnected() {
        return mConnectionState == CONNECTION_STATE_CONNECTED;
    }

    public boolean isDeviceDisconnected() {
        return mConnectionState == CONNECTION_STATE_NOT_CONNECTED;
    }

    /**
     * The origin is compared against request paths used with SendMessage to decide what to report.
     */
    @Override
    public void isDeviceConnectedResult(boolean deviceConnected, String origin, boolean noItemsLoaded) {
        mConnectionState = (deviceConnected ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_NOT_CONNECTED);
        // A lost connection ends the running load so the next loadItems can try again.
        if (!deviceConnected) {
            mLastLoaderStartedTime = 0;
        }
        boolean phoneAppNotInstalled = false;
        // For item and pro-status requests, having received nothing is taken as a sign the phone
        // app may be missing; the capability query below checks further.
        if (origin.equals("/get_items") || origin.equals("/get_pro_status")) {
            //Check if phone app is installed
            phoneAppNotInstalled = (mItemsReceived == null || mItemsReceived.size() == 0);
        }
        if (mConnectionInfoListener != null) {
            mConnectionInfoListener.isDeviceConnectedResult(deviceConnected, origin, phoneAppNotInstalled);
        }
        if (phoneAppNotInstalled) {
            if (deviceConnected) {
                // No reachable node means the app is not installed; nodes that are not nearby mean
                // it is installed but out of range. When a nearby node exists, nothing further is
                // reported.
                Wearable.getCapabilityClient(mContext).getCapability(CAPABILITY_PHONE_APP, CapabilityClient.FILTER_REACHABLE)
                        .addOnSuccessListener(
                                capabilityInfo -> {
                                boolean isDeviceConnected = false;
                                for (Node node : capabilityInfo.getNodes()) {
                                    if (node.isNearby()) {
                                        isDeviceConnected = true;
                                        break;
                                    }
                                }
                                mConnectionState = (isDeviceConnected ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_NOT_CONNECTED);

                                if (mConnectionInfoListener != null) {
                                    if (capabilityInfo.getNodes().isEmpty()) {
                                    //Phone app is not installed
                                        mConnectionInfoListener.isPhoneAppInstalledResult(false, origin);
                                    } else if (!isDeviceConnected) {
                                        //Phone app is installed but not nearby
                                        mConnectionInfoListener.isDeviceConnectedResult(false, origin, true);
                                    }
                                }
                        });
            }
        } else if ((origin.equals("/delete_item") || origin.equals("/insert_item") || origin.equals("/update_item")
                || origin.equals("/update_checked_task") || origin.equals("/open_on_phone")) && !deviceConnected) {
            // A write or open-on-phone request made while disconnected shows the connection_lost
            // toast.
            showErrorMessage();
        }
    }

    /**
     * Sends an empty payload; its "/get_pro_status" origin is handled in isDeviceConnectedResult.
     */
    public void loadProStatus() {
        new SendMessage("/get_pro_status", "", this, mContext).start();
    }

    @Override
    public void isPhoneAppInstalledResult(boolean isPhoneAppInstalled, String callPath) {
        // A missing phone app ends the running load so a later call can start a new one.
        if (!isPhoneAppInstalled) {
            mLastLoaderStartedTime = 0;
        }
    }

    @Override
    public void proStatusResult(boolean proStatus, boolean trialEnded) {
    }

    public void setLastLoaderStartedTime(long lastLoaderStartedTime) {
        mLastLoaderStartedTime = lastLoaderStartedTime;
    }

    /**
     * Each package goes under indexed keys, for example package 2 writes "Items2" and
     * "LastEndTime2". The count, the "Timestamp" checked against the validity limits, and
     * "SyncedUntil" are shared keys overwritten by every package.
     */
    private void saveItemsToSharedPreferences(String jsonItemsList, int packageIndex, int numberOfPackages, long maxItemEndMillis, int maxItemJulianDay) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt("Packages", numberOfPackages);
        // Packages stored as null keep the previous "SyncedUntil".
        if (jsonItemsList != null) {
            editor.putInt("SyncedUntil", maxItemJulianDay);
        }
        editor.putLong("Timestamp", System.currentTimeMillis());
        editor.putLong("LastEndTime" + packageIndex, maxItemEndMillis);
        editor.putString("Items" + packageIndex, jsonItemsList);
        editor.apply();
    }

    private void saveCollectionsToSharedPreferences(String jsonCollectionArray) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("Collections", jsonCollectionArray)
                .apply();
    }

    /**
     * Removes only "Items" keys from currentNumberOfPackages up to 9; the loader reads only
     * indexes below the stored count, so leftover "LastEndTime" keys are not read.
     */
    private void removeOldDataFromSharedPreferences(int currentNumberOfPackages) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        for (int index = currentNumberOfPackages; index < MAX_PACKAGES_ALLOWED_IN_SHARED_PREFERENCES; index++) {
            editor.remove("Items" + index);
        }
        editor.apply();
    }

    /**
     * Acts only once: the flag is cleared and the listener told the app is installed, and later
     * calls find the flag false.
     */
    private void performOnboardingFinishedActions(String callPath) {
        //Data arrived from the phone, so the phone app is installed and its onboarding is finished
        if (WatchSettingsHelper.Setup.getPhoneAppNotInstalledOrOnboardingNotFinished(mContext)) {
            WatchSettingsHelper.Setup.setPhoneAppNotInstalledOrOnboardingNotFinished(mContext, false);
            if (mConnectionInfoListener != null) {
                mConnectionInfoListener.isPhoneAppInstalledResult(true, callPath);
            }
        }
    }

    /**
     * Same freshness and count checks as the loader, without parsing; a missing timestamp reads as
     * 0 and fails these limits.
     */
    public boolean hasItemsToLoadFromSharedPreferences(long timeout) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        long timestamp = sharedPreferences.getLong("Timestamp", 0);
        long timeDifference = System.currentTimeMillis() - timestamp;
        return timeDifference < timeout && sharedPreferences.getInt("Packages", -1) > 0;
    }

    /**
     * Merges stored packages that are fresh enough and end this week or later, adds back
     * watch-inserted items, optionally posts them for publishing and reloads collections. Returns
     * an empty list when the data is older than maxValid or no count is stored.
     */
    private ArrayList<MinimalBaseItem> loadItemsAndCollectionsFromSharedPreferences(long maxValid, boolean publishToViewPager) {
        ArrayList<MinimalBaseItem> loadedItems = new ArrayList<>();
        // Set for the duration of the read and cleared on both the success path and the
        // fall-through at the end.
        mItemLoadFromSharedPreferencesInProgress = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        long timestamp = sharedPreferences.getLong("Timestamp", 0);
        long timeDifference = System.currentTimeMillis() - timestamp;
        if (timeDifference < maxValid) {
            int numberOfPackages = sharedPreferences.getInt("Packages", -1);
            if (numberOfPackages > 0) {
                // Restores the sync horizon saved with the packages; 0 when absent.
                mSyncedUntilJulianDay = sharedPreferences.getInt("SyncedUntil", 0);
                long weekStart = WatchModelDateTimeUtil.getWeekStartTime(Calendar.getInstance(), WatchSettingsHelper.Time.getWeekStartDay(mContext));

                for (int index = 0; index < numberOfPackages; index++) {
                    long lastEnd = sharedPreferences.getLong("LastEndTime" + index, 0);
                    // "LastEndTime" is the latest end in that package, so a package that ended
                    // before this week's start is skipped without parsing.
                    if (lastEnd >= weekStart) {
                        String itemsString = sharedPreferences.getString("Items" + index, null);
                        if (itemsString != null) {
                            // Merged so the same item in two packages appears once.
                            addEventsWithoutCreatingDuplicates(new ArrayList<>(Arrays.asList(WatchModelUtil.getGson().fromJson(itemsString, MinimalBaseItem[].class))), loadedItems);
                        }
                    }
                }
                restoreInsertedItems(loadedItems);
                mItemLoadFromSharedPreferencesInProgress = false;
                if (publishToViewPager) {
                    // Posted rather than called, so the listener runs on the main thread.
                    mPublishHandler.post(() -> publishItems(loadedItems, true, true));
                }
                loadCollectionsFromSharedPreferences(sharedPreferences);
            }
        }
        mItemLoadFromSharedPreferencesInProgress = false;
        return loadedItems;
    }

    /**
     * Replaces mCollections from the stored "Collections" JSON when present; otherwise returns the
     * current list unchanged, which may be null.
     */
    public ArrayList<WatchBaseCollection> loadCollectionsFromSharedPreferences(SharedPreferences sharedPreferences) {
        String collectionsString = sharedPreferences.getString("Collections", null);
        if (collectionsString != null) {
            mCollections = new ArrayList<>(Arrays.asList(WatchModelUtil.getGson().fromJson(collectionsString, WatchBaseCollection[].class)));
        }
        return mCollections;
    }
}
