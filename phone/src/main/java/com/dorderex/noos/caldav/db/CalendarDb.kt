/*
 * Declares the local calendar store that the sync code reads and writes, with a SyncData passed to
 * every call. The getters return calendar ids as strings. The delete, update, insert and CTag
 * methods write results back.
 */
package com.dorderex.noos.caldav.db

import android.os.RemoteException
import com.dorderex.noos.caldav.model.Calendar
import com.dorderex.noos.ops.SyncData

interface CalendarDb {
    @Throws(RemoteException::class)
    fun getSyncableCalendars(data: SyncData): List<String>
    @Throws(RemoteException::class)
    fun getNewCalendars(data: SyncData): List<String>
    @Throws(RemoteException::class)
    fun getDirtyCalendars(data: SyncData): List<String>
    @Throws(RemoteException::class)
    fun getDeletedCalendars(data: SyncData): List<String>

    @Throws(RemoteException::class)
    fun delete(data: SyncData, id: String)

    @Throws(RemoteException::class)
    fun deleteEverythingExcept(data: SyncData, ids: List<String>)

    /**
     * The CTag is nullable both when read and when passed to updateCTag, insert and update.
     */
    @Throws(RemoteException::class)
    fun getCalendarCTag(data: SyncData, id: String): String?

    @Throws(RemoteException::class)
    fun updateCTag(data: SyncData, cTag: String?, id: String)

    /**
     * localId defaults to null, so callers may update by id alone.
     */
    @Throws(RemoteException::class)
    fun update(data: SyncData, calendar: Calendar, id: String, cTag: String?, localId: Long? = null)

    @Throws(RemoteException::class)
    fun insert(data: SyncData, calendar: Calendar, id: String, owner: String?, cTag: String?, isPrimary: Boolean, maxReminder: Int)
}
