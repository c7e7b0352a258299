package com.welmerel.bizcal.watch.misc;

import com.welmerel.bizcal.watch.model.WatchBaseItem;

import java.util.ArrayList;

/**
 * Receives the items WatchEventLoader loaded, from its cache or from the phone.
 */
public interface ItemReceivedListener {

    /**
     * @param items    items with multi-day instances expanded
     * @param isCached whether they come from the cache rather than from the phone
     * @param complete whether all packages of the current load have arrived
     */
    void publishItems(ArrayList<WatchBaseItem> items, boolean isCached, boolean complete);
}
