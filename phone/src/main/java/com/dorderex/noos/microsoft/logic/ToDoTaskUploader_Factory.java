package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.ToDoTaskApi;
import com.dorderex.noos.microsoft.db.ToDoTaskAttachmentDb;
import com.dorderex.noos.microsoft.db.ToDoTaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToDoTaskUploader_Factory implements Factory<ToDoTaskUploader> {
  private final Provider<ToDoTaskDb> taskDbProvider;

  private final Provider<ToDoTaskAttachmentDb> attachmentDbProvider;

  private final Provider<ToDoTaskApi> tasksApiProvider;

  public ToDoTaskUploader_Factory(Provider<ToDoTaskDb> taskDbProvider, Provider<ToDoTaskAttachmentDb> attachmentDbProvider, Provider<ToDoTaskApi> tasksApiProvider) {
    this.taskDbProvider = taskDbProvider;
    this.attachmentDbProvider = attachmentDbProvider;
    this.tasksApiProvider = tasksApiProvider;
  }

  @Override
  public ToDoTaskUploader get() {
    // A fresh uploader is made per call; any sharing of dependencies comes only from the
    // providers' own scoping.
    return newInstance(taskDbProvider.get(), attachmentDbProvider.get(), tasksApiProvider.get());
  }

  public static ToDoTaskUploader_Factory create(Provider<ToDoTaskDb> taskDbProvider, Provider<ToDoTaskAttachmentDb> attachmentDbProvider, Provider<ToDoTaskApi> tasksApiProvider) {
    return new ToDoTaskUploader_Factory(taskDbProvider, attachmentDbProvider, tasksApiProvider);
  }

  public static ToDoTaskUploader newInstance(ToDoTaskDb taskDb, ToDoTaskAttachmentDb attachmentDb, ToDoTaskApi tasksApi) {
    return new ToDoTaskUploader(taskDb, attachmentDb, tasksApi);
  }
}
