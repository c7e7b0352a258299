package com.dorderex.noos.google.api

import retrofit2.Call
import retrofit2.http.GET

/** The color palettes of Google Calendar. */
interface ColorsApi {
  @GET("calendar/v3/colors")
  fun get(): Call<ColorsResponse>
}
