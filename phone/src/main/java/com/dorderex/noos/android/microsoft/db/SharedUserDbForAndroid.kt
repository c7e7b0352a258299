package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.other.AndroidSharedUsersDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.SharedUserDb
import com.dorderex.noos.ops.SyncData

/** The users whose calendars were shared with the account (kept by the app's sharing screens). */
class SharedUserDbForAndroid(private val sharedUsersDb: AndroidSharedUsersDb) : SharedUserDb {
  override fun getPrincipalNames(data: SyncData): List<String> =
    sharedUsersDb.getSharedUsers(data.account()).map { it.second }.distinct()
}
