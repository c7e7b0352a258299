package com.welmerel.graphapi.calendar.api

import android.graphics.Color
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welmerel.graphapi.GraphApiConfig
import com.welmerel.graphapi.GraphApiService
import com.welmerel.graphapi.calendar.model.CalendarPermission
import java.io.IOException

/**
 * Calendar sharing and calendar creation through Microsoft Graph for one access token. All calls
 * block and must run off the main thread. A failed request is logged ([handleError]) and answered
 * with null / false; network errors are thrown.
 */
class CalendarService private constructor(private val token: String) : GraphApiService {

  private val retrofit = GraphApiConfig.retrofit()
  private val permissionApi: CalendarPermissionApi = retrofit.create(CalendarPermissionApi::class.java)
  private val calendarApi: CalendarApi = retrofit.create(CalendarApi::class.java)
  private val gson = Gson()

  private val auth get() = "Bearer $token"

  /** The permissions of the calendar [calendarId], or null if the request failed. */
  @Throws(IOException::class)
  fun listCalendarPermissions(calendarId: String): List<CalendarPermission>? {
    val response = permissionApi.list(calendarId, auth).execute()
    val body = response.body()
    if (!response.isSuccessful || body == null) {
      handleError(response)
      return null
    }
    val tree = gson.toJsonTree(body)
    val value = if (tree.isJsonObject) tree.asJsonObject.get("value") else tree
    if (value == null || !value.isJsonArray) return emptyList()
    return gson.fromJson(value, object : TypeToken<List<CalendarPermission>>() {}.type)
  }

  @Throws(IOException::class)
  fun createCalendarPermission(calendarId: String, permission: CalendarPermission): CalendarPermission? {
    val response = permissionApi.create(calendarId, permission, auth).execute()
    if (!response.isSuccessful) {
      handleError(response)
      throw IOException("creating calendar permission failed: ${response.code()}")
    }
    return response.body()
  }

  @Throws(IOException::class)
  fun updateCalendarPermission(calendarId: String, permissionId: String, permission: CalendarPermission): CalendarPermission? {
    val response = permissionApi.update(calendarId, permissionId, permission, auth).execute()
    if (!response.isSuccessful) {
      handleError(response)
      return null
    }
    return response.body()
  }

  /** True if the permission was removed. */
  @Throws(IOException::class)
  fun deleteCalendarPermission(calendarId: String, permissionId: String): Boolean {
    val response = permissionApi.delete(calendarId, permissionId, auth).execute()
    if (!response.isSuccessful) {
      handleError(response)
      return false
    }
    return true
  }

  /** Creates a calendar named [name] in the Graph preset color closest to [color]; true on success. */
  @Throws(IOException::class)
  fun createCalendar(name: String, color: Int): Boolean {
    val preset = closestColor(color)
    val response = calendarApi.create(CalendarInsert(name, preset.name, preset.hex), auth).execute()
    if (!response.isSuccessful) {
      handleError(response)
      return false
    }
    return true
  }

  private fun closestColor(color: Int): CalendarInsert.CalendarColor =
    CalendarInsert.CalendarColor.values().minByOrNull { preset ->
      val c = Color.parseColor(preset.hex)
      val dr = Color.red(c) - Color.red(color)
      val dg = Color.green(c) - Color.green(color)
      val db = Color.blue(c) - Color.blue(color)
      dr * dr + dg * dg + db * db
    }!!

  companion object {
    @JvmStatic
    fun getInstance(token: String): CalendarService = CalendarService(token)
  }
}
