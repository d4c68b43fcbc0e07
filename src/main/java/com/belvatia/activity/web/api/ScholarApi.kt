/*
 * Declares the bodiless POST to the scholarship sign-and-receive endpoint, returning a raw
 * Response.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.scholar.SignAndReceiveBean
import retrofit2.Response
import retrofit2.http.POST

interface ScholarApi {
    @POST("/api/app_client/scholarship/sign_and_receive")
    suspend fun signAndReceive(): Response<SignAndReceiveBean>
}
