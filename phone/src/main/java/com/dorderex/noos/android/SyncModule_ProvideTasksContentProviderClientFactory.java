/*
 * Supplies the Tasks provider client to the sync graph. get() asks clientsProvider for the run's
 * pair, and SyncModule returns its second element, while the Calendar factory takes the first.
 */
package com.dorderex.noos.android;

import android.content.ContentProviderClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.Pair;

public final class SyncModule_ProvideTasksContentProviderClientFactory implements Factory<ContentProviderClient> {
  /**
   * The same pair feeds both provider-client factories. Swapping its order would send Tasks
   * queries to the Calendar client and Calendar queries to the Tasks client.
   */
  private final Provider<Pair<ContentProviderClient, ContentProviderClient>> clientsProvider;

  public SyncModule_ProvideTasksContentProviderClientFactory(Provider<Pair<ContentProviderClient, ContentProviderClient>> clientsProvider) {
    this.clientsProvider = clientsProvider;
  }

  @Override
  public ContentProviderClient get() {
    return provideTasksContentProviderClient(clientsProvider.get());
  }

  public static SyncModule_ProvideTasksContentProviderClientFactory create(Provider<Pair<ContentProviderClient, ContentProviderClient>> clientsProvider) {
    return new SyncModule_ProvideTasksContentProviderClientFactory(clientsProvider);
  }

  public static ContentProviderClient provideTasksContentProviderClient(Pair<ContentProviderClient, ContentProviderClient> clients) {
    return Preconditions.checkNotNullFromProvides(SyncModule.provideTasksContentProviderClient(clients));
  }
}
