/*
 * Gson models of speaking questions in two answer shapes that share one question type.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class SpeakingQuestionData(val id: Int, val text: String?, val audio: String?)

/** The course-book speaking questions: a plain list. */
data class SpeakingQuestionBean(val data: List<SpeakingQuestionData>?) : BaseBean()

/** The special-practice speaking questions, inside data. */
data class SpeakingPracticeBean(val data: Data?) : BaseBean() {
    /**
     * The questions list can be absent, and so can the whole data.
     */
    data class Data(val questions: List<SpeakingQuestionData>?)
}
