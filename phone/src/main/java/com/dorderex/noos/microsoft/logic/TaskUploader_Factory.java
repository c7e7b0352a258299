/*
 * Supplies TaskUploader objects from the same three dependencies as TaskDownloader: the task
 * store, the attachment store and the tasks API. get resolves them and hands them to newInstance
 * for the constructor call.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.TasksApi;
import com.dorderex.noos.microsoft.db.TaskAttachmentDb;
import com.dorderex.noos.microsoft.db.TaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskUploader_Factory implements Factory<TaskUploader> {
  private final Provider<TaskDb> taskDbProvider;

  private final Provider<TaskAttachmentDb> attachmentDbProvider;

  private final Provider<TasksApi> tasksApiProvider;

  public TaskUploader_Factory(
      Provider<TaskDb> taskDbProvider,
      Provider<TaskAttachmentDb> attachmentDbProvider,
      Provider<TasksApi> tasksApiProvider) {
    this.taskDbProvider = taskDbProvider;
    this.attachmentDbProvider = attachmentDbProvider;
    this.tasksApiProvider = tasksApiProvider;
  }

  @Override
  public TaskUploader get() {
    // The three dependencies are fetched in argument order on every call. Their types differ, so a
    // swap here would fail to compile rather than wire the wrong object.
    return newInstance(
        taskDbProvider.get(), attachmentDbProvider.get(), tasksApiProvider.get());
  }

  public static TaskUploader_Factory create(
      Provider<TaskDb> taskDbProvider,
      Provider<TaskAttachmentDb> attachmentDbProvider,
      Provider<TasksApi> tasksApiProvider) {
    return new TaskUploader_Factory(taskDbProvider, attachmentDbProvider, tasksApiProvider);
  }

  public static TaskUploader newInstance(
      TaskDb taskDb, TaskAttachmentDb attachmentDb, TasksApi tasksApi) {
    return new TaskUploader(taskDb, attachmentDb, tasksApi);
  }
}
