/*
 * Carries the single upload URL held by an upload session.
 */
package com.welmerel.cloudstorage.onedrive.drive.model

data class UploadSession(
        val uploadUrl: String
)
