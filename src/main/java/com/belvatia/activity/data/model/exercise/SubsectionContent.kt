/*
 * Maps a JSON response listing the content items of a subsection onto Kotlin classes through
 * Gson's SerializedName keys. SubsectionContent wraps Data, which holds the list of BookContent,
 * and each item may carry ExamInfo and QualityContentInfo. QualityContentInfo can also be passed
 * through an Android Parcel, with writeToParcel and the CREATOR reading its fields back in one
 * shared fixed order.
 */
package com.belvatia.activity.data.model.exercise

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SubsectionContent(
        val data: Data): BaseBean() {

    data class Data(
            @SerializedName("content_list")
            val contentList: List<BookContent>
    )

    /**
     * Gson leaves the nullable fields null when their key is missing or null in the JSON.
     */
    data class BookContent(
            @SerializedName("id")
            val id: Int,
            @SerializedName("name")
            val name: String,
            @SerializedName("icon")
            val icon: String,
            @SerializedName("bg_color")
            val bgColor: String?,
            @SerializedName("type")
            val type: Int,
            @SerializedName("score")
            val score: Int,
            @SerializedName("star")
            val star: Int,
            @SerializedName("vip_status")
            val vipStatus: Int,
            @SerializedName("exam_info")
            val examInfo: ExamInfo?,
            @SerializedName("status_type")
            val statusType: Int?,
            @SerializedName("total_number")
            val totalNumber: Int?,
            @SerializedName("finished_number")
            val finishedNumber: Int?,
            @SerializedName("quality_content_info")
            val qualityContentInfo: QualityContentInfo?
    )

    /**
     * Without an annotation, name binds to the JSON key of the same name, while examTime and count
     * are renamed.
     */
    data class ExamInfo(
            val name: String,
            @SerializedName("time_length")
            val examTime: Int,
            @SerializedName("question_count")
            val count: Int
    )

    /**
     * Parcelable is written by hand here, so every constructor field needs a matching write and
     * read at the same position.
     */
    data class QualityContentInfo(
            @SerializedName("vip_status")
            val vipStatus: Int, // 会员状态
            @SerializedName("locked_toast")
            val lockedToast: String, // 未解锁的弹窗文案
            @SerializedName("locked")
            val locked: Boolean, // 是否未解锁
            @SerializedName("subsection_id")
            val subsectionId: Long,
            @SerializedName("course_id")
            val courseId: Long,
            @SerializedName("course_mix_id")
            val mixId: String?,
            @SerializedName("subsection_mix_id")
            val subsectionMixId: String?,
            @SerializedName("subject")
            val subject: Int,
            @SerializedName("course_title")
            val courseTitle: String,
            @SerializedName("today")
            val today: String,
            @SerializedName("course_date")
            val courseDate: String,
            @SerializedName("course_type")
            val courseType: String
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        // The write order is the contract read back by createFromParcel; swapping two writes of
        // the same type would silently put values in the wrong fields.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(vipStatus)
            parcel.writeString(lockedToast)
            // A Boolean travels as an Int, so true becomes 1 and the reader treats any nonzero
            // value as true.
            parcel.writeInt(if (locked) 1 else 0)
            parcel.writeLong(subsectionId)
            parcel.writeLong(courseId)
            // These two nullable strings may be written as null and are read back as null.
            parcel.writeString(mixId)
            parcel.writeString(subsectionMixId)
            parcel.writeInt(subject)
            parcel.writeString(courseTitle)
            parcel.writeString(today)
            parcel.writeString(courseDate)
            parcel.writeString(courseType)
        }

        // Android finds the creator through a static field named CREATOR, which this companion
        // object provides.
        companion object CREATOR : Parcelable.Creator<QualityContentInfo> {
            override fun createFromParcel(parcel: Parcel): QualityContentInfo {
                return QualityContentInfo(
                    vipStatus = parcel.readInt(),
                    lockedToast = parcel.readString()!!,
                    locked = parcel.readInt() != 0,
                    subsectionId = parcel.readLong(),
                    courseId = parcel.readLong(),
                    mixId = parcel.readString(),
                    subsectionMixId = parcel.readString(),
                    subject = parcel.readInt(),
                    courseTitle = parcel.readString()!!,
                    today = parcel.readString()!!,
                    courseDate = parcel.readString()!!,
                    courseType = parcel.readString()!!
                )
            }

            /**
             * Returns an array of the given size with every slot null, for the framework to fill.
             */
            override fun newArray(size: Int): Array<QualityContentInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
