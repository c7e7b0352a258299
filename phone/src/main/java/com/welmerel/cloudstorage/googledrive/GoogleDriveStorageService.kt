/*
 * Implements CloudStorage with the Drive v3 Java client. Items are addressed by id when the data
 * carries one, and rootAlias turns the empty id into "root". Otherwise folderIdOf walks the
 * separator path from the root, looking up each name with childByName and optionally creating
 * missing folders. Drive answers become CloudStorageFileData through File.toCfd, which rebuilds
 * the path from the parent path it is given. Beyond the interface, requestAccess grants per-user
 * permissions in one batch, and getParentId reports an item's parent with the root mapped to "".
 */
package com.welmerel.cloudstorage.googledrive

import android.content.Context
import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.InputStreamContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.Permission
import com.welmerel.cloudstorage.CloudStorage
import com.welmerel.cloudstorage.CloudStorageFileData
import java.io.IOException
import java.io.InputStream

/**
 * Files of a Google Drive (Drive API v3). Folders are found by id; a path ("|noos-sep|" for "/")
 * is walked from the root by folder names where no id is known. The root has the id "" (alias
 * "root").
 *
 * The system property [PROPERTY_URL] replaces the Drive root address ("https://www.googleapis.com/").
 */
class GoogleDriveStorageService private constructor(private val token: String) : CloudStorage {

    /**
     * Every request from this client, including the thumbnail download, passes through the
     * initializer below and so carries the bearer token and the timeouts.
     */
    private val drive: Drive

