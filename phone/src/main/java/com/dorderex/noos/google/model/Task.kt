/*
 * Holds a task record decoded from JSON by Moshi-generated adapters. Only id, kind and etag are
 * required; every other field may be absent or null.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Task(
    val id: String,
    val kind: String,
    val etag: String,
    val title: String?,
    val updated: String?,
    val selfLink: String?,
    val parent: String?,
    val position: String?,
    val notes: String?,
    val status: String?,
    val due: String?,
    val completed: String?,
    val deleted: Boolean?,
    val hidden: Boolean?,
    val links: List<Link>?
) {
    /**
     * A link needs type and link, while description may be null.
     */
    @JsonClass(generateAdapter = true)
    data class Link(
        val type: String,
        val description: String?,
        val link: String
    )
}
