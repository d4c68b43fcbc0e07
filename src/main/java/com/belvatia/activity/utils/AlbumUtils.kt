/*
 * Hands one saved file's absolute path to the media scanner, with no MIME type and no completion
 * callback.
 */
package com.belvatia.activity.utils

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

class AlbumUtils {
    /** Lets the gallery see a saved picture. */
    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
