package com.welmerel.graphapi.model

/**
 * Immutable record of an attachment's id, name and Int size.
 */
data class FileAttachment(
        val id: String,
        val name: String,
        val size: Int)
