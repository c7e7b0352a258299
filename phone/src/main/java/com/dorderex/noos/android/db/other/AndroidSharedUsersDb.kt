package com.dorderex.noos.android.db.other

import android.accounts.Account

/** The users whose Outlook calendars were shared with an account (Tasks provider, shared_microsoft_users). */
interface AndroidSharedUsersDb {
  /** (user id, principal name) of each shared user of the account. */
  fun getSharedUsers(account: Account): List<Pair<String, String>>

  fun add(account: Account, userId: String, principalName: String)

  fun remove(account: Account, principalName: String)
}
