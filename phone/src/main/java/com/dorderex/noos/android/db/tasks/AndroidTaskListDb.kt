/*
 * Contract for an account's task lists, addressed by sync id, with reads that each pass every row
 * to a caller's mapper. getTaskListsForType is the one read that spans every account of a type
 * rather than a single account.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import com.dorderex.noos.android.db.Optional

/** The task lists of an account (Tasks provider). */
interface AndroidTaskListDb {
  fun <T> getTaskList(account: Account, syncId: String, mapper: (AndroidTaskList) -> T): T?

  fun deleteEverythingExcept(account: Account, syncIds: List<String>)

  fun <T> getTaskLists(account: Account, mapper: (AndroidTaskList) -> T): List<T>

  /** The lists of every account of [accountType]. */
  fun <T> getTaskListsForType(accountType: String, mapper: (AndroidTaskList) -> T): List<T>

  fun <T> getDirtyTaskLists(account: Account, mapper: (AndroidTaskList) -> T): List<T>

  /**
   * The returned list is declared to hold nullable sync ids.
   */
  fun getDeletedTaskLists(account: Account): List<String?>

  fun insert(
    account: Account,
    syncId: String,
    name: String,
    color: Int,
    primary: Boolean,
    accessLevel: AndroidTaskList.AccessLevel,
    timeZone: String,
    etag: String
  )

  /**
   * Fields left at Optional.empty() are the ones not being changed. localId is nullable, so a
   * caller may pass only syncId.
   */
  fun update(
    account: Account,
    syncId: String,
    localId: String?,
    name: Optional<String> = Optional.empty(),
    color: Optional<Int> = Optional.empty(),
    primary: Optional<Boolean> = Optional.empty(),
    accessLevel: Optional<AndroidTaskList.AccessLevel> = Optional.empty(),
    timeZone: Optional<String> = Optional.empty(),
    etag: Optional<String?> = Optional.empty()
  )

  fun delete(account: Account, syncId: String)

  /** Removes every list of the account. */
  fun wipe(account: Account)
}
