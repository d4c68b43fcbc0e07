/*
 * Gson-mapped response saying whether a newer dictionary exists, plus the zip download URL and the
 * integer version for it.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class DictionaryUpgradeBean(
        val data: Data
) : BaseBean() {

    data class Data(
            @SerializedName("has_new_dictionary")
            val needUpgrade: Boolean,
            @SerializedName("new_dictionary_url")
            val zipUrl: String,
            val version: Int
    )

}
