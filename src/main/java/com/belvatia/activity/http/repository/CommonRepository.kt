/*
 * Singleton repository for shared endpoints on CommonApi. Banners and the update report are
 * suspend calls through request. The event report and the book list use Rx streams; the book list
 * is tied to a lifecycle owner and reports failures as ApiException.
 */
package com.belvatia.activity.http.repository

import android.os.Build
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.utils.AppLogger
import com.belvatia.activity.web.api.CommonApi

class CommonRepository private constructor() : BaseRepository<CommonApi>() {

    /** Reports a user action to the server, without waiting for the answer. */
    fun reportEvent(eventId: String) {
        // Fire and forget: the result is ignored, the disposable is not kept, and a failure is
        // only logged.
        api.postEntranceData(eventId).applySchedulers()
            .subscribe({}, { AppLogger.log("post_entrance_data $eventId: ${it.message}") })
    }

    /** The banners of a group; weight 1 is the popup image, 2 the banner strip. */
    suspend fun getHomeBanners(group: Int, weight: Int): Resource<BannerImagesBean> = request {
        // Build.MODEL is sent as a parameter, or an empty string if it is null.
        api.getCommonBanner(group, weight, Build.MODEL ?: "")
    }

    /** Tells the server the update of this release record was installed. */
    suspend fun reportAppUpdateSuccess(appReleaseInfoId: Long): Resource<BaseBean> = request {
        api.uploadAppVersionReleaseRecord(appReleaseInfoId)
    }

    /** The books of a grade and term (term 0: both terms); a failure goes to error. */
    fun getBooks(owner: LifecycleOwner, subject: Int, type: Int, grade: Int, term: Int,
                 success: (List<SwitchBookData>?) -> Unit, error: (ApiException) -> Unit) {
        // it.data can still be null when the answer lacks it, since Gson fills fields without
        // Kotlin's null checks.
        api.getSpecialPracticeBookList(subject, type, grade, term).bindLifecycle(owner)
            .subscribe({ success(it.data) }, { handleError(error, it) })
    }

    companion object {
        private val repository by lazy { CommonRepository() }

        @JvmStatic
        fun getInstance() = repository
    }
}
