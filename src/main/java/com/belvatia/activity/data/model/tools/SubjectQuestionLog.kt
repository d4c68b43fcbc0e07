/*
 * Every property has an initializer, which gives a no-argument constructor that Gson uses, so a
 * missing key keeps its default, content_id -1.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

/**
 * One entry of a content's question log (post_subject_question_log's log).
 */
class SubjectQuestionLog {
    var qid: Int = 0
    @SerializedName("question_unique_id")
    var uniqueId: Long = 0
    @SerializedName("content_id")
    var contentId: Int = -1
    var score: Int = 0
    var log: String = ""
    var type: Int = 0
}
