/*
 * Robolectric tests for the manifest-registered receivers of the app-update flow. They use a
 * broadcast helper that finds receivers through the package manager and calls them directly. One
 * test checks that a finished download is acted on only when its id matches the one stored in
 * AppPrefStore. In that case the receiver starts the package installer, clears the stored id and
 * reports the stored update-info id to the server. The other test checks that a package-replaced
 * broadcast deletes the stored APK file and clears its path.
 */
package com.belvatia.activity

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.belvatia.activity.data.store.AppPrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdateReceiversTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Delivers the intent to the receivers the manifest registers for it, as the system would. */
    private fun broadcast(intent: Intent) {
        val receivers = app.packageManager.queryBroadcastReceivers(intent, 0)
        // Exactly one receiver per action is expected, so a missing or duplicate manifest entry
        // fails here.
        assertEquals(1, receivers.size)
        // Each receiver is created by class name and given the intent directly; idling the main
        // looper then runs any work it posted.
        receivers.forEach { (Class.forName(it.activityInfo.name).newInstance() as BroadcastReceiver).onReceive(app, intent) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun downloadComplete(id: Long) =
        broadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))

    @Test
    fun finishedUpdateDownloadInstallsAndReportsOnlyForTheStoredTask() {
        TestApp.useServer()
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(TestApp.server.url() + "/files/update.apk"))
        val task = manager.enqueue(request)
        // Marks the download successful in the shadow so the manager reports it as finished.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        AppPrefStore.setAppUpdateTaskId(task)
        AppPrefStore.setUpdateInfoId(77)

        downloadComplete(task + 1) // another download: ignored
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(task, AppPrefStore.getAppUpdateTaskId())

        downloadComplete(task)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI's last segment is the download id, which ties it to the stored task.
        assertEquals(task.toString(), install.data!!.lastPathSegment)
        // -1 is the cleared value of the stored task id.
        assertEquals(-1L, AppPrefStore.getAppUpdateTaskId())
        // The report is sent asynchronously, so the test polls until the stored update-info id is
        // reset to -1.
        TestApp.waitUntil { AppPrefStore.getUpdateInfoId() == -1L } // reported
        // The server received exactly one report for release 77.
        assertEquals(1, TestApp.server.count("release:77"))

        // A tap on the download notification opens the system's downloads list.
        broadcast(Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED))
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun replacedPackageDeletesTheStoredApk() {
        val apk = File(app.cacheDir, "update.apk").apply { writeText("apk") }
        AppPrefStore.setAppUpdateApkFilePath(apk.path)
        // The package URI names this app itself.
        broadcast(Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.packageName)))
        assertFalse(apk.exists())
        // The cleared path reads back as an empty string, not null.
        assertEquals("", AppPrefStore.getAppUpdateApkFilePath())
    }
}
