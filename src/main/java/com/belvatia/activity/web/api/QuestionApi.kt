/*
 * Declares suspend endpoints for course questions and feedback: fetching questions, switch-course
 * info, marking a study-page pop window, feedback types, feedback and evaluation submission, and
 * feedback image upload. postFeedbackImage uploads one image on its own. postQuestionFeedback and
 * the other form calls instead take images as a single string field.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList
import com.belvatia.activity.data.model.common.QuestionFeedbackPic
import com.belvatia.activity.data.model.course.CourseSwitchInfoBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface QuestionApi {

    @GET("/api/app_client/quality_course/attend_class/get_questions")
    suspend fun getQuestions(
        @Query("content_id") contentId: String,
        @Query("content_mix_id") contentMixId: String,
        @Query("type") type: Int
    ): Response<NewQuestionListBean>

    /**
     * A null mix id leaves course_mix_id out of the query.
     */
    @GET("/api/app_client/quality_course/learning_plan/get_switch_course_info")
    suspend fun getSwitchCourseInfo(@Query("course_mix_id") mixId: String?): Response<CourseSwitchInfoBean>

    @FormUrlEncoded
    @POST("/api/app_client/quality_course/learning_plan/post_study_page_pop_window")
    suspend fun postStudyPagePopWindow(@Field("pop_id")popId: Long): Response<BaseBean>

    @GET("/api/app_client/quality_course/attend_class/get_question_feedback_type")
    suspend fun getQuestionFeedbackTypes(): Response<QuestionFeedBackTypeList>

    /**
     * qid is an Int here, while getQuestions takes String ids. type_list and images are each
     * single strings, and the caller must build their content.
     */
    @FormUrlEncoded
    @POST("/api/app_client/quality_course/attend_class/post_question_feedback")
    suspend fun postQuestionFeedback(
        @Field("type_list") typeList: String,
        @Field("detail") detail: String,
        @Field("qid") questionId: Int,
        @Field("images") imagesJson: String
    ): Response<BaseBean>

    /**
     * subsection_id is a Long and evaluation is an Int. reasonType and comment are sent as given,
     * including when they are empty strings.
     */
    @FormUrlEncoded
    @POST("/api/app_client/quality_course/attend_class/sub_course_evaluation")
    suspend fun submitCourseEvaluation(
        @Field("subsection_id") subsectionId: Long,
        @Field("evaluation") evaluation: Int,
        @Field("reason_type") reasonType: String,
        @Field("comment") comment: String
    ): Response<BaseBean>


    /**
     * The single part must already carry its form name and content.
     */
    @Multipart
    @POST("/api/app_client/quality_course/attend_class/post_feedback_image")
    suspend fun postFeedbackImage(@Part image: MultipartBody.Part): Response<QuestionFeedbackPic>

    /**
     * All requested questions are passed in one questions query string.
     */
    @GET("/api/app_client/special_practice/questions/get_questions")
    suspend fun getSpecialPracticeQuestions(@Query("questions") questions: String): Response<NewQuestionListBean>

}
