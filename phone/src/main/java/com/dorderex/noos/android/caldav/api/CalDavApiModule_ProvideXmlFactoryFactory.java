/*
 * Supplies the Jackson XmlFactory for CalDAV XML. get() fetches the StAX input and output
 * factories, and CalDavApiModule joins them, so parsing inherits the input factory's namespace and
 * entity settings.
 */
package com.dorderex.noos.android.caldav.api;

import com.fasterxml.jackson.dataformat.xml.XmlFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

public final class CalDavApiModule_ProvideXmlFactoryFactory implements Factory<XmlFactory> {
  /**
   * The input factory decides how answers are parsed, including whether DTDs and external entities
   * are honoured.
   */
  private final Provider<XMLInputFactory> inputFactoryProvider;

  private final Provider<XMLOutputFactory> outputFactoryProvider;

  public CalDavApiModule_ProvideXmlFactoryFactory(Provider<XMLInputFactory> inputFactoryProvider, Provider<XMLOutputFactory> outputFactoryProvider) {
    this.inputFactoryProvider = inputFactoryProvider;
    this.outputFactoryProvider = outputFactoryProvider;
  }

  @Override
  public XmlFactory get() {
    // Both providers are asked on every get(), and each call builds a new XmlFactory.
    return provideXmlFactory(inputFactoryProvider.get(), outputFactoryProvider.get());
  }

  public static CalDavApiModule_ProvideXmlFactoryFactory create(Provider<XMLInputFactory> inputFactoryProvider, Provider<XMLOutputFactory> outputFactoryProvider) {
    return new CalDavApiModule_ProvideXmlFactoryFactory(inputFactoryProvider, outputFactoryProvider);
  }

  public static XmlFactory provideXmlFactory(XMLInputFactory inputFactory, XMLOutputFactory outputFactory) {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideXmlFactory(inputFactory, outputFactory));
  }
}
