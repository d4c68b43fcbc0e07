/*
 * Gson model of a question list. Question is Parcelize so it can travel in an Intent or Bundle,
 * with its audio fields read from stem_audio and parsing_audio.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

class NewQuestionListBean : BaseBean() {

    /** A question: its id, the audio of its stem and of its analysis, and whether it is collected. */
    @Parcelize
    class Question(
        val qid: Int,
        @SerializedName("stem_audio") val stemAudio: String?,
        @SerializedName("parsing_audio") val parsingAudio: String?,
        val collected: Boolean
    ) : Parcelable
}
