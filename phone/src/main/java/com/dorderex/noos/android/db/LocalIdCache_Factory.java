/*
 * Builds LocalIdCache instances for dependency injection, taking the calendar and tasks
 * ContentProviderClient from their providers at the moment an instance is requested. create wraps
 * two providers in a factory, and newInstance builds the cache directly from two clients.
 */
package com.dorderex.noos.android.db;

import android.content.ContentProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalIdCache_Factory implements Factory<LocalIdCache> {
  private final Provider<ContentProviderClient> calendarClientProvider;

  private final Provider<ContentProviderClient> tasksClientProvider;

  public LocalIdCache_Factory(Provider<ContentProviderClient> calendarClientProvider,
      Provider<ContentProviderClient> tasksClientProvider) {
    this.calendarClientProvider = calendarClientProvider;
    this.tasksClientProvider = tasksClientProvider;
  }

  @Override
  public LocalIdCache get() {
    // Each call builds a new cache with its own empty maps, so ids remembered by one instance are
    // not seen by another.
    return newInstance(calendarClientProvider.get(), tasksClientProvider.get());
  }

  public static LocalIdCache_Factory create(Provider<ContentProviderClient> calendarClientProvider,
      Provider<ContentProviderClient> tasksClientProvider) {
    return new LocalIdCache_Factory(calendarClientProvider, tasksClientProvider);
  }

  public static LocalIdCache newInstance(ContentProviderClient calendarClient,
      ContentProviderClient tasksClient) {
    return new LocalIdCache(calendarClient, tasksClient);
  }
}
