/*
 * Builds the CalDAV API stack in a fixed order. First comes a Woodstox XML input factory with DTDs
 * and external entities off, then a matching output factory and a Jackson XmlFactory over both.
 * Next is a converter backed by an XmlMapper, and last a single Retrofit on the CalDAV HTTP
 * client, from which each API interface is created.
 */
package com.dorderex.noos.android.caldav.api

import com.ctc.wstx.stax.WstxInputFactory
import com.ctc.wstx.stax.WstxOutputFactory
import com.dorderex.noos.caldav.api.CalendarsApi
import com.dorderex.noos.caldav.api.EventsApi
import com.dorderex.noos.caldav.api.TaskApi
import com.dorderex.noos.caldav.api.TaskListApi
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.dataformat.xml.XmlFactory
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import javax.xml.stream.XMLInputFactory
import javax.xml.stream.XMLOutputFactory

/** The CalDAV (WebDAV XML) APIs. Every call names its full URL, built from the account's server. */
object CalDavApiModule {

  /** Retrofit needs a base URL; CalDAV calls never resolve against it (they pass absolute URLs). */
  private const val UNUSED_BASE_URL = "http://localhost/"

  @JvmStatic
  fun provideWstxInputFactory(): XMLInputFactory = WstxInputFactory().apply {
    // Namespace awareness keeps each element's namespace, which WebDAV and CalDAV XML need to tell
    // their element sets apart.
    setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true)
    // Server answers are data, not documents with entities to resolve.
    setProperty(XMLInputFactory.SUPPORT_DTD, false)
    setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false)
  }

  @JvmStatic
  fun provideWstxOutputFactory(): XMLOutputFactory = WstxOutputFactory()

  @JvmStatic
  fun provideXmlFactory(inputFactory: XMLInputFactory, outputFactory: XMLOutputFactory): XmlFactory =
    XmlFactory(inputFactory, outputFactory)

  @JvmStatic
  fun provideJacksonConverterFactory(xmlFactory: XmlFactory): Converter.Factory {
    val mapper = XmlMapper(xmlFactory).apply {
      registerKotlinModule()
      // Unknown elements in a server answer are skipped instead of failing the whole response.
      configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
      // A lone element where a list is expected is read as a one-item list. For example, a
      // multistatus holding one response still yields a list.
      configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
    }
    return JacksonConverterFactory.create(mapper)
  }

  /**
   * All four API interfaces below come from this one Retrofit, so they share the CalDAV client and
   * the XML converter.
   */
  @JvmStatic
  fun provideRetrofitWithJackson(client: OkHttpClient, converterFactory: Converter.Factory): Retrofit =
    Retrofit.Builder()
      .baseUrl(UNUSED_BASE_URL)
      .client(client)
      .addConverterFactory(converterFactory)
      .build()

  @JvmStatic
  fun provideCalendarsApi(retrofit: Retrofit): CalendarsApi = retrofit.create(CalendarsApi::class.java)

  @JvmStatic
  fun provideEventApi(retrofit: Retrofit): EventsApi = retrofit.create(EventsApi::class.java)

  @JvmStatic
  fun provideTaskListsApi(retrofit: Retrofit): TaskListApi = retrofit.create(TaskListApi::class.java)

  @JvmStatic
  fun provideTaskApi(retrofit: Retrofit): TaskApi = retrofit.create(TaskApi::class.java)
}
