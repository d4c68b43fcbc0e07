/*
 * Fixed app settings: the channel name, grade 1 as the default grade, and a default term that
 * follows the month.
 */
package com.belvatia.activity.utils

import org.joda.time.DateTime

object AppConfigs {
    const val CHANNEL = "xxbspeed-release"

    fun defaultGrade() = 1

    /** The term of today's date: 2 (下册) from February to July, else 1 (上册). */
    fun defaultTerm() = if (DateTime.now().monthOfYear in 2..7) 2 else 1
}
