/*
 * Declares the operations every storage backend offers and picks a backend from the sign-in type.
 * Dropbox, both Google types and Microsoft each get their own cloud service, built by that
 * service's getInstance from the token. Any other type, including null, falls back to local
 * Android storage, which ignores the token. getRootFolder follows the same split: cloud roots use
 * the bare separator marker as their path, and the local root uses the external storage directory.
 */
package com.welmerel.cloudstorage

import android.content.Context
import android.os.Environment
import com.welmerel.cloudstorage.client.android.AndroidLocalStorageService
import com.welmerel.cloudstorage.dropbox.DropboxStorageService
import com.welmerel.cloudstorage.googledrive.GoogleDriveStorageService
import com.welmerel.cloudstorage.onedrive.OneDriveStorageService
import com.dorderex.noos.auth.UserType
import java.io.IOException
import java.io.InputStream

interface CloudStorage {
    companion object {
        /**
         * Read once, when the companion object initializes; it becomes the local root path
         * returned by getRootFolder.
         */
        val TOP_FOLDER_LOCAL_ANDROID = Environment.getExternalStorageDirectory().toString()

        /**
         * The when has an else branch, so a null or unlisted userType still returns a service
         * rather than throwing.
         */
        fun service(userType: UserType?, token: String): CloudStorage = when (userType) {
            UserType.DROPBOX -> DropboxStorageService.getInstance(token)
            UserType.GOOGLE_OPEN_ID, UserType.GOOGLE_PLAY_SERVICES -> GoogleDriveStorageService.getInstance(token)
            UserType.MICROSOFT_OPEN_ID -> OneDriveStorageService.getInstance(token)
            else -> AndroidLocalStorageService.getInstance()
        }

        /**
         * Keep these branches in step with service(): a type mapped to a cloud backend needs the
         * marker root, because paths for those backends are built from it.
         */
        fun getRootFolder(userType: UserType?): CloudStorageFileData = when (userType) {
            UserType.DROPBOX, UserType.GOOGLE_OPEN_ID, UserType.GOOGLE_PLAY_SERVICES, UserType.MICROSOFT_OPEN_ID ->
                CloudStorageFileData("", "|noos-sep|", "root")
            else -> CloudStorageFileData("", TOP_FOLDER_LOCAL_ANDROID, "root")
        }
    }
    @Throws(IOException::class)
    fun uploadFile(data: CloudStorageFileData, inputStream: InputStream, requestSize: Long, overwrite: Boolean): CloudStorageFileData
    /**
     * A nullable result lets an implementation report a listing it could not produce apart from an
     * empty folder.
     */
    fun listFilesInFolder(data: CloudStorageFileData): List<CloudStorageFileData>?
    fun createFolder(data: CloudStorageFileData): CloudStorageFileData
    fun createShareLink(data: CloudStorageFileData): String
    fun exists(data: CloudStorageFileData): Boolean
    @Throws(IOException::class)
    fun loadThumbnailInputStream(context: Context, data: CloudStorageFileData): InputStream
}
