/*
 * Declares the endpoints for literacy and handwriting practice: question and catalog reads, word
 * detail, edition choice, practice records, word search, ranking and handwriting image upload.
 * Several suspend calls take a uid parameter. When the caller leaves it out, it defaults to the
 * current session's uid, read from AppLike. Listing records and deleting records share one path
 * and differ only by GET versus POST.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.PractiseResultBean
import com.belvatia.activity.data.model.course.MyPractiseRecordBean
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.data.model.course.UserPractiseRankListBean
import com.belvatia.activity.data.model.course.UserPractiseSearchResultBean
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.IndexCharacterWordsBean
import com.belvatia.activity.data.model.tools.IndexCommonUnitBean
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

/**
 * Older calls return an RxJava Observable, newer ones are suspend functions returning Response, where
 * a non-2xx status comes back in the Response instead of being thrown.
 */
interface PractiseApi {

    @GET("/api/app_client/course_book/get_literacy_questions")
    fun getLiteracyQuestions(
            @Query("content_id") contentId: Int
    ): Observable<IndexCharacterWordsBean>

    /**
     * bookId, grade, edition and term are nullable, and any null one is left out of the query. The
     * request therefore carries only the filters that are set.
     */
    @GET("/api/app_client/special_practice/get_special_practice_catalog")
    fun getSpecialPracticeCatalog(
            @Query("subject") subject: Int,
            @Query("type") type: Int,
            @Query("book_id") bookId: Int?,
            @Query("grade") grade: Int?,
            @Query("edition") edition: Int?,
            @Query("term") term: Int?
    ): Observable<IndexCommonUnitBean>

    /**
     * Unlike the other paths, this one has no leading slash. Retrofit therefore resolves it
     * against the base URL's path, not the host root. The section id is a Long here.
     */
    @GET("api/app_client/special_practice/get_special_practice_literacy")
    fun getSpecialPracticeLiteracy(@Query("section_id") sectionId: Long): Observable<IndexCharacterWordsBean>

    /**
     * word_type is 2 unless the caller passes another value.
     */
    @GET("/api/app_client/quality_course/attend_class/v1/get_literacy_detail")
    fun getCharacterWordDetail(
        @Query("word_id") wordId: Long,
        @Query("word_type") wordType: Int = 2
    ): Observable<CharacterWordDetail>

    @FormUrlEncoded
    @POST("/api/app_client/special_practice/lianzi/v1/user_edition")
    suspend fun postUserEdition(
        @Field("edition_type") editionType: Int,
        @Field("grade") grade: Int,
        @Field("edition") edition: Int,
        @Field("term") term: Int
    ): Response<BaseBean>

    @GET("/api/app_client/special_practice/lianzi/v1/my_lianzi_record")
    suspend fun getMyLianziRecord(@Query("page") page: Int): Response<MyPractiseRecordBean>

    /**
     * The default uid is worked out again at each call that leaves it out, so it follows a change
     * of session. words is sent as a single string.
     */
    @GET("/api/app_client/special_practice/lianzi/v1/search_lianzi_word")
    suspend fun searchPractiseWord(
        @Query("words") words: String,
        @Query("uid") uid: String = AppLike.getInstance().session().uid
    ): Response<UserPractiseSearchResultBean>

    @GET("/api/app_client/special_practice/lianzi/v1/get_user_info")
    suspend fun getUserPractiseInfo(
        @Query("uid") uid: String = AppLike.getInstance().session().uid
    ): Response<UserPractiseInfoBean>

    @GET("/api/app_client/special_practice/lianzi/v1/course_book_lianzi_task_catalog")
    suspend fun getCourseBookLianziTaskCatalog(): Response<PractiseFromBookBean>

    /**
     * The parts task_type, task_id, content_id, words and img; a null part is left out of the
     * form.
     */
    @Multipart
    @POST("/api/app_client/special_practice/lianzi/v1/upload_lianzi_img")
    suspend fun uploadLianziImage(
        @Part taskType: MultipartBody.Part,
        @Part taskId: MultipartBody.Part?,
        @Part contentId: MultipartBody.Part?,
        @Part words: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Response<PractiseResultBean>

    /**
     * This uses the same path as getMyLianziRecord but is POSTed as a form. delete_dates is one
     * string, so the caller must join several dates into it before the call.
     */
    @FormUrlEncoded
    @POST("/api/app_client/special_practice/lianzi/v1/my_lianzi_record")
    suspend fun deleteLianziRecords(@Field("delete_dates") deleteDates: String): Response<BaseBean>

    /**
     * As in getUserPractiseInfo, the uid falls back to the session's uid.
     */
    @GET("/api/app_client/special_practice/lianzi/v1/rank_list")
    suspend fun getUserPractiseRank(
        @Query("uid") uid: String = AppLike.getInstance().session().uid
    ): Response<UserPractiseRankListBean>
}
