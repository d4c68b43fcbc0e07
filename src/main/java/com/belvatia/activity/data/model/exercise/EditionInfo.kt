/*
 * Gson model for a response listing editions, each with its grades; parsing goes through data,
 * then edition_list, then each grade_list.
 */
package com.belvatia.activity.data.model.exercise

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class EditionInfo(
    val data: Data
) : BaseBean() {
    data class Data(
        @SerializedName("edition_list")
        val editionList: List<Edition>
    )

    /**
     * Only the selected flags lack serialized names; Gson matches them to the key selected, and
     * being var they can change after parsing.
     */
    data class Edition(
        @SerializedName("edition_name")
        val editionName: String,
        @SerializedName("edition_code")
        val editionCode: Int,
        @SerializedName("grade_list")
        val gradeList: List<Grade>,
        var selected: Boolean
    )
    
    data class Grade(
        @SerializedName("grade_code")
        val gradeCode: Int,
        @SerializedName("grade_term_name")
        val gradeTermName: String,
        @SerializedName("term_code")
        val termCode: Int,
        @SerializedName("book_id")
        val bookId: Int,
        var selected: Boolean
    )
}
