package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

/**
 * One entry of a section log (post_section_question_log's data): a character and its score.
 */
data class SectionQuestionLog(
    @SerializedName("question_unique_id")
    val uniqueId: Long,
    @SerializedName("word_id")
    val wordId: Long,
    val score: Int,
    val log: String
)
