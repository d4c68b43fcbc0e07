/*
 * Declares the user calls: a form-encoded SMS sign-in and a parameterless fetch of the current
 * user. Both are suspend functions that return a raw Response of UserInfoBean.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.mine.UserInfoBean
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserApi {
    /** Checks the SMS code sent to the phone and answers its user (created on the first sign-in). */
    @FormUrlEncoded
    @POST("/api/app_client/user/login_by_sms")
    suspend fun loginBySms(@Field("phone_number") phoneNumber: String, @Field("code") code: String): Response<UserInfoBean>

    /** The user of the uid header. */
    @GET("/api/app_client/user/get_user_info")
    suspend fun getUserInfo(): Response<UserInfoBean>
}
