/*
 * Creates a new CategoryDbForAndroid on each get from the AndroidCategoryDb its provider returns.
 * create wraps the constructor, and newInstance builds the object without a provider.
 */
package com.dorderex.noos.android.microsoft.db;

import com.dorderex.noos.android.db.other.AndroidCategoryDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryDbForAndroid_Factory implements Factory<CategoryDbForAndroid> {
  private final Provider<AndroidCategoryDb> categoryDbProvider;

  public CategoryDbForAndroid_Factory(Provider<AndroidCategoryDb> categoryDbProvider) {
    this.categoryDbProvider = categoryDbProvider;
  }

  @Override
  public CategoryDbForAndroid get() {
    // The provider is asked on each call, so every get returns a new CategoryDbForAndroid.
    return newInstance(categoryDbProvider.get());
  }

  public static CategoryDbForAndroid_Factory create(Provider<AndroidCategoryDb> categoryDbProvider) {
    return new CategoryDbForAndroid_Factory(categoryDbProvider);
  }

  public static CategoryDbForAndroid newInstance(AndroidCategoryDb categoryDb) {
    return new CategoryDbForAndroid(categoryDb);
  }
}
