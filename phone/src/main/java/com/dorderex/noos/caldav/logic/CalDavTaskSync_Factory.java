/*
 * Builds a CalDavTaskSync from four SyncOperation providers. Each provider is wrapped in
 * DoubleCheck.lazy, so a step is created only when its Lazy is first read, and the same instance
 * is returned afterwards. A step whose Lazy is never read is never built.
 */
package com.dorderex.noos.caldav.logic;

import com.dorderex.noos.ops.SyncOperation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalDavTaskSync_Factory implements Factory<CalDavTaskSync> {
  private final Provider<SyncOperation> taskListsUpProvider;

  private final Provider<SyncOperation> taskListsDownProvider;

  private final Provider<SyncOperation> tasksUpProvider;

  private final Provider<SyncOperation> tasksDownProvider;

  public CalDavTaskSync_Factory(Provider<SyncOperation> taskListsUpProvider, Provider<SyncOperation> taskListsDownProvider, Provider<SyncOperation> tasksUpProvider, Provider<SyncOperation> tasksDownProvider) {
    this.taskListsUpProvider = taskListsUpProvider;
    this.taskListsDownProvider = taskListsDownProvider;
    this.tasksUpProvider = tasksUpProvider;
    this.tasksDownProvider = tasksDownProvider;
  }

  @Override
  public CalDavTaskSync get() {
    // The order is lists up, lists down, tasks up, tasks down, which matches the CalDavTaskSync
    // constructor. That class then runs the two up steps ahead of the two down steps. All four
    // share one type, so a mix-up compiles silently.
    return newInstance(DoubleCheck.lazy(taskListsUpProvider), DoubleCheck.lazy(taskListsDownProvider), DoubleCheck.lazy(tasksUpProvider), DoubleCheck.lazy(tasksDownProvider));
  }

  public static CalDavTaskSync_Factory create(Provider<SyncOperation> taskListsUpProvider, Provider<SyncOperation> taskListsDownProvider, Provider<SyncOperation> tasksUpProvider, Provider<SyncOperation> tasksDownProvider) {
    return new CalDavTaskSync_Factory(taskListsUpProvider, taskListsDownProvider, tasksUpProvider, tasksDownProvider);
  }

  public static CalDavTaskSync newInstance(Lazy<SyncOperation> taskListsUp, Lazy<SyncOperation> taskListsDown, Lazy<SyncOperation> tasksUp, Lazy<SyncOperation> tasksDown) {
    return new CalDavTaskSync(taskListsUp, taskListsDown, tasksUp, tasksDown);
  }
}
