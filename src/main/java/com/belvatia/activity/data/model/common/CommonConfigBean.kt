/*
 * Gson model of the common config answer. It carries daily limits for the dictionary and lianzi
 * features and the dictionary version, each read from the snake_case key named in its
 * SerializedName.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class CommonConfigBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("dictionary_daily_free_times")
        val dictionaryDailyFreeTimes: Int,
        @SerializedName("lianzi_daily_search_times")
        val lianziDailySearchTimes: Int,
        @SerializedName("lianzi_daily_words")
        val lianziDailyWords: Int,
        @SerializedName("dictionary_version")
        val dictionaryVersion: Int
    )
}
