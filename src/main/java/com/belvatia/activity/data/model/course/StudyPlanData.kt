/*
 * Carries a study plan's sign ticket count, progress counts, server time, status flags and course
 * list as parsed from JSON, and makes it Parcelable so it can be passed between Android
 * components. writeToParcel and createFromParcel must keep one field order, because adding,
 * removing or reordering a field on one side only shifts every later read. Each course in the list
 * is written and read by StudyCourseBean's own parcel code.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StudyPlanData(@SerializedName("fix_sign_tickets_num") var signTicketsNum:Int,
                         @SerializedName("finished") var finishNum:Int?,
                         @SerializedName("total")var totalNum:Int?,
                         @SerializedName("server_time")var serverTime:String?,
                         @SerializedName("sign_status")var signStatus:Int?,
                         @SerializedName("is_xby")var isXby:Boolean?,
                         @SerializedName("subsection_list")var courseList:List<StudyCourseBean>?
):Parcelable {
    companion object CREATOR : Parcelable.Creator<StudyPlanData> {
        /**
         * Kotlin evaluates the arguments in order, so the reads follow the write sequence. For
         * example, a null finishNum leaves a single 0, so the next int read is totalNum's flag.
         */
        override fun createFromParcel(parcel: Parcel): StudyPlanData {
            // Each nullable value is preceded by a presence flag
            return StudyPlanData(
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) {
                    // Pre-sizes the list with the written count, then rebuilds that many courses
                    // in sequence.
                    val size = parcel.readInt()
                    ArrayList<StudyCourseBean>(size).apply {
                        for (i in 0 until size){
                            add(StudyCourseBean.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<StudyPlanData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(signTicketsNum)
        if (finishNum != null){
            parcel.writeInt(1)
            parcel.writeInt(finishNum!!)
        } else{
            parcel.writeInt(0)
        }
        if (totalNum != null){
            parcel.writeInt(1)
            parcel.writeInt(totalNum!!)
        }else{
            parcel.writeInt(0)
        }
        // serverTime has no flag because writeString and readString already carry null.
        parcel.writeString(serverTime)
        if (signStatus != null){
            parcel.writeInt(1)
            parcel.writeInt(signStatus!!)
        }else{
            parcel.writeInt(0)
        }
        if (isXby != null){
            parcel.writeInt(1)
            // The Boolean is stored as 1 or 0 and read back by comparing it to 0.
            parcel.writeInt(if (isXby!!) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        if (courseList != null){
            parcel.writeInt(1)
            parcel.writeInt(courseList!!.size)
            courseList!!.forEach {
                it.writeToParcel(parcel,0)
            }
        }else{
            parcel.writeInt(0)
        }
    }

}
