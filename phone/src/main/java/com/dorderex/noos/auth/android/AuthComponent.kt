/*
 * Builds the app's single sign-in graph. First comes one AndroidAccountManager, then a user
 * manager and a token manager that each pick the implementation for a user's UserType from a map.
 * Both delegating objects share the same account manager, so users added through one are found by
 * the other. from creates the instance lazily under a lock and returns that same instance on later
 * calls. Companion_2 forwards to from.
 */
package com.dorderex.noos.auth.android

import android.content.Context
import android.content.pm.PackageManager
import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import com.dorderex.noos.auth.android.caldav.CalDavAuth
import com.dorderex.noos.auth.android.caldav.CalDavUserManagerActions
import com.dorderex.noos.auth.android.delegate.DelegatingAuth
import com.dorderex.noos.auth.android.delegate.DelegatingUserManager
import com.dorderex.noos.auth.android.dropbox.DropboxAuth
import com.dorderex.noos.auth.android.dropbox.DropboxAuthState
import com.dorderex.noos.auth.android.dropbox.DropboxClientFactory
import com.dorderex.noos.auth.android.dropbox.serialize
import com.dorderex.noos.auth.android.token.SignInUserManagerActions
import com.dorderex.noos.auth.android.token.StoredTokenAuth

/**
 * The app-wide sign-in objects: one [AndroidUserManager] and one [TokenManager], both delegating
 * to the implementation for each [UserType].
 */
class AuthComponent private constructor(context: Context) {

  /**
   * This is created first because every action and auth object built in init takes it.
   */
  private val accountManager = AndroidAccountManager(context)
  private val userManager: AndroidUserManager
  private val tokenManager: TokenManager

  init {
    val signIn = SignInUserManagerActions(accountManager)
    // Dropbox users use the same sign-in actions, but this lambda turns the returned tokens into a
    // serialized DropboxAuthState. The state uses the email as both uid and email and has no
    // account id.
    val dropboxSignIn = SignInUserManagerActions(accountManager) { email, token, refreshToken, expiresAt ->
      DropboxAuthState(uid = email, token = token, accountId = null, email = email,
        needsTokenRefresh = false, refreshToken = refreshToken, expiresAt = expiresAt).serialize()
    }
    // One StoredTokenAuth serves all three Google and Microsoft types, just as one
    // SignInUserManagerActions does for user management.
    val storedToken = StoredTokenAuth(accountManager)
    // The app key is read once here. It is empty when the manifest does not provide it.
    val dropboxAuth = DropboxAuth(context, accountManager, DropboxClientFactory(dropboxAppKey(context)))

    userManager = DelegatingUserManager(
      accountManager,
      mapOf(
        UserType.GOOGLE_PLAY_SERVICES to signIn,
        UserType.GOOGLE_OPEN_ID to signIn,
        UserType.MICROSOFT_OPEN_ID to signIn,
        UserType.DROPBOX to dropboxSignIn,
        UserType.CAL_DAV to CalDavUserManagerActions(accountManager)
      )
    )
    tokenManager = DelegatingAuth(
      accountManager,
      mapOf(
        UserType.GOOGLE_PLAY_SERVICES to storedToken,
        UserType.GOOGLE_OPEN_ID to storedToken,
        UserType.MICROSOFT_OPEN_ID to storedToken,
        UserType.DROPBOX to dropboxAuth,
        UserType.CAL_DAV to CalDavAuth(accountManager)
      )
    )
  }

  fun userManager(): AndroidUserManager = userManager

  fun tokenManager(): TokenManager = tokenManager

  /** The store of the users' Android accounts. */
  fun accountManager(): AndroidAccountManager = accountManager

  companion object {
    @Volatile
    private var instance: AuthComponent? = null

    /** The component of the application [context] belongs to; null only without a context. */
    @JvmStatic
    fun from(context: Context?): AuthComponent? {
      // The application context is preferred so the cached component does not keep the given
      // context, for example an Activity. The passed context is used only when it has no
      // application context.
      val appContext = context?.applicationContext ?: context ?: return null
      // The volatile read skips locking once the component exists. The second check inside
      // synchronized stops two threads from each building one. A later call with another context
      // still gets the first instance.
      return instance ?: synchronized(this) {
        instance ?: AuthComponent(appContext).also { instance = it }
      }
    }

    /**
     * A missing package, missing meta-data or missing key each yield an empty string instead of an
     * exception.
     */
    private fun dropboxAppKey(context: Context): String = try {
      context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("com.dorderex.noos.dropbox.APP_KEY").orEmpty()
    } catch (e: PackageManager.NameNotFoundException) {
      ""
    }
  }

  /** The name the component's companion has in older Java callers. */
  object Companion_2 {
    @JvmStatic
    fun from(context: Context?): AuthComponent? = AuthComponent.from(context)
  }
}
