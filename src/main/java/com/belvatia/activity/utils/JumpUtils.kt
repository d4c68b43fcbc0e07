/*
 * Sends a banner tap to the in-app browser with the banner's page and title.
 */
package com.belvatia.activity.utils

import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity

/**
 * Opens the page a banner leads to.
 */
object JumpUtils {

    /** A banner without a page, or without an activity to open it from, does nothing. */
    fun jumpByBanner(activity: BaseActivity?, banner: BannerImagesBean.Banner) {
        val url = banner.jumpUrl
        if (activity == null || url.isNullOrEmpty()) return
        // After the check url is non-empty; it and the title go to the browser as they are.
        BrowserActivity.start(activity, url, banner.title)
    }
}
