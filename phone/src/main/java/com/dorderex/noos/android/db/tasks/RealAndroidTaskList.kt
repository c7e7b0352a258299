/*
 * Every property reads a fixed column index, 0 to 8, when it is accessed, so values follow the
 * cursor as it moves and the projection must list its columns in this order.
 */
package com.dorderex.noos.android.db.tasks

import android.database.Cursor

/** Reads the current row of a cursor over RealAndroidTaskListDb's projection. */
internal class RealAndroidTaskList(private val cursor: Cursor) : AndroidTaskList {
  override val localId: String get() = cursor.getString(0)
  override val syncId: String? get() = cursor.getString(1)
  /**
   * A null name column reads as an empty string.
   */
  override val name: String get() = cursor.getString(2) ?: ""
  override val accessLevel: AndroidTaskList.AccessLevel get() = AndroidTaskList.AccessLevel.from(cursor.getInt(3))
  override val primary: Boolean get() = cursor.getInt(4) != 0
  override val color: Int get() = cursor.getInt(5)
  override val timeZone: String? get() = cursor.getString(6)
  override val etag: String? get() = cursor.getString(7)
  override val accountName: String get() = cursor.getString(8)
}
