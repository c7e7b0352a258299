/*
 * Builds EventSync objects, generic over the SyncOperation subtype T, from a CalendarDb provider
 * and a T provider. T is fixed when create() builds the factory, and each get() resolves both
 * providers and passes the results through newInstance().
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.caldav.db.CalendarDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventSync_Factory<T extends SyncOperation> implements Factory<EventSync<T>> {
  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<T> opProvider;

  public EventSync_Factory(Provider<CalendarDb> calendarDbProvider, Provider<T> opProvider) {
    this.calendarDbProvider = calendarDbProvider;
    this.opProvider = opProvider;
  }

  @Override
  public EventSync<T> get() {
    return newInstance(calendarDbProvider.get(), opProvider.get());
  }

  public static <T extends SyncOperation> EventSync_Factory<T> create(
      Provider<CalendarDb> calendarDbProvider, Provider<T> opProvider) {
    return new EventSync_Factory<T>(calendarDbProvider, opProvider);
  }

  /**
   * Static path for callers holding resolved values, and the route get() takes after resolving its
   * providers.
   */
  public static <T extends SyncOperation> EventSync<T> newInstance(CalendarDb calendarDb,
      T op) {
    return new EventSync<T>(calendarDb, op);
  }
}
