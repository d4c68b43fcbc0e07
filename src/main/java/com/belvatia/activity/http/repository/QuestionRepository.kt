package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.web.api.QuestionApi

class QuestionRepository : BaseRepository<QuestionApi>() {

    companion object {
        val instance by lazy { QuestionRepository() }
    }

    /** evaluation: 1 like, 2 not like, 0 takes the user's evaluation back. */
    suspend fun submitCourseEvaluation(subsectionId: Long, evaluation: Int): Resource<BaseBean> = request {
        api.submitCourseEvaluation(subsectionId, evaluation, "", "")
    }
}
