package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.model.Category
import com.dorderex.noos.microsoft.model.CategoryInsert
import com.dorderex.noos.microsoft.model.CategoryUpdate
import com.dorderex.noos.ops.SyncData

/** The Outlook categories of the account in the local database. */
interface CategoryDb {
  fun getNewCategories(data: SyncData): List<CategoryInsert>

  fun getDirtyCategories(data: SyncData): List<CategoryUpdate>

  fun getDeletedCategories(data: SyncData): List<String>

  fun doesCategoryExist(data: SyncData, id: String): Boolean

  fun insert(data: SyncData, category: Category)

  /** Stores the server's [category], on the local row [localId] when given. */
  fun update(data: SyncData, category: Category, localId: Long? = null)

  fun delete(data: SyncData, id: String)

  fun deleteEverythingExcept(data: SyncData, ids: List<String>)
}
