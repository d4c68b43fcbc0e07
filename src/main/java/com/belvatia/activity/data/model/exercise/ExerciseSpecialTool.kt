/*
 * Gson model for a response whose data lists special practice tools, each with a numeric type,
 * name, is_vip flag and icon string.
 */
package com.belvatia.activity.data.model.exercise

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ExerciseSpecialTool(
    val data: Data
): BaseBean() {
    /**
     * toolList reads the special_practice_type_list key.
     */
    data class Data(
        @SerializedName("special_practice_type_list")
        val toolList: List<Tool>
    )

    data class Tool(
        @SerializedName("type")
        val type: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("is_vip")
        val isVip: Boolean,
        @SerializedName("icon")
        val icon: String
    )
}
