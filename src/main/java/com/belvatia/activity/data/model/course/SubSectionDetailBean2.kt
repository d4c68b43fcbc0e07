/*
 * Gson model of a sub-section's contents. Which optional fields of Content are filled depends on
 * its type; the other kinds leave them at null or at their default. Paragraph and QuestionAnswer
 * each add a local isPlaying flag.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.google.gson.annotations.SerializedName

/** A sub-section's contents, each with its type and its score (-1 when unscored). */
data class SubSectionDetailBean2(val contents: List<Content>?) {

    /**
     * A content: an exam (type 7) has its questions' records, right count and question count; a
     * Chinese text its paragraphs with their audio; a Q&A its questions with the answers' audio.
     */
    data class Content(
        val type: Int,
        val score: Int,
        val id: Int = 0,
        val title: String? = null,
        @SerializedName("mix_id") val mixId: String? = null,
        @SerializedName("exam_list") val examList: List<SubjectExamResultBean.Record>? = null,
        @SerializedName("right_count") val rightCount: Int = 0,
        val count: Int? = null,
        val paragraphs: List<Paragraph>? = null,
        val questions: List<QuestionAnswer>? = null
    )

    /** A paragraph of a Chinese text, read by its audio files in turn. */
    class Paragraph(val text: String?, @SerializedName("audio_list") val audioList: List<String>?) {
        /**
         * Transient, so Gson neither reads nor writes it. It starts false and holds only the
         * on-screen playing state.
         */
        @Transient
        var isPlaying = false
    }

    /** A question of a Q&A with its answer and the answer's audio. */
    class QuestionAnswer(val question: String?, val answer: String?, @SerializedName("answer_url") val answerUrl: String?) {
        /**
         * Like Paragraph.isPlaying, kept out of JSON by Transient.
         */
        @Transient
        var isPlaying = false
    }
}
