/*
 * Serves Dropbox access tokens from per-user state kept as the account manager's user extra, and
 * revokes them. authToken returns the cached token unless it is missing or flagged for refresh.
 * When possible it first verifies the token with an account lookup, and on a Dropbox error it
 * clears the token, saves the state and requests re-authentication. invalidateAuthToken revokes
 * the token on the server, forgets the cached client and clears every token field in the saved
 * state. Reachability combines ConnectivityManager state with TCP connects to public hosts.
 */
package com.dorderex.noos.auth.android.dropbox

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.dropbox.core.DbxException
import com.dropbox.core.NetworkIOException
import com.dropbox.core.android.Auth
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.users.GetAccountErrorException
import com.dorderex.noos.auth.AuthenticationException
import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.UserNotAuthenticatedException
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import timber.log.Timber
import timber.log.Tree
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

internal class DropboxAuth constructor(
  private val context: Context?,
  private val accountManager: AndroidAccountManager,
  private val dropboxClientFactory: DropboxClientFactory
) : TokenManager {

  override fun authToken(id: String, vararg services: UserService): String? =
    authToken(id, services.toSet())

  override fun authToken(id: String, services: Set<UserService>): String? {
    val authState = state(id)
    authState?.let(dropboxClientFactory::credential)
    val token: String?
    val needsTokenRefresh: Boolean
    if (authState != null) {
      token = authState.token
      needsTokenRefresh = authState.needsTokenRefresh
    } else {
      token = null
      needsTokenRefresh = false
    }
    // A null state, a null token or a set refresh flag all go to the else branch, which requests
    // re-authentication and throws without changing the stored state.
    if (authState != null && token != null && !needsTokenRefresh) {
      var removeAccess = false
      // GetAccountErrorException and NetworkIOException are both DbxException subclasses, so they
      // must be caught before DbxException. Otherwise a network failure would discard the token.
      try {
        // Android forbids network calls on the main thread, so there, or when offline, the account
        // check is skipped and the cached token is returned unverified.
        if (Looper.myLooper() != Looper.getMainLooper() && isDeviceOnline(context)) {
          val client = dropboxClientFactory.getClient(token)
          client.users().getAccount(authState.accountId)
        }
      } catch (e: GetAccountErrorException) {
        // user recoverable error; we'll remove access to nuke the cached credentials
        removeAccess = true
        TREE.d(e) { "user recoverable error; removing access" }
      } catch (e: NetworkIOException) {
        // transient network error; the cached token is kept
        TREE.d(e) { "network error during account check; keeping cached token" }
      } catch (e: DbxException) {
        // user recoverable error; we'll remove access to nuke the cached credentials
        removeAccess = true
        TREE.d(e) { "user recoverable error; removing access" }
      } catch (e: Exception) {
        // unexpected or transient error; the cached token is kept
        TREE.d(e) { "error during account check; keeping cached token" }
      }

      // A Dropbox error from the account check discards the token and sets needsTokenRefresh.
      // Later calls then throw until the user re-authenticates.
      if (removeAccess) {
        authState.token = null
        authState.needsTokenRefresh = true
        // Saving before the throw makes later calls take the else branch and fail at once, without
        // another network check.
        saveState(id, authState)
        // force reauthenticate
        accountManager.needsReAuthentication(id, services)
        TREE.d { "no dropbox token available; removing access" }
        throw UserNotAuthenticatedException("no dropbox token available; removing access")
      }

      TREE.d { "obtained cached Dropbox credentials" }
      return token
    } else {
      accountManager.needsReAuthentication(id, services)
      TREE.d { "no dropbox token available; removing access" }
      throw UserNotAuthenticatedException("no dropbox token available; removing access")
    }
  }

  override fun invalidateAuthToken(id: String, token: String) {
    try {
      val authState = state(id)
      val credential = authState?.let(dropboxClientFactory::credential)
      // The access token from the stored credential takes precedence, and the caller's token is
      // revoked only when the state yields no credential.
      val authToken = credential?.accessToken ?: token
      dropboxClientFactory.getClient(authToken)
        .auth()
        .tokenRevoke()
      credential?.let(DropboxClientProvider::register)
      val accessToken = credential?.accessToken ?: token
      DropboxClientProvider.forget(accessToken)
      // State is cleared only after tokenRevoke returned. If revocation throws, the stored token
      // stays and the catch reports AuthenticationException.
      authState?.apply {
        this.token = null
        this.refreshToken = null
        this.expiresAt = null
        this.needsTokenRefresh = true
        saveState(id, this)
      }
      TREE.d { "invalidated token, re-authentication is necessary" }
    } catch (e: Exception) {
      TREE.d(e) { "error invalidating token" }
      throw AuthenticationException(e)
    }
  }

  /** Checks if the device is currently connected to the internet. */
  private fun isDeviceOnline(context: Context?): Boolean {
    // With no connected active network, no socket is tried and false is returned right away.
    if (isDeviceConnectedToANetwork(context)) {
      var deviceConnected = false
      try {
        // Each attempt waits up to 2000 ms to connect, and the second host is tried only if the
        // first fails, so an offline check can take about four seconds plus name resolution.
        deviceConnected = trySocket("google.com", 80, 2000)
      } catch (e: Exception) {
        // Ignore exceptions
      }

      if (!deviceConnected) {
        try {
          deviceConnected = trySocket("baidu.com", 80, 2000)
        } catch (e: Exception) {
          // Ignore exceptions
        }
      }

      return deviceConnected
    }

    return false
  }

  @Throws(IOException::class)
  private fun trySocket(hostname: String, port: Int, timeOut: Int): Boolean {
    val sockaddr = InetSocketAddress(hostname, port)
    val sock = Socket()

    // Any exception means the host could not be reached
    sock.connect(sockaddr, timeOut)
    sock.close()

    // Failure is signalled only by an exception from connect, so true means the TCP handshake
    // succeeded.
    return true
  }

  private fun isDeviceConnectedToANetwork(context: Context?): Boolean {
    var result = false
    // A null context counts as offline, which makes authToken skip token verification.
    if (context != null) {
      (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
        ?.activeNetworkInfo
        ?.let { info -> result = info.isConnected }
    }

    return result
  }

  /**
   * Reads the credential stored by the Dropbox Android Auth flow and registers it with
   * DropboxClientProvider, returning null when no credential is present.
   */
  internal fun authCredentialInternal(): DbxCredential? {
    val authCred = Auth.getDbxCredential()
    return authCred?.let(DropboxClientProvider::register)
  }

  internal fun authUidInternal(): String? = Auth.getUid()

  /**
   * Null when the account has no user extra stored, which authToken treats as not signed in.
   */
  internal fun state(id: String): DropboxAuthState? = accountManager.userExtra(id)?.let(::deserialize)

  private fun saveState(id: String, authState: DropboxAuthState) =
    accountManager.saveUserExtra(id, authState.serialize())

  companion object {
    private val TREE: Tree = Timber.tagged("noos/auth/token/dropbox")
  }
}
