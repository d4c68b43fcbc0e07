package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

/**
 * data is the short link itself.
 */
class ShortLinkBean(val data: String) : BaseBean()
