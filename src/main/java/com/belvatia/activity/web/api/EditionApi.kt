/*
 * Declares two suspend reads that both return EditionInfo. One gets the editions for a single
 * subject, and the other gets the lianzi book list.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.exercise.EditionInfo
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface EditionApi {

    @GET("/api/app_client/course_book/get_edition_info")
    suspend fun getEditionInfo(
        @Query("subject") subject: Int
    ): Response<EditionInfo>

    //练字教材
    @GET("/api/app_client/special_practice/lianzi/v1/lianzi_book_list")
    suspend fun getLianziBookList(): Response<EditionInfo>

}
