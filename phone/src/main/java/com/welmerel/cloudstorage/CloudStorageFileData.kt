/*
 * Describes one file or folder on any backend by id, path and name, where path segments are joined
 * by the marker "|noos-sep|" instead of a real separator. The mutable metadata fields are filled
 * after construction by backend converters. Path helpers derive parent and child descriptors
 * purely by string operations on that marker. Instances travel between Android components as
 * Parcelables. Equality uses only the id.
 */
package com.welmerel.cloudstorage

import android.os.Parcel
import android.os.Parcelable

data class CloudStorageFileData(
    val id: String,
    val path: String,
    val name: String,
) : Parcelable {
    /**
     * The mutable properties sit outside the primary constructor, so the generated copy, toString
     * and componentN cover only id, path and name.
     */
    var parentId: String? = null
    var size: Long = 0
    var mimeType: String? = null
    var isFolder: Boolean = false
    var createdTime: Long? = null
    var modifiedTime: Long? = null
    var thumbnailLink: String? = null
    var shareLink: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. A null id, path or name in the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
        parentId = parcel.readString()
        size = parcel.readLong()
        mimeType = parcel.readString()
        // The folder flag travels as a single byte, and any nonzero value means true.
        isFolder = parcel.readByte() != 0.toByte()
        // The times are written with writeValue, so a null survives the round trip. The safe cast
        // also turns any non-Long into null.
        createdTime = parcel.readValue(Long::class.java.classLoader) as? Long
        modifiedTime = parcel.readValue(Long::class.java.classLoader) as? Long
        thumbnailLink = parcel.readString()
        shareLink = parcel.readString()
    }

    /**
     * With a null separator "/" is used, so "|noos-sep|a|noos-sep|b" becomes "/a/b".
     */
    fun getViewablePath(pathSeparator: String?): String {
        return if (pathSeparator == null) {
            path.replace("|noos-sep|", "/")
        } else {
            path.replace("|noos-sep|", pathSeparator)
        }
    }

    fun getFileType(): String {
        // Returns the text after the last dot, so "x.tar.gz" gives "gz". A name with no dot
        // returns the whole name.
        return name.split(".").last()
    }

    /**
     * Strips the name and then one trailing marker. For path "|noos-sep|a|noos-sep|b.txt" with
     * name "b.txt", the result is "|noos-sep|a". For "|noos-sep|b.txt" it is the bare marker,
     * meaning root. A root or empty path gives null.
     */
    fun getParentPath(): String? {
        return if (path == "|noos-sep|" || path == "") {
            null
        } else {
            var pathTmp = path
            if (pathTmp.endsWith(name))
                pathTmp = pathTmp.removeSuffix(name)
            if (pathTmp == "|noos-sep|")
                return "|noos-sep|"
            if (pathTmp.endsWith("|noos-sep|")) {
                // This value, not a reassignment, is what the outer if returns.
                pathTmp.removeSuffix("|noos-sep|")
            } else {
                pathTmp
            }
        }
    }

    /**
     * The bare marker maps to "root", matching the name CloudStorage.getRootFolder uses. Otherwise
     * it takes the last segment, so "|noos-sep|a" gives "a".
     */
    fun getParentName(): String? {
        val parentPath = getParentPath() ?: return null
        return if (parentPath == "|noos-sep|") {
            "root"
        } else {
            parentPath.split("|noos-sep|").last()
        }
    }

    /**
     * The caller supplies the id because it cannot be derived from the path.
     */
    fun getParentFileDataFolder(parentId: String): CloudStorageFileData? {
        val parentPath = getParentPath() ?: return null
        val parentName = getParentName() ?: return null
        return CloudStorageFileData(parentId, parentPath, parentName)
    }

    /**
     * Adds a marker only when one is missing, so "|noos-sep|" plus "x" gives "|noos-sep|x", and
     * "|noos-sep|a" plus "x" gives "|noos-sep|a|noos-sep|x". The child has an empty id and records
     * this item's id as its parent.
     */
    fun getChildFileDataFolder(newFolderName: String): CloudStorageFileData {
        var childPath = "$path"
        childPath += if (!childPath.endsWith("|noos-sep|")) "|noos-sep|" else ""
        childPath += newFolderName
        return CloudStorageFileData("", childPath, newFolderName).also {
            it.parentId = "" + id
        }
    }

    // Equality is based on the id only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CloudStorageFileData
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        // Consistent with equals: both use only the id.
        return id.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeString(parentId)
        parcel.writeLong(size)
        parcel.writeString(mimeType)
        parcel.writeByte(if (isFolder) 1 else 0)
        parcel.writeValue(createdTime)
        parcel.writeValue(modifiedTime)
        parcel.writeString(thumbnailLink)
        parcel.writeString(shareLink)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CloudStorageFileData> {
        override fun createFromParcel(parcel: Parcel): CloudStorageFileData {
            return CloudStorageFileData(parcel)
        }

        override fun newArray(size: Int): Array<CloudStorageFileData?> {
            return arrayOfNulls(size)
        }
    }
}
