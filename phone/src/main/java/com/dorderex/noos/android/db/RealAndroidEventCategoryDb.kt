/*
 * Reads and writes the links between calendar events and task categories through one
 * ContentProviderClient. Events named by sync id and calendar are first turned into local ids by
 * LocalIdCache. Reads fetch the link rows, then join them in memory with category names from a
 * second query. Inserts look the category up by its name. Nothing is cached here, so each call
 * queries the provider again.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import com.welmerel.bc2contract.TasksContract.Categories
import com.welmerel.bc2contract.TasksContract.EventCategories

/**
 * The categories of events (Tasks provider, event_categories rows linking an event's local id to
 * a category of the account). Events are found in the Calendar provider through [localIdCache].
 */
internal class RealAndroidEventCategoryDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : AndroidEventCategoryDb {

  /**
   * Link rows are gathered into a list first, so this cursor is closed before categoryNames runs
   * its own query.
   */
  override fun <T> getCategories(account: Account, eventLocalId: Long, mapper: (AndroidEventCategory) -> T): List<T> {
    val links = mutableListOf<Triple<Long, Long, Long>>()
    client.query(
      EventCategories.CONTENT_URI.forSync(account), arrayOf("_id", "_categoryId", "position"),
      "eventId = ?", arrayOf(eventLocalId.toString()), "position ASC"
    )?.use {
      while (it.moveToNext()) links += Triple(it.getLong(0), it.getLong(1), it.getLong(2))
    }
    // Returning early here skips the name query, which would otherwise be built with no ids at
    // all.
    if (links.isEmpty()) return emptyList()
    val names = categoryNames(account, links.map { it.second })
    // Links whose category id has no name row for this account are dropped, and the rest keep
    // position order. Example: links (10,3,0) and (11,7,1) with names {3="Work"} yield only
    // Link(10,"Work",0).
    return links.mapNotNull { (id, categoryId, position) ->
      val name = names[categoryId] ?: return@mapNotNull null
      mapper(Link(id, name, position))
    }
  }

  override fun <T> getCategories(account: Account, eventSyncId: String, calendarId: String, mapper: (AndroidEventCategory) -> T): List<T> {
    // An event the cache cannot resolve gives an empty list without touching the provider.
    val eventLocalId = localIdCache.localEventId(account, eventSyncId, calendarId) ?: return emptyList()
    return getCategories(account, eventLocalId, mapper)
  }

  override fun insert(account: Account, eventId: String, calendarId: String, categoryKey: String, sortIndex: Long): Long? {
    val eventLocalId = localIdCache.localEventId(account, eventId, calendarId) ?: return null
    // Only categories not flagged deleted match; if several share the name, the first cursor row
    // wins. A missing event or category returns null before anything is written.
    val categoryId = categoryIdByName(account, categoryKey) ?: return null
    val values = ContentValues().apply {
      put("eventId", eventLocalId.toString())
      put("_categoryId", categoryId)
      put("position", sortIndex)
    }
    // The new row id is parsed from the last path segment of the returned URI; a null URI or a
    // non-numeric segment gives null.
    return client.insert(EventCategories.CONTENT_URI.forSync(account), values)?.lastPathSegment?.toLongOrNull()
  }

  override fun delete(account: Account, localId: Long) {
    client.delete(EventCategories.CONTENT_URI.forSync(account), "_id = ?", arrayOf(localId.toString()))
  }

  override fun deleteForEvent(account: Account, eventLocalId: Long) {
    client.delete(EventCategories.CONTENT_URI.forSync(account), "eventId = ?", arrayOf(eventLocalId.toString()))
  }

  private fun categoryIdByName(account: Account, name: String): Long? =
    client.query(
      Categories.CONTENT_URI.forSync(account), arrayOf("_categoryId"),
      "accountName = ? AND accountType = ? AND name = ? AND sync_deleted_flag = 0", account.toArgs() + name, null
    )?.use { if (it.moveToFirst()) it.getLong(0) else null }

  /**
   * The selection is sized by ids.size to match the id arguments that follow the account ones. A
   * duplicated id only repeats in the list, and each name is stored once in the map.
   */
  private fun categoryNames(account: Account, ids: List<Long>): Map<Long, String> {
    val result = HashMap<Long, String>()
    client.query(
      Categories.CONTENT_URI.forSync(account), arrayOf("_categoryId", "name"),
      buildNotInSelection("accountName = ? AND accountType = ? AND _categoryId IN (", ids.size),
      account.toArgs() + ids.map { it.toString() }, null
    )?.use {
      while (it.moveToNext()) result[it.getLong(0)] = it.getString(1)
    }
    return result
  }

  /**
   * Link holds plain copied values, so the mapper gets data that is not tied to a cursor.
   */
  private data class Link(override val localId: Long, override val categoryKey: String, override val sortIndex: Long) : AndroidEventCategory
}
