/*
 * Fetches a QR code short link from ShareApi, passing type and entrance unchanged. request wraps
 * the suspend call's outcome in a Resource.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.ShortLinkBean
import com.belvatia.activity.web.api.ShareApi

class ShareRepository : BaseRepository<ShareApi>() {
    companion object {
        val instance by lazy { ShareRepository() }
    }

    suspend fun getQRCodeUrlByCt(type:Int, entrance:String):Resource<ShortLinkBean> = request {
        api.getQRCodeUrlByCt(type, entrance)
    }
}
