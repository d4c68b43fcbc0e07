/*
 * Gson model of get_banner's answer grouped by entrance. Each entrance id carries its own list of
 * banners, reusing BannerImagesBean.Banner, so one request fills several banner slots.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * The banners of each entrance asked for in get_banner's entrance_id_list.
 */
class BannerEntranceInfoBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("entrance_list")
        val entranceList: List<Entrance>
    )

    data class Entrance(
        @SerializedName("entrance_id")
        val entranceId: Int,
        val banners: List<BannerImagesBean.Banner>
    )
}
