@file:JvmName("DbUtils")

package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.util.concurrent.atomic.AtomicLong

/** Marks a provider call as made by the sync adapter of [account] (Calendar and Tasks providers). */
private fun Uri.Builder.asSyncAdapter(account: Account): Uri.Builder =
  appendQueryParameter("caller_is_syncadapter", "true")
    .appendQueryParameter("account_name", account.name)
    .appendQueryParameter("account_type", account.type)

/** This URI as called by the sync adapter of [account]. */
@JvmName("forSyncExt")
fun Uri.forSync(account: Account): Uri = buildUpon().asSyncAdapter(account).build()

/** The row [localId] of this table, as called by the sync adapter of [account]. */
@JvmName("forSyncExt")
fun Uri.forSync(account: Account, localId: Any?): Uri =
  buildUpon().appendPath(requireNotNull(localId) { "no local id" }.toString()).asSyncAdapter(account).build()

fun forSync(uri: Uri, account: Account): Uri = uri.forSync(account)

fun forSync(uri: Uri, account: Account, localId: Any?): Uri = uri.forSync(account, localId)

/** Hands the cursor on unchanged; the mapper for queries whose rows are read by index. */
val CURSOR_IDENTITY: (Cursor) -> Cursor = { it }

/**
 * Completes [prefix], which ends in "... NOT IN (" (or "IN ("), with [count] placeholders and the
 * closing parenthesis. With no values the list is an empty subquery: NOT IN is then true for every
 * row and IN for none.
 */
fun buildNotInSelection(prefix: String, count: Int): String =
  if (count == 0) "${prefix}SELECT NULL WHERE 0)" else prefix + List(count) { "?" }.joinToString(",") + ")"

/** An enum column is stored as its [IntValue.value]. */
fun ContentValues.put(key: String, value: IntValue?) {
  if (value == null) putNull(key) else put(key, value.value)
}

fun ContentValues.putAsInt(key: String, value: Boolean?) {
  if (value == null) putNull(key) else put(key, if (value) 1 else 0)
}

/** A value kept in an integer column. */
interface IntValue {
  val value: Int
}

private val lastAttachmentId = AtomicLong()

/**
 * A new local id for an event attachment row. The app reads these ids as numbers, so they are
 * increasing numbers based on the clock (unique within the process even for rows made in the same
 * millisecond).
 */
fun buildAttachmentLocalId(): String {
  while (true) {
    val last = lastAttachmentId.get()
    val next = maxOf(last + 1, System.currentTimeMillis() * 1000)
    if (lastAttachmentId.compareAndSet(last, next)) return next.toString()
  }
}

/** The mail of the account an attachment row belongs to (its name without the type suffix). */
fun buildAttachmentMail(account: Account): String = account.name.substringBefore(" (").trim()

/** The selection args "account_name = ? AND account_type = ?" take. */
fun Account.toArgs(): Array<String> = arrayOf(name, type)
