package com.dorderex.noos.android.db.other

import android.accounts.Account
import com.dorderex.noos.android.db.Optional

/** The categories of an account (Tasks provider), shared by events and tasks. */
interface AndroidCategoryDb {
  fun getCategory(account: Account, syncId: String, mapper: (cat: AndroidCategory) -> Any?): Any?

  fun getAllCategories(account: Account, mapper: (cat: AndroidCategory) -> Any?): List<Any?>

  fun deleteEverythingExcept(account: Account, syncIds: List<String>)

  fun getDirtyCategories(account: Account, mapper: (cat: AndroidCategory) -> Any?): List<Any?>

  fun getDeletedCategories(account: Account): List<String?>

  fun insert(account: Account, syncId: String, name: String, colorKey: String, color: Int)

  fun update(
    account: Account,
    syncId: String,
    localId: Long?,
    name: Optional<String> = Optional.empty(),
    colorKey: Optional<String?> = Optional.empty(),
    color: Optional<Int?> = Optional.empty()
  )

  fun getCategoryByName(account: Account, categoryName: String, mapper: (cat: AndroidCategory) -> Any?): Any?

  fun delete(account: Account, syncId: String)
}
