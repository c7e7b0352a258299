/*
 * Converts a OneDrive DriveItem into the shared file descriptor. It rewrites the item's parent
 * path into the marker-separated form and appends the name. It also copies the web URL, folder
 * flag, size, parent id and MIME type, and parses the modification timestamp to epoch
 * milliseconds.
 */
package com.welmerel.cloudstorage.onedrive

import com.welmerel.cloudstorage.CloudStorageFileData
import com.welmerel.cloudstorage.onedrive.drive.model.DriveItem
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField

fun DriveItem.toCfd(): CloudStorageFileData {
    // The item must carry a parent reference with a path, plus a name, id and size. If any of
    // these is null, a NullPointerException is thrown.
    val path = this.parentReference!!.path!!.parsePath(this.name!!)
    return CloudStorageFileData(this.id!!, path, this.name!!).apply {
        this.shareLink = this@toCfd.webUrl
        this.isFolder = this@toCfd.folder != null
        this.size = this@toCfd.size!!.toLong()
        this.parentId = this@toCfd.parentReference!!.id
        this.modifiedTime = this@toCfd.lastModifiedDateTime.dateTimeToMilliseconds()
        this.mimeType = this@toCfd.file?.mimeType
    }
}

private fun String.parsePath(name: String): String {
    // The longer prefix is replaced first. For example, "/drive/root:/Docs" becomes
    // "|noos-sep|Docs" rather than getting a doubled marker. Then "Docs" plus "a.txt" yields
    // "|noos-sep|Docs|noos-sep|a.txt".
    var path = this.replace("/drive/root:/", "|noos-sep|")
        .replace("/drive/root:", "|noos-sep|")
        .replace("/", "|noos-sep|")
    path += if (!path.endsWith("|noos-sep|")) "|noos-sep|" else ""
    path += name
    return path
}

private fun String?.dateTimeToMilliseconds(): Long? {
    if (this == null)
        return null
    // The fraction accepts zero to nine digits after an optional decimal point, and "X" accepts
    // "Z" or a numeric offset, so timestamps with or without fractional seconds parse.
    val formatter = DateTimeFormatterBuilder()
        .appendPattern("yyyy-MM-dd'T'HH:mm:ss")
        .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
        .appendPattern("X")
        .toFormatter()

    // Unparseable dates yield null
    return try {
        val zdt = ZonedDateTime.parse(this, formatter)
        zdt.toInstant().toEpochMilli()
    } catch (e: Exception) {
        null
    }
}
