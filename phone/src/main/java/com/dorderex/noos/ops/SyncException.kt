package com.dorderex.noos.ops

/**
 * A sync step failed.
 *
 * @property fatal true when the failure affects the whole account (the server refused the
 * credentials, HTTP 401), so the sync aborts even when it is not a full sync
 */
open class SyncException(val fatal: Boolean, message: String) : Exception(message)
