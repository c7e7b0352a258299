package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.ToDoTaskApi;
import com.dorderex.noos.microsoft.db.SyncStateDb;
import com.dorderex.noos.microsoft.db.ToDoTaskAttachmentDb;
import com.dorderex.noos.microsoft.db.ToDoTaskDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToDoTaskDownloader_Factory implements Factory<ToDoTaskDownloader> {
  private final Provider<SyncStateDb> stateDbProvider;

  private final Provider<ToDoTaskDb> taskDbProvider;

  private final Provider<ToDoTaskAttachmentDb> attachmentDbProvider;

  private final Provider<ToDoTaskApi> tasksApiProvider;

  public ToDoTaskDownloader_Factory(Provider<SyncStateDb> stateDbProvider, Provider<ToDoTaskDb> taskDbProvider, Provider<ToDoTaskAttachmentDb> attachmentDbProvider, Provider<ToDoTaskApi> tasksApiProvider) {
    this.stateDbProvider = stateDbProvider;
    this.taskDbProvider = taskDbProvider;
    this.attachmentDbProvider = attachmentDbProvider;
    this.tasksApiProvider = tasksApiProvider;
  }

  @Override
  public ToDoTaskDownloader get() {
    // A new downloader is made on every call; whether the stores and API are shared between
    // downloaders depends only on how their providers are scoped.
    return newInstance(stateDbProvider.get(), taskDbProvider.get(), attachmentDbProvider.get(), tasksApiProvider.get());
  }

  public static ToDoTaskDownloader_Factory create(Provider<SyncStateDb> stateDbProvider, Provider<ToDoTaskDb> taskDbProvider, Provider<ToDoTaskAttachmentDb> attachmentDbProvider, Provider<ToDoTaskApi> tasksApiProvider) {
    return new ToDoTaskDownloader_Factory(stateDbProvider, taskDbProvider, attachmentDbProvider, tasksApiProvider);
  }

  public static ToDoTaskDownloader newInstance(SyncStateDb stateDb, ToDoTaskDb taskDb, ToDoTaskAttachmentDb attachmentDb, ToDoTaskApi tasksApi) {
    return new ToDoTaskDownloader(stateDb, taskDb, attachmentDb, tasksApi);
  }
}
