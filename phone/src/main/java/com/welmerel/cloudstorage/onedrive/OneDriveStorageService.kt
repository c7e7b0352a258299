/*
 * Implements CloudStorage by calling the Microsoft Graph REST API directly with OkHttp and parsing
 * answers with Gson. itemSegment chooses whether an item is addressed by id or by encoded path.
 * Every request goes through call or execute, which add the bearer header, run the request on the
 * shared client and turn error codes into exceptions through check. Upload first spools the input
 * to a temporary file so its size is known. It then sends either one PUT or a chunked upload
 * session. Answers become CloudStorageFileData through toCfdOrNull, which drops items without an
 * id or name.
 */
package com.welmerel.cloudstorage.onedrive

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welmerel.cloudstorage.CloudStorage
import com.welmerel.cloudstorage.CloudStorageFileData
import com.welmerel.cloudstorage.onedrive.drive.model.DriveItem
import com.welmerel.cloudstorage.onedrive.drive.model.DriveItemInsertFolder
import com.welmerel.cloudstorage.onedrive.drive.model.UploadSession
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Files of a OneDrive (Microsoft Graph drive of the signed-in user). Paths are the drive paths
 * with "|noos-sep|" for "/"; the root is the bare separator.
 *
 * The system property [PROPERTY_URL] replaces the Graph base address ("https://graph.microsoft.com/v1.0/").
 */
class OneDriveStorageService private constructor(private val token: String) : CloudStorage {

    private val gson = Gson()
    /**
     * Read once per instance; a missing trailing slash is added so relative segments append
     * directly.
     */
    private val base: String = (System.getProperty(PROPERTY_URL)?.takeIf { it.isNotEmpty() } ?: DEFAULT_URL)
        .let { if (it.endsWith("/")) it else "$it/" }

    /**
     * Maps one page of a children listing: the items and the absolute URL of the next page, if
     * there is one.
     */
    private data class ItemPage(val value: List<DriveItem>?, @com.google.gson.annotations.SerializedName("@odata.nextLink") val nextLink: String?)

    override fun listFilesInFolder(data: CloudStorageFileData): List<CloudStorageFileData>? {
        val result = ArrayList<CloudStorageFileData>()
        var url: String? = base + itemSegment(data) + "/children"
        while (url != null) {
            val page = gson.fromJson(call(Request.Builder().url(url).get()), ItemPage::class.java)
            // The labelled return skips only the current item, one without an id or name, and the
            // loop goes on.
            page.value?.forEach { item -> result.add(item.toCfdOrNull(data) ?: return@forEach) }
            // nextLink is a full URL and replaces the base for the next page; the loop ends when
            // it is absent.
            url = page.nextLink
        }
        return result
    }

    @Throws(IOException::class)
    override fun uploadFile(data: CloudStorageFileData, inputStream: InputStream, requestSize: Long, overwrite: Boolean): CloudStorageFileData {
        val conflict = if (overwrite) "replace" else "rename"
        // Addresses by path, for example "me/drive/root:/a/b.txt:", followed by "/content" or
        // "/createUploadSession".
        val target = base + "me/drive/root:" + encodePath(data.path) + ":"
        // Spooling gives the size needed to choose the upload form and the Content-Range totals.
        // The file is deleted in finally, even when the upload fails.
        val tmp = File.createTempFile("onedrive", ".upload")
        try {
            tmp.outputStream().use { inputStream.copyTo(it) }
            val size = tmp.length()
            // Files of up to 4 MiB (4,194,304 bytes) go in a single PUT; larger ones use an upload
            // session.
            val item: DriveItem = if (size <= SIMPLE_UPLOAD_LIMIT) {
                gson.fromJson(call(Request.Builder().url("$target/content?@microsoft.graph.conflictBehavior=$conflict")
                    .put(RequestBody.create(OCTET, tmp.readBytes()))), DriveItem::class.java)
            } else {
                val body = JsonObject().apply {
                    add("item", JsonObject().apply { addProperty("@microsoft.graph.conflictBehavior", conflict) })
                }
                val session = gson.fromJson(call(Request.Builder().url("$target/createUploadSession")
                    .post(RequestBody.create(JSON, body.toString()))), UploadSession::class.java)
                var offset = 0L
                var last = ""
                RandomAccessFile(tmp, "r").use { file ->
                    val buffer = ByteArray(CHUNK)
                    // CHUNK is 3,276,800 bytes, a multiple of 320 KiB. A 5,000,000-byte file is
                    // sent as "bytes 0-3276799/5000000" and then "bytes 3276800-4999999/5000000".
                    while (offset < size) {
                        val end = minOf(offset + CHUNK, size)
                        val length = (end - offset).toInt()
                        file.readFully(buffer, 0, length)
                        // The session URL is sent without the bearer header. Only the last answer
                        // is kept, because it carries the finished item.
                        last = call(Request.Builder().url(session.uploadUrl)
                            .header("Content-Range", "bytes $offset-${end - 1}/$size")
                            .put(RequestBody.create(OCTET, buffer, 0, length)), auth = false)
                        offset = end
                    }
                }
                gson.fromJson(last, DriveItem::class.java)
            }
            // The parent is unknown here, so without a parent path the item falls under the root.
            return item.toCfdOrNull(null) ?: throw IOException("OneDrive upload gave no item")
        } finally {
            tmp.delete()
        }
    }

