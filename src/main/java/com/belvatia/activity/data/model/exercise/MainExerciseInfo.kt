/*
 * Holds a parsed course book response and flattens it into rows for an exercise course list.
 * getAdapterList walks the units in order. For each unit it adds a unit row and builds one row per
 * section. Section rows join the visible list only when their unit is open, while every non-empty
 * unit's section rows are also stored by unit id. Each call writes display fields back into the
 * units and sections it visits.
 */
package com.belvatia.activity.data.model.exercise

import android.util.SparseArray
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.ui.main.exercise.adapter.ExerciseCourseAdapter.Item

data class MainExerciseInfo(
        val data: Data
) : BaseBean() {

    /**
     * Results arrive through the callback rather than a return value: the visible rows, the
     * section rows keyed by unit id, and the current section's index.
     */
    fun getAdapterList(result: (ArrayList<Item>, SparseArray<ArrayList<Item>>, Int) -> Unit) {
        val adapterList = ArrayList<Item>()
        val unitSectionList = SparseArray<ArrayList<Item>>(data.courseBookInfo.unitList.size)
        var currentItem = 0
        data.courseBookInfo.unitList.forEachIndexed { unitIndex, bookUnit ->
            bookUnit.childCount = bookUnit.sectionList.size
            adapterList += Item(unit = bookUnit)
            val sectionList: ArrayList<Item> = ArrayList()
            bookUnit.sectionList.forEachIndexed { sectionIndex, bookSection ->
                bookSection.bgType = if (sectionIndex == bookUnit.sectionList.size - 1) 103 else 102
                if (bookSection.isCurrent) {
                    // Read before the row is appended, so for an open unit this is the index the
                    // section's row gets. If several sections are current the last one wins; if
                    // none is, the index stays 0.
                    currentItem = adapterList.size
                }
                val courseItem = Item(subsection = bookSection)
                sectionList.add(courseItem)
                if (bookUnit.isOpen) {
                    adapterList += courseItem
                }
            }
            // Units without sections get no entry, so looking up their id finds nothing.
            if (sectionList.size > 0) {
                unitSectionList.put(bookUnit.unitId, sectionList)
            }
        }
        result(adapterList, unitSectionList, currentItem)
    }

    data class Data(
            @SerializedName("edition_info")
            val editionInfo: EditionInfo,
            @SerializedName("course_book_info")
            val courseBookInfo: BookInfo
    )

    data class EditionInfo(
            @SerializedName("grade")
            val grade: Int,
            @SerializedName("edition")
            val edition: Int,
            @SerializedName("term")
            val term: Int,
            @SerializedName("edition_info_str")
            val edition_info_str: String
    )

    data class BookInfo(
            // 书题目
            @SerializedName("title")
            val title: String,
            @SerializedName("book_id")
            val bookId: Int,
            // 单元测试
            @SerializedName("unit_list")
            val unitList: List<BookUnit>
    )

    // 单元测试
    data class BookUnit(
            // 单元id
            @SerializedName("unit_id")
            val unitId: Int,
            // 是否开放
            @SerializedName("is_open")
            var isOpen: Boolean,
            // 单元标题
            @SerializedName("unit_title")
            val title: String,
            // 部分
            @SerializedName("section_list")
            val sectionList: List<BookSection>,
            var childCount: Int = 0,
            var readPosition: Int = 0
    )

    // 课节描述
    data class BookSection(
            @SerializedName("title")
            val title: String,
            // 是否当前用户学习的题目
            @SerializedName("is_current")
            val isCurrent: Boolean,
            @SerializedName("section_id")
            val sectionId: Int,
            @SerializedName("finish_status")
            val finishStatus: Int,
            var bgType: Int
    )
}
