/*
 * Screen width and height in pixels from the system display metrics.
 */
package com.belvatia.activity.utils

import android.content.res.Resources

object ScreenUtils {
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
