/*
 * Declares the dictation endpoints. Two Observable calls read question sets, keyed by content id
 * or by section id, and a suspend multipart call uploads dictation feedback.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.course.AdjustStatus
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.data.model.tools.SubjectDictationBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface DictationApi {

    @GET("/api/app_client/course_book/get_dictation_questions")
    fun getDictationQuestions(@Query("content_id") contentId: Int): Observable<SubjectDictationBean>

    @GET("/api/app_client/special_practice/get_special_practice_dictation")
    fun getSpecialPracticeDictation(@Query("section_id") sectionId: Int): Observable<HomeDictationSecondBean>

    @Multipart
    @POST("/api/app_client/special_practice/post_dictation_feedback")
    suspend fun postDictationFeedback(
        @Part("word") word: String,
        @Part("pinyin") pinyin: String,
        @Part("user_stroke_num") userStrokeNum: Int,
        @Part file: MultipartBody.Part
    ): Response<AdjustStatus>

}
