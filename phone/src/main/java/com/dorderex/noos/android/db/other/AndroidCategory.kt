package com.dorderex.noos.android.db.other

/** A category row of an account (Tasks provider, categories). */
interface AndroidCategory {
  val syncId: String?
  val localId: Long
  val name: String
  val colorKey: String?
  val color: Int
}
