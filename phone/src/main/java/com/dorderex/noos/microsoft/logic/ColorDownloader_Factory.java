/*
 * Builds ColorDownloader objects for dependency injection from three providers: sync-state
 * database, color database and the preset-color source. get() takes one value from each provider
 * on every call and passes them to newInstance. create stores the providers, and newInstance calls
 * the constructor directly. The argument order is the same in the constructor, create and
 * newInstance.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.ColorsApiDefaults;
import com.dorderex.noos.microsoft.db.ColorDb;
import com.dorderex.noos.microsoft.db.SyncStateDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ColorDownloader_Factory implements Factory<ColorDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<ColorDb> colorDbProvider;

  private final Provider<ColorsApiDefaults> colorsApiProvider;

  public ColorDownloader_Factory(Provider<SyncStateDb> stateDbProvider, Provider<ColorDb> colorDbProvider, Provider<ColorsApiDefaults> colorsApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.colorDbProvider = colorDbProvider;
    this.colorsApiProvider = colorsApiProvider;
  }

  @Override
  public ColorDownloader get() {
    // Field order matches the constructor's parameter order. The three types differ, so a mix-up
    // fails to compile. No downloader is cached between calls.
    return newInstance(stateDbProvider.get(), colorDbProvider.get(), colorsApiProvider.get());
  }

  public static ColorDownloader_Factory create(Provider<SyncStateDb> stateDbProvider, Provider<ColorDb> colorDbProvider, Provider<ColorsApiDefaults> colorsApiProvider) {
    return new ColorDownloader_Factory(stateDbProvider, colorDbProvider, colorsApiProvider);
  }

  public static ColorDownloader newInstance(SyncStateDb stateDb, ColorDb colorDb, ColorsApiDefaults colorsApi) {
    return new ColorDownloader(stateDb, colorDb, colorsApi);
  }
}
