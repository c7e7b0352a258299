/*
 * Builds EventDbForAndroid for Dagger from five providers, one for each database the class wraps.
 * The providers are only stored by the constructor and are read in get(). Each get() call
 * therefore asks every provider again and returns a new EventDbForAndroid. Whether the underlying
 * databases are shared between instances depends on the providers' own scoping. create gives the
 * same result as the constructor, and newInstance skips the providers entirely.
 */
package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.AndroidAttendeeDb;
import com.dorderex.noos.android.db.AndroidEventCategoryDb;
import com.dorderex.noos.android.db.AndroidEventDb;
import com.dorderex.noos.android.db.AndroidReminderDb;
import com.dorderex.noos.android.db.other.AndroidCategoryDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDbForAndroid_Factory implements Factory<EventDbForAndroid> {
  private final Provider<AndroidEventDb> eventDbProvider;

  private final Provider<AndroidAttendeeDb> attendeeDbProvider;

  private final Provider<AndroidCategoryDb> categoryDbProvider;

  private final Provider<AndroidEventCategoryDb> eventCategoryDbProvider;

  private final Provider<AndroidReminderDb> reminderDbProvider;

  public EventDbForAndroid_Factory(Provider<AndroidEventDb> eventDbProvider, Provider<AndroidAttendeeDb> attendeeDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidEventCategoryDb> eventCategoryDbProvider, Provider<AndroidReminderDb> reminderDbProvider) {
    this.eventDbProvider = eventDbProvider;
    this.attendeeDbProvider = attendeeDbProvider;
    this.categoryDbProvider = categoryDbProvider;
    this.eventCategoryDbProvider = eventCategoryDbProvider;
    this.reminderDbProvider = reminderDbProvider;
  }

  @Override
  public EventDbForAndroid get() {
    // The providers are read in the order the EventDbForAndroid constructor expects: event,
    // attendee, category, event category, then reminder database. Swapping two of them would
    // either fail to compile or pass the wrong database.
    return newInstance(eventDbProvider.get(), attendeeDbProvider.get(), categoryDbProvider.get(), eventCategoryDbProvider.get(), reminderDbProvider.get());
  }

  public static EventDbForAndroid_Factory create(Provider<AndroidEventDb> eventDbProvider, Provider<AndroidAttendeeDb> attendeeDbProvider, Provider<AndroidCategoryDb> categoryDbProvider, Provider<AndroidEventCategoryDb> eventCategoryDbProvider, Provider<AndroidReminderDb> reminderDbProvider) {
    return new EventDbForAndroid_Factory(eventDbProvider, attendeeDbProvider, categoryDbProvider, eventCategoryDbProvider, reminderDbProvider);
  }

  /**
   * Lets a caller that already holds the five databases build the class without providers.
   */
  public static EventDbForAndroid newInstance(AndroidEventDb eventDb, AndroidAttendeeDb attendeeDb, AndroidCategoryDb categoryDb, AndroidEventCategoryDb eventCategoryDb, AndroidReminderDb reminderDb) {
    return new EventDbForAndroid(eventDb, attendeeDb, categoryDb, eventCategoryDb, reminderDb);
  }
}
