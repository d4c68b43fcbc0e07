package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

/**
 * The books of a grade and term (get_special_practice_book_list.json).
 */
class SwitchBookBean(val data: List<SwitchBookData>) : BaseBean()

/**
 * One book: edition is the edition's name.
 */
data class SwitchBookData(
    val id: Int,
    val edition: String,
    val title: String,
    val cover: String?
)
