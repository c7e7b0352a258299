/*
 * Builds EventDbForAndroid instances for Dagger from four providers, one each for the event,
 * attendee, reminder and color stores. get() pulls a value from every provider and passes them to
 * newInstance, which calls the constructor with the stores in event, attendee, reminder, color
 * order.
 */
package com.dorderex.noos.android.google.db;

import com.dorderex.noos.android.db.AndroidAttendeeDb;
import com.dorderex.noos.android.db.AndroidColorDb;
import com.dorderex.noos.android.db.AndroidEventDb;
import com.dorderex.noos.android.db.AndroidReminderDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDbForAndroid_Factory implements Factory<EventDbForAndroid> {
  private final Provider<AndroidEventDb> eventDbProvider;

  private final Provider<AndroidAttendeeDb> attendeeDbProvider;

  private final Provider<AndroidReminderDb> reminderDbProvider;

  private final Provider<AndroidColorDb> colorDbProvider;

  public EventDbForAndroid_Factory(Provider<AndroidEventDb> eventDbProvider, Provider<AndroidAttendeeDb> attendeeDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidColorDb> colorDbProvider) {
    this.eventDbProvider = eventDbProvider;
    this.attendeeDbProvider = attendeeDbProvider;
    this.reminderDbProvider = reminderDbProvider;
    this.colorDbProvider = colorDbProvider;
  }

  @Override
  public EventDbForAndroid get() {
    // The providers are asked in argument order on every call. Whether each call yields a shared
    // or a new store depends on how each provider is scoped, not on this factory.
    return newInstance(eventDbProvider.get(), attendeeDbProvider.get(), reminderDbProvider.get(), colorDbProvider.get());
  }

  /**
   * create only stores the providers, so no store is built until get() is called.
   */
  public static EventDbForAndroid_Factory create(Provider<AndroidEventDb> eventDbProvider, Provider<AndroidAttendeeDb> attendeeDbProvider, Provider<AndroidReminderDb> reminderDbProvider, Provider<AndroidColorDb> colorDbProvider) {
    return new EventDbForAndroid_Factory(eventDbProvider, attendeeDbProvider, reminderDbProvider, colorDbProvider);
  }

  public static EventDbForAndroid newInstance(AndroidEventDb eventDb, AndroidAttendeeDb attendeeDb, AndroidReminderDb reminderDb, AndroidColorDb colorDb) {
    return new EventDbForAndroid(eventDb, attendeeDb, reminderDb, colorDb);
  }
}
