/*
 * Pairs a provider key with an optional preset server address.
 */
package com.dorderex.noos.auth.android.caldav

data class CalDavProviderData(val key: String, val baseUrl: String?)
