/*
 * Models a practice result response whose payload sits under data, on top of BaseBean.
 */
package com.belvatia.activity.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

class PractiseResultBean(val data: Data) : BaseBean() {

    @Parcelize
    data class Data(@SerializedName("portrait") val portrait: String?,
                    @SerializedName("finish_word") val finishWord: Int,
                    @SerializedName("words") val words: List<String>,
                    @SerializedName("nickname") val nickName: String,
                    @SerializedName("work_id") val workId: Long,
                    @SerializedName("duration") val duration: Int,
                    @SerializedName("img_url") val imgUrl: String) : Parcelable
}
