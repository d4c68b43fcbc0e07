/*
 * Sends quiz results and study progress to the server through the api from BaseRepository. The two
 * question-log posts are RxJava calls bound to a LifecycleOwner that report through success and
 * error callbacks. The content-log upload is a suspend call whose outcome request wraps in a
 * Resource.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.course.ContentReportBean
import com.belvatia.activity.data.model.tools.PostSectionQuestionLogBean
import com.belvatia.activity.data.model.tools.PostSubjectQuestionLogBean
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.web.api.ResultApi
import io.reactivex.functions.Consumer

class ResultRepository : BaseRepository<ResultApi>(){

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the shared instance is built once, on first
         * access.
         */
        val instance by lazy { ResultRepository() }
    }

    fun postSubjectQuestionLog(
        lifecycleOwner: LifecycleOwner,
        questionId: Int,
        score: Int,
        json: String,
        success: (PostSubjectQuestionLogBean.Data) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // SubjectLogSuccessConsumer is given the success callback, and any stream error goes to
        // handleError together with the caller's error callback.
        api.postSubjectQuestionLog(questionId, score, json).bindLifecycle(
            lifecycleOwner
        ).subscribe(
            SubjectLogSuccessConsumer(success),
            Consumer {
                handleError(error, it)
            }
        )
    }

    fun postSectionQuestionLog(
        lifecycleOwner: LifecycleOwner,
        subjectId: Int,
        autoSubmit: Int,
        rightAnswerCount: Int?,
        json: String,
        success: (PostSectionQuestionLogBean.Data) -> Unit,
        error: (ApiException) -> Unit
    ) {
        api.postSectionQuestionLog(subjectId, autoSubmit, rightAnswerCount, json).bindLifecycle(
            lifecycleOwner
        ).subscribe(
            SectionLogSuccessConsumer(success),
            Consumer {
                handleError(error, it)
            }
        )
    }

    /**
     * Arguments reach the api with studyLength before record, unlike this signature. studyLength
     * defaults to "0" and actualWatchVideoLength to null.
     */
    suspend fun uploadSubSectionContentLogs(contentId: Int, contentMixId:String, score: Int, record: String, studyLength: String = "0",actualWatchVideoLength:Int? = null):Resource<ContentReportBean> = request {
        api.uploadSubSectionContentLogs(contentId, contentMixId, score, studyLength, record,actualWatchVideoLength)
    }
}
