/*
 * Creates an EventAttachmentDbForAndroid on each get from four providers. Two of them supply a
 * ContentProviderClient, so their order matters: the second argument becomes the tasks client and
 * the third the calendar client. Swapping them would send the EventAttachments query and the
 * Events lookup to the wrong providers.
 */
package com.dorderex.noos.android.microsoft.db;

import android.content.ContentProviderClient;

import com.dorderex.noos.android.db.AndroidAttachmentDb;
import com.dorderex.noos.android.db.LocalIdCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventAttachmentDbForAndroid_Factory implements Factory<EventAttachmentDbForAndroid> {
  private final Provider<AndroidAttachmentDb> attachmentDbProvider;

  /**
   * Supplies the client passed on as tasksClient, which getEventsWithPendingAttachments queries
   * for EventAttachments rows.
   */
  private final Provider<ContentProviderClient> tasksClientProvider;

  private final Provider<ContentProviderClient> calendarClientProvider;

  private final Provider<LocalIdCache> localIdCacheProvider;

  public EventAttachmentDbForAndroid_Factory(Provider<AndroidAttachmentDb> attachmentDbProvider, Provider<ContentProviderClient> tasksClientProvider, Provider<ContentProviderClient> calendarClientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    this.attachmentDbProvider = attachmentDbProvider;
    this.tasksClientProvider = tasksClientProvider;
    this.calendarClientProvider = calendarClientProvider;
    this.localIdCacheProvider = localIdCacheProvider;
  }

  @Override
  public EventAttachmentDbForAndroid get() {
    // The arguments follow the constructor's order: attachment db, tasks client, calendar client,
    // local id cache.
    return newInstance(attachmentDbProvider.get(), tasksClientProvider.get(), calendarClientProvider.get(), localIdCacheProvider.get());
  }

  public static EventAttachmentDbForAndroid_Factory create(Provider<AndroidAttachmentDb> attachmentDbProvider, Provider<ContentProviderClient> tasksClientProvider, Provider<ContentProviderClient> calendarClientProvider, Provider<LocalIdCache> localIdCacheProvider) {
    return new EventAttachmentDbForAndroid_Factory(attachmentDbProvider, tasksClientProvider, calendarClientProvider, localIdCacheProvider);
  }

  /**
   * Builds the object straight from the four values; the same tasks-then-calendar order applies.
   */
  public static EventAttachmentDbForAndroid newInstance(AndroidAttachmentDb attachmentDb, ContentProviderClient tasksClient, ContentProviderClient calendarClient, LocalIdCache localIdCache) {
    return new EventAttachmentDbForAndroid(attachmentDb, tasksClient, calendarClient, localIdCache);
  }
}
