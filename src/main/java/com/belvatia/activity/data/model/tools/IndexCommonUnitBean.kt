/*
 * Gson-mapped index of a book's units, where each unit names its sections, plus optional book
 * details and a wrong count.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class IndexCommonUnitBean(
        var data: Data
) : BaseBean() {

    /**
     * units is filled from the sections_list key, and bookInfo may be null when the response omits
     * it.
     */
    data class Data(
            @SerializedName("sections_list")
            var units: List<Unit>,
            @SerializedName("book_info")
            var bookInfo: BookInfo?,
            var wrongCount: Int
    )

    data class Unit(
            var sections: List<IndexSection>,
            var unit: String
    )

    /**
     * wordsNum arrives as a nullable string, while grade and term are plain integers.
     */
    data class BookInfo(
            var id: Long,
            @SerializedName("edition_name")
            var edition: String,
            var cover: String,
            var title: String,
            @SerializedName("words_num")
            val wordsNum: String?,
            @SerializedName("grade")
            val grade: Int,
            @SerializedName("term")
            val term: Int
    )

}
