package com.belvatia.activity.eventbus.event

/**
 * A content's result after its logs were uploaded: score 100, or -1 when not full marks.
 */
class StageResultEvent(val contentId: Int, val score: Int, val subTitle: String?)
