/*
 * Adapts an AndroidColorDb to the ColorDb interface: every key/value pair from a sync is stored as
 * an event color under that sync's account. Presence is checked by looking up one key.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.AndroidColorDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.android.google.db.asColor
import com.dorderex.noos.caldav.db.ColorDb
import com.dorderex.noos.ops.SyncData

class ColorDbForAndroid(private val colorDb: AndroidColorDb) : ColorDb {
    override fun setCalendarColors(data: SyncData, colors: Map<String, String>) {
        for ((key, value) in colors) {
            colorDb.putEventColor(data.account(), key, value.asColor())
        }
    }

    /**
     * Returns true only when a stored value exists for this one key, so other keys from the same
     * map are not checked.
     */
    override fun areColorsInserted(data: SyncData, colorKey: String): Boolean =
        colorDb.getEventColorValue(data.account(), colorKey) != null
}
