/*
 * Gson model of a banner list. Each Banner has an image whose url is loaded and a jumpUrl opened
 * on tap, and Entrance lists in BannerEntranceInfoBean reuse Banner.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class BannerImagesBean(val data: Data) : BaseBean() {

    data class Data(val banners: List<Banner>)

    /**
     * jumpUrl is the page a tap opens; id is sent back as post_banner_pv's content_id.
     */
    data class Banner(
        val id: Long,
        val title: String?,
        val image: Image,
        @SerializedName("jump_url")
        val jumpUrl: String?
    )

    data class Image(val url: String)
}
