package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

/** data: the short link to share. */
data class ShortLinkBean(val data: String?) : BaseBean()
