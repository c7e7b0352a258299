/*
 * Implements CloudStorage on a Dropbox API v2 client built once per instance. Each operation turns
 * the separator-based path into a Dropbox path with toDropboxPath, makes one SDK call, and turns
 * the answer back with toCfd and fromDropboxPath. When the URL property is set at construction,
 * every request for the API hosts goes through RedirectingRequestor. SDK errors are mapped per
 * method: upload and thumbnail wrap them in IOException, a name conflict on folder creation
 * becomes FolderAlreadyExistsException, a missing path in exists becomes false, and all other
 * errors propagate.
 */
package com.welmerel.cloudstorage.dropbox

import android.content.Context
import com.dropbox.core.DbxHost
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.StandardHttpRequestor
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.CreateFolderErrorException
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.GetMetadataErrorException
import com.dropbox.core.v2.files.Metadata
import com.dropbox.core.v2.files.ThumbnailFormat
import com.dropbox.core.v2.files.ThumbnailSize
import com.dropbox.core.v2.files.WriteMode
import com.dropbox.core.v2.sharing.CreateSharedLinkWithSettingsErrorException
import com.welmerel.cloudstorage.CloudStorage
import com.welmerel.cloudstorage.CloudStorageFileData
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI

/**
 * Files of a Dropbox account (API v2). Paths are the Dropbox paths with "|noos-sep|" for "/";
 * the root is the bare separator.
 *
 * The system property [PROPERTY_URL] ("http://host:port") sends every request for the Dropbox
 * hosts to that address instead.
 */
class DropboxStorageService private constructor(token: String) : CloudStorage {

    /**
     * The property is read only when the instance is constructed, so changing it later has no
     * effect on existing services.
     */
    private val client: DbxClientV2

    init {
        // An unset or empty property both give the plain client.
        val override = System.getProperty(PROPERTY_URL)
        client = if (override.isNullOrEmpty()) {
            DbxClientV2(DbxRequestConfig.newBuilder(CLIENT_ID).build(), token)
        } else {
            // the SDK takes host names only (no port): requests go out for the Dropbox hosts
            // and the requestor sends them to the stand-in
            val config = DbxRequestConfig.newBuilder(CLIENT_ID)
                .withHttpRequestor(RedirectingRequestor(override.trimEnd('/')))
                .build()
            // The client still builds URLs for the standard hosts; RedirectingRequestor rewrites
            // them just before each connection is opened.
            DbxClientV2(config, token, DbxHost.DEFAULT)
        }
    }

    override fun listFilesInFolder(data: CloudStorageFileData): List<CloudStorageFileData>? {
        val result = ArrayList<CloudStorageFileData>()
        // The root maps to "", and further pages are fetched with the cursor until hasMore is
        // false, so the result holds the whole folder. Each entry gets data.id as its parentId.
        var page = client.files().listFolder(toDropboxPath(data.path))
        while (true) {
            page.entries.mapTo(result) { it.toCfd(data.id) }
            if (!page.hasMore) break
            page = client.files().listFolderContinue(page.cursor)
        }
        return result
    }

    @Throws(IOException::class)
    override fun uploadFile(data: CloudStorageFileData, inputStream: InputStream, requestSize: Long, overwrite: Boolean): CloudStorageFileData {
        // With overwrite the file is replaced in place; without it the mode is ADD with
        // autorename, so a name clash gives a renamed copy rather than an error.
        val metadata = try {
            client.files().uploadBuilder(toDropboxPath(data.path))
                .withMode(if (overwrite) WriteMode.OVERWRITE else WriteMode.ADD)
                .withAutorename(!overwrite)
                .uploadAndFinish(inputStream)
        } catch (e: com.dropbox.core.DbxException) {
            // Only SDK errors are wrapped here; an IOException from reading the stream passes
            // through unchanged.
            throw IOException(e)
        }
        // The upload answer carries no share link, so the one the caller already held is copied
        // onto the result.
        return metadata.toCfd(data.parentId).also { it.shareLink = data.shareLink }
    }

    override fun createFolder(data: CloudStorageFileData): CloudStorageFileData {
        return try {
            client.files().createFolderV2(toDropboxPath(data.path)).metadata.toCfd(data.parentId)
        } catch (e: CreateFolderErrorException) {
            // Only a path conflict means the folder already exists; any other folder error is
            // rethrown as it is.
            if (e.errorValue.isPath && e.errorValue.pathValue.isConflict) {
                throw FolderAlreadyExistsException(data.name)
            }
            throw e
        }
    }

