/*
 * Supplies the Calendar provider client to the sync graph. get() asks clientsProvider for the
 * run's pair of provider clients and passes it to SyncModule, which returns the pair's first
 * element. The static create and provideCalendarContentProviderClient methods let a component wire
 * this factory or call it without an instance.
 */
package com.dorderex.noos.android;

import android.content.ContentProviderClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.Pair;

public final class SyncModule_ProvideCalendarContentProviderClientFactory implements Factory<ContentProviderClient> {
  private final Provider<Pair<ContentProviderClient, ContentProviderClient>> clientsProvider;

  public SyncModule_ProvideCalendarContentProviderClientFactory(Provider<Pair<ContentProviderClient, ContentProviderClient>> clientsProvider) {
    this.clientsProvider = clientsProvider;
  }

  @Override
  public ContentProviderClient get() {
    return provideCalendarContentProviderClient(clientsProvider.get());
  }

  public static SyncModule_ProvideCalendarContentProviderClientFactory create(Provider<Pair<ContentProviderClient, ContentProviderClient>> clientsProvider) {
    return new SyncModule_ProvideCalendarContentProviderClientFactory(clientsProvider);
  }

  /**
   * If SyncModule returns null, this throws a NullPointerException, so no consumer ever receives a
   * null Calendar client.
   */
  public static ContentProviderClient provideCalendarContentProviderClient(Pair<ContentProviderClient, ContentProviderClient> clients) {
    return Preconditions.checkNotNullFromProvides(SyncModule.provideCalendarContentProviderClient(clients));
  }
}
