package com.dorderex.noos.android

import android.content.ContentProviderClient
import android.content.Context
import com.dorderex.noos.auth.User
import com.dorderex.noos.orchestrator.Orchestrator
import okhttp3.OkHttpClient

/**
 * The object graph of one sync run for one user (implemented by DaggerSyncComponent). It is built
 * from the Calendar and Tasks provider clients of the run and the app's base HTTP client.
 */
interface SyncComponent {

  fun orchestrator(): Orchestrator

  interface Builder {
    fun context(context: Context): Builder

    /** The Calendar provider client (first) and the Tasks provider client (second). */
    fun contentProviderClients(contentProviderClients: Pair<ContentProviderClient, ContentProviderClient>): Builder

    fun user(user: User): Builder

    /** The app's base client; the sync derives its clients from it. Created only when needed. */
    fun okHttpClient(okHttpClient: Lazy<OkHttpClient>): Builder

    fun build(): SyncComponent
  }
}
