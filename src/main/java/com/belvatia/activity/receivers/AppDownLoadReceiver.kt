/*
 * Reacts to DownloadManager broadcasts for the app's self-update. When a finished download's id
 * matches the update task id kept in AppPrefStore, it starts installation, resets that id to -1
 * and reports the update to the server in a background coroutine. A click on the download
 * notification opens the system download list instead.
 */
package com.belvatia.activity.receivers

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.utils.AppUpdateUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppDownLoadReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.action?.let {
            if (it == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                // -1 is the fallback when the broadcast carries no download id.
                val downloadTaskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // Downloads other than the stored update task are ignored, and nothing happens
                // without a context.
                if (AppPrefStore.getAppUpdateTaskId() == downloadTaskId
                        && context != null) {
                    AppUpdateUtils.installApp(context, downloadTaskId)
                    AppPrefStore.setAppUpdateTaskId(-1)
                    postAppUpdateSuccess()
                }
            }

            if (it == DownloadManager.ACTION_NOTIFICATION_CLICKED) {
                val downloadManagerIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
                downloadManagerIntent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                if (context != null) {
                    context.startActivity(downloadManagerIntent)
                }
            }
        }
    }

    private fun postAppUpdateSuccess(){
        GlobalScope.launch {
            val updateInfoId = AppPrefStore.getUpdateInfoId()
            // -1 means no update record is waiting to be reported.
            if(updateInfoId == -1L){
                return@launch
            }
            val repository = CommonRepository.getInstance()
            val resource = repository.reportAppUpdateSuccess(updateInfoId)
            // The stored id is cleared only after a successful report with a non-null value, so a
            // failed call leaves it in place.
            if(resource.isSuccess){
                resource.value?.let {
                    AppPrefStore.setUpdateInfoId(-1)
                }
            }
        }
    }
}
