/*
 * Installs an update, given the DownloadManager task id.
 */
package com.belvatia.activity.utils

import android.app.DownloadManager
import android.content.Context
import android.content.Intent

/**
 * The app update that DownloadManager fetched.
 */
object AppUpdateUtils {

    /**
     * Opens the system installer on the APK of a finished download task; a task without a
     * downloaded file opens nothing.
     */
    fun installApp(context: Context, downloadTaskId: Long) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The Uri is null for an unknown task or one without a successful file, and then nothing
        // opens.
        val apk = manager.getUriForDownloadedFile(downloadTaskId) ?: return
        context.startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(apk, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
