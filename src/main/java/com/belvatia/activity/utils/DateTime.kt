package com.belvatia.activity.utils

import org.joda.time.DateTime

/**
 * Whether last falls on this day or later (not before this day's 00:00).
 */
fun DateTime.isLastAfterTodayOf(last: DateTime): Boolean = !last.isBefore(withTimeAtStartOfDay())
