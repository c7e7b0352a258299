package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.tasks.AndroidAttachmentDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToDoTaskAttachmentDbForAndroid_Factory implements Factory<ToDoTaskAttachmentDbForAndroid> {
  private final Provider<AndroidAttachmentDb> attachmentDbProvider;

  public ToDoTaskAttachmentDbForAndroid_Factory(Provider<AndroidAttachmentDb> attachmentDbProvider) {
    this.attachmentDbProvider = attachmentDbProvider;
  }

  @Override
  public ToDoTaskAttachmentDbForAndroid get() {
    return newInstance(attachmentDbProvider.get());
  }

  public static ToDoTaskAttachmentDbForAndroid_Factory create(Provider<AndroidAttachmentDb> attachmentDbProvider) {
    return new ToDoTaskAttachmentDbForAndroid_Factory(attachmentDbProvider);
  }

  /**
   * Builds the wrapper from an attachment database the caller already holds, without a provider.
   */
  public static ToDoTaskAttachmentDbForAndroid newInstance(AndroidAttachmentDb attachmentDb) {
    return new ToDoTaskAttachmentDbForAndroid(attachmentDb);
  }
}
