/*
 * Keeps the shared-user rows of an account in the Tasks provider. Every query, insert and delete
 * goes through the sync-adapter URI for the account and filters on the accountName and accountType
 * columns. add() reads the current list before it inserts, so a user whose principal name is
 * already present is skipped.
 */
package com.dorderex.noos.android.db.other

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.android.db.toArgs
import com.welmerel.bc2contract.TasksContract.SharedMicrosoftUsers

internal class RealAndroidSharedUsersDb(private val client: ContentProviderClient) : AndroidSharedUsersDb {

  override fun getSharedUsers(account: Account): List<Pair<String, String>> {
    client.query(
      SharedMicrosoftUsers.CONTENT_URI.forSync(account), arrayOf("userId", "userPrincipalName"),
      "accountName = ? AND accountType = ?", account.toArgs(), null
    )?.use {
      val result = ArrayList<Pair<String, String>>(it.count)
      // Column 0 is userId and column 1 is userPrincipalName, matching the projection order. The
      // list is pre-sized to the cursor count.
      while (it.moveToNext()) result += it.getString(0) to it.getString(1)
      return result
    }
    return emptyList()
  }

  override fun add(account: Account, userId: String, principalName: String) {
    // The duplicate check ignores case, so "Ann" is not added again if "ann" is already present. A
    // new userId with an existing principal name is also skipped.
    if (getSharedUsers(account).any { it.second.equals(principalName, ignoreCase = true) }) return
    client.insert(
      SharedMicrosoftUsers.CONTENT_URI.forSync(account),
      ContentValues().apply {
        put("accountName", account.name)
        put("accountType", account.type)
        put("userId", userId)
        put("userPrincipalName", principalName)
      }
    )
  }

  override fun remove(account: Account, principalName: String) {
    // account.toArgs() gives name and type, and principalName is appended as the third arg, in the
    // same order as the three placeholders.
    client.delete(
      SharedMicrosoftUsers.CONTENT_URI.forSync(account),
      "accountName = ? AND accountType = ? AND userPrincipalName = ?", account.toArgs() + principalName
    )
  }
}
