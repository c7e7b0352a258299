/*
 * Maps CloudStorageFileData records to files on the device and back, so the CloudStorage
 * operations run on plain java.io files. Each operation first turns its argument into a File with
 * toFile, acts on it, and returns records built by toCfd. In those records the id is the absolute
 * path. The path is relative to the top folder with "|noos-sep|" separators when the file lies
 * under it. The one shared instance is created lazily on the first getInstance call.
 */
package com.welmerel.cloudstorage.client.android

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.webkit.MimeTypeMap
import com.welmerel.cloudstorage.CloudStorage
import com.welmerel.cloudstorage.CloudStorageFileData
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Files on the device's shared storage. A path is either absolute (the root is
 * [CloudStorage.TOP_FOLDER_LOCAL_ANDROID]) or, with "|noos-sep|" separators, relative to it.
 * Ids are the absolute file paths; share links are file uris.
 */
class AndroidLocalStorageService private constructor() : CloudStorage {

    override fun listFilesInFolder(data: CloudStorageFileData): List<CloudStorageFileData>? {
        val folder = toFile(data)
        // listFiles gives null when the path is not a readable directory, so a missing folder
        // yields null rather than an empty list.
        val children = folder.listFiles() ?: return null
        // Hidden files are dropped. Folders sort before files because false orders before true,
        // and names then compare case-insensitively.
        return children.filter { !it.isHidden }
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            .map { toCfd(it) }
    }

    @Throws(IOException::class)
    override fun uploadFile(data: CloudStorageFileData, inputStream: InputStream, requestSize: Long, overwrite: Boolean): CloudStorageFileData {
        var target = toFile(data)
        // Missing parent folders are created first, and a failed mkdirs throws.
        target.parentFile?.let { if (!it.exists() && !it.mkdirs()) throw IOException("Can not create ${it.path}") }
        // Without overwrite, a free name is found by counting up, e.g. a.txt becomes a (1).txt,
        // then a (2).txt if that exists too.
        if (!overwrite && target.exists()) {
            val base = target.nameWithoutExtension
            val ext = target.extension.let { if (it.isEmpty()) "" else ".$it" }
            var n = 1
            while (target.exists()) {
                target = File(target.parentFile, "$base ($n)$ext")
                n++
            }
        }
        // The input stream is only read here and not closed, so the caller still owns it.
        FileOutputStream(target).use { out -> inputStream.copyTo(out) }
        return toCfd(target)
    }

    override fun createFolder(data: CloudStorageFileData): CloudStorageFileData {
        val folder = toFile(data)
        if (folder.exists()) throw FolderAlreadyExistsException(data.name)
        if (!folder.mkdirs()) throw RuntimeException("Can not create folder ${folder.path}")
        return toCfd(folder)
    }

    override fun createShareLink(data: CloudStorageFileData): String = Uri.fromFile(toFile(data)).toString()

    override fun exists(data: CloudStorageFileData): Boolean = toFile(data).exists()

    @Throws(IOException::class)
    override fun loadThumbnailInputStream(context: Context, data: CloudStorageFileData): InputStream {
        val file = toFile(data)
        // Data that BitmapFactory cannot decode is returned as the raw file stream instead of a
        // thumbnail.
        val bitmap = ThumbnailUtils.extractThumbnail(android.graphics.BitmapFactory.decodeFile(file.path)
            ?: return FileInputStream(file), THUMBNAIL_SIZE, THUMBNAIL_SIZE)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return ByteArrayInputStream(out.toByteArray())
    }

    class FolderAlreadyExistsException(name: String) : RuntimeException("Folder already exists: $name")

    companion object {
        private const val SEP = "|noos-sep|"
        private const val THUMBNAIL_SIZE = 256
        private val INSTANCE by lazy { AndroidLocalStorageService() }

        @JvmStatic
        fun getInstance(): AndroidLocalStorageService = INSTANCE

        @JvmStatic
        fun toFile(data: CloudStorageFileData): File {
            val top = CloudStorage.TOP_FOLDER_LOCAL_ANDROID
            // An id starting with a slash is already an absolute path and takes precedence over
            // the viewable path.
            if (data.id.startsWith("/")) return File(data.id)
            val path = data.getViewablePath("/")
            // Paths already under the top folder, /storage or /data stay as given. Others get the
            // top folder prepended, e.g. Music/a.mp3 becomes the top folder followed by
            // /Music/a.mp3.
            return if (path.startsWith(top) || path.startsWith("/storage") || path.startsWith("/data")) File(path)
            else File(top + (if (path.startsWith("/")) path else "/$path"))
        }

        private fun toCfd(file: File): CloudStorageFileData {
            val top = CloudStorage.TOP_FOLDER_LOCAL_ANDROID
            val relative = file.absolutePath.removePrefix(top)
            // removePrefix shortens the path only for files under the top folder. Files outside it
            // keep their absolute path with plain slashes.
            val path = if (relative.length < file.absolutePath.length) relative.replace("/", SEP) else file.absolutePath
            return CloudStorageFileData(file.absolutePath, path, file.name).also {
                it.isFolder = file.isDirectory
                it.size = if (file.isDirectory) 0 else file.length()
                it.modifiedTime = file.lastModified()
                it.parentId = file.parent
                it.shareLink = Uri.fromFile(file).toString()
                it.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
            }
        }
    }
}
