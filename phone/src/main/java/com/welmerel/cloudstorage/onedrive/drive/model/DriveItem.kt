/*
 * Models a drive item with nested parent reference, folder, file and malware facets; every field
 * is nullable, so properties missing from the data stay null.
 */
package com.welmerel.cloudstorage.onedrive.drive.model

import androidx.annotation.Keep

data class DriveItem (
        val id: String?,
        val name: String?,
        val parentReference: ItemReference?,
        val folder: Folder?,
        val file: File?,
        val webUrl: String?,
        val size: Double?,
        val lastModifiedDateTime: String?,
        val malware: Malware?) {

    @Keep
    data class ItemReference(
            val id: String?,
            val name: String?,
            val path: String?)

    @Keep
    data class Folder(
            val childCount: Double?)

    @Keep
    data class File(
            val mimeType: String?)

    @Keep
    data class Malware(
            val description: String?)
}
