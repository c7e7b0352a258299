/*
 * Declares the local event store that the sync code uses within one calendar, with every call
 * taking a SyncData and a calendarId. New and dirty events come back as EventInsert and
 * EventUpdate models. Deleted ones come back as pairs of strings. Recurring exceptions are looked
 * up through the series' original sync id, and ETags and ids are written back through
 * updateEtagAndIds.
 */
package com.dorderex.noos.caldav.db

import android.os.RemoteException
import com.dorderex.noos.caldav.model.Event
import com.dorderex.noos.caldav.model.EventInsert
import com.dorderex.noos.caldav.model.EventUpdate
import com.dorderex.noos.ops.SyncData

interface EventDb {

    @Throws(RemoteException::class)
    fun getNewEvents(data: SyncData, calendarId: String): List<EventInsert>

    @Throws(RemoteException::class)
    fun getDirtyEvents(data: SyncData, calendarId: String): List<EventUpdate>

    @Throws(RemoteException::class)
    fun getDeletedEvents(data: SyncData, calendarId: String): List<Pair<String, String>>

    @Throws(RemoteException::class)
    fun delete(data: SyncData, id: String, calendarId: String)

    @Throws(RemoteException::class)
    fun deleteEverythingExcept(
        data: SyncData,
        ids: List<String>,
        calendarId: String
    )

    @Throws(RemoteException::class)
    fun deleteCancelledExceptions(data: SyncData, masterId: String, calendarId: String)

    /**
     * The exception lookups below address an instance by originalSyncId plus an
     * originalInstanceTime Long, not by an id of their own.
     */
    @Throws(RemoteException::class)
    fun getEventEtag(data: SyncData, id: String, calendarId: String): String?

    @Throws(RemoteException::class)
    fun getExceptionEtag(
        data: SyncData,
        originalSyncId: String,
        calendarId: String,
        originalInstanceTime: Long
    ): String?

    @Throws(RemoteException::class)
    fun getExceptions(
        data: SyncData,
        originalSyncId: String,
        calendarId: String
    ): List<EventInsert>

    /**
     * Returns a non-null EventUpdate and, unlike most methods here, declares no RemoteException.
     */
    fun getMaster(
        data: SyncData,
        calendarId: String,
        syncId: String
    ): EventUpdate

    @Throws(RemoteException::class)
    fun insert(
        data: SyncData,
        event: Event,
        calendarId: String
    )

    /**
     * localId has no default here, so callers with no local id must pass null explicitly.
     */
    @Throws(RemoteException::class)
    fun update(
        data: SyncData,
        event: Event,
        calendarId: String,
        supportsColor: Boolean,
        localId: Long?
    )

    fun updateEtagAndIds(
        data: SyncData,
        etag: String,
        calendarId: String,
        id: String,
        uid: String,
        localId: Long?
    )
}
