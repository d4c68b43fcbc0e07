package com.belvatia.activity.data.model.course

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The log of an answered question. */
@Parcelize
class QLogBean : Parcelable
