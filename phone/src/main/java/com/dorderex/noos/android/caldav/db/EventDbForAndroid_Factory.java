/*
 * Dagger factory that builds EventDbForAndroid from five providers: the event, reminder, attendee,
 * category and event-category stores. create only stores the providers. Every get() asks each
 * provider for an instance and hands the five results to newInstance, which calls the constructor.
 */
package com.dorderex.noos.android.caldav.db;

import com.dorderex.noos.android.db.AndroidAttendeeDb;
import com.dorderex.noos.android.db.AndroidEventCategoryDb;
import com.dorderex.noos.android.db.AndroidEventDb;
import com.dorderex.noos.android.db.AndroidReminderDb;
import com.dorderex.noos.android.db.other.AndroidCategoryDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDbForAndroid_Factory implements Factory<EventDbForAndroid> {
  private final Provider<AndroidEventDb> eventDbProvider;

  private final Provider<AndroidReminderDb> reminderDbProvider;

  private final Provider<AndroidAttendeeDb> attendeeDbProvider;

  private final Provider<AndroidCategoryDb> categoryDbProvider;

  private final Provider<AndroidEventCategoryDb> eventCategoryDbProvider;

  /**
   * The providers are kept in the same order as the constructor parameters of EventDbForAndroid.
   */
  public EventDbForAndroid_Factory(Provider<AndroidEventDb> eventDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidAttendeeDb> attendeeDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidEventCategoryDb> eventCategoryDbProvider) {
    this.eventDbProvider = eventDbProvider;
    this.reminderDbProvider = reminderDbProvider;
    this.attendeeDbProvider = attendeeDbProvider;
    this.categoryDbProvider = categoryDbProvider;
    this.eventCategoryDbProvider = eventCategoryDbProvider;
  }

  @Override
  public EventDbForAndroid get() {
    // Each provider is called once per get(), in the order event, reminder, attendee, category,
    // event-category, and every call returns a new EventDbForAndroid.
    return newInstance(eventDbProvider.get(), reminderDbProvider.get(), attendeeDbProvider.get(), categoryDbProvider.get(), eventCategoryDbProvider.get());
  }

  public static EventDbForAndroid_Factory create(Provider<AndroidEventDb> eventDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidAttendeeDb> attendeeDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidEventCategoryDb> eventCategoryDbProvider) {
    return new EventDbForAndroid_Factory(eventDbProvider, reminderDbProvider, attendeeDbProvider, categoryDbProvider, eventCategoryDbProvider);
  }

  /**
   * Passes the stores straight to the constructor, in the order eventDb, reminderDb, attendeeDb,
   * categoryDb, eventCategoryDb, with no provider involved.
   */
  public static EventDbForAndroid newInstance(AndroidEventDb eventDb, AndroidReminderDb reminderDb, AndroidAttendeeDb attendeeDb, AndroidCategoryDb categoryDb, AndroidEventCategoryDb eventCategoryDb) {
    return new EventDbForAndroid(eventDb, reminderDb, attendeeDb, categoryDb, eventCategoryDb);
  }
}
