package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean
import com.google.gson.annotations.SerializedName

/** The report the server computes from a sub-section's content logs. */
class ContentReportBean(val data: Data) : BaseBean() {

    /** evaluation: the user's own, 0 none, 1 liked, 2 not liked. */
    data class Data(
        val report: SubSectionReportBean.Data?,
        val contents: List<SubSectionDetailBean2.Content>?,
        @SerializedName("like_count") val likeCount: Int,
        val evaluation: Int,
        val scholarship: Scholarship?
    )

    /** Whether this report may receive today's scholarship, and how many are left today. */
    data class Scholarship(@SerializedName("can_receive") val canReceive: Boolean, @SerializedName("left_today") val leftToday: Int)
}
