/*
 * Builds CategoryDownloader objects for dependency injection from three providers: category
 * database, categories API and color database. get() takes one value from each provider on every
 * call and passes them to newInstance. create stores the providers, and newInstance calls the
 * constructor directly. The argument order is fixed across the constructor, create and
 * newInstance.
 */
package com.dorderex.noos.microsoft.logic;

import com.dorderex.noos.microsoft.api.CategoriesApi;
import com.dorderex.noos.microsoft.db.CategoryDb;
import com.dorderex.noos.microsoft.db.ColorDb;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryDownloader_Factory implements Factory<CategoryDownloader> {
  private final Provider<CategoryDb> categoryDbProvider;

  private final Provider<CategoriesApi> categoriesApiProvider;

  private final Provider<ColorDb> colorDbProvider;

  public CategoryDownloader_Factory(Provider<CategoryDb> categoryDbProvider, Provider<CategoriesApi> categoriesApiProvider, Provider<ColorDb> colorDbProvider) {
    this.categoryDbProvider = categoryDbProvider;
    this.categoriesApiProvider = categoriesApiProvider;
    this.colorDbProvider = colorDbProvider;
  }

  @Override
  public CategoryDownloader get() {
    // The providers are asked in field order, and the values keep that order in the call. Swapping
    // two arguments would not compile, because the three types differ. No instance is cached.
    return newInstance(categoryDbProvider.get(), categoriesApiProvider.get(), colorDbProvider.get());
  }

  public static CategoryDownloader_Factory create(Provider<CategoryDb> categoryDbProvider, Provider<CategoriesApi> categoriesApiProvider, Provider<ColorDb> colorDbProvider) {
    return new CategoryDownloader_Factory(categoryDbProvider, categoriesApiProvider, colorDbProvider);
  }

  public static CategoryDownloader newInstance(CategoryDb categoryDb, CategoriesApi categoriesApi, ColorDb colorDb) {
    return new CategoryDownloader(categoryDb, categoriesApi, colorDb);
  }
}
