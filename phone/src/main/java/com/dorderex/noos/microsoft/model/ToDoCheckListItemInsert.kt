/*
 * Checklist item to be inserted; localId is @Transient, so the generated Moshi adapter skips it
 * and it defaults to null.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoCheckListItemInsert(
  @Transient val localId: String? = null,
  val parentId: String,
  val displayName: String,
  val isChecked: Boolean
)
