package com.dorderex.noos.android.db.other

import android.database.Cursor

/** Reads the current row of a cursor over RealAndroidCategoryDb's projection. */
internal class RealAndroidCategory(private val cursor: Cursor) : AndroidCategory {
  override val syncId: String? get() = cursor.getString(0)
  override val localId: Long get() = cursor.getLong(1)
  override val name: String get() = cursor.getString(2)
  override val colorKey: String? get() = cursor.getString(3)
  override val color: Int get() = cursor.getInt(4)
}
