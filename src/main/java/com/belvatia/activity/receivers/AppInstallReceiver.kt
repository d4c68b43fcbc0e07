/*
 * Once the package is replaced, it deletes the update APK at the path saved in AppPrefStore, then
 * blanks that path so later broadcasts find nothing to delete.
 */
package com.belvatia.activity.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belvatia.activity.data.store.AppPrefStore
import java.io.File

class AppInstallReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: ""
        if (Intent.ACTION_PACKAGE_REPLACED == action) {
            val appUpdateFilePath = AppPrefStore.getAppUpdateApkFilePath()
            if (!appUpdateFilePath.isNullOrEmpty() && intent != null) {
                val file = File(appUpdateFilePath)
                if (file.exists()) {
                    file.delete()
                }
                AppPrefStore.setAppUpdateApkFilePath("")
            }
        }
    }
}
