/*
 * Strings in one private preferences file; getString also turns a stored null into the default,
 * and putString saves asynchronously with apply.
 */
package com.belvatia.activity.utils

import android.content.Context

object SharedPrefUtils {
    private const val NAME = "xxb_prefs"

    fun getString(context: Context, key: String, default: String): String =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, default) ?: default

    fun putString(context: Context, key: String, value: String) =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
}
