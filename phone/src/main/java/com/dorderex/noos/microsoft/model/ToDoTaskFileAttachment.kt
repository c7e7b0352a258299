package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonClass

/**
 * ```
 * {
 *   "id": "String (identifier)",
 *   "name": "String",
 *   "contentType": "string",
 *   "contentBytes": "string",
 *   "size": 512
 * }
 * ```
 */
@JsonClass(generateAdapter = true)
data class ToDoTaskFileAttachment(
    val id: String,
    val name: String,
    val contentType: String?,
    val contentBytes: String?,
    val size: Int,
)
