package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class UploadLearnTimeBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("total_seconds")
        val totalSeconds: Int
    )
}
