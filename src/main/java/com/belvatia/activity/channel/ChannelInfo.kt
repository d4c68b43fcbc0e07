package com.belvatia.activity.channel

import com.belvatia.activity.utils.AppConfigs

/**
 * The distribution channel the app was built for.
 */
object ChannelInfo {
    /** The channel's series name, as the launch record sends it. */
    fun getSeriesName(): String = AppConfigs.CHANNEL
}
