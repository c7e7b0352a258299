package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.TodoTaskListApi;
import com.dorderex.noos.microsoft.db.ToDoTaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToDoTaskListDownloader_Factory implements Factory<ToDoTaskListDownloader> {
  private final Provider<ToDoTaskListDb> taskListDbProvider;

  private final Provider<TodoTaskListApi> taskListApiProvider;

  public ToDoTaskListDownloader_Factory(Provider<ToDoTaskListDb> taskListDbProvider, Provider<TodoTaskListApi> taskListApiProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.taskListApiProvider = taskListApiProvider;
  }

  @Override
  public ToDoTaskListDownloader get() {
    // Each call makes a new downloader; the store and API it gets may be shared, depending on
    // their providers' scope.
    return newInstance(taskListDbProvider.get(), taskListApiProvider.get());
  }

  public static ToDoTaskListDownloader_Factory create(Provider<ToDoTaskListDb> taskListDbProvider, Provider<TodoTaskListApi> taskListApiProvider) {
    return new ToDoTaskListDownloader_Factory(taskListDbProvider, taskListApiProvider);
  }

  public static ToDoTaskListDownloader newInstance(ToDoTaskListDb taskListDb, TodoTaskListApi taskListApi) {
    return new ToDoTaskListDownloader(taskListDb, taskListApi);
  }
}
