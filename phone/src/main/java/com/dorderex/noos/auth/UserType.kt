package com.dorderex.noos.auth

/** How a user signed in; it decides which token manager and which sync serve the user. */
enum class UserType(
  /** Suffix of the Android account name that holds this user ("mail@example.com (Google)"). */
  val accountSuffix: String
) {
  GOOGLE_PLAY_SERVICES(" (Google)"),
  GOOGLE_OPEN_ID(" (Google Web)"),
  MICROSOFT_OPEN_ID(" (Microsoft)"),
  DROPBOX(" (Dropbox)"),
  CAL_DAV(" (CalDAV)"),
}
