/*
 * Holds one attachment's id, name, url and file type, and gives equality, hashing and a text form
 * that all use these four fields.
 */
package com.dorderex.noos.caldav.model

class Attachment {
    private lateinit var id: String

    private lateinit var name: String

    private lateinit var url: String

    private lateinit var fileType: String

    /**
     * All four lateinit fields must be set before equals, hashCode or toString runs; Kotlin throws
     * UninitializedPropertyAccessException otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is Attachment)
            return false
        return id == other.id &&
                name == other.name &&
                url == other.url &&
                fileType == other.fileType
    }

    /**
     * Folds the four field hashes in order with multiplier 31, so attachments equal by equals
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + fileType.hashCode()
        return result
    }

    override fun toString(): String {
        return "Attachment(id=$id, name=$name, url=$url, fileType=$fileType)"
    }
}
