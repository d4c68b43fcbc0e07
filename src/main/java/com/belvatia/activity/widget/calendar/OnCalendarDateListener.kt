/*
 * Callback for a tapped calendar day, passed as that day's DateTime.
 */
package com.belvatia.activity.widget.calendar

import org.joda.time.DateTime

/** A tap on a day of a calendar view. */
interface OnCalendarDateListener {
    fun onDateClick(date: DateTime)
}
