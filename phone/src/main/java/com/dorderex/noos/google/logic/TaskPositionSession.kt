/*
 * Holds per-sync flags shared across operations through SyncData extras. The uploader and
 * downloader set these flags as they run.
 */
package com.dorderex.noos.google.logic

class TaskPositionSession(
    val initiallyDirty: Boolean
) {
    var uploadFailed: Boolean = false

    var listsDownloaded: Boolean = false
    val downloadedLists = mutableSetOf<Any>()

    var positionDownloadFailed: Boolean = false
    var positionUploadFailed: Boolean = false
}
