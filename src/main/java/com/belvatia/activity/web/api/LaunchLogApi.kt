/*
 * Declares two form POSTs that report app launches, one with grade, editions and location and the
 * other with device details. Both return Observable<Result<BaseBean>>. Because of this, a network
 * failure or an error status arrives as a Result value, not through onError.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.BaseBean
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LaunchLogApi {
    @FormUrlEncoded
    @POST("/home/post_launch_log.json")
    fun postLaunchLog(
        @Field("is_registered") isRegistered: Int,
        @Field("is_vip") isVip: Int, @Field("grade") grade: Int,
        @Field("chinese_edition") chineseEdition: Int,
        @Field("math_edition") mathEdition: Int,
        @Field("english_edition") englishEdition: Int,
        @Field("location") location: String,
        @Field("channel") channel: String
    ): Observable<Result<BaseBean>>

    /**
     * battery is a Float and battery_charge is an Int. Retrofit writes each field as its string
     * form.
     */
    @FormUrlEncoded
    @POST("/api/app_client/launch/post_app_launch_record")
    fun postAppLaunchRecord(
        @Field("channel") channel: String,
        @Field("imei") imei: String,
        @Field("phone_model") phoneModel: String,
        @Field("system_version") systemVersion: String,
        @Field("network") network: String,
        @Field("battery") battery: Float,
        @Field("battery_charge") batteryCharge: Int,
        @Field("oaid") oaid: String,
        @Field("aaid") aaid: String
    ): Observable<Result<BaseBean>>
}
