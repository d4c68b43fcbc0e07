/*
 * Converts dp to pixels rounded to the nearest pixel: 16dp at density 2.75 gives 44px.
 */
package com.belvatia.activity.utils

import android.content.res.Resources

object DimenUtils {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
