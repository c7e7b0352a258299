/*
 * Adapts a cursor to AndroidAttachment without copying. Every property reads its column by
 * position at access time, so one wrapper follows the cursor from row to row.
 */
package com.dorderex.noos.android.db

import android.database.Cursor

/** Reads the current row of a cursor over RealAndroidAttachmentDb's projection. */
internal class RealAndroidAttachment(private val cursor: Cursor) : AndroidAttachment {
  override val syncId: String? get() = cursor.getString(0)
  override val localId: String get() = cursor.getString(1)
  override val eventId: String? get() = cursor.getString(2)
  override val name: String get() = cursor.getString(3)
  override val mimeType: String? get() = cursor.getString(4)
  /**
   * Any nonzero stored value reads as a folder.
   */
  override val isFolder: Boolean get() = cursor.getInt(5) != 0
  override val provider: AndroidAttachment.AttachmentProvider
    get() = AndroidAttachment.AttachmentProvider.from(cursor.getString(6))
  override val sourceUrl: String? get() = cursor.getString(7)
  override val thumbnailUrl: String? get() = cursor.getString(8)
}
