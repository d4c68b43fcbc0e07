/*
 * Carries a user's practice-list search result as Gson parses it, which is the matched words plus
 * an is_limited flag, and lets it be passed through Android Parcels. Data writes the word count,
 * then each Word, then the flag as 0 or 1, and the Parcel constructor reads them back in that
 * order.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * 用户清单搜索结果
 */
class UserPractiseSearchResultBean(
        val data: Data
): BaseBean() {

    data class Data(
            @SerializedName("words_list") val wordsList: List<UserPractiseInfoBean.Word>,
            @SerializedName("is_limited") val isLimited: Boolean
    ): Parcelable {
        /**
         * Each Word is rebuilt through UserPractiseInfoBean.Word's CREATOR, so isLimited can only
         * be read after every Word has taken its bytes; a count of 0 gives an empty list.
         */
        constructor(parcel: Parcel) : this(
                ArrayList<UserPractiseInfoBean.Word>().apply {
                    parcel.readInt().let {
                        for (i in 1..it) {
                            add(UserPractiseInfoBean.Word.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readInt() != 0) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(wordsList.size)
            wordsList.forEach { it.writeToParcel(parcel, 0) }
            parcel.writeInt(if (isLimited) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

}
