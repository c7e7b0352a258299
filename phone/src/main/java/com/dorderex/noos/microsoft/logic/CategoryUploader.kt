/*
 * Pushes locally changed categories to the categories API in three passes run by actualSync: new
 * categories are created, dirty ones updated and deleted ones removed, each through a blocking
 * call followed by a write to the category store. Creation writes the server's returned category
 * into the store keyed by the item's localId. A 404 on update or delete is treated as the category
 * already being gone remotely and ends in a local delete. Other failures become a SyncException,
 * whose first argument is true only for 401.
 */
package com.dorderex.noos.microsoft.logic

import android.os.RemoteException

import com.dorderex.noos.microsoft.api.CategoriesApi
import com.dorderex.noos.microsoft.db.CategoryDb
import com.dorderex.noos.microsoft.model.CategoryInsert
import com.dorderex.noos.microsoft.model.CategoryUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException

import retrofit2.Response

import timber.log.debug
import timber.log.info

class CategoryUploader(
    private val categoryDb: CategoryDb,
    private val categoriesApi: CategoriesApi
) : AbstractSyncOperation() {

    @Throws(RemoteException::class)
    private fun createCategory(data: SyncData, category: CategoryInsert) {
        TREE.debug { "insert $category with $category" }

        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val callResponse = categoriesApi.create(principalName ?: data.userId, category)
        val response = callResponse.execute()
        val result = response.body()
        if (!response.isSuccessful || result == null) {
            handleCreationError(response)
        }
        TREE.debug { "create response $result" }

        // localId ties the server's reply to the local row that produced the insert; result is
        // non-null here because handleCreationError returns Nothing.
        categoryDb.update(data, result, category.localId)
    }

    @Throws(RemoteException::class)
    private fun deleteCategory(data: SyncData, categoryId: String) {
        TREE.debug { "deleting $categoryId" }

        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val callResponse = categoriesApi.delete(principalName ?: data.userId, categoryId)
        val response = callResponse.execute()
        // A 404 counts as success because the category is already absent on the server, so the
        // local row is still deleted below; a 500, by contrast, throws here and skips the local
        // delete.
        if (!response.isSuccessful && response.code() != 404) {
            handleDeletionError(response)
        }

        categoryDb.delete(data, categoryId)
    }

    @Throws(RemoteException::class)
    private fun updateCategory(data: SyncData, category: CategoryUpdate) {
        TREE.debug { "update $category" }

        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val callResponse = categoriesApi.update(principalName ?: data.userId, category.id, category)
        val response = callResponse.execute()
        val result = response.body()
        // On success the server's version of the category overwrites the local one and the method
        // returns.
        if (response.isSuccessful && result != null) {
            TREE.debug { "update response $result" }
            categoryDb.update(data, result)
            return
        }

        // Reaching this point means failure or a success with no body; only a 404 falls through to
        // the local delete, and any other code, including a bodiless 2xx, throws.
        if (response.code() != 404) {
            handleUpdateError(response)
        }

        TREE.debug { "category not found... deleting it locally" }
        categoryDb.delete(data, category.id)
    }

    @Throws(RemoteException::class)
    override fun actualSync(data: SyncData) {
        TREE.info { "category upload; full: ${data.fullSync}" }

        // Creates run before updates and deletes, and each list is read from the store only after
        // the previous pass finishes; an exception from any call stops all remaining items.
        val newCategories = categoryDb.getNewCategories(data)
        TREE.info { "${newCategories.size} new categories" }
        newCategories.forEach { createCategory(data, it) }

        val dirtyCategories = categoryDb.getDirtyCategories(data)
        TREE.info { "${dirtyCategories.size} dirty categories" }
        dirtyCategories.forEach { updateCategory(data, it) }

        val deletedCategories = categoryDb.getDeletedCategories(data)
        TREE.info { "${deletedCategories.size} deleted categories" }
        deletedCategories.forEach { deleteCategory(data, it) }
    }

    private fun handleCreationError(response: Response<*>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        }
        throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }

    private fun handleDeletionError(response: Response<*>): Nothing {
        if (response.code() == 404) {
            throw AssertionError("should already be handled")
        }
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        }
        throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }

    private fun handleUpdateError(response: Response<*>): Nothing {
        if (response.code() == 404) {
            throw AssertionError("should already be handled")
        }
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        }
        throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
    }
}
