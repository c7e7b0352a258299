package com.dorderex.noos.android.db

import android.accounts.Account

/** The sync state blob the Calendar provider keeps per account. */
interface AndroidSyncStateDb {
  fun load(account: Account): String?

  fun persist(account: Account, data: String)

  fun wipe(account: Account)
}
