package com.dorderex.noos.auth.android

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import com.google.android.gms.tasks.Task

/** The signed-in users of the app and the ways to add, renew and remove them. */
interface AndroidUserManager {

  fun users(): LiveData<out List<User>>

  fun userById(id: String): User?

  fun userByAccount(account: Account): User?

  /** The Android account that the sync adapter syncs for the user [id]. */
  fun accountForUser(id: String): Account?

  fun disableServicesForUser(id: String, vararg services: UserService)

  fun removeUser(id: String)

  fun addNewUser(activity: Activity, type: UserType, services: Set<UserService>): Intent

  fun addNewUserResult(type: UserType, services: Set<UserService>, result: Intent): Task<*>

  fun authenticate(activity: Activity, id: String, services: Set<UserService>): Task<*>

  fun authenticateResult(id: String, services: Set<UserService>, result: Intent): Task<*>

  fun addBasicAuthUser(logInData: Intent): Intent

  fun forceAdd(type: UserType, email: String, services: Set<UserService>): String
}
