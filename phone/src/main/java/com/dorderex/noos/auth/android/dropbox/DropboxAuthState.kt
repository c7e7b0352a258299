/*
 * Mutable per-user Dropbox token fields that DropboxAuth reads from and saves back into the
 * account manager's user extra.
 */
package com.dorderex.noos.auth.android.dropbox

internal data class DropboxAuthState(
  var uid: String? = null,
  var token: String? = null,
  var accountId: String? = null,
  var email: String? = null,
  var needsTokenRefresh: Boolean = false,
  var refreshToken: String? = null,
  var expiresAt: Long? = null
) {
  companion object
}
