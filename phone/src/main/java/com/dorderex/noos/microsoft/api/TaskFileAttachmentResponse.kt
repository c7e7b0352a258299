package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTaskFileAttachment
import com.squareup.moshi.JsonClass

/** The file attachments of a to-do. */
@JsonClass(generateAdapter = true)
data class TaskFileAttachmentResponse(
  val value: List<ToDoTaskFileAttachment>
)
