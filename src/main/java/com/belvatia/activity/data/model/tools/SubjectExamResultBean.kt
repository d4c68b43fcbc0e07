package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

/** An exam's result. */
class SubjectExamResultBean {

    /** One question of the exam (index from 1) and whether it was answered right. */
    data class Record(val index: Int, @SerializedName("is_right") val isRight: Boolean)
}
