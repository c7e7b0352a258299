/*
 * Creates a ColorDownloader and reads the ColorDb provider as soon as get() is called. The
 * downloader inserts the ColorMapper colors into that database only when their first key isn't
 * already present.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.db.ColorDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ColorDownloader_Factory implements Factory<ColorDownloader> {
  private final Provider<ColorDb> colorDbProvider;

  public ColorDownloader_Factory(Provider<ColorDb> colorDbProvider) {
    this.colorDbProvider = colorDbProvider;
  }

  @Override
  public ColorDownloader get() {
    return newInstance(colorDbProvider.get());
  }

  public static ColorDownloader_Factory create(Provider<ColorDb> colorDbProvider) {
    return new ColorDownloader_Factory(colorDbProvider);
  }

  public static ColorDownloader newInstance(ColorDb colorDb) {
    return new ColorDownloader(colorDb);
  }
}
