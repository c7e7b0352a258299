package com.dorderex.noos.android.google.model

import com.dorderex.noos.android.ModelJsonAdapterFactory

/** The JSON of the Google Calendar and Tasks model (added to the sync's Moshi). */
object GoogleModelModule {

  @JvmStatic
  fun provideModelJsonAdapter(): Any = ModelJsonAdapterFactory("com.dorderex.noos.google.")
}
