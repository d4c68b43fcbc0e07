package com.belvatia.activity.data.model.tools

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A subject's exercise. */
class SubjectExerciseBean {

    /** A video that explains a question. */
    @Parcelize
    class ExplainVideo : Parcelable
}
