/*
 * Finds where the item shown in the detail view sits in freshly loaded items and reports that
 * position to the listener. loadItems asks the listener to load a window of days around the item.
 * onLoadComplete widens the known loaded range, starts a new load when the item's day lies outside
 * it, and otherwise searches with findItem. A content observer on the provider's update URI takes
 * a new item id and keeps it on the current item until a load finds it. setListeners registers
 * both the loader listener and the observer, and removeListeners unregisters both.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.provider.CustomListenerProvider;
import com.welmerel.bizcal.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailLoader implements EventLoader2.LoadCompleteListener {
    private final int mToday;
    private final boolean mShowOverdueToday;
    private final DetailLoaderListener mListener;
    /**
     * Extreme start values, so the first completion's min and max replace them. Each loadItems
     * resets them.
     */
    private int mMinDayLoaded = Integer.MAX_VALUE;
    private int mMaxDayLoaded = 0;
    private BaseItem mCurrentItem;
    /**
     * True from the time mCurrentItem is re-read or given a new id until a load finds it. While
     * true, onLoadComplete keeps mCurrentItem instead of re-reading the shown event.
     */
    private boolean mCurrentItemIsUpdated;
    private ContentObserver mRemoteObserver;

    public interface DetailLoaderListener {
        BaseItem getShownEvent();
        void load(int minLoadDay, int maxLoadDay, int minShowDay, int maxShowDay, String itemIdFilter, ArrayList<String> itemIdsToUpdate, boolean scrollLeft);
        void loadComplete(List<BaseItem> loadedData, int position);
        int getCurrentPosition();
        void itemIdChanged(String itemId);
    }

    DetailLoader(DetailLoaderListener listener, MainActivity activity, DetailSettings settings) {
        mShowOverdueToday = settings.showOverdueToday;
        mToday = settings.today;

        mListener = listener;
        setListeners(activity);
    }

    void setListeners(MainActivity activity) {
        activity.addLoaderListener(this);
        // Created once, so removeListeners unregisters the same instance.
        if (mRemoteObserver == null) {
            mRemoteObserver = new CalendarProviderObserver();
        }
        activity.getContentResolver().registerContentObserver(CustomListenerProvider.ID_UPDATE_URI, true, mRemoteObserver);
    }

    void removeListeners(MainActivity activity) {
        activity.removeLoaderListener(this);
        activity.getContentResolver().unregisterContentObserver(mRemoteObserver);
    }

    void loadItems() {
        mCurrentItem = mListener.getShownEvent();
        mCurrentItemIsUpdated = true;
        int updatedDay = mCurrentItem.getMultiDayOriginalStartDay();
        // Overdue tasks shown on today are centred on today. With today 100 and a task on day 90,
        // days 86–114 load and days 93–107 show.
        if (mCurrentItem instanceof Task && mShowOverdueToday && updatedDay < mToday) {
            updatedDay = mToday;
        }
        mMinDayLoaded = Integer.MAX_VALUE;
        mMaxDayLoaded = 0;
        // load two weeks around the day, show one week around it
        mListener.load(updatedDay - 14, updatedDay + 14,
                updatedDay - 7, updatedDay + 7, null, null, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadComplete(List loadedItems, HashMap<String, List<int[]>> colorizedDays, boolean cancelled,
                               String query, ArrayList queryCategories, int minDay, int maxDay) {
        List<BaseItem> items = (List<BaseItem>) loadedItems;
        // Cancelled or null results are ignored without changing the loaded range.
        if (items == null || cancelled) {
            return;
        }
        if (!mCurrentItemIsUpdated) {
            mCurrentItem = mListener.getShownEvent();
        }
        // Keeps the union over completions, so several partial loads count together.
        mMinDayLoaded = Math.min(mMinDayLoaded, minDay);
        mMaxDayLoaded = Math.max(mMaxDayLoaded, maxDay);
        int startDay = mCurrentItem.getStartDay();
        if (mCurrentItem instanceof Task && mShowOverdueToday && startDay < mToday) {
            startDay = mToday;
        }
        // The item's day is outside everything loaded, so a fresh window around it is loaded
        // instead of searching.
        if (startDay < mMinDayLoaded || startDay > mMaxDayLoaded) {
            loadItems();
            return;
        }
        if (items.size() == 0) {
            // An empty list is still reported, with -1 as the position.
            mListener.loadComplete(items, -1);
            return;
        }
        int position = findItem(items);
        // If the item is not found, nothing is reported and mCurrentItemIsUpdated stays true.
        if (position >= 0) {
            mListener.loadComplete(items, position);
            /* item found, reset */
            mCurrentItemIsUpdated = false;
        }
    }

    /**
     * Matches on id, start day and original begin. The listener's current position is tried first,
     * so an unchanged list costs one comparison.
     */
    private int findItem(List<BaseItem> items) {
        String id = mCurrentItem.getItemId();
        int startDay = mCurrentItem.getStartDay();
        long startTime = mCurrentItem.getMultiDayOriginalBegin();

        if (id == null) {
            return -1;
        }

        if (mCurrentItem instanceof Task && mShowOverdueToday && startDay < mToday) {
            startDay = mToday;
        }

        int currentPosition = mListener.getCurrentPosition();
        if (currentPosition != -1 && currentPosition < items.size()) {
            BaseItem item = items.get(currentPosition);
            if (item.getItemId().equals(id) && item.getStartDay() == startDay && item.getMultiDayOriginalBegin() == startTime) {
                return currentPosition;
            }
        }

        int similar = -1;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            BaseItem item = items.get(i);
            // Among items with the same id but a different day or time, the first is kept as a
            // fallback. An event whose original id equals the shown id, on the same day and time,
            // counts as an exact match.
            if (item.getItemId().equals(id)) {
                if (item.getStartDay() == startDay && item.getMultiDayOriginalBegin() == startTime) {
                    return i;
                }
                if (similar < 0) {
                    similar = i;
                }
            } else if (item instanceof Event && TextUtils.equals(((Event) item).getOriginalId(), id)
                    && item.getStartDay() == startDay && item.getMultiDayOriginalBegin() == startTime) {
                return i;
            }
        }
        if (similar >= 0) {
            return similar;
        }

        return -1;
    }

    private class CalendarProviderObserver extends ContentObserver {
        CalendarProviderObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // With no URI there is no id, so the one-argument onChange does nothing.
            if (uri == null) {
                return;
            }
            String itemId = uri.getLastPathSegment();
            if (itemId == null) {
                return;
            }
            // The URI's last segment is the item's new id. It is written onto the current item so
            // the next findItem searches for it.
            mCurrentItemIsUpdated = true;
            mCurrentItem.setItemId(itemId);
            mListener.itemIdChanged(itemId);
        }
    }
}
