/*
 * Builds TaskDownloader objects from three providers: the local task store, the attachment store
 * and the tasks API. create keeps the providers, and get resolves each one and passes the results
 * to newInstance, which calls the constructor.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.TasksApi;
import com.dorderex.noos.microsoft.db.TaskAttachmentDb;
import com.dorderex.noos.microsoft.db.TaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskDownloader_Factory implements Factory<TaskDownloader> {
  private final Provider<TaskDb> taskDbProvider;

  private final Provider<TaskAttachmentDb> attachmentDbProvider;

  private final Provider<TasksApi> tasksApiProvider;

  public TaskDownloader_Factory(
      Provider<TaskDb> taskDbProvider,
      Provider<TaskAttachmentDb> attachmentDbProvider,
      Provider<TasksApi> tasksApiProvider) {
    this.taskDbProvider = taskDbProvider;
    this.attachmentDbProvider = attachmentDbProvider;
    this.tasksApiProvider = tasksApiProvider;
  }

  @Override
  public TaskDownloader get() {
    // All three dependencies are fetched right away on every call, in constructor order, and none
    // is deferred. If a provider throws, get throws before any TaskDownloader exists.
    return newInstance(
        taskDbProvider.get(), attachmentDbProvider.get(), tasksApiProvider.get());
  }

  public static TaskDownloader_Factory create(
      Provider<TaskDb> taskDbProvider,
      Provider<TaskAttachmentDb> attachmentDbProvider,
      Provider<TasksApi> tasksApiProvider) {
    return new TaskDownloader_Factory(taskDbProvider, attachmentDbProvider, tasksApiProvider);
  }

  public static TaskDownloader newInstance(
      TaskDb taskDb, TaskAttachmentDb attachmentDb, TasksApi tasksApi) {
    return new TaskDownloader(taskDb, attachmentDb, tasksApi);
  }
}
