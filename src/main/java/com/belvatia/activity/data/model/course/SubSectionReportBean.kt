package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

/** The report of a sub-section the server computes. */
class SubSectionReportBean {

    /** studyLength is in seconds; an exam shows its score, other sub-sections their stars (0 to 3). */
    data class Data(
        @SerializedName("bar_title") val barTitle: String?,
        @SerializedName("sub_section_title") val subSectionTitle: String?,
        @SerializedName("rank_text") val rankText: String?,
        @SerializedName("is_exam") val isExam: Boolean,
        @SerializedName("sub_section_score") val subSectionScore: Int,
        @SerializedName("sub_section_star") val subSectionStar: Int,
        @SerializedName("study_length") val studyLength: Int?,
        @SerializedName("vip_pop_info") val vipPopInfo: VipPopInfo?
    )

    /** The member offer a report without stars may carry. */
    class VipPopInfo
}
