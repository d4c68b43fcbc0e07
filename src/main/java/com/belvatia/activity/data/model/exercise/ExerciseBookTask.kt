/*
 * Gson model for a response whose data field holds task_list, with each task reduced to numeric
 * task_type and status codes.
 */
package com.belvatia.activity.data.model.exercise

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class ExerciseBookTask(
    val data: Data
): BaseBean() {
    data class Data(
        @SerializedName("task_list")
        val taskList: List<Task>
    )

    data class Task(
        @SerializedName("task_type")
        val type: Int,
        @SerializedName("status")
        val status: Int
    )
}
