/*
 * Supplies TaskPositionDbForAndroid instances to Dagger, combining an Android Context and a
 * ContentProviderClient read from two providers. get() resolves both and passes them to
 * newInstance, which calls the constructor.
 */
package com.dorderex.noos.android.google.db;

import android.content.ContentProviderClient;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskPositionDbForAndroid_Factory implements Factory<TaskPositionDbForAndroid> {
  private final Provider<Context> contextProvider;

  private final Provider<ContentProviderClient> clientProvider;

  public TaskPositionDbForAndroid_Factory(
      Provider<Context> contextProvider, Provider<ContentProviderClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  /**
   * Context is resolved before the client, and a new TaskPositionDbForAndroid is built on every
   * call, with no caching in this class.
   */
  @Override
  public TaskPositionDbForAndroid get() {
    return newInstance(contextProvider.get(), clientProvider.get());
  }

  public static TaskPositionDbForAndroid_Factory create(Provider<Context> contextProvider,
      Provider<ContentProviderClient> clientProvider) {
    return new TaskPositionDbForAndroid_Factory(contextProvider, clientProvider);
  }

  public static TaskPositionDbForAndroid newInstance(Context context,
      ContentProviderClient client) {
    return new TaskPositionDbForAndroid(context, client);
  }
}
