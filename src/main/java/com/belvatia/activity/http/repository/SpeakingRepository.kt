/*
 * Loads the speaking questions of a subject from SpeakingApi in two variants that differ only in
 * the endpoint and the success consumer used. Each call is bound to the given LifecycleOwner and
 * delivers the question list through the success callback. Any error is routed to handleError with
 * the caller's error callback.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.data.model.tools.SpeakingQuestionData
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.web.api.SpeakingApi
import io.reactivex.functions.Consumer

class SpeakingRepository : BaseRepository<SpeakingApi>() {

    companion object {
        val instance by lazy { SpeakingRepository() }
    }

    fun loadSpeakingQuestions(
        lifecycleOwner: LifecycleOwner,
        subjectId: Int,
        success: (List<SpeakingQuestionData>) -> Unit,
        error: (ApiException) -> Unit
    ) {
        api.loadSpeakingQuestions(subjectId).bindLifecycle(
            lifecycleOwner
        ).subscribe(
            SpeakingListSuccessConsumer(success),
            Consumer {
                handleError(error, it)
            }
        )
    }

    fun loadSpeakingQuestionsAlt(
        lifecycleOwner: LifecycleOwner,
        subjectId: Int,
        success: (List<SpeakingQuestionData>) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // Same flow as loadSpeakingQuestions, but through loadSpeakingQuestionsAlt and
        // SpeakingListAltSuccessConsumer. Callers receive the same List type.
        api.loadSpeakingQuestionsAlt(subjectId).bindLifecycle(
            lifecycleOwner
        ).subscribe(
            SpeakingListAltSuccessConsumer(success),
            Consumer {
                handleError(error, it)
            }
        )
    }

}
