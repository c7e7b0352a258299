/*
 * Builds TaskSync objects that pair the folder store with one SyncOperation of type T. The type
 * parameter lets one factory class serve any operation kind. get resolves both providers, and
 * newInstance calls the constructor.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.db.TaskFolderDb;
import com.dorderex.noos.ops.SyncOperation;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskSync_Factory<T extends SyncOperation> implements Factory<TaskSync<T>> {
  private final Provider<TaskFolderDb> folderDbProvider;

  private final Provider<T> opProvider;

  public TaskSync_Factory(Provider<TaskFolderDb> folderDbProvider, Provider<T> opProvider) {
    this.folderDbProvider = folderDbProvider;
    this.opProvider = opProvider;
  }

  @Override
  public TaskSync<T> get() {
    return newInstance(folderDbProvider.get(), opProvider.get());
  }

  public static <T extends SyncOperation> TaskSync_Factory<T> create(
      Provider<TaskFolderDb> folderDbProvider, Provider<T> opProvider) {
    // The diamond infers T from opProvider, so the factory's T always matches the type of the
    // operation it supplies.
    return new TaskSync_Factory<>(folderDbProvider, opProvider);
  }

  public static <T extends SyncOperation> TaskSync<T> newInstance(
      TaskFolderDb folderDb, T op) {
    return new TaskSync<>(folderDb, op);
  }
}
