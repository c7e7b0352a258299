/*
 * Converts CalDavAuthState to and from JSON text. Serializing writes only non-null fields, and
 * deserializing leaves missing keys null. Key names such as uId and base_url must match on both
 * sides.
 */
package com.dorderex.noos.auth.android.caldav

import net.openid.appauth.Preconditions
import org.json.JSONException
import org.json.JSONObject

fun CalDavAuthState.serialize(): String {
    return jsonSerialize().toString()
}

fun CalDavAuthState.jsonSerialize(): JSONObject {
    val json = JSONObject()
    putIfNotNull(json, "uId", uid)
    putIfNotNull(json, "token", token)
    putIfNotNull(json, "accountId", accountId)
    putIfNotNull(json, "email", email)
    putIfNotNull(json, "base_url", baseUrl)
    putIfNotNull(json, "calendar_url", calendarUrl)
    // The flag is encoded as "1" or "0" so it fits the String-only putIfNotNull. Since this value
    // is never null, token_refresh is always written.
    putIfNotNull(json, "token_refresh", if (needsTokenRefresh) "1" else "0")
    putIfNotNull(json, "provider", provider)
    return json
}

fun deserialize(jsonStr: String): CalDavAuthState {
    // Empty input fails here before parsing, and malformed text makes the JSONObject constructor
    // throw JSONException.
    Preconditions.checkNotEmpty(jsonStr, "jsonStr cannot be null or empty")
    return jsonDeserialize(JSONObject(jsonStr))
}

@Throws(JSONException::class)
fun jsonDeserialize(json: JSONObject): CalDavAuthState {
    Preconditions.checkNotNull(json, "json cannot be null")
    val state = CalDavAuthState()
    state.uid = getStringIfDefined(json, "uId")
    state.token = getStringIfDefined(json, "token")
    state.accountId = getStringIfDefined(json, "accountId")
    state.email = getStringIfDefined(json, "email")
    state.baseUrl = getStringIfDefined(json, "base_url")
    state.calendarUrl = getStringIfDefined(json, "calendar_url")
    // Any value other than "1", including a missing key, yields false.
    state.needsTokenRefresh = getStringIfDefined(json, "token_refresh") == "1"
    state.provider = getStringIfDefined(json, "provider")
    return state
}

private fun putIfNotNull(json: JSONObject, field: String, value: String?) {
    Preconditions.checkNotNull(json, "json must not be null")
    Preconditions.checkNotNull(field, "field must not be null")
    if (value == null) return
    try {
        json.put(field, value)
    } catch (ex: JSONException) {
        // Putting a String under a non-null key is not expected to throw, so any JSONException is
        // rethrown as an unchecked error.
        throw IllegalStateException("JSONException thrown in violation of contract", ex)
    }
}

@Throws(JSONException::class)
private fun getStringIfDefined(json: JSONObject, field: String): String? {
    Preconditions.checkNotNull(json, "json must not be null")
    Preconditions.checkNotNull(field, "field must not be null")
    if (!json.has(field)) return null
    return json.getString(field)
        ?: throw JSONException("field \"" + field + "\" is mapped to a null value")
}