    override fun createShareLink(data: CloudStorageFileData): String {
        val path = toDropboxPath(data.path)
        return try {
            client.sharing().createSharedLinkWithSettings(path).url
        } catch (e: CreateSharedLinkWithSettingsErrorException) {
            // When a link already exists, the direct links for the path are listed and the first
            // one's URL is returned.
            if (!e.errorValue.isSharedLinkAlreadyExists) throw e
            client.sharing().listSharedLinksBuilder().withPath(path).withDirectOnly(true).start().links.first().url
        }
    }

    override fun exists(data: CloudStorageFileData): Boolean {
        return try {
            // Only whether the call succeeds matters; the metadata itself is discarded.
            client.files().getMetadata(toDropboxPath(data.path))
            true
        } catch (e: GetMetadataErrorException) {
            // A not-found path answers false; other lookup errors such as a malformed path still
            // propagate.
            if (e.errorValue.isPath && e.errorValue.pathValue.isNotFound) false else throw e
        }
    }

    @Throws(IOException::class)
    override fun loadThumbnailInputStream(context: Context, data: CloudStorageFileData): InputStream {
        try {
            // Asks for a 256×256 JPEG; the caller reads the returned stream and must close it.
            return client.files().getThumbnailBuilder(toDropboxPath(data.path))
                .withFormat(ThumbnailFormat.JPEG)
                .withSize(ThumbnailSize.W256H256)
                .start()
                .inputStream
        } catch (e: com.dropbox.core.DbxException) {
            throw IOException(e)
        }
    }

    /**
     * When pathDisplay is null the name is placed under the root. File metadata takes the server
     * modification time as modifiedTime and the client modification time as createdTime. Any other
     * metadata kind, such as a deleted entry, gets its path as id.
     */
    private fun Metadata.toCfd(parentId: String?): CloudStorageFileData {
        val path = fromDropboxPath(pathDisplay ?: ("/" + name))
        return when (this) {
            is FileMetadata -> CloudStorageFileData(id, path, name).also {
                it.size = size
                it.modifiedTime = serverModified?.time
                it.createdTime = clientModified?.time
                it.isFolder = false
            }
            is FolderMetadata -> CloudStorageFileData(id, path, name).also { it.isFolder = true }
            else -> CloudStorageFileData(path, path, name)
        }.also { it.parentId = parentId }
    }

    /** Thrown by [createFolder] when the folder is there already. */
    class FolderAlreadyExistsException(name: String) : RuntimeException("Folder already exists: $name")

    /** Sends the SDK's requests to the Dropbox hosts to [base] (plain http allowed). */
    private class RedirectingRequestor(private val base: String) :
        StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
        override fun prepRequest(url: String, headers: Iterable<HttpRequestor.Header>, streaming: Boolean): HttpURLConnection {
            val uri = URI(url)
            val target = if (uri.host != null && uri.host.endsWith("dropboxapi.com"))
                base + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "") else url
            return super.prepRequest(target, headers, streaming)
        }
    }

    companion object {
        /** System property: base address ("http://host:port") of a Dropbox API stand-in. */
        const val PROPERTY_URL = "bizcal.dropbox.url"
        private const val CLIENT_ID = "bizcal-attachments"
        private const val SEP = "|noos-sep|"

        @JvmStatic
        fun getInstance(token: String): DropboxStorageService = DropboxStorageService(token)

        /** "|noos-sep|a|noos-sep|b" to "/a/b"; the root is "". */
        @JvmStatic
        fun toDropboxPath(path: String): String {
            val p = path.replace(SEP, "/")
            // "a" with no leading separator gives "/a". Both the bare separator and "" become "",
            // the form the Dropbox API uses for the root.
            return if (p == "/" || p.isEmpty()) "" else if (p.startsWith("/")) p else "/$p"
        }

        /**
         * "" gives the bare separator, and "/a/b" gives "|noos-sep|a|noos-sep|b"; only the root
         * case is special.
         */
        @JvmStatic
        fun fromDropboxPath(path: String): String = if (path.isEmpty()) SEP else path.replace("/", SEP)
    }
}
