/*
 * Stores task attachments in the Tasks provider, keyed by the task's id. Each method first
 * resolves the task's sync id and list sync id through client.localTaskId with localIdCache. If
 * that gives null, reads return an empty list, insert returns null, and the deletes do nothing.
 * Reads skip rows whose sync_deleted_flag is set, while getDeletedAttachments returns the sync ids
 * of exactly those rows. Inserted rows get a random UUID as _id and zeroed change and delete
 * flags.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import com.dorderex.noos.android.db.AndroidAttachment
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.RealAndroidAttachment
import com.dorderex.noos.android.db.buildAttachmentMail
import com.dorderex.noos.android.db.buildNotInSelection
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.android.db.putAsInt
import com.welmerel.bc2contract.TasksContract.TaskAttachments
import java.util.UUID

/** Task attachments in the Tasks provider (rows carry the task's local id). */
internal class RealAndroidAttachmentDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : AndroidAttachmentDb {

  override fun <T> getAttachments(account: Account, taskSyncId: String, taskListSyncId: String, mapper: (AndroidAttachment) -> T): List<T> {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return emptyList()
    // Only rows with sync_deleted_flag 0 are returned. One RealAndroidAttachment is reused,
    // reading the cursor at each position in turn, so a mapper must copy what it needs.
    client.query(TaskAttachments.CONTENT_URI.forSync(account), PROJECTION, "taskId = ? AND sync_deleted_flag = 0", arrayOf(taskId), null)?.use {
      val row = RealAndroidAttachment(it)
      return List(it.count) { i ->
        it.moveToPosition(i)
        mapper(row)
      }
    }
    return emptyList()
  }

  override fun getDeletedAttachments(account: Account, taskSyncId: String, taskListSyncId: String): List<String> {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return emptyList()
    client.query(
      TaskAttachments.CONTENT_URI.forSync(account), arrayOf("sync_external_id"),
      "taskId = ? AND sync_deleted_flag != 0 AND sync_external_id IS NOT NULL", arrayOf(taskId), null
    )?.use {
      val result = ArrayList<String>(it.count)
      while (it.moveToNext()) result += it.getString(0)
      return result
    }
    return emptyList()
  }

  override fun insert(
    account: Account, syncId: String, taskSyncId: String, taskListSyncId: String, name: String, sourceUrl: String,
    isFolder: Boolean, providerType: AndroidAttachment.AttachmentProvider, mimeType: String?, thumbnailUrl: String?
  ): String? {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return null
    // The provider does not assign the _id; this UUID is the value insert returns. The method
    // returns null instead if client.insert gives null.
    val id = UUID.randomUUID().toString()
    client.insert(
      TaskAttachments.CONTENT_URI.forSync(account),
      ContentValues().apply {
        put("_id", id)
        put("taskId", taskId)
        put("sync_external_id", syncId)
        put("name", name)
        // An empty sourceUrl is stored as the text "contentBytes".
        put("sourceUrl", sourceUrl.ifEmpty { "contentBytes" })
        putAsInt("isFolder", isFolder)
        put("provider", providerType.toValue())
        put("mimeType", mimeType)
        put("thumbnailUrl", thumbnailUrl)
        // mail is the account name cut before " (". For example, "Work (Outlook)" becomes "Work".
        put("mail", buildAttachmentMail(account))
        put("path", "")
        put("attendee_access", 0)
        // Both flags are 0, so the row counts as synced and is not reported by
        // getDeletedAttachments.
        put("sync_changed_flag", 0)
        put("sync_deleted_flag", 0)
      }
    ) ?: return null
    return id
  }

  override fun delete(account: Account, syncId: String, taskSyncId: String, taskListSyncId: String) {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return
    // Matches on the task and sync id only, with no deleted-flag filter, so a flagged row is
    // removed as well.
    client.delete(TaskAttachments.CONTENT_URI.forSync(account), "taskId = ? AND sync_external_id = ?", arrayOf(taskId, syncId))
  }

  override fun deleteEverythingExcept(account: Account, syncIds: List<String>, taskSyncId: String, taskListSyncId: String) {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return
    // For syncIds ["a","b"], the selection ends "NOT IN (?,?)" and the args are [taskId,"a","b"].
    // For an empty list, the empty subquery makes every row of the task that has a sync id a
    // match. Rows with a null sync_external_id are kept either way.
    client.delete(
      TaskAttachments.CONTENT_URI.forSync(account),
      buildNotInSelection("taskId = ? AND sync_external_id IS NOT NULL AND sync_external_id NOT IN (", syncIds.size),
      arrayOf(taskId) + syncIds
    )
  }

  private companion object {
    /** The column order RealAndroidAttachment reads (taskId stands where event attachments have eventId). */
    val PROJECTION = arrayOf("sync_external_id", "_id", "taskId", "name", "mimeType", "isFolder", "provider", "sourceUrl", "thumbnailUrl")
  }
}
