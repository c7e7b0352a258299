/*
 * Answers the system account manager for this app's account type. Adding an account from outside
 * the app is refused with an error bundle. A token request looks up the app user behind the
 * account and asks the token manager for a token. The other operations return null or a fixed
 * answer.
 */
package com.dorderex.noos.android

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.android.AuthComponent

/**
 * The authenticator of the app's account type. Accounts are added by the app's own sign-in
 * (AndroidAccountManager), so adding one from the system settings is refused; tokens are the
 * signed-in user's (TokenManager).
 */
class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

  override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null

  override fun addAccount(
    response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
    requiredFeatures: Array<out String>?, options: Bundle?
  ): Bundle = Bundle().apply {
    // An error code and message in place of account data tell the caller the operation is
    // unsupported.
    putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION)
    putString(AccountManager.KEY_ERROR_MESSAGE, "accounts are added in the app")
  }

  override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null

  override fun getAuthToken(
    response: AccountAuthenticatorResponse?, account: Account, authTokenType: String?, options: Bundle?
  ): Bundle {
    val auth = AuthComponent.from(context)
    // Null when the auth component or the user for this account is missing, which leads to the
    // bad-authentication bundle.
    val user = auth?.userManager()?.userByAccount(account)
    val token = try {
      user?.let { u ->
        val services = authTokenType?.let { runCatching { UserService.valueOf(it) }.getOrNull() }?.let { setOf(it) } ?: u.services
        auth.tokenManager().authToken(u.id, services)
      }
    } catch (e: Exception) {
      null
    }
    return Bundle().apply {
      if (token != null) {
        putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
        putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
        putString(AccountManager.KEY_AUTHTOKEN, token)
      } else {
        // Every path without a token ends here, telling the caller to sign in again in the app.
        putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION)
        putString(AccountManager.KEY_ERROR_MESSAGE, "sign in again in the app")
      }
    }
  }

  override fun getAuthTokenLabel(authTokenType: String?): String? = authTokenType

  override fun updateCredentials(
    response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?
  ): Bundle? = null

  override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle =
    Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features.isNullOrEmpty()) }
}
