package com.belvatia.activity.data.model.course

/** A sub-section's contents, each with its type and its score (-1 when unscored). */
data class SubSectionDetailBean2(val contents: List<Content>?) {
    data class Content(val type: Int, val score: Int)
}
