/*
 * Builds CategoryUploader objects for dependency injection. get() takes a category database and a
 * categories API from the two providers on every call and hands them to newInstance in that order.
 * create stores the providers, and newInstance is the direct constructor call.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.CategoriesApi;
import com.dorderex.noos.microsoft.db.CategoryDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryUploader_Factory implements Factory<CategoryUploader> {
  private final Provider<CategoryDb> categoryDbProvider;

  private final Provider<CategoriesApi> categoriesApiProvider;

  public CategoryUploader_Factory(Provider<CategoryDb> categoryDbProvider, Provider<CategoriesApi> categoriesApiProvider) {
    this.categoryDbProvider = categoryDbProvider;
    this.categoriesApiProvider = categoriesApiProvider;
  }

  @Override
  public CategoryUploader get() {
    // Every call builds a new uploader. Any sharing of the database or API object comes from the
    // providers, not from this class.
    return newInstance(categoryDbProvider.get(), categoriesApiProvider.get());
  }

  public static CategoryUploader_Factory create(Provider<CategoryDb> categoryDbProvider, Provider<CategoriesApi> categoriesApiProvider) {
    return new CategoryUploader_Factory(categoryDbProvider, categoriesApiProvider);
  }

  public static CategoryUploader newInstance(CategoryDb categoryDb, CategoriesApi categoriesApi) {
    return new CategoryUploader(categoryDb, categoriesApi);
  }
}
