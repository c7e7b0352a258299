package com.dorderex.noos.auth.android.caldav

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.android.UserManagerActions
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Adds CalDAV users from the result of the app's CalDAV login wizard ([ACTION_CALDAV_LOGIN]): the
 * wizard checks the server and answers with [EXTRA_USERNAME], [EXTRA_PASSWORD] and the extras of
 * [CalDavAuthResult.toIntent] ("baseUrl", "calendarUrl", "provider", "principalUrl").
 */
internal class CalDavUserManagerActions(private val accountManager: AndroidAccountManager) : UserManagerActions {

  override fun addNewUser(activity: Activity, type: UserType, services: Set<UserService>): Intent =
    Intent(ACTION_CALDAV_LOGIN).setPackage(activity.packageName)
      .putExtra(EXTRA_SERVICES, services.map { it.name }.toTypedArray())

  override fun addNewUserResult(type: UserType, services: Set<UserService>, result: Intent): Task<*> {
    val state = stateFrom(result)
      ?: return Tasks.forException<String>(IllegalArgumentException("CalDAV login returned no account"))
    return Tasks.forResult(accountManager.addOrUpdateUser(UserType.CAL_DAV, state.email!!, services, state.serialize()))
  }

  override fun authenticate(activity: Activity, id: String, services: Set<UserService>): Task<*> {
    val user = accountManager.userById(id)
      ?: return Tasks.forException<Intent>(IllegalArgumentException("$id not found"))
    return Tasks.forResult(addNewUser(activity, user.type, services).putExtra(EXTRA_USERNAME, user.email))
  }

  override fun authenticateResult(id: String, services: Set<UserService>, result: Intent): Task<*> {
    val user = accountManager.userById(id)
      ?: return Tasks.forException<String>(IllegalArgumentException("$id not found"))
    val state = stateFrom(result)
      ?: return Tasks.forException<String>(IllegalArgumentException("CalDAV login returned no account"))
    if (!state.email.equals(user.email, ignoreCase = true)) {
      return Tasks.forException<String>(IllegalArgumentException("signed in as another account"))
    }
    return Tasks.forResult(accountManager.addOrUpdateUser(UserType.CAL_DAV, user.email, services, state.serialize()))
  }

  override fun forceAdd(type: UserType, email: String, services: Set<UserService>): String =
    accountManager.addOrUpdateUser(type, email, services)

  private fun stateFrom(result: Intent): CalDavAuthState? {
    if (!result.getBooleanExtra("success", true)) return null
    val username = result.getStringExtra(EXTRA_USERNAME)
    val password = result.getStringExtra(EXTRA_PASSWORD)
    val baseUrl = result.getStringExtra("baseUrl")
    if (username.isNullOrEmpty() || password == null || baseUrl.isNullOrEmpty()) return null
    return CalDavAuthState(
      uid = username,
      token = basicToken(username, password),
      accountId = username,
      email = username,
      baseUrl = baseUrl,
      calendarUrl = result.getStringExtra("calendarUrl") ?: baseUrl,
      needsTokenRefresh = false,
      provider = result.getStringExtra("provider") ?: "custom"
    )
  }

  companion object {
    const val ACTION_CALDAV_LOGIN = "com.dorderex.noos.auth.action.CALDAV_LOGIN"
    const val EXTRA_SERVICES = "noos.services"
    const val EXTRA_USERNAME = "noos.username"
    const val EXTRA_PASSWORD = "noos.password"

    /**
     * The result intent of the app's CalDAV login dialog (BaseAuthActivity.onCalDavLogin): "UserEmail", "UserPassword"
     * (the Base64 of the password, as bytes), "UserUrl" (the address typed or the provider's; it is taken as the
     * calendar home) and "UserProvider".
     */
    @JvmStatic
    fun resultOfLogIn(logInData: Intent): Intent {
      val password = logInData.getByteArrayExtra("UserPassword")
        ?.let { String(java.util.Base64.getDecoder().decode(it), Charsets.UTF_8) }
      val url = logInData.getStringExtra("UserUrl")
      return Intent()
        .putExtra("success", password != null && !url.isNullOrEmpty())
        .putExtra(EXTRA_USERNAME, logInData.getStringExtra("UserEmail"))
        .putExtra(EXTRA_PASSWORD, password)
        .putExtra("baseUrl", url)
        .putExtra("calendarUrl", url)
        .putExtra("provider", logInData.getStringExtra("UserProvider"))
    }

    /** The Base64 of "user:password", as sent after "Basic " in the Authorization header. */
    @JvmStatic
    fun basicToken(username: String, password: String): String =
      Base64.encodeToString("$username:$password".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
  }
}
