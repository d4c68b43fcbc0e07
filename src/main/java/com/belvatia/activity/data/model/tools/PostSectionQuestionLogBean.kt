/*
 * Gson model of the answer to a section log upload; correct_num and total_num map onto correctNum
 * and totalNum through SerializedName.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PostSectionQuestionLogBean(val data: Data) : BaseBean() {
    /** The section's progress after the log. */
    data class Data(
        @SerializedName("correct_num")
        val correctNum: Int,
        @SerializedName("total_num")
        val totalNum: Int
    )
}
