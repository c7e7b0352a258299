package com.dorderex.noos.auth.android.dropbox

import com.dropbox.core.oauth.DbxCredential
import java.util.concurrent.ConcurrentHashMap

/** The Dropbox credentials in use, by access token, so a client can refresh an expired token. */
internal object DropboxClientProvider {

  private val credentials = ConcurrentHashMap<String, DbxCredential>()

  @JvmStatic
  fun register(credential: DbxCredential): DbxCredential {
    credentials[credential.accessToken] = credential
    return credential
  }

  @JvmStatic
  fun credentialFor(accessToken: String): DbxCredential? = credentials[accessToken]

  @JvmStatic
  fun forget(accessToken: String) {
    credentials.remove(accessToken)
  }
}
