package com.dorderex.noos.android

import android.accounts.AccountManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Binds the [AccountAuthenticator] (declared in the app manifest with the
 * android.accounts.AccountAuthenticator action and its authenticator XML).
 */
class AuthenticatorService : Service() {

  private lateinit var authenticator: AccountAuthenticator

  override fun onCreate() {
    super.onCreate()
    authenticator = AccountAuthenticator(this)
  }

  override fun onBind(intent: Intent?): IBinder? =
    if (intent?.action == AccountManager.ACTION_AUTHENTICATOR_INTENT) authenticator.iBinder else null
}
