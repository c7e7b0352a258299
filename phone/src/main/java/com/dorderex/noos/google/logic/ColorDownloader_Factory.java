/*
 * Builds ColorDownloader objects for Dagger from three providers: a sync-state store, a color
 * store and a colors API. create only stores the providers, and get resolves all three and passes
 * them to newInstance. newInstance calls the constructor directly, so a caller holding ready
 * objects can skip the providers.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.api.ColorsApi;
import com.dorderex.noos.google.db.ColorDb;
import com.dorderex.noos.google.db.SyncStateDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ColorDownloader_Factory implements Factory<ColorDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<ColorDb> colorDbProvider;

  private final Provider<ColorsApi> colorsApiProvider;

  public ColorDownloader_Factory(
      Provider<SyncStateDb> stateDbProvider,
      Provider<ColorDb> colorDbProvider,
      Provider<ColorsApi> colorsApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.colorDbProvider = colorDbProvider;
    this.colorsApiProvider = colorsApiProvider;
  }

  @Override
  public ColorDownloader get() {
    // Each call asks every provider again, so whether two downloaders share a store depends on how
    // those providers are scoped.
    return newInstance(stateDbProvider.get(), colorDbProvider.get(), colorsApiProvider.get());
  }

  public static ColorDownloader_Factory create(
      Provider<SyncStateDb> stateDbProvider,
      Provider<ColorDb> colorDbProvider,
      Provider<ColorsApi> colorsApiProvider) {
    return new ColorDownloader_Factory(stateDbProvider, colorDbProvider, colorsApiProvider);
  }

  public static ColorDownloader newInstance(
      SyncStateDb stateDb, ColorDb colorDb, ColorsApi colorsApi) {
    return new ColorDownloader(stateDb, colorDb, colorsApi);
  }
}
