/*
 * Builds a CalDavCalendarSync from five SyncOperation providers for the calendar upload and
 * download steps. get() wraps each provider in DoubleCheck.lazy, so no step is created while the
 * sync object is being built. Each step is obtained the first time its Lazy is read, and that same
 * instance is reused afterwards. Every get() call yields a new CalDavCalendarSync with its own
 * Lazy wrappers.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.ops.SyncOperation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalDavCalendarSync_Factory implements Factory<CalDavCalendarSync> {
  private final Provider<SyncOperation> calendarsUpProvider;

  private final Provider<SyncOperation> eventsUpProvider;

  private final Provider<SyncOperation> colorsDownProvider;

  private final Provider<SyncOperation> calendarsDownProvider;

  private final Provider<SyncOperation> eventsDownProvider;

  public CalDavCalendarSync_Factory(Provider<SyncOperation> calendarsUpProvider, Provider<SyncOperation> eventsUpProvider, Provider<SyncOperation> colorsDownProvider, Provider<SyncOperation> calendarsDownProvider, Provider<SyncOperation> eventsDownProvider) {
    this.calendarsUpProvider = calendarsUpProvider;
    this.eventsUpProvider = eventsUpProvider;
    this.colorsDownProvider = colorsDownProvider;
    this.calendarsDownProvider = calendarsDownProvider;
    this.eventsDownProvider = eventsDownProvider;
  }

  @Override
  public CalDavCalendarSync get() {
    // The five wrappers are passed by position. All of them have the type SyncOperation, so
    // swapping two would still compile but would put a step in the wrong slot.
    return newInstance(DoubleCheck.lazy(calendarsUpProvider), DoubleCheck.lazy(eventsUpProvider), DoubleCheck.lazy(colorsDownProvider), DoubleCheck.lazy(calendarsDownProvider), DoubleCheck.lazy(eventsDownProvider));
  }

  public static CalDavCalendarSync_Factory create(Provider<SyncOperation> calendarsUpProvider, Provider<SyncOperation> eventsUpProvider, Provider<SyncOperation> colorsDownProvider, Provider<SyncOperation> calendarsDownProvider, Provider<SyncOperation> eventsDownProvider) {
    return new CalDavCalendarSync_Factory(calendarsUpProvider, eventsUpProvider, colorsDownProvider, calendarsDownProvider, eventsDownProvider);
  }

  /**
   * Takes already-wrapped Lazy values, in the same order that get() builds them.
   */
  public static CalDavCalendarSync newInstance(Lazy<SyncOperation> calendarsUp, Lazy<SyncOperation> eventsUp, Lazy<SyncOperation> colorsDown, Lazy<SyncOperation> calendarsDown, Lazy<SyncOperation> eventsDown) {
    return new CalDavCalendarSync(calendarsUp, eventsUp, colorsDown, calendarsDown, eventsDown);
  }
}
