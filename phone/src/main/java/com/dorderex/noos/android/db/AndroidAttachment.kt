package com.dorderex.noos.android.db

/** An attachment row of an event (Tasks provider, event_attachments). */
interface AndroidAttachment {
  val syncId: String?
  val localId: String
  val eventId: String?
  val name: String
  val mimeType: String?
  val isFolder: Boolean
  val provider: AttachmentProvider
  val sourceUrl: String?
  val thumbnailUrl: String?

  /** Where the attached file lives; stored as the storage title the app shows. */
  enum class AttachmentProvider(private val title: String) {
    ONE_DRIVE_BUSINESS("One Drive Business"),
    ONE_DRIVE_CONSUMER("One Drive Consumer"),
    DROPBOX("Dropbox"),
    GOOGLE_DRIVE("Google Drive"),
    OTHER("Local");

    fun toValue(): String = title

    companion object {
      @JvmStatic
      fun from(value: String?): AttachmentProvider = values().firstOrNull { it.title == value } ?: OTHER
    }
  }
}
