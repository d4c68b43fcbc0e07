package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * The section's progress after a section log was recorded.
 */
class PostSectionQuestionLogBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("section_id")
        val sectionId: Long,
        @SerializedName("correct_num")
        val correctNum: Int,
        @SerializedName("total_num")
        val totalNum: Int
    )
}