    init {
        val initializer = HttpRequestInitializer { request ->
            request.headers.authorization = "Bearer $token"
            request.connectTimeout = 20000
            request.readTimeout = 60000
        }
        val builder = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), initializer)
            .setApplicationName("Business Calendar")
        // A trailing slash is added so the client's service paths append directly to the
        // configured root.
        System.getProperty(PROPERTY_URL)?.takeIf { it.isNotEmpty() }?.let {
            builder.setRootUrl(if (it.endsWith("/")) it else "$it/")
        }
        drive = builder.build()
    }

    override fun listFilesInFolder(data: CloudStorageFileData): List<CloudStorageFileData>? {
        // Without create no folders are made; if any path component is missing, the answer is an
        // empty list rather than an error.
        val folderId = folderIdOf(data, false) ?: return emptyList()
        val result = ArrayList<CloudStorageFileData>()
        var pageToken: String? = null
        do {
            // Trashed items are excluded, and pages are requested until Drive returns no
            // nextPageToken.
            val page = drive.files().list()
                .setQ("'${escape(folderId)}' in parents and trashed = false")
                .setFields("nextPageToken, files($FILE_FIELDS)")
                .setPageToken(pageToken)
                .execute()
            // Children of the root get parentId "" rather than "root", in line with the root-id
            // convention used here.
            page.files?.forEach { result.add(it.toCfd(data.path, if (folderId == "root") "" else folderId)) }
            pageToken = page.nextPageToken
        } while (pageToken != null)
        return result
    }

    @Throws(IOException::class)
    override fun uploadFile(data: CloudStorageFileData, inputStream: InputStream, requestSize: Long, overwrite: Boolean): CloudStorageFileData {
        val parentPath = data.getParentPath() ?: SEP
        // An empty parentId counts as unknown. The path walk then runs with create=true, so
        // uploading to a deep path makes any missing intermediate folders.
        val parentId = if (!data.parentId.isNullOrEmpty()) data.parentId!!
        else folderIdOf(CloudStorageFileData("", parentPath, ""), true)!!
        val content = InputStreamContent(data.mimeType ?: "application/octet-stream", inputStream)
        // Without a positive size the content length stays unset and the upload proceeds with an
        // unknown length.
        if (requestSize > 0) content.length = requestSize
        // Drive allows several files with one name, so overwrite looks up the first non-folder
        // with that name and replaces only its content. The empty File() leaves its name and
        // parents unchanged. Without overwrite a new, possibly duplicate, file is created.
        val existing = if (overwrite) childByName(parentId, data.name, folder = false) else null
        val file = if (existing != null) {
            drive.files().update(existing.id, File(), content).setFields(FILE_FIELDS).execute()
        } else {
            val meta = File().setName(data.name).setParents(listOf(parentId))
            data.mimeType?.let { meta.mimeType = it }
            drive.files().create(meta, content).setFields(FILE_FIELDS).execute()
        }
        return file.toCfd(parentPath, parentId)
    }

    override fun createFolder(data: CloudStorageFileData): CloudStorageFileData {
        val parentPath = data.getParentPath() ?: SEP
        // Unlike upload, any non-null parentId is used, and "" maps to "root".
        val parentId = if (data.parentId != null) rootAlias(data.parentId!!)
        else folderIdOf(CloudStorageFileData("", parentPath, ""), true)!!
        // Drive would accept a second folder of the same name, so an existing folder child is
        // checked for first and reported as an exception.
        if (childByName(parentId, data.name, folder = true) != null) {
            throw FolderAlreadyExistsException(data.name)
        }
        val meta = File().setName(data.name).setMimeType(FOLDER_MIME).setParents(listOf(parentId))
        // With a null parentId, toCfd falls back to the first parent Drive returns.
        return drive.files().create(meta).setFields(FILE_FIELDS).execute().toCfd(parentPath, data.parentId)
    }

    override fun createShareLink(data: CloudStorageFileData): String {
        // Resolution by path uses folder=null, so the last name may match a file or a folder.
        val id = fileIdOf(data) ?: throw RuntimeException("File or folder not found.")
        return drive.files().get(id).setFields("webViewLink").execute().webViewLink
            ?: throw RuntimeException("No link for $id")
    }

    override fun exists(data: CloudStorageFileData): Boolean {
        // A 404 while resolving the id counts as not existing, as does an unresolved path.
        val id = try {
            fileIdOf(data)
        } catch (e: GoogleJsonResponseException) {
            if (e.statusCode == 404) null else throw e
        } ?: return false
        return try {
            // A trashed item is reported as not existing.
            drive.files().get(id).setFields("id, trashed").execute().trashed != true
        } catch (e: GoogleJsonResponseException) {
            if (e.statusCode == 404) false else throw e
        }
    }

    @Throws(IOException::class)
    override fun loadThumbnailInputStream(context: Context, data: CloudStorageFileData): InputStream {
        // The caller's cached thumbnailLink is used first; otherwise one is fetched. Items without
        // a thumbnail raise IOException.
        val link = data.thumbnailLink ?: fileIdOf(data)?.let {
            drive.files().get(it).setFields("thumbnailLink").execute().thumbnailLink
        } ?: throw IOException("No thumbnail for ${data.name}")
        // Built from drive.requestFactory so the bearer header is added; the caller must close the
        // returned stream.
        return drive.requestFactory.buildGetRequest(GenericUrl(link)).execute().content
    }

    /**
     * Gives the attendees (mails) [accessMode] 0 = reader, 1 = commenter, 2 = writer on each file,
     * in one batch; each answer goes to [callback].
     */
    @Throws(IOException::class)
    fun requestAccess(cfds: List<CloudStorageFileData>, attendeeMails: List<String>, accessMode: Int, callback: JsonBatchCallback<Permission>) {
        // Any accessMode other than 1 or 2, for example 3 or -1, gives reader.
        if (cfds.isEmpty() || attendeeMails.isEmpty()) return
        val role = when (accessMode) {
            2 -> "writer"
            1 -> "commenter"
            else -> "reader"
        }
        // One request is queued per file and mail, so 2 files and 3 mails make 6 requests. Files
        // whose id cannot be resolved are skipped, and notification mails are turned off.
        val batch = drive.batch()
        for (cfd in cfds) {
            val id = fileIdOf(cfd) ?: continue
            for (mail in attendeeMails) {
                val permission = Permission().setType("user").setRole(role).setEmailAddress(mail)
                drive.permissions().create(id, permission).setSendNotificationEmail(false).setFields("id, role, emailAddress")
                    .queue(batch, callback)
            }
        }
        // Skips execution when every file was skipped and nothing was queued.
        if (batch.size() > 0) batch.execute()
    }

    /** The id of the parent folder of [data], "" for the root; null when it has none. */
    fun getParentId(data: CloudStorageFileData): String? {
        // The root itself has no parent and answers null.
        val id = fileIdOf(data) ?: return null
        if (id == "root") return null
        val parents = drive.files().get(id).setFields("parents").execute().parents
        val parent = parents?.firstOrNull() ?: throw RuntimeException("File or folder not found.")
        // parents holds the real root id, not the "root" alias, so that id is fetched to recognise
        // the root and report it as "".
        val rootId = drive.files().get("root").setFields("id").execute().id
        return if (parent == rootId) "" else parent
    }

    private fun fileIdOf(data: CloudStorageFileData): String? =
        if (data.id.isNotEmpty()) rootAlias(data.id) else folderIdOf(data, false, folder = null)

    /** Walks the path from the root by names; with [create] missing folders are made. */
    private fun folderIdOf(data: CloudStorageFileData, create: Boolean, folder: Boolean? = true): String? {
        // Example: "|noos-sep|A|noos-sep|b.txt" gives the names ["A", "b.txt"]. "A" must be a
        // folder under root, while "b.txt" is matched by the folder argument, where null accepts
        // any type. An empty path answers "root".
        if (data.id.isNotEmpty()) return rootAlias(data.id)
        val names = data.path.split(SEP).filter { it.isNotEmpty() }
        var current = "root"
        names.forEachIndexed { index, name ->
            val last = index == names.size - 1
            val child = childByName(current, name, folder = if (last) folder else true)
            current = when {
                child != null -> child.id
                // With create, a missing component is created as a folder, the last one included,
                // and its new id becomes the next parent.
                create -> drive.files().create(File().setName(name).setMimeType(FOLDER_MIME).setParents(listOf(current)))
                    .setFields("id").execute().id
                else -> return null
            }
        }
        return current
    }

    private fun childByName(parentId: String, name: String, folder: Boolean? = null): File? {
        // Ids and names are escaped because they are embedded in single quotes in the query.
        var q = "'${escape(parentId)}' in parents and name = '${escape(name)}' and trashed = false"
        if (folder == true) q += " and mimeType = '$FOLDER_MIME'"
        if (folder == false) q += " and mimeType != '$FOLDER_MIME'"
        // Only the first match is returned when several items share the name.
        return drive.files().list().setQ(q).setFields("files($FILE_FIELDS)").execute().files?.firstOrNull()
    }

    private fun File.toCfd(parentPath: String, parentId: String?): CloudStorageFileData {
        // A root parent path "|noos-sep|" gives "|noos-sep|name", and "|noos-sep|A" gives
        // "|noos-sep|A|noos-sep|name".
        val path = (if (parentPath.endsWith(SEP)) parentPath else parentPath + SEP) + name
        return CloudStorageFileData(id, path, name).also {
            it.parentId = parentId ?: parents?.firstOrNull()
            it.isFolder = mimeType == FOLDER_MIME
            it.mimeType = mimeType
            // Drive gives no size for folders, and those items get 0.
            it.size = getSize() ?: 0L
            it.createdTime = createdTime?.value
            it.modifiedTime = modifiedTime?.value
            it.thumbnailLink = thumbnailLink
            it.shareLink = webViewLink
        }
    }

    /** Thrown by [createFolder] when a folder of that name is there already. */
    class FolderAlreadyExistsException(name: String) : RuntimeException("Folder already exists: $name")

    companion object {
        /** System property: root address of a Drive API stand-in (ends with "/"). */
        const val PROPERTY_URL = "bizcal.drive.url"
        const val FOLDER_MIME = "application/vnd.google-apps.folder"
        private const val SEP = "|noos-sep|"
        private const val FILE_FIELDS = "id, name, mimeType, size, parents, createdTime, modifiedTime, thumbnailLink, webViewLink"

        @JvmStatic
        fun getInstance(token: String): GoogleDriveStorageService = GoogleDriveStorageService(token)

        private fun rootAlias(id: String) = if (id.isEmpty()) "root" else id
        /**
         * Backslashes are escaped first so the backslashes added before quotes are not doubled:
         * O'Neil becomes O\'Neil.
         */
        private fun escape(s: String) = s.replace("\\", "\\\\").replace("'", "\\'")
    }
}
