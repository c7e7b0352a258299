package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.TodoTaskListApi;
import com.dorderex.noos.microsoft.db.ToDoTaskListDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToDoTaskListUploader_Factory implements Factory<ToDoTaskListUploader> {
  private final Provider<ToDoTaskListDb> taskListDbProvider;

  private final Provider<TodoTaskListApi> taskListApiProvider;

  public ToDoTaskListUploader_Factory(Provider<ToDoTaskListDb> taskListDbProvider, Provider<TodoTaskListApi> taskListApiProvider) {
    this.taskListDbProvider = taskListDbProvider;
    this.taskListApiProvider = taskListApiProvider;
  }

  @Override
  public ToDoTaskListUploader get() {
    // Providers are read on each call, never cached here.
    return newInstance(taskListDbProvider.get(), taskListApiProvider.get());
  }

  public static ToDoTaskListUploader_Factory create(Provider<ToDoTaskListDb> taskListDbProvider, Provider<TodoTaskListApi> taskListApiProvider) {
    return new ToDoTaskListUploader_Factory(taskListDbProvider, taskListApiProvider);
  }

  public static ToDoTaskListUploader newInstance(ToDoTaskListDb taskListDb, TodoTaskListApi taskListApi) {
    return new ToDoTaskListUploader(taskListDb, taskListApi);
  }
}
