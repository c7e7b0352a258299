package com.dorderex.noos.android

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import android.provider.CalendarContract
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.android.AuthComponent
import com.dorderex.noos.auth.android.caldav.CalDavAuthState
import com.dorderex.noos.auth.android.caldav.deserialize
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.orchestrator.SyncType
import com.welmerel.bc2contract.TasksContract
import okhttp3.OkHttpClient
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Syncs one user's account (the app's own account type, see AndroidAccountManager) for the
 * Calendar provider (events) or the Tasks provider (tasks), through the user's service: Google,
 * Microsoft or CalDAV.
 */
class SyncAdapter(context: Context, autoInitialize: Boolean) : AbstractThreadedSyncAdapter(context, autoInitialize) {

  override fun onPerformSync(
    account: Account,
    extras: Bundle,
    authority: String,
    provider: ContentProviderClient,
    syncResult: SyncResult
  ) {
    val syncType = when (authority) {
      CalendarContract.AUTHORITY -> SyncType.CALENDAR
      TasksContract.AUTHORITY -> SyncType.TASKS
      else -> {
        TREE.w { "no sync for authority $authority" }
        return
      }
    }
    val auth = AuthComponent.from(context) ?: return
    val user = auth.userManager().userByAccount(account) ?: run {
      TREE.w { "no user for account ${account.type}" }
      return
    }

    val resolver = context.contentResolver
    val calendarClient = if (authority == CalendarContract.AUTHORITY) provider
      else resolver.acquireContentProviderClient(CalendarContract.AUTHORITY)
    val tasksClient = if (authority == TasksContract.AUTHORITY) provider
      else resolver.acquireContentProviderClient(TasksContract.AUTHORITY)
    if (calendarClient == null || tasksClient == null) {
      TREE.w { "content provider missing" }
      syncResult.databaseError = true
      return
    }
    try {
      val component = DaggerSyncComponent.builder()
        .context(context.applicationContext ?: context)
        .contentProviderClients(Pair(calendarClient, tasksClient))
        .user(user)
        .okHttpClient(baseClient)
        .build()
      val ok = component.orchestrator().sync(user, syncType, syncData(account, user, extras))
      if (!ok) syncResult.stats.numAuthExceptions++
    } catch (e: java.io.IOException) {
      TREE.e(e) { "sync failed" }
      syncResult.stats.numIoExceptions++
    } catch (e: android.os.RemoteException) {
      TREE.e(e) { "sync failed" }
      syncResult.databaseError = true
    } catch (e: Exception) {
      TREE.e(e) { "sync failed" }
      syncResult.stats.numParseExceptions++
    } finally {
      if (calendarClient !== provider) calendarClient.close()
      if (tasksClient !== provider) tasksClient.close()
    }
  }

  /** The sync data of a run, from the request's [extras] (see the EXTRA_* keys) and the user. */
  private fun syncData(account: Account, user: User, extras: Bundle): SyncData {
    val manual = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false)
    val uploadOnly = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false)
    val fullSync = !uploadOnly && (extras.getBoolean(EXTRA_FULL_SYNC, false) ||
      (manual && extras.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, false)))
    return SyncData(
      // Microsoft steps address the mailbox by this id (the interceptor sends the own one as "me").
      userId = if (user.type == UserType.MICROSOFT_OPEN_ID) user.email else user.id,
      fullSync = fullSync,
      uploadOnly = uploadOnly,
      extras = mapOf(DATA_EXTRA_ACCOUNT to account),
      listsSync = extras.getBoolean(EXTRA_LISTS_SYNC, false),
      currentMonthSync = extras.getBoolean(EXTRA_CURRENT_MONTH_SYNC, false),
      currentMonthSyncStart = extras.getString(EXTRA_CURRENT_MONTH_START).orEmpty(),
      currentMonthSyncEnd = extras.getString(EXTRA_CURRENT_MONTH_END).orEmpty(),
      extrasCalDav = calDavExtras(user)
    )
  }

  /** CalDAV: [owner (the user name), calendar home URL, provider id]; empty for other users. */
  private fun calDavExtras(user: User): List<String?> {
    if (user.type != UserType.CAL_DAV) return emptyList()
    val state: CalDavAuthState = user.extra?.takeIf { it.isNotEmpty() }?.let { runCatching { deserialize(it) }.getOrNull() }
      ?: return listOf(user.email, null, null)
    val home = state.calendarUrl ?: state.baseUrl
    return listOf(state.email ?: user.email, home?.let { if (it.endsWith("/")) it else "$it/" }, state.provider)
  }

  companion object {
    private val TREE = Timber.tagged("noos/sync/adapter")

    /** SyncData extra holding the android.accounts.Account being synced. */
    const val DATA_EXTRA_ACCOUNT = "extras.account"

    /** Sync request extras (booleans unless noted). */
    const val EXTRA_FULL_SYNC = "noos.full_sync"
    const val EXTRA_LISTS_SYNC = "noos.lists_sync"
    const val EXTRA_CURRENT_MONTH_SYNC = "noos.current_month_sync"
    /** Strings: the first and last day of the month synced first (yyyy-MM-dd). */
    const val EXTRA_CURRENT_MONTH_START = "noos.current_month_start"
    const val EXTRA_CURRENT_MONTH_END = "noos.current_month_end"

    /** One base HTTP client for all runs of the process. */
    private val baseClient: Lazy<OkHttpClient> = lazy {
      OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    }
  }
}
