/*
 * Supplies the XML converter for CalDAV bodies. get() takes the XmlFactory from its provider, and
 * CalDavApiModule builds an XmlMapper on it with Kotlin support, unknown elements ignored and
 * single values accepted as arrays. It then wraps the mapper for Retrofit.
 */
package com.dorderex.noos.android.caldav.api;

import com.fasterxml.jackson.dataformat.xml.XmlFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Converter;

public final class CalDavApiModule_ProvideJacksonConverterFactoryFactory implements Factory<Converter.Factory> {
  private final Provider<XmlFactory> xmlFactoryProvider;

  public CalDavApiModule_ProvideJacksonConverterFactoryFactory(Provider<XmlFactory> xmlFactoryProvider) {
    this.xmlFactoryProvider = xmlFactoryProvider;
  }

  @Override
  public Converter.Factory get() {
    // Each call builds a new mapper, and nothing is cached here.
    return provideJacksonConverterFactory(xmlFactoryProvider.get());
  }

  public static CalDavApiModule_ProvideJacksonConverterFactoryFactory create(Provider<XmlFactory> xmlFactoryProvider) {
    return new CalDavApiModule_ProvideJacksonConverterFactoryFactory(xmlFactoryProvider);
  }

  public static Converter.Factory provideJacksonConverterFactory(XmlFactory xmlFactory) {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideJacksonConverterFactory(xmlFactory));
  }
}
