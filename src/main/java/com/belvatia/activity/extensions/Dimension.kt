/*
 * Converts a whole dp count to pixels using the system display density.
 */
package com.belvatia.activity.extensions

import android.content.res.Resources

//小心，这里传入的int已经是单位为dp的数字并且是整数
fun dpToPx(dp: Int): Float {
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f)
}
