/*
 * Writes debug messages to logcat under the tag "XXB", printing "null" for null.
 */
package com.belvatia.activity.utils

import android.util.Log

object AppLogger {
    fun log(msg: String?) {
        Log.d("XXB", msg ?: "null")
    }
}
