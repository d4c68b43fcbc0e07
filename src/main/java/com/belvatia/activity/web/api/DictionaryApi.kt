/*
 * Declares the dictionary endpoints: an Observable check of the dictionary resource against a
 * version number, and a suspend read of ticket info.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.tools.DictionaryCouponBean
import com.belvatia.activity.data.model.tools.DictionaryUpgradeBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DictionaryApi {
    @GET("/api/app_client/special_practice/check_dictionary_resource")
    fun checkDictionaryResource(@Query("version") version: Int): Observable<DictionaryUpgradeBean>

    @GET("/api/app_client/special_practice/get_dictionary_ticket_info")
    suspend fun getDictionaryTicketInfo(): Response<DictionaryCouponBean>

}
