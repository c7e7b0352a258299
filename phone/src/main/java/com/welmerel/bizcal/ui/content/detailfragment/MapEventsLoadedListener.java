package com.welmerel.bizcal.ui.content.detailfragment;

import java.util.ArrayList;

/**
 * Receives the items of the detail pager once they are loaded, so the map card can place a
 * marker for each item that has a location.
 */
public interface MapEventsLoadedListener {

    void eventsLoaded(ArrayList items);
}
