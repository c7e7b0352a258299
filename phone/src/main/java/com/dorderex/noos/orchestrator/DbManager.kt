package com.dorderex.noos.orchestrator

import com.dorderex.noos.auth.UserService
import com.dorderex.noos.ops.SyncData

/** Access to the local databases the syncs write into. */
interface DbManager {

  /** Whether the local database for [service] can be used (provider present, permission granted). */
  fun isReady(service: UserService): Boolean

  /**
   * Removes the local data of [service] for the account in [data], used when the user no longer
   * has access to it. With [keepAccount] the account's data that belongs to other services (e.g.
   * Google Tasks when Google Calendar was revoked) stays.
   *
   * @throws IllegalArgumentException if [service] has no local data
   */
  fun wipe(data: SyncData, service: UserService, keepAccount: Boolean)
}
