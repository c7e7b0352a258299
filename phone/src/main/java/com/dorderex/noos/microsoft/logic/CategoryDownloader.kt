/*
 * Fetches the account's categories from the categories API in one blocking call, inserts or
 * updates each in the category store and records its colors in the color store, then removes local
 * categories the server did not return. actualSync drives this: downloadCategoryPage makes the
 * request and does the per-item writes, handleCategory chooses insert or update, and handleError
 * turns a failed or bodiless response into a SyncException.
 */
package com.dorderex.noos.microsoft.logic

import android.os.RemoteException

import com.dorderex.noos.microsoft.api.CategoriesApi
import com.dorderex.noos.microsoft.api.CategoriesResponse
import com.dorderex.noos.microsoft.db.CategoryDb
import com.dorderex.noos.microsoft.db.ColorDb
import com.dorderex.noos.microsoft.model.Category
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException

import retrofit2.Response

import timber.log.debug
import timber.log.info

class CategoryDownloader(
    private val categoryDb: CategoryDb,
    private val categoriesApi: CategoriesApi,
    private val colorDb: ColorDb
) : AbstractSyncOperation() {

    @Throws(RemoteException::class)
    private fun downloadCategoryPage(data: SyncData): CategoriesResponse {
        // The principal name from the sync extras addresses the request; when it is absent, the
        // user id is used instead.
        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val call = categoriesApi.list(principalName ?: data.userId)
        val response = call.execute()
        val categories = response.body()
        // handleError returns Nothing, so past this line categories is known to be non-null, and a
        // successful response with no body fails the same way an HTTP error does.
        if (!response.isSuccessful || categories == null) handleError(response)
        TREE.info { "received ${categories.value.size} categories" }
        categories.value.forEach { handleCategory(data, it) }
        return categories
    }

    @Throws(RemoteException::class)
    override fun actualSync(data: SyncData) {
        if (data.fullSync) {
            TREE.info { "full category download" }
        } else {
            TREE.info { "regular category download" }
        }

        val result = downloadCategoryPage(data)

        val categoryIds = result.value.map { it.id }
        // An empty list skips pruning, so a response with zero categories leaves every stored
        // category in place.
        if (categoryIds.isNotEmpty()) {
            categoryDb.deleteEverythingExcept(data, categoryIds)
        }
    }

    @Throws(RemoteException::class)
    private fun handleCategory(data: SyncData, category: Category) {
        if (categoryDb.doesCategoryExist(data, category.id)) {
            TREE.debug { "update $category" }
            categoryDb.update(data, category)
        } else {
            TREE.debug { "insert $category" }
            categoryDb.insert(data, category)
        }

        colorDb.setCategoryColors(data, category)
    }

    private fun handleError(response: Response<*>): Nothing {
        val code = response.code()
        // Only a 401 passes true to SyncException; every other code passes false.
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        }
        throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }
}
