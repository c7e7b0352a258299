/*
 * Retrofit interface for the mailbox's Outlook master categories. list reads them all as one
 * CategoriesResponse, which has no next link. create posts a CategoryInsert and gets back the
 * server's Category. update and delete address one category by its server id.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.Category
import com.dorderex.noos.microsoft.model.CategoryInsert
import com.dorderex.noos.microsoft.model.CategoryUpdate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/** The Outlook master categories of the mailbox [principal] (user id or principal name). */
interface CategoriesApi {

  @GET("v1.0/users/{principal}/outlook/masterCategories")
  fun list(@Path("principal") principal: String): Call<CategoriesResponse>

  @POST("v1.0/users/{principal}/outlook/masterCategories")
  fun create(@Path("principal") principal: String, @Body category: CategoryInsert): Call<Category>

  /**
   * The PATCH body is a CategoryUpdate, and the returned Category is the server's state after the
   * change.
   */
  @PATCH("v1.0/users/{principal}/outlook/masterCategories/{id}")
  fun update(@Path("principal") principal: String, @Path("id") id: String, @Body category: CategoryUpdate): Call<Category>

  @DELETE("v1.0/users/{principal}/outlook/masterCategories/{id}")
  fun delete(@Path("principal") principal: String, @Path("id") id: String): Call<Unit>
}
