package com.belvatia.activity.data.model.tools

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A word of a dictation, as the server sends it. */
@Parcelize
class DictationWord(val word: String) : Parcelable
