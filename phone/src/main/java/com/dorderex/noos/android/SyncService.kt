package com.dorderex.noos.android

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Binds the noos [SyncAdapter] for the system's sync manager (declared in the app manifest with
 * the android.content.SyncAdapter action and its sync-adapter XML). A service carries one
 * sync-adapter XML, so this one serves the calendar provider's authority and [TasksSyncService]
 * the tasks provider's; both bind the same adapter.
 */
open class SyncService : Service() {

  override fun onCreate() {
    super.onCreate()
    synchronized(LOCK) {
      if (adapter == null) adapter = SyncAdapter(applicationContext, true)
    }
  }

  override fun onBind(intent: Intent?): IBinder? = adapter?.syncAdapterBinder

  private companion object {
    val LOCK = Any()
    var adapter: SyncAdapter? = null
  }
}

/** [SyncService] for the tasks provider's authority (its own manifest entry and sync-adapter XML). */
class TasksSyncService : SyncService()
