package com.welmerel.bizcal.ui;

import android.content.Context;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.CollectionGroup;

import java.util.List;

/**
 * Showing and hiding a calendar group from the favourite bar: the group's calendars, task lists
 * and birthday types follow the group. Each changed collection is saved, so the views reload
 * through the providers' change notifications.
 */
public final class CollectionGroupVisibility {

    private CollectionGroupVisibility() {
    }

    /**
     * Shows or hides the group and all its collections.
     *
     * @return how many collections changed their visibility
     */
    public static int setVisible(Context context, CollectionGroup group, boolean visible) {
        int changed = 0;
        List<BaseCollection> collections = group.getCollections();
        if (collections != null) {
            for (BaseCollection collection : collections) {
                if (collection != null && collection.isVisible() != visible) {
                    collection.setVisible(visible);
                    collection.save(context);
                    changed++;
                }
            }
        }
        if (group.isVisible() != visible) {
            group.setVisible(visible);
            group.save(context);
        }
        return changed;
    }

    /** A group counts as shown while at least one of its collections is shown. */
    public static boolean isShown(CollectionGroup group) {
        List<BaseCollection> collections = group.getCollections();
        if (collections == null || collections.isEmpty()) {
            return group.isVisible();
        }
        for (BaseCollection collection : collections) {
            if (collection != null && collection.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
