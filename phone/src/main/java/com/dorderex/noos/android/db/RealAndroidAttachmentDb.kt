/*
 * Reads, inserts, updates and deletes event attachment rows through a ContentProviderClient, and
 * every method first turns the event and calendar sync ids into a local event id through
 * LocalIdCache so that each query or write is limited to one event. Every URI goes through forSync
 * with the account. Queries share one column projection and pass a cursor-backed
 * RealAndroidAttachment to the caller's mapper. The mapper must copy out what it needs while the
 * cursor is on that row. Sync rows are identified by sync_external_id within an event, while
 * update also addresses the row by its local id.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import com.welmerel.bc2contract.TasksContract.EventAttachments

internal class RealAndroidAttachmentDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : AndroidAttachmentDb {

  override fun <T> getAttachment(
    account: Account,
    syncId: String,
    eventSyncId: String,
    calendarSyncId: String,
    mapper: (AndroidAttachment) -> T
  ): T? {
    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)

    val selection = """
                sync_external_id = ? AND
                eventId = ?"""
    val selectionArgs = arrayOf(
      syncId,
      localEventId.toString()
    )

    val cursor = client.query(forSync(EventAttachments.CONTENT_URI, account), PROJECTION, selection, selectionArgs, null) ?: return null
    return cursor.use {
      // The wrapper is made before the cursor moves and reads whatever row the cursor is on, so
      // the mapper sees the first row after moveToFirst.
      val item = RealAndroidAttachment(cursor)

      // No match gives null, and a second match throws, so a sync id is expected to occur at most
      // once per event.
      if (!cursor.moveToFirst()) return@use null
      val data = mapper(item)

      if (cursor.moveToNext())
        throw IllegalStateException("Cursor has more than one item")

      return@use data
    }
  }

  override fun deleteEverything(
    account: Account,
    eventSyncId: String,
    calendarSyncId: String
  ) {
    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)

    val selection = """
                eventId = ?"""
    val selectionArgs = arrayOf(
      localEventId.toString()
    )

    client.delete(forSync(EventAttachments.CONTENT_URI, account), selection, selectionArgs)
  }

  override fun deleteEverythingExcept(
    account: Account,
    syncIds: List<String>,
    eventSyncId: String,
    calendarSyncId: String
  ) {
    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)

    val selection = buildNotInSelection("""
                eventId = ? AND
                sync_external_id NOT IN (""", syncIds.size)
    // The event id goes first so that it binds to "eventId = ?", and the sync ids follow in list
    // order for the NOT IN placeholders.
    val selectionArgs = mutableListOf(
      localEventId.toString()
    )

    selectionArgs.addAll(syncIds)

    client.delete(forSync(EventAttachments.CONTENT_URI, account), selection, selectionArgs.toTypedArray())
  }

  override fun <T> getDirtyAttachments(
    account: Account,
    eventSyncId: String,
    calendarSyncId: String,
    mapper: (AndroidAttachment) -> T
  ): List<T> {
    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)

    val selection = """
                eventId = ? AND
                sync_changed_flag != 0 AND
                sync_deleted_flag = 0"""
    val selectionArgs = arrayOf(localEventId.toString())

    return client.query(forSync(EventAttachments.CONTENT_URI, account), PROJECTION, selection, selectionArgs, null)?.use { cursor ->
      val item = RealAndroidAttachment(cursor)
      // The single wrapper reads the row at the current position, so each mapper call must return
      // values taken from it rather than the wrapper itself. A null cursor or a count of 0 gives
      // an empty list.
      List(cursor.count) { idx ->
        cursor.moveToPosition(idx)
        mapper(item)
      }
    } ?: emptyList()
  }

  override fun getDeletedAttachments(
    account: Account,
    eventSyncId: String,
    calendarSyncId: String
  ): List<String> {
    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)

    val selection = """
                eventId = ? AND
                sync_external_id is not null AND
                sync_deleted_flag != 0"""
    val selectionArgs = arrayOf(localEventId.toString())

    return client.query(forSync(EventAttachments.CONTENT_URI, account), PROJECTION, selection, selectionArgs, null)?.use { cursor ->
      List(cursor.count) { idx ->
        cursor.moveToPosition(idx)
        // Index 0 of PROJECTION is sync_external_id, so this returns the sync ids of flagged rows,
        // and the selection already excludes null ids.
        cursor.getString(0)
      }
    } ?: emptyList()
  }

  override fun insert(
    account: Account,
    syncId: String,
    eventSyncId: String,
    calendarSyncId: String,
    name: String,
    sourceUrl: String,
    isFolder: Boolean,
    providerType: AndroidAttachment.AttachmentProvider,
    mimeType: String?,
    thumbnailUrl: String?
  ): Long {
    val uri = forSync(EventAttachments.CONTENT_URI, account)

    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)
    val values = ContentValues().apply {
      // The local id is supplied here, and the return value is parsed from the last segment of the
      // URI the provider returns, so a URI ending in "/5" gives 5. A null URI throws.
      put("_id", buildAttachmentLocalId())
      put("sync_external_id", syncId)
      put("eventId", localEventId)
      put("name", name)
      // an empty source url marks an attachment stored as content bytes
      put("sourceUrl", sourceUrl.ifEmpty { "contentBytes" })
      putAsInt("isFolder", isFolder)
      put("provider", providerType.toValue())
      put("mimeType", mimeType)
      put("thumbnailUrl", thumbnailUrl)

      put("mail", buildAttachmentMail(account))
      put("path", "")

      put("attendee_access", 0)

      // Rows written by sync start with both flags at 0, so getDirtyAttachments and
      // getDeletedAttachments do not report them back.
      put("sync_deleted_flag", 0)
      put("sync_changed_flag", 0)
    }

    return client.insert(uri, values)!!.lastPathSegment!!.toLong()
  }

  override fun update(
    account: Account,
    syncId: String,
    eventSyncId: String,
    calendarSyncId: String,
    localId: Long?,
    name: String,
    sourceUrl: String,
    isFolder: Boolean,
    providerType: AndroidAttachment.AttachmentProvider,
    mimeType: String?,
    thumbnailUrl: String?
  ) {
    // A null localId throws here. The row is addressed by local id, yet the selection must still
    // match the sync id and event id for the update to apply.
    val uri = forSync(EventAttachments.CONTENT_URI, account, localId!!)

    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)

    client.update(uri, ContentValues().apply {
      put("name", name)
      put("sourceUrl", sourceUrl.ifEmpty { "contentBytes" })
      putAsInt("isFolder", isFolder)
      put("provider", providerType.toValue())
      put("mimeType", mimeType)
      put("thumbnailUrl", thumbnailUrl)
      put("sync_external_id", syncId)
    }, """
                sync_external_id = ? AND
                eventId = ?""", arrayOf(syncId, localEventId.toString()))
  }

  override fun delete(account: Account, syncId: String, eventSyncId: String, calendarSyncId: String) {
    val uri = forSync(EventAttachments.CONTENT_URI, account)

    val localEventId = localIdCache.localEventId(account, eventSyncId, calendarSyncId)
    val selection = """
                sync_external_id = ? AND
                eventId = ?"""
    val selectionArgs = arrayOf(syncId, localEventId.toString())

    // This removes the rows outright instead of setting sync_deleted_flag.
    client.delete(uri, selection, selectionArgs)
  }

  companion object {
    /**
     * Column order matters, because getDeletedAttachments reads position 0 as the sync id.
     */
    private val PROJECTION = arrayOf(
      "sync_external_id",
      "_id",
      "eventId",
      "name",
      "mimeType",
      "isFolder",
      "provider",
      "sourceUrl",
      "thumbnailUrl"
    )
  }
}
