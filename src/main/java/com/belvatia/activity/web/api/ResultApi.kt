/*
 * Declares the Retrofit calls that upload study results. Question logs for a course-book content
 * and for a special-practice section are sent as RxJava Observables, and a sub-section's content
 * logs are sent through a suspend call that returns the raw Response. All three send form-encoded
 * fields.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.course.ContentReportBean
import com.belvatia.activity.data.model.tools.PostSectionQuestionLogBean
import com.belvatia.activity.data.model.tools.PostSubjectQuestionLogBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ResultApi {

    /** log: the JSON list of the subject's question logs. */
    @FormUrlEncoded
    @POST("/api/app_client/course_book/post_subject_question_log")
    fun postSubjectQuestionLog(
        @Field("content_id") contentId: Int,
        @Field("type") type: Int,
        @Field("log") log: String
    ): Observable<PostSubjectQuestionLogBean>

    /** data: the JSON list of the section's word logs; each records a mastered word. */
    @FormUrlEncoded
    @POST("/api/app_client/special_practice/post_section_question_log")
    fun postSectionQuestionLog(
        @Field("section_id") sectionId: Int,
        @Field("type") type: Int,
        @Field("right_answer_count") rightAnswerCount: Int?,
        @Field("data") data: String
    ): Observable<PostSectionQuestionLogBean>

    @FormUrlEncoded
    @POST("/api/app_client/quality_course/attend_class/upload_sub_section_content_logs")
    suspend fun uploadSubSectionContentLogs(
        @Field("content_id") contentId: Int,
        @Field("content_mix_id") contentMixId: String,
        @Field("score") score: Int,
        @Field("study_length") studyLength: String,
        @Field("record") record: String,
        @Field("actual_watch_video_length") actualWatchVideoLength: Int?
    ): Response<ContentReportBean>
}
