/*
 * Declares two RxJava GETs for speaking questions. One is keyed by a course-book content id and
 * the other by a special-practice section id, and each is answered with its own bean type.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.tools.SpeakingPracticeBean
import com.belvatia.activity.data.model.tools.SpeakingQuestionBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SpeakingApi {
    @GET("/api/app_client/course_book/get_speaking_questions")
    fun loadSpeakingQuestions(@Query("content_id") contentId: Int): Observable<SpeakingQuestionBean>

    @GET("/api/app_client/special_practice/get_special_practice_speaking")
    fun loadSpeakingQuestionsAlt(@Query("section_id") sectionId: Int): Observable<SpeakingPracticeBean>
}
