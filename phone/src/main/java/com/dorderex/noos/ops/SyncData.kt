package com.dorderex.noos.ops

/**
 * The global sync data object that is passed to every sync operation.
 * Holds all information to perform a sync.
 */
data class SyncData(
  val userId: String,
  /**
   * True if the sync is a full sync.
   * This alters how aggressively errors will be handled
   */
  var fullSync: Boolean,
  val uploadOnly: Boolean,

  val extras: Map<String, Any>,

  val listsSync: Boolean,
  val currentMonthSync: Boolean,
  val currentMonthSyncStart: String,
  val currentMonthSyncEnd: String,
  val extrasCalDav: List<String?>,
) {
  fun withExtra(key: String, value: Any): SyncData {
    // This works on a copy, so this instance's extras stay unchanged. An existing key is
    // overwritten.
    val newExtras = extras.toMutableMap()
    newExtras[key] = value
    return copy(extras = newExtras)
  }
}
