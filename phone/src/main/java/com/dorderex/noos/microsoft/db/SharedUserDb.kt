package com.dorderex.noos.microsoft.db

import com.dorderex.noos.ops.SyncData

/** The other users whose calendars the account syncs (calendars shared with it). */
interface SharedUserDb {
  fun getPrincipalNames(data: SyncData): List<String>
}
