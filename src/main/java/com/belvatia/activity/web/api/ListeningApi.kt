/*
 * Declares two Observable reads of listening questions, one by content id and one by special
 * practice section id. Both are parsed into ListeningQuestionBean.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.tools.ListeningQuestionBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ListeningApi {
    @GET("/course_book/get_listening_questions.json")
    fun getListeningQuestions(@Query("content_id") contentId: Int): Observable<ListeningQuestionBean>

    @GET("/api/app_client/special_practice/get_special_practice_listening")
    fun getSpecialPracticeListening(@Query("section_id") sectionId: Int): Observable<ListeningQuestionBean>
}
