/*
 * Gson model of the answer to a content's log upload: a score and an optional sub_title text.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PostSubjectQuestionLogBean(val data: Data) : BaseBean() {
    data class Data(
        val score: Int,
        @SerializedName("sub_title")
        val subTitle: String?
    )
}
