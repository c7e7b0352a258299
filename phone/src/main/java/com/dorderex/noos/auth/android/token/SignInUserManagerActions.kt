/*
 * Runs sign-in for OAuth accounts as an intent round trip. addNewUser and authenticate build a
 * sign-in intent that carries the user type, the service names and, for a known user, its email.
 * The matching result methods hand the returned intent to apply. apply checks the returned email
 * and token, builds the account's extra data with stateWriter and stores the user through the
 * account manager. Failed checks come back as failed tasks, not thrown exceptions.
 */
package com.dorderex.noos.auth.android.token

import android.app.Activity
import android.content.Intent
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.android.UserManagerActions
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

/**
 * Adds OAuth users (Google, Microsoft, Dropbox) through the app's sign-in screen: the screen is
 * started with [ACTION_SIGN_IN] and answers with the account's [EXTRA_EMAIL] and [EXTRA_TOKEN]
 * (optionally [EXTRA_REFRESH_TOKEN] and [EXTRA_EXPIRES_AT], epoch milliseconds).
 *
 * @param stateWriter turns a sign-in result into the extra data the type's TokenManager reads
 */
internal class SignInUserManagerActions(
  private val accountManager: AndroidAccountManager,
  private val stateWriter: (email: String, token: String, refreshToken: String?, expiresAt: Long?) -> String =
    { _, token, refreshToken, expiresAt -> SignInState(token, refreshToken, expiresAt).serialize() }
) : UserManagerActions {

  // No email is passed, so the sign-in screen may return any account, and apply accepts it.
  override fun addNewUser(activity: Activity, type: UserType, services: Set<UserService>): Intent =
    signInIntent(activity, type, services, null)

  override fun addNewUserResult(type: UserType, services: Set<UserService>, result: Intent): Task<*> =
    apply(type, services, result, null)

  // The intent is returned inside an already-completed task. An unknown id gives a failed task
  // instead.
  override fun authenticate(activity: Activity, id: String, services: Set<UserService>): Task<*> {
    val user = accountManager.userById(id)
      ?: return Tasks.forException<String>(IllegalArgumentException("$id not found"))
    val source = TaskCompletionSource<Intent>()
    source.setResult(signInIntent(activity, user.type, services, user.email))
    return source.task
  }

  override fun authenticateResult(id: String, services: Set<UserService>, result: Intent): Task<*> {
    val user = accountManager.userById(id)
      ?: return Tasks.forException<String>(IllegalArgumentException("$id not found"))
    // Passing the stored email makes apply reject a sign-in as a different account.
    return apply(user.type, services, result, user.email)
  }

  // This stores the user without going through sign-in and without extra data.
  override fun forceAdd(type: UserType, email: String, services: Set<UserService>): String =
    accountManager.addOrUpdateUser(type, email, services)

  private fun apply(type: UserType, services: Set<UserService>, result: Intent, expectedEmail: String?): Task<String> {
    val email = result.getStringExtra(EXTRA_EMAIL)
    val token = result.getStringExtra(EXTRA_TOKEN)
    // Both extras are required, and an empty string counts as missing.
    if (email.isNullOrEmpty() || token.isNullOrEmpty()) {
      return Tasks.forException(IllegalArgumentException("sign-in returned no account"))
    }
    if (expectedEmail != null && !expectedEmail.equals(email, ignoreCase = true)) {
      return Tasks.forException(IllegalArgumentException("signed in as another account"))
    }
    // The hasExtra check keeps a missing expiry as null, so the 0L default is never stored.
    val expiresAt = if (result.hasExtra(EXTRA_EXPIRES_AT)) result.getLongExtra(EXTRA_EXPIRES_AT, 0L) else null
    val extra = stateWriter(email, token, result.getStringExtra(EXTRA_REFRESH_TOKEN), expiresAt)
    // The task's result is the string that addOrUpdateUser returns.
    return Tasks.forResult(accountManager.addOrUpdateUser(type, email, services, extra))
  }

  // setPackage limits the intent to the app's own package, so only its sign-in screen receives it.
  private fun signInIntent(activity: Activity, type: UserType, services: Set<UserService>, email: String?): Intent =
    Intent(ACTION_SIGN_IN)
      .setPackage(activity.packageName)
      .putExtra(EXTRA_USER_TYPE, type.name)
      .putExtra(EXTRA_SERVICES, services.map { it.name }.toTypedArray())
      .apply { if (email != null) putExtra(EXTRA_EMAIL, email) }

  companion object {
    /**
     * These keys are shared with the sign-in screen, which must read and answer with the same
     * names.
     */
    const val ACTION_SIGN_IN = "com.dorderex.noos.auth.action.SIGN_IN"
    const val EXTRA_USER_TYPE = "noos.userType"
    const val EXTRA_SERVICES = "noos.services"
    const val EXTRA_EMAIL = "noos.email"
    const val EXTRA_TOKEN = "noos.token"
    const val EXTRA_REFRESH_TOKEN = "noos.refreshToken"
    const val EXTRA_EXPIRES_AT = "noos.expiresAt"
  }
}
