/*
 * Tells the sync whether a service's local store can be used, and wipes an account's local data
 * for one service. Calendar services go to the Calendar provider and the sync state store, and
 * task services to the task list store. Services in neither set are never ready and cannot be
 * wiped.
 */
package com.dorderex.noos.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.dorderex.noos.android.db.AndroidCalendarDb
import com.dorderex.noos.android.db.AndroidSyncStateDb
import com.dorderex.noos.android.db.tasks.AndroidTaskListDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.orchestrator.DbManager

/** The local databases of the syncs: the Calendar provider (needs permission) and the Tasks provider. */
class DbManagerForAndroid(
  private val context: Context,
  private val calendarDb: AndroidCalendarDb,
  private val syncStateDb: AndroidSyncStateDb,
  private val taskListDb: AndroidTaskListDb
) : DbManager {

  /**
   * Calendar services need both calendar permissions granted, and task services are always ready.
   * Any other service, such as MICROSOFT_CALENDAR_SHARED, is not ready.
   */
  override fun isReady(service: UserService): Boolean = when (service) {
    in CALENDAR_SERVICES -> granted(Manifest.permission.READ_CALENDAR) && granted(Manifest.permission.WRITE_CALENDAR)
    in TASK_SERVICES -> true
    else -> false
  }

  /**
   * Throws IllegalArgumentException for a service in neither set, after reading the account from
   * the sync data.
   */
  override fun wipe(data: SyncData, service: UserService, keepAccount: Boolean) {
    val account = data.account()
    when (service) {
      in CALENDAR_SERVICES -> {
        // Calendar rows are removed first; the sync state store is wiped only when keepAccount is
        // false.
        calendarDb.wipe(account)
        // The sync state also serves the account's other services when it keeps them.
        if (!keepAccount) syncStateDb.wipe(account)
      }
      in TASK_SERVICES -> taskListDb.wipe(account)
      else -> throw IllegalArgumentException("no local data for $service")
    }
  }

  /**
   * Checks the permission for this app's own process and user id.
   */
  private fun granted(permission: String) =
    context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED

  private companion object {
    /**
     * The shared calendar and task services are absent from both sets.
     */
    val CALENDAR_SERVICES = setOf(UserService.GOOGLE_CALENDAR, UserService.MICROSOFT_CALENDAR, UserService.CALDAV_CALENDAR)
    val TASK_SERVICES = setOf(UserService.GOOGLE_TASKS, UserService.MICROSOFT_TASKS, UserService.CALDAV_TASKS)
  }
}
