/*
 * Declares a Retrofit GET that sends the share type and the entrance as query parameters and
 * returns a ShortLinkBean inside a raw Response.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.common.ShortLinkBean
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ShareApi {
    /** A short link to the app for the share type (ct) and entrance (channel). */
    @GET("/api/app_client/share/get_short_link")
    suspend fun getQRCodeUrlByCt(@Query("ct") type: Int, @Query("channel") entrance: String): Response<ShortLinkBean>
}
