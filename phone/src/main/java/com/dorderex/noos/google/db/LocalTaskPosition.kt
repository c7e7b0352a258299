package com.dorderex.noos.google.db

/** Where a synced Google task stands locally: its list, parent (local id, "" at top level) and position. */
data class LocalTaskPosition(
  val localId: String,
  val syncId: String,
  val listId: String,
  val parentId: String,
  val position: Int
)

/** The local position of a task, as [TaskPositionDb] reports it. */
typealias TaskPosition = LocalTaskPosition
