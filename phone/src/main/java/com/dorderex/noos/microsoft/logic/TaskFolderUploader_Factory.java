/*
 * Supplies TaskFolderUploader objects from the same two dependencies as the folder downloader
 * factory: a folder store and the folders API. Both pass through get to newInstance and then to
 * the constructor.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.TaskFoldersApi;
import com.dorderex.noos.microsoft.db.TaskFolderDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskFolderUploader_Factory implements Factory<TaskFolderUploader> {
  private final Provider<TaskFolderDb> folderDbProvider;

  private final Provider<TaskFoldersApi> foldersApiProvider;

  public TaskFolderUploader_Factory(
      Provider<TaskFolderDb> folderDbProvider, Provider<TaskFoldersApi> foldersApiProvider) {
    this.folderDbProvider = folderDbProvider;
    this.foldersApiProvider = foldersApiProvider;
  }

  @Override
  public TaskFolderUploader get() {
    return newInstance(folderDbProvider.get(), foldersApiProvider.get());
  }

  public static TaskFolderUploader_Factory create(
      Provider<TaskFolderDb> folderDbProvider, Provider<TaskFoldersApi> foldersApiProvider) {
    return new TaskFolderUploader_Factory(folderDbProvider, foldersApiProvider);
  }

  /**
   * This static entry skips the providers, so a caller that already holds both instances can build
   * an uploader directly, using the same argument order as the constructor.
   */
  public static TaskFolderUploader newInstance(
      TaskFolderDb folderDb, TaskFoldersApi foldersApi) {
    return new TaskFolderUploader(folderDb, foldersApi);
  }
}
