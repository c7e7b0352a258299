package com.dorderex.noos.ops

import android.os.RemoteException
import java.io.IOException
import java.net.URISyntaxException
import timber.log.Timber
import timber.log.Tree

/**
 * A base implementation of [SyncOperation] that takes care
 * of logging and turns errors and exceptions into a [SyncResult].
 */
abstract class AbstractSyncOperation : SyncOperation {

  /**
   * Other exceptions, such as IOException or RemoteException, are not caught and reach the caller.
   */
  @Throws(RemoteException::class, IOException::class, URISyntaxException::class)
  final override fun sync(data: SyncData): SyncResult {
    try {
      TREE.i { "=========================================================" }
      try {
        TREE.i { "${this::class.java.simpleName} started" }
        actualSync(data)
        TREE.i { "${this::class.java.simpleName} completed" }
        return SyncResult.CONTINUE
      } catch (e: IgnoredException) {
        TREE.i { "${this::class.java.simpleName} completed" }
        // Ignore the error
        return SyncResult.CONTINUE
      } catch (e: SyncException) {
        // A fatal error always aborts. On a full sync any SyncException aborts. Otherwise the sync
        // continues.
        return if (e.fatal) {
          TREE.e(e) { "${this::class.java.simpleName} fatal error" }
          SyncResult.ABORT
        } else if (data.fullSync) {
          TREE.e(e) { "${this::class.java.simpleName} error on full sync" }
          SyncResult.ABORT
        } else {
          TREE.e(e) { "${this::class.java.simpleName} error" }
          SyncResult.CONTINUE
        }
      }
    } finally {
      // The closing separator is logged even when an exception escapes.
      TREE.i { "=========================================================" }
    }
  }

  /**
   * Sync actions that can throw any errors. This method mustn't catch any error.
   */
  @Throws(RemoteException::class, SyncException::class, IOException::class, URISyntaxException::class)
  protected abstract fun actualSync(data: SyncData)

  private companion object {
    private val TREE: Tree = Timber.tagged("noos/sync")
  }
}
