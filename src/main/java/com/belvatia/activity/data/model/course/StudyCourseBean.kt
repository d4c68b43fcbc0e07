/*
 * A hand-written Parcelable with no state, so passing it through a Parcel yields a new empty
 * StudyCourseBean.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

/** A course of the study plan. */
class StudyCourseBean : Parcelable {

    /**
     * Writes nothing, so createFromParcel below reads nothing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StudyCourseBean> {
        override fun createFromParcel(parcel: Parcel): StudyCourseBean = StudyCourseBean()

        override fun newArray(size: Int): Array<StudyCourseBean?> = arrayOfNulls(size)
    }
}
