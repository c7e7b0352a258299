/*
 * Implements AndroidUserManager by answering user and account queries straight from
 * AndroidAccountManager and forwarding sign-in flows to the UserManagerActions registered for a
 * UserType. Flows for new users pick the delegate by the type passed in. Flows for existing users
 * first look up the user by id and pick the delegate by its stored type. Removing services or a
 * whole account goes to the account manager without any delegate. Basic-auth login always goes to
 * the CalDAV actions.
 */
package com.dorderex.noos.auth.android.delegate

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.android.AndroidUserManager
import com.dorderex.noos.auth.android.UserManagerActions
import com.dorderex.noos.auth.android.account.AndroidAccountManager
import com.dorderex.noos.auth.android.caldav.CalDavUserManagerActions
import com.google.android.gms.tasks.Task
import timber.log.Timber
import timber.log.Tree

internal class DelegatingUserManager(
  private val accountManager: AndroidAccountManager,
  private val userManagers: Map<UserType, UserManagerActions>
) : AndroidUserManager {

  /**
   * An unknown id throws IllegalArgumentException with "not found". A known id whose type has no
   * delegate also ends in IllegalArgumentException, thrown by requireNotNull in
   * getUserManagerForType.
   */
  private fun getUserManagerById(id: String): UserManagerActions {
    TREE.d { "DelegatingUserManager.getUserManagerById(), id: $id" }
    return accountManager.userById(id)?.let { user -> getUserManagerForType(user.type) }
      ?: throw IllegalArgumentException("$id not found")
  }

  private fun getUserManagerForType(userType: UserType): UserManagerActions {
    return requireNotNull(
      userManagers[userType],
      { "no TokenManager for $userType available" }
    ).also { TREE.d { "choosing ${it::class.java.simpleName} based on type" } }
  }

  /**
   * The LiveData comes unchanged from the account manager, so observers see whatever it publishes.
   */
  override fun users(): LiveData<out List<User>> = accountManager.observeUsers()

  override fun userById(id: String): User? = accountManager.userById(id)

  override fun userByAccount(account: Account): User? = accountManager.userByAccount(account)

  override fun accountForUser(id: String): Account? = accountManager.userAccount(id)

  /**
   * Turning the vararg into a set collapses duplicates, e.g. (A, A, B) becomes {A, B}, before
   * access is removed.
   */
  override fun disableServicesForUser(id: String, vararg services: UserService) {
    disableServicesForUser(id, services.toSet())
  }

  /**
   * This public Set overload is not part of the interface, but both overloads end in
   * accountManager.removeAccess.
   */
  fun disableServicesForUser(id: String, services: Set<UserService>) {
    accountManager.removeAccess(id, services)
  }

  override fun removeUser(id: String) = accountManager.removeAccount(id)

  /**
   * The delegate is chosen by the requested type, because the user has no stored account yet.
   */
  override fun addNewUser(activity: Activity, type: UserType, services: Set<UserService>): Intent =
    getUserManagerForType(type).addNewUser(activity, type, services)

  override fun addNewUserResult(
    type: UserType,
    services: Set<UserService>,
    result: Intent
  ): Task<*> = getUserManagerForType(type).addNewUserResult(type, services, result)

  /**
   * Authentication needs an existing account, since the delegate is resolved from the type stored
   * for this id.
   */
  override fun authenticate(
    activity: Activity,
    id: String,
    services: Set<UserService>
  ): Task<*> = getUserManagerById(id).authenticate(activity, id, services)

  override fun authenticateResult(id: String, services: Set<UserService>, result: Intent): Task<*> =
    getUserManagerById(id).authenticateResult(id, services, result)

  /**
   * The CalDAV login wizard's data (e-mail, password, URL, provider) as the result that addNewUserResult of the
   * CalDAV user manager takes, after finding the calendar home on the server (blocks: call it off the main thread).
   */
  override fun addBasicAuthUser(logInData: Intent): Intent = CalDavUserManagerActions.resultOfLogIn(logInData)

  /**
   * Returns whatever String the chosen delegate's forceAdd produces, with no check here that the
   * e-mail is new.
   */
  override fun forceAdd(
    type: UserType,
    email: String,
    services: Set<UserService>
  ): String = getUserManagerForType(type).forceAdd(type, email, services)


  companion object {
    private val TREE: Tree = Timber.tagged("noos/auth/user/delegate")
  }
}
