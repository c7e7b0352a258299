/*
 * Supplies the Moshi instance of the sync graph. get() reads the adapter set from
 * adaptersProvider, and SyncModule registers each element with a Moshi builder.
 */
package com.dorderex.noos.android;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import java.util.Set;

public final class SyncModule_ProvideMoshiFactory implements Factory<Moshi> {
  /**
   * The element type is Object because the set mixes JsonAdapter.Factory objects with plain
   * adapter objects.
   */
  private final Provider<Set<Object>> adaptersProvider;

  public SyncModule_ProvideMoshiFactory(Provider<Set<Object>> adaptersProvider) {
    this.adaptersProvider = adaptersProvider;
  }

  @Override
  public Moshi get() {
    return provideMoshi(adaptersProvider.get());
  }

  public static SyncModule_ProvideMoshiFactory create(Provider<Set<Object>> adaptersProvider) {
    return new SyncModule_ProvideMoshiFactory(adaptersProvider);
  }

  public static Moshi provideMoshi(Set<Object> adapters) {
    return Preconditions.checkNotNullFromProvides(SyncModule.provideMoshi(adapters));
  }
}
