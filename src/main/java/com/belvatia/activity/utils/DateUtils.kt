/*
 * Compares DateTimes by their local calendar date; isToday checks against the current time.
 */
package com.belvatia.activity.utils

import org.joda.time.DateTime

object DateUtils {
    fun now(): DateTime = DateTime.now()

    fun isSameDay(a: DateTime, b: DateTime) = a.toLocalDate() == b.toLocalDate()

    fun isToday(date: DateTime) = isSameDay(date, now())
}
