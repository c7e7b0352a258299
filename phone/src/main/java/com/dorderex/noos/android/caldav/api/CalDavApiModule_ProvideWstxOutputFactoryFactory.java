/*
 * Supplies the StAX output factory for CalDAV XML. It needs no inputs, and each get() returns a
 * new Woodstox output factory with default settings.
 */
package com.dorderex.noos.android.caldav.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.xml.stream.XMLOutputFactory;

public final class CalDavApiModule_ProvideWstxOutputFactoryFactory implements Factory<XMLOutputFactory> {
  @Override
  public XMLOutputFactory get() {
    return provideWstxOutputFactory();
  }

  public static CalDavApiModule_ProvideWstxOutputFactoryFactory create() {
    return new CalDavApiModule_ProvideWstxOutputFactoryFactory();
  }

  public static XMLOutputFactory provideWstxOutputFactory() {
    return Preconditions.checkNotNullFromProvides(CalDavApiModule.provideWstxOutputFactory());
  }
}
