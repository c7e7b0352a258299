/*
 * A checklist item as read back, where displayName and isChecked may be null.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoTaskCheckListItem(
  val id: String,
  val displayName: String?,
  val isChecked: Boolean?
)
