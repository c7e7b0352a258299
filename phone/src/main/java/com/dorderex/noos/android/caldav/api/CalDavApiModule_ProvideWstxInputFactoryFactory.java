/*
 * Supplies the StAX input factory for parsing CalDAV XML. It needs no inputs, and each call
 * returns a fresh Woodstox factory that is namespace-aware and has DTD support and external
 * entities turned off.
 */
package com.dorderex.noos.android.caldav.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.xml.stream.XMLInputFactory;

public final class CalDavApiModule_ProvideWstxInputFactoryFactory implements Factory<XMLInputFactory> {
  @Override
  public XMLInputFactory get() {
    return provideWstxInputFactory();
  }

  public static CalDavApiModule_ProvideWstxInputFactoryFactory create() {
    return new CalDavApiModule_ProvideWstxInputFactoryFactory();
  }

  public static XMLInputFactory provideWstxInputFactory() {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideWstxInputFactory());
  }
}
