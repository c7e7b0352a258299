/*
 * Supplies GoogleCalendarSync instances to Dagger. The five sync steps are passed as Lazy wrappers
 * rather than built objects. get() wraps each stored provider with DoubleCheck.lazy and hands the
 * wrappers to newInstance, which calls the constructor. A step's provider is therefore not queried
 * when the factory or the GoogleCalendarSync is created, only when that step's Lazy is first read.
 */
package com.dorderex.noos.google.logic;

import com.dorderex.noos.ops.SyncOperation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleCalendarSync_Factory implements Factory<GoogleCalendarSync> {
  private final Provider<SyncOperation> colorsDownProvider;

  private final Provider<SyncOperation> calendarsDownProvider;

  private final Provider<SyncOperation> eventsDownProvider;

  private final Provider<SyncOperation> calendarsUpProvider;

  private final Provider<SyncOperation> eventsUpProvider;

  public GoogleCalendarSync_Factory(Provider<SyncOperation> colorsDownProvider, Provider<SyncOperation> calendarsDownProvider, Provider<SyncOperation> eventsDownProvider, Provider<SyncOperation> calendarsUpProvider, Provider<SyncOperation> eventsUpProvider) {
    this.colorsDownProvider = colorsDownProvider;
    this.calendarsDownProvider = calendarsDownProvider;
    this.eventsDownProvider = eventsDownProvider;
    this.calendarsUpProvider = calendarsUpProvider;
    this.eventsUpProvider = eventsUpProvider;
  }

  @Override
  public GoogleCalendarSync get() {
    // Each get() makes fresh Lazy wrappers, so every GoogleCalendarSync gets its own memoized
    // steps. Each provider is called at most once per wrapper, and a wrapper that is never read
    // never calls its provider.
    return newInstance(DoubleCheck.lazy(colorsDownProvider), DoubleCheck.lazy(calendarsDownProvider), DoubleCheck.lazy(eventsDownProvider), DoubleCheck.lazy(calendarsUpProvider), DoubleCheck.lazy(eventsUpProvider));
  }

  public static GoogleCalendarSync_Factory create(Provider<SyncOperation> colorsDownProvider, Provider<SyncOperation> calendarsDownProvider, Provider<SyncOperation> eventsDownProvider, Provider<SyncOperation> calendarsUpProvider, Provider<SyncOperation> eventsUpProvider) {
    return new GoogleCalendarSync_Factory(colorsDownProvider, calendarsDownProvider, eventsDownProvider, calendarsUpProvider, eventsUpProvider);
  }

  /**
   * All five parameters share the type Lazy<SyncOperation>, so the compiler cannot catch a swapped
   * argument. The order colorsDown, calendarsDown, eventsDown, calendarsUp, eventsUp must match
   * the constructor.
   */
  public static GoogleCalendarSync newInstance(Lazy<SyncOperation> colorsDown, Lazy<SyncOperation> calendarsDown, Lazy<SyncOperation> eventsDown, Lazy<SyncOperation> calendarsUp, Lazy<SyncOperation> eventsUp) {
    return new GoogleCalendarSync(colorsDown, calendarsDown, eventsDown, calendarsUp, eventsUp);
  }
}
