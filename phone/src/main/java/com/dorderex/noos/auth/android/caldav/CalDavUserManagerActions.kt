package com.dorderex.noos.auth.android.caldav

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.dorderex.noos.android.caldav.api.CalDavApiModule
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.android.UserManagerActions
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import com.dorderex.noos.auth.android.caldav.CalDavAuthResult.CalDavAuthStep
import com.dorderex.noos.caldav.logic.JacksonXmlConfig
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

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
     * (the Base64 of the password, as bytes), "UserUrl" (the address typed or the provider's) and "UserProvider".
     * The calendar home is found on the server with the user's credentials: WebDAV PROPFIND of current-user-principal
     * at that address, then of calendar-home-set at the principal. The answer is a [CalDavAuthResult] with the step
     * reached, success=false when the server refuses the credentials or names no principal or home. Blocks on the
     * network: call it off the main thread.
     */
    @JvmStatic
    fun resultOfLogIn(logInData: Intent): Intent {
      val username = logInData.getStringExtra("UserEmail")
      val password = logInData.getByteArrayExtra("UserPassword")
        ?.let { String(java.util.Base64.getDecoder().decode(it), Charsets.UTF_8) }
      val url = logInData.getStringExtra("UserUrl")
      val provider = logInData.getStringExtra("UserProvider")
      val token = basicToken(username.orEmpty(), password.orEmpty())
      val result = try {
        val principal = findHref(url.orEmpty(), token, JacksonXmlConfig.currentUserPrincipalRb, "current-user-principal", CalDavAuthStep.FETCH_PRINCIPAL_URL)
        val home = findHref(principal, token, JacksonXmlConfig.calendarHomeSetRb, "calendar-home-set", CalDavAuthStep.FETCH_CALENDAR_HOME_SET)
        CalDavAuthResult(CalDavAuthStep.PARSE_CALENDAR_HOME_SET, true, url, provider, principal, home, null, null)
      } catch (e: DiscoveryException) {
        CalDavAuthResult(e.step, false, url, provider, null, null, e.code, e.message)
      }
      return result.toIntent().putExtra(EXTRA_USERNAME, username).putExtra(EXTRA_PASSWORD, password)
    }

    /** The step that failed, with the server's HTTP status when it refused the request. */
    private class DiscoveryException(val step: CalDavAuthStep, val code: Int?, message: String?) : Exception(message)

    private val discoveryClient: OkHttpClient by lazy { OkHttpClient() }

    private val xmlMapper: XmlMapper by lazy {
      XmlMapper(CalDavApiModule.provideXmlFactory(CalDavApiModule.provideWstxInputFactory(), CalDavApiModule.provideWstxOutputFactory()))
    }

    /**
     * PROPFIND (Depth 0) of [property] at [url] with the user's credentials ([fetch]), and the href the answer holds,
     * resolved against [url] (the parse step after [fetch]).
     */
    private fun findHref(url: String, token: String, body: RequestBody, property: String, fetch: CalDavAuthStep): String {
      val answer = try {
        val request = Request.Builder().url(url).method("PROPFIND", body)
          .header("Authorization", "Basic $token").header("Depth", "0").build()
        discoveryClient.newCall(request).execute().use { response ->
          if (!response.isSuccessful) throw DiscoveryException(fetch, response.code(), response.message())
          response.body()?.string().orEmpty()
        }
      } catch (e: IOException) {
        throw DiscoveryException(fetch, null, e.message)
      } catch (e: IllegalArgumentException) {
        throw DiscoveryException(fetch, null, e.message)
      }
      val href = runCatching { xmlMapper.readTree(answer).findValue(property)?.findValue("href")?.asText() }.getOrNull()
      return href?.trim()?.takeIf { it.isNotEmpty() }?.let { HttpUrl.get(url).resolve(it)?.toString() }
        ?: throw DiscoveryException(CalDavAuthStep.values()[fetch.ordinal + 1], null, "the server names no $property")
    }

    /** The Base64 of "user:password", as sent after "Basic " in the Authorization header. */
    @JvmStatic
    fun basicToken(username: String, password: String): String =
      Base64.encodeToString("$username:$password".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
  }
}
