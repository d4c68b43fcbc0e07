/*
 * Declares Retrofit endpoints for app-wide features such as notices, banners, common settings, SMS
 * codes, entrance tracking, feedback and audio uploads. The older calls return RxJava Observables,
 * and a request only runs when one of them is subscribed. The suspend calls must be made from a
 * coroutine. Form calls send their arguments as url-encoded fields. Multipart calls take parts
 * that are already built and carry their own form names.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.common.BannerEntranceInfoBean
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.data.model.common.CommonConfigBean
import com.belvatia.activity.data.model.mine.PromoteCodeBean
import com.belvatia.activity.data.model.mine.ServiceQuestionBean
import com.belvatia.activity.data.model.tools.SwitchBookBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface CommonApi {
    @GET("/home/get_notice_list.json")
    fun getNoticeList(): Observable<ServiceQuestionBean>

    @FormUrlEncoded
    @POST("/api/app_client/home/post_entrance_data")
    fun postEntranceData(@Field("event_id") eventId: String): Observable<BaseBean>

    /**
     * entrance_id_list is one string, so joining several ids into it is up to the caller.
     */
    @GET("/api/app_client/home/get_banner")
    fun getBanner(
        @Query("entrance_id_list") entranceIdList: String,
        @Query("grade") grade: Int
    ): Observable<BannerEntranceInfoBean>

    /**
     * A null code leaves code_id out of the form, because Retrofit skips null fields.
     */
    @FormUrlEncoded
    @POST("/api/app_client/user/chuanglan_sms")
    fun sendChuanglanSms(
        @Field("phone_number") phoneNumber: String,
        @Field("code_id") code: Int?,
        @Field("is_voice") isVoice: Int
    ): Observable<BaseBean>

    @FormUrlEncoded
    @POST("/api/app_client/home/upload_app_entrance_click")
    fun uploadAppEntranceClick(@Field("app_entrance") appEntrance: Int): Observable<BaseBean>

    @GET("/api/app_client/home/get_app_common_settings")
    fun getAppCommonSettings(): Observable<CommonConfigBean>

    /**
     * All four filters are non-null, so every request carries subject, type, grade and term.
     */
    @GET("/special_practice/get_special_practice_book_list.json")
    fun getSpecialPracticeBookList(
        @Query("subject") subject: Int,
        @Query("type") type: Int,
        @Query("grade") grade: Int,
        @Query("term") term: Int
    ): Observable<SwitchBookBean>

    @FormUrlEncoded
    @POST("/weixin/send_once_msg.json")
    fun sendOnceWeixinMessage(@Field("openid") openid: String, @Field("info") info: String): Observable<BaseBean>

    @Multipart
    @POST("/kecheng/napi/5/upload_spoken")
    fun uploadSpoken(
        @Part file: MultipartBody.Part,
        @Part data: MultipartBody.Part,
        @Part args: MultipartBody.Part
    ): Observable<BaseBean>

    /**
     * Parts go out in the order id, segmentIds, textSource, file. Each part takes its form name
     * from the part itself.
     */
    @Multipart
    @POST("/api/app_client/quality_course/attend_class/v2/upload_user_audio")
    fun uploadUserAudio(
        @Part id: MultipartBody.Part,
        @Part segmentIds: MultipartBody.Part,
        @Part textSource: MultipartBody.Part,
        @Part file: MultipartBody.Part
    ): Observable<BaseBean>

    @GET("/api/app_client/home/banner/get_common_banner")
    suspend fun getCommonBanner(
        @Query("group") group: Int,
        @Query("weight") weight: Int,
        @Query("device_model") deviceModel: String
    ): Response<BannerImagesBean>

    @GET("/api/app_client/home/banned_temp_promote_qrcode")
    fun getBannedTempPromoteQrcode(): Observable<PromoteCodeBean>

    @FormUrlEncoded
    @POST("/api/app_client/launch/update_app_message_push_switch")
    suspend fun updateAppMessagePushSwitch(@Field("switch") switch: String): Response<BaseBean>

    @FormUrlEncoded
    @POST("/api/app_client/quality_course/attend_class/post_user_feedback")
    suspend fun postUserFeedback(
        @Field("type_list") typeList: String,
        @Field("detail") detail: String,
        @Field("images") images: String
    ): Response<BaseBean>

    @FormUrlEncoded
    @POST("/api/app_client/launch/upload_app_version_release_record")
    suspend fun uploadAppVersionReleaseRecord(@Field("app_release_info_id") appReleaseInfoId: Long): Response<BaseBean>

    /**
     * The parameter is named bannerId, but it is sent as the content_id field.
     */
    @FormUrlEncoded
    @POST("/api/app_client/home/banner/post_banner_pv")
    suspend fun postBannerPv(@Field("content_id") bannerId: String): Response<BaseBean>

}
