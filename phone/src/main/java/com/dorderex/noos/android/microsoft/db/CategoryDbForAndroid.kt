/*
 * Backs the Graph category sync with AndroidCategoryDb for the SyncData's account. Dirty local
 * rows are split by syncId: rows without one become CategoryInsert, rows with one become
 * CategoryUpdate. Both kinds take their color key from preset. Categories coming from the server
 * are stored with their color key and the int that presetColor gives for it.
 */
package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.other.AndroidCategoryDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.CategoryDb
import com.dorderex.noos.microsoft.model.Category
import com.dorderex.noos.microsoft.model.CategoryInsert
import com.dorderex.noos.microsoft.model.CategoryUpdate
import com.dorderex.noos.ops.SyncData

/** Outlook categories in the Tasks provider: the sync id is the category's name, the color key its preset. */
class CategoryDbForAndroid(private val categoryDb: AndroidCategoryDb) : CategoryDb {

  override fun getNewCategories(data: SyncData): List<CategoryInsert> =
    categoryDb.getDirtyCategories(data.account()) {
      // Dirty rows without a syncId are sent as inserts carrying their local id, so the answer can
      // be matched back to the row.
      if (it.syncId == null) CategoryInsert(it.localId, it.name, preset(it.colorKey, it.color)) else null
    }.filterNotNull()

  override fun getDirtyCategories(data: SyncData): List<CategoryUpdate> =
    categoryDb.getDirtyCategories(data.account()) {
      val id = it.syncId
      if (id != null) CategoryUpdate(it.localId, id, it.name, preset(it.colorKey, it.color)) else null
    }.filterNotNull()

  override fun getDeletedCategories(data: SyncData): List<String> =
    categoryDb.getDeletedCategories(data.account()).filterNotNull()

  override fun doesCategoryExist(data: SyncData, id: String): Boolean =
    categoryDb.getCategory(data.account(), id) { true } == true

  override fun insert(data: SyncData, category: Category) {
    // A category with no color is stored under the key "none".
    categoryDb.insert(data.account(), category.id, category.displayName, category.color ?: "none", presetColor(category.color))
  }

  override fun update(data: SyncData, category: Category, localId: Long?) {
    categoryDb.update(
      data.account(), category.id, localId,
      name = Optional.some(category.displayName),
      colorKey = Optional.some(category.color ?: "none"),
      color = Optional.some(presetColor(category.color))
    )
  }

  override fun delete(data: SyncData, id: String) = categoryDb.delete(data.account(), id)

  override fun deleteEverythingExcept(data: SyncData, ids: List<String>) = categoryDb.deleteEverythingExcept(data.account(), ids)

  private fun preset(colorKey: String?, color: Int): String =
    colorKey?.takeIf { it.startsWith("preset") } ?: nearestPreset(color)
}
