/*
 * Creates a ColorDbForAndroid on each get from the AndroidColorDb its provider returns.
 */
package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.AndroidColorDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ColorDbForAndroid_Factory implements Factory<ColorDbForAndroid> {
  private final Provider<AndroidColorDb> colorDbProvider;

  public ColorDbForAndroid_Factory(Provider<AndroidColorDb> colorDbProvider) {
    this.colorDbProvider = colorDbProvider;
  }

  @Override
  public ColorDbForAndroid get() {
    // No instance is cached here, so two calls give two ColorDbForAndroid objects.
    return newInstance(colorDbProvider.get());
  }

  public static ColorDbForAndroid_Factory create(Provider<AndroidColorDb> colorDbProvider) {
    return new ColorDbForAndroid_Factory(colorDbProvider);
  }

  /**
   * Builds the object directly from an AndroidColorDb, skipping the provider.
   */
  public static ColorDbForAndroid newInstance(AndroidColorDb colorDb) {
    return new ColorDbForAndroid(colorDb);
  }
}
