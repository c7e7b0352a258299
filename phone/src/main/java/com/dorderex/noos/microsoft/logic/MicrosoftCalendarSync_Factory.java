/*
 * Builds MicrosoftCalendarSync objects for dependency injection. The eight sync steps come as
 * providers of the same type, SyncOperation, together with a calendar database provider. get()
 * wraps each step provider in a Lazy and fetches the database at once, then passes everything to
 * newInstance. create stores the providers, and newInstance calls the constructor directly. The
 * parameter order is the same everywhere: three uploads, four downloads, the shared-user step,
 * then the database.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.db.CalendarDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MicrosoftCalendarSync_Factory implements Factory<MicrosoftCalendarSync> {
  private final Provider<SyncOperation> categoriesUpProvider;

  private final Provider<SyncOperation> calendarsUpProvider;

  private final Provider<SyncOperation> eventsUpProvider;

  private final Provider<SyncOperation> colorsDownProvider;

  private final Provider<SyncOperation> categoriesDownProvider;

  private final Provider<SyncOperation> calendarsDownProvider;

  private final Provider<SyncOperation> eventsDownProvider;

  private final Provider<SyncOperation> sharedUsersProvider;

  private final Provider<CalendarDb> calendarDbProvider;

  /**
   * All eight step parameters have the type Provider<SyncOperation>, so only their position tells
   * them apart. Swapping two would still compile and would run the wrong step at that point in the
   * sync.
   */
  public MicrosoftCalendarSync_Factory(Provider<SyncOperation> categoriesUpProvider, Provider<SyncOperation> calendarsUpProvider, Provider<SyncOperation> eventsUpProvider, Provider<SyncOperation> colorsDownProvider, Provider<SyncOperation> categoriesDownProvider, Provider<SyncOperation> calendarsDownProvider, Provider<SyncOperation> eventsDownProvider, Provider<SyncOperation> sharedUsersProvider, Provider<CalendarDb> calendarDbProvider) {
    this.categoriesUpProvider = categoriesUpProvider;
    this.calendarsUpProvider = calendarsUpProvider;
    this.eventsUpProvider = eventsUpProvider;
    this.colorsDownProvider = colorsDownProvider;
    this.categoriesDownProvider = categoriesDownProvider;
    this.calendarsDownProvider = calendarsDownProvider;
    this.eventsDownProvider = eventsDownProvider;
    this.sharedUsersProvider = sharedUsersProvider;
    this.calendarDbProvider = calendarDbProvider;
  }

  @Override
  public MicrosoftCalendarSync get() {
    // DoubleCheck.lazy gives a Lazy that calls get() on first use and then returns that same
    // object. No step is built until MicrosoftCalendarSync asks for it. A step the sync leaves out
    // of its lists, such as colorsDown for a shared user, is never requested. Only the calendar
    // database is resolved right away. Each get() creates new Lazies, so steps are reused within
    // one MicrosoftCalendarSync but not across instances.
    return newInstance(DoubleCheck.lazy(categoriesUpProvider), DoubleCheck.lazy(calendarsUpProvider), DoubleCheck.lazy(eventsUpProvider), DoubleCheck.lazy(colorsDownProvider), DoubleCheck.lazy(categoriesDownProvider), DoubleCheck.lazy(calendarsDownProvider), DoubleCheck.lazy(eventsDownProvider), DoubleCheck.lazy(sharedUsersProvider), calendarDbProvider.get());
  }

  public static MicrosoftCalendarSync_Factory create(Provider<SyncOperation> categoriesUpProvider, Provider<SyncOperation> calendarsUpProvider, Provider<SyncOperation> eventsUpProvider, Provider<SyncOperation> colorsDownProvider, Provider<SyncOperation> categoriesDownProvider, Provider<SyncOperation> calendarsDownProvider, Provider<SyncOperation> eventsDownProvider, Provider<SyncOperation> sharedUsersProvider, Provider<CalendarDb> calendarDbProvider) {
    return new MicrosoftCalendarSync_Factory(categoriesUpProvider, calendarsUpProvider, eventsUpProvider, colorsDownProvider, categoriesDownProvider, calendarsDownProvider, eventsDownProvider, sharedUsersProvider, calendarDbProvider);
  }

  /**
   * Takes ready-made Lazies and a database and calls the constructor in the same order. Because
   * the step types are all the same, a mix-up here is not caught at compile time either.
   */
  public static MicrosoftCalendarSync newInstance(Lazy<SyncOperation> categoriesUp, Lazy<SyncOperation> calendarsUp, Lazy<SyncOperation> eventsUp, Lazy<SyncOperation> colorsDown, Lazy<SyncOperation> categoriesDown, Lazy<SyncOperation> calendarsDown, Lazy<SyncOperation> eventsDown, Lazy<SyncOperation> sharedUsers, CalendarDb calendarDb) {
    return new MicrosoftCalendarSync(categoriesUp, calendarsUp, eventsUp, colorsDown, categoriesDown, calendarsDown, eventsDown, sharedUsers, calendarDb);
  }
}
