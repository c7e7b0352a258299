/*
 * Builds TaskFolderDownloader objects from a folder store provider and a folders API provider. get
 * resolves both and forwards them to newInstance, which only calls the constructor.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.TaskFoldersApi;
import com.dorderex.noos.microsoft.db.TaskFolderDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskFolderDownloader_Factory implements Factory<TaskFolderDownloader> {
  private final Provider<TaskFolderDb> folderDbProvider;

  private final Provider<TaskFoldersApi> foldersApiProvider;

  public TaskFolderDownloader_Factory(
      Provider<TaskFolderDb> folderDbProvider, Provider<TaskFoldersApi> foldersApiProvider) {
    this.folderDbProvider = folderDbProvider;
    this.foldersApiProvider = foldersApiProvider;
  }

  @Override
  public TaskFolderDownloader get() {
    // Each call asks both providers again, so whether two downloaders share one store or API
    // object depends on how those providers are bound, not on this factory.
    return newInstance(folderDbProvider.get(), foldersApiProvider.get());
  }

  public static TaskFolderDownloader_Factory create(
      Provider<TaskFolderDb> folderDbProvider, Provider<TaskFoldersApi> foldersApiProvider) {
    return new TaskFolderDownloader_Factory(folderDbProvider, foldersApiProvider);
  }

  public static TaskFolderDownloader newInstance(
      TaskFolderDb folderDb, TaskFoldersApi foldersApi) {
    return new TaskFolderDownloader(folderDb, foldersApi);
  }
}
