/*
 * Contract for an account's category rows, looked up by sync id or name, or filtered to the dirty
 * or deleted ones. Each read passes each row to a caller's mapper and returns what the mapper
 * gives.
 */
package com.dorderex.noos.android.db.other

import android.accounts.Account
import com.dorderex.noos.android.db.Optional

/** The categories of an account (Tasks provider), shared by events and tasks. */
interface AndroidCategoryDb {
  fun <T> getCategory(account: Account, syncId: String, mapper: (cat: AndroidCategory) -> T): T?

  fun <T> getAllCategories(account: Account, mapper: (cat: AndroidCategory) -> T): List<T>

  fun deleteEverythingExcept(account: Account, syncIds: List<String>)

  fun <T> getDirtyCategories(account: Account, mapper: (cat: AndroidCategory) -> T): List<T>

  fun getDeletedCategories(account: Account): List<String?>

  fun insert(account: Account, syncId: String, name: String, colorKey: String, color: Int)

  /**
   * name, colorKey and color default to Optional.empty(), so a caller passes only the fields it
   * means to change. localId is nullable.
   */
  fun update(
    account: Account,
    syncId: String,
    localId: Long?,
    name: Optional<String> = Optional.empty(),
    colorKey: Optional<String?> = Optional.empty(),
    color: Optional<Int?> = Optional.empty()
  )

  /**
   * Unlike the other reads, this mapper runs with the category as its receiver.
   */
  fun <T> getCategoryByName(account: Account, categoryName: String, mapper: AndroidCategory.() -> T): T?

  fun delete(account: Account, syncId: String)
}
