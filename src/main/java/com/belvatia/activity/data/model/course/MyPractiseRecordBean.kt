/*
 * Models the practise record response, where Data wraps a list of per-date Records whose JSON keys
 * map through SerializedName onto word and image lists, time used and finished count.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.ui.practisecalligraphy.production.MyProductionAdapter

class MyPractiseRecordBean (val data: Data) : BaseBean() {
    data class Data(
        @SerializedName("record_list")
        val recordList: List<Record>)
    /**
     * The three trailing fields have no SerializedName and hold list-item state: the selected page
     * position, a selection flag and a cached image pager adapter.
     */
    data class Record(@SerializedName("total_words")
                       val totalWordsList:List<String>,
                       @SerializedName("date")
                       val date:String,
                       @SerializedName("total_img")
                       val totalImgList:List<String>,
                       @SerializedName("total_used_time")
                       val totalUsedTime:Int,
                       @SerializedName("total_finish")
                       val totalFinish:Int,
                       var currentSelectPosition:Int = 0,
                       var isSelect:Boolean = false,
                       var hadAdapter:MyProductionAdapter.ImagePagerAdapter? = null)
}
