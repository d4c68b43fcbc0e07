package com.belvatia.activity.shareview.base

/**
 * How a share view is sized when it is drawn: FIXED_750 lays it out 750 px wide, as tall as it
 * needs.
 */
enum class Mode(val width: Int) {
    FIXED_750(750)
}
