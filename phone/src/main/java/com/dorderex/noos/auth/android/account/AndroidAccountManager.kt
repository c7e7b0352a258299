package com.dorderex.noos.auth.android.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType

/**
 * Keeps the signed-in users as Android accounts of type [ACCOUNT_TYPE], one per user, named
 * "<email><suffix of the user type>" (e.g. "me@example.com (CalDAV)"). The user's id, type,
 * services, services needing re-authentication and the per-type extra state are the account's
 * user data. The sync adapter syncs these accounts.
 */
class AndroidAccountManager(context: Context) {

  private val appContext = context.applicationContext ?: context
  private val accountManager: AccountManager = AccountManager.get(appContext)
  private val users = MutableLiveData<List<User>>()
  private val mainHandler = Handler(Looper.getMainLooper())

  init {
    publish()
  }

  fun observeUsers(): LiveData<out List<User>> = users

  fun allUsers(): List<User> = accounts().mapNotNull { toUser(it) }

  fun userById(id: String): User? = userAccount(id)?.let { toUser(it) }

  fun userByAccount(account: Account): User? =
    if (account.type == ACCOUNT_TYPE) toUser(account) else null

  fun userAccount(id: String): Account? =
    accounts().firstOrNull { accountManager.getUserData(it, KEY_ID) == id }

  /**
   * Adds the user [email] of [type] with access to [services], or, if that user exists already,
   * grants it [services] in addition (clearing any pending re-authentication of them). Returns the
   * user's id.
   */
  @Synchronized
  fun addOrUpdateUser(type: UserType, email: String, services: Set<UserService>, extra: String? = null): String {
    val id = idFor(type, email)
    val existing = userAccount(id)
    if (existing == null) {
      val account = Account(email + type.accountSuffix, ACCOUNT_TYPE)
      val data = android.os.Bundle().apply {
        putString(KEY_ID, id)
        putString(KEY_TYPE, type.name)
        putString(KEY_EMAIL, email)
        putString(KEY_SERVICES, join(services))
        putString(KEY_REAUTH, "")
        if (extra != null) putString(KEY_EXTRA, extra)
      }
      if (!accountManager.addAccountExplicitly(account, null, data)) {
        throw IllegalStateException("could not add account for $type user")
      }
    } else {
      val user = toUser(existing)
      accountManager.setUserData(existing, KEY_SERVICES, join(user?.services.orEmpty() + services))
      accountManager.setUserData(existing, KEY_REAUTH, join(user?.needsReAuthentication.orEmpty() - services))
      if (extra != null) accountManager.setUserData(existing, KEY_EXTRA, extra)
    }
    publish()
    return id
  }

  /** Withdraws [services] from the user; a user left without any service is removed. */
  @Synchronized
  fun removeAccess(id: String, services: Set<UserService>) {
    val account = userAccount(id) ?: return
    val user = toUser(account) ?: return
    val remaining = user.services - services
    if (remaining.isEmpty()) {
      removeAccount(id)
      return
    }
    accountManager.setUserData(account, KEY_SERVICES, join(remaining))
    accountManager.setUserData(account, KEY_REAUTH, join(user.needsReAuthentication - services))
    publish()
  }

  /** Marks [services] of the user as needing a new sign-in. */
  @Synchronized
  fun needsReAuthentication(id: String, services: Set<UserService>) {
    val account = userAccount(id) ?: return
    val user = toUser(account) ?: return
    accountManager.setUserData(account, KEY_REAUTH, join(user.needsReAuthentication + services.intersect(user.services)))
    publish()
  }

  @Synchronized
  fun removeAccount(id: String) {
    val account = userAccount(id) ?: return
    accountManager.removeAccountExplicitly(account)
    publish()
  }

  fun userExtra(id: String): String? = userAccount(id)?.let { accountManager.getUserData(it, KEY_EXTRA) }

  fun saveUserExtra(id: String, extra: String?) {
    val account = userAccount(id) ?: throw IllegalArgumentException("$id not found")
    accountManager.setUserData(account, KEY_EXTRA, extra)
    publish()
  }

  private fun accounts(): List<Account> = accountManager.getAccountsByType(ACCOUNT_TYPE).toList()

  private fun toUser(account: Account): User? {
    val id = accountManager.getUserData(account, KEY_ID) ?: return null
    val type = accountManager.getUserData(account, KEY_TYPE)
      ?.let { runCatching { UserType.valueOf(it) }.getOrNull() } ?: return null
    val email = accountManager.getUserData(account, KEY_EMAIL) ?: account.name.removeSuffix(type.accountSuffix)
    return User(
      id,
      type,
      email,
      split(accountManager.getUserData(account, KEY_SERVICES)),
      split(accountManager.getUserData(account, KEY_REAUTH)),
      accountManager.getUserData(account, KEY_EXTRA)
    )
  }

  private fun publish() {
    val list = allUsers()
    if (Looper.myLooper() == Looper.getMainLooper()) users.value = list else mainHandler.post { users.value = list }
  }

  companion object {
    /** The Android account type of every user (the app's own sync account type). */
    const val ACCOUNT_TYPE = "com.welmerel.bizcal"

    private const val KEY_ID = "noos.id"
    private const val KEY_TYPE = "noos.type"
    private const val KEY_EMAIL = "noos.email"
    private const val KEY_SERVICES = "noos.services"
    private const val KEY_REAUTH = "noos.reauth"
    private const val KEY_EXTRA = "noos.extra"

    /** The same email signed in through the same type is the same user. */
    @JvmStatic
    fun idFor(type: UserType, email: String): String = "${type.name.lowercase()}:${email.lowercase()}"

    private fun join(services: Set<UserService>) = services.joinToString(",") { it.name }

    private fun split(value: String?): Set<UserService> =
      value.orEmpty().split(',').filter { it.isNotBlank() }
        .mapNotNull { runCatching { UserService.valueOf(it.trim()) }.getOrNull() }.toSet()
  }
}
