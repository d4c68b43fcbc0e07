package com.belvatia.activity.http.repository

import android.os.Build
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.utils.AppLogger
import com.belvatia.activity.web.api.CommonApi

class CommonRepository private constructor() : BaseRepository<CommonApi>() {

    /** Reports a user action to the server, without waiting for the answer. */
    fun reportEvent(eventId: String) {
        api.postEntranceData(eventId).applySchedulers()
            .subscribe({}, { AppLogger.log("post_entrance_data $eventId: ${it.message}") })
    }

    /** The banners of a group; weight 1 is the popup image, 2 the banner strip. */
    suspend fun getHomeBanners(group: Int, weight: Int): Resource<BannerImagesBean> = request {
        api.getCommonBanner(group, weight, Build.MODEL ?: "")
    }

    companion object {
        private val repository by lazy { CommonRepository() }

        @JvmStatic
        fun getInstance() = repository
    }
}
