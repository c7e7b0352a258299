package com.dorderex.noos.auth.android.dropbox

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2

/** Builds Dropbox API clients for the app key the app is registered with. */
internal class DropboxClientFactory(private val appKey: String, clientIdentifier: String = "noos") {

  private val config: DbxRequestConfig = DbxRequestConfig.newBuilder(clientIdentifier).build()

  /** A client for the credential registered for [token], or for the bare access token. */
  fun getClient(token: String): DbxClientV2 {
    val credential = DropboxClientProvider.credentialFor(token)
    return if (credential != null) DbxClientV2(config, credential) else DbxClientV2(config, token)
  }

  /** The credential of a stored sign-in, null when the state holds no token. */
  fun credential(state: DropboxAuthState): DbxCredential? {
    val token = state.token ?: return null
    val credential = DbxCredential(token, state.expiresAt, state.refreshToken, appKey)
    return DropboxClientProvider.register(credential)
  }
}
