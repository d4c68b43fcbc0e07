/*
 * Gives the folder other code builds file paths on; the trailing slash lets callers add a file
 * name directly.
 */
package com.belvatia.activity.utils

import com.belvatia.activity.AppLike

object AppStorage {
    /** The app's folder on external storage (its files folder when there is none), ending in "/". */
    @JvmStatic
    fun rootDir(): String {
        val app = AppLike.getInstance()
        return (app.getExternalFilesDir(null) ?: app.filesDir).absolutePath + "/"
    }
}