    override fun createFolder(data: CloudStorageFileData): CloudStorageFileData {
        val parentPath = data.getParentPath() ?: SEP
        // Addresses the parent by id when one is given, otherwise as the root or by encoded path.
        val parentSegment = if (!data.parentId.isNullOrEmpty()) "me/drive/items/${data.parentId}"
        else if (parentPath == SEP) "me/drive/root" else "me/drive/root:" + encodePath(parentPath) + ":"
        // The "fail" conflict behaviour makes an existing name answer 409, which check turns into
        // the Conflict RuntimeException rather than a dedicated exception.
        val insert = DriveItemInsertFolder(data.name, DriveItemInsertFolder.Folder(DriveItemInsertFolder.FolderView()), "fail")
        val answer = call(Request.Builder().url(base + parentSegment + "/children")
            .post(RequestBody.create(JSON, gson.toJson(insert))))
        // If the answer has no id or name, a folder entry with an empty id is returned instead.
        return gson.fromJson(answer, DriveItem::class.java).toCfdOrNull(null)
            ?: CloudStorageFileData("", data.path, data.name).also { it.isFolder = true }
    }

    override fun createShareLink(data: CloudStorageFileData): String {
        val body = JsonObject().apply {
            addProperty("type", "view")
            addProperty("scope", "anonymous")
        }
        // Requests an anonymous view link; a missing link.webUrl in the answer raises an
        // exception.
        val answer = gson.fromJson(call(Request.Builder().url(base + itemSegment(data) + "/createLink")
            .post(RequestBody.create(JSON, body.toString()))), JsonObject::class.java)
        return answer.getAsJsonObject("link")?.get("webUrl")?.asString
            ?: throw RuntimeException("One Drive share link missing")
    }

    override fun exists(data: CloudStorageFileData): Boolean {
        val response = execute(Request.Builder().url(base + itemSegment(data)).get(), true)
        // use closes the response on every path. A 404 answers false, and any other failure throws
        // through check.
        response.use {
            if (it.code() == 404) return false
            check(it)
            return true
        }
    }

    @Throws(IOException::class)
    override fun loadThumbnailInputStream(context: Context, data: CloudStorageFileData): InputStream {
        // Takes the medium size of the first thumbnail set.
        val response = execute(Request.Builder().url(base + itemSegment(data) + "/thumbnails/0/medium/content").get(), true)
        if (!response.isSuccessful) {
            response.close()
            throw IOException("One Drive thumbnail: " + response.code())
        }
        // On success the response stays open, because closing the returned stream releases it.
        return response.body()!!.byteStream()
    }

    private fun itemSegment(data: CloudStorageFileData): String = when {
        // The id "root" is not used as an id, so such data is addressed by its path instead.
        data.id.isNotEmpty() && data.id != "root" -> "me/drive/items/${data.id}"
        data.path == SEP || data.path.isEmpty() -> "me/drive/root"
        else -> "me/drive/root:" + encodePath(data.path) + ":"
    }

    private fun DriveItem.toCfdOrNull(parent: CloudStorageFileData?): CloudStorageFileData? {
        if (id == null || name == null) return null
        // Only items that report both a parent path and a size go through the DriveItem's own
        // toCfd. Others get a path built under the given parent, or under the root when no parent
        // is given.
        return if (parentReference?.path != null && size != null) {
            toCfd()
        } else {
            val parentPath = parent?.path ?: SEP
            val path = (if (parentPath.endsWith(SEP)) parentPath else parentPath + SEP) + name
            CloudStorageFileData(id, path, name).also {
                it.isFolder = folder != null
                it.size = size?.toLong() ?: 0
                it.parentId = parent?.id
                it.shareLink = webUrl
                it.mimeType = file?.mimeType
            }
        }
    }

    private fun execute(builder: Request.Builder, auth: Boolean): Response {
        // Only the upload-session chunks skip the header.
        if (auth) builder.header("Authorization", "Bearer $token")
        return HTTP.newCall(builder.build()).execute()
    }

    private fun check(response: Response) {
        // 401 and 409 get their own messages. Any other code outside 200–299 gives a generic error
        // with the code.
        if (response.code() == 401) throw RuntimeException("One Drive Unauthorized: 401")
        if (response.code() == 409) throw RuntimeException("One Drive Conflict: 409")
        if (!response.isSuccessful) throw RuntimeException("One Drive error: " + response.code())
    }

    private fun call(builder: Request.Builder, auth: Boolean = true): String {
        execute(builder, auth).use {
            check(it)
            // An answer without a body yields "", which Gson parses to null, and the caller then
            // handles that null.
            return it.body()?.string() ?: ""
        }
    }

    companion object {
        /** System property: base address of a Microsoft Graph stand-in (ends with "/"). */
        const val PROPERTY_URL = "bizcal.onedrive.url"
        private const val DEFAULT_URL = "https://graph.microsoft.com/v1.0/"
        private const val SEP = "|noos-sep|"
        private const val SIMPLE_UPLOAD_LIMIT = 4 * 1024 * 1024
        private const val CHUNK = 320 * 1024 * 10
        private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        private val OCTET: MediaType? = MediaType.parse("application/octet-stream")
        /**
         * Shared by every instance, so connections and threads are pooled across services.
         */
        private val HTTP = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        @JvmStatic
        fun getInstance(token: String): OneDriveStorageService = OneDriveStorageService(token)

        /** "|noos-sep|a b|noos-sep|c" to "/a%20b/c". */
        private fun encodePath(path: String): String =
            path.split(SEP).filter { it.isNotEmpty() }.joinToString("/", prefix = "/") {
                // URLEncoder writes spaces as "+", which in a path is not a space, so they are
                // turned into "%20". Empty segments are dropped, and the root gives "/".
                URLEncoder.encode(it, "UTF-8").replace("+", "%20")
            }
    }
}
