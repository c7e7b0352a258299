/*
 * Builds EventSync objects typed by a SyncOperation subtype, pairing a calendar store with one
 * operation instance; get resolves both providers and forwards them to newInstance.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.google.db.CalendarDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventSync_Factory<T extends SyncOperation> implements Factory<EventSync<T>> {
  private final Provider<CalendarDb> calendarDbProvider;

  private final Provider<T> operationProvider;

  public EventSync_Factory(
      Provider<CalendarDb> calendarDbProvider, Provider<T> operationProvider) {
    this.calendarDbProvider = calendarDbProvider;
    this.operationProvider = operationProvider;
  }

  @Override
  public EventSync<T> get() {
    return newInstance(calendarDbProvider.get(), operationProvider.get());
  }

  /**
   * The static methods declare their own T because a class type parameter cannot be used in a
   * static context; the caller's provider type fixes which operation the sync wraps.
   */
  public static <T extends SyncOperation> EventSync_Factory<T> create(
      Provider<CalendarDb> calendarDbProvider, Provider<T> operationProvider) {
    return new EventSync_Factory<T>(calendarDbProvider, operationProvider);
  }

  public static <T extends SyncOperation> EventSync<T> newInstance(
      CalendarDb calendarDb, T operation) {
    return new EventSync<T>(calendarDb, operation);
  }
}
