/*
 * Holds a practice-list ranking response that Gson fills from the JSON keys "me" and "others", and
 * lets it be passed through Android Parcels. Data carries the current user's RankInfo and the list
 * of other entries. Its parcel form writes the user's entry, then the list length, then each
 * entry, and the Parcel constructor reads them back in that same order. RankInfo writes its
 * fifteen fields in declaration order, so the reading and writing sides must change together
 * whenever a field is added or moved.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * 清单排行信息
 */
class UserPractiseRankListBean(
        val data: Data
): BaseBean() {

    data class Data(
            @SerializedName("me") val myselfInfo: RankInfo,
            @SerializedName("others") val rankList: List<RankInfo>
    ): Parcelable {

        /**
         * Reads exactly the layout that writeToParcel produces: one RankInfo, an int count, then
         * that many RankInfo records, all taken in sequence from the same parcel position.
         */
        constructor(parcel: Parcel) : this(
                RankInfo.CREATOR.createFromParcel(parcel),
                ArrayList<RankInfo>().apply {
                    parcel.readInt().let {
                        // A count of 0 or less gives an empty range, so rankList comes back empty
                        // instead of failing.
                        for (i in 1..it) {
                            add(RankInfo.CREATOR.createFromParcel(parcel))
                        }
                    }
                })

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The incoming flags are not forwarded; each nested record is written with 0, and
            // RankInfo's writeToParcel does not read flags anyway.
            myselfInfo.writeToParcel(parcel, 0)
            // The size must come before the entries so the reader knows how many records to take;
            // for example, three other users write 3 followed by three RankInfo records.
            parcel.writeInt(rankList.size)
            rankList.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int = 0

        /**
         * Named CREATOR so the Parcelable machinery finds it as the class's static CREATOR field;
         * newArray returns an all-null array for the framework to fill.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One ranking entry. Nullable Int and Boolean fields have no direct null form in a Parcel, so
     * they need the markers the constructor expects, while strings go straight through writeString
     * and readString.
     */
    data class RankInfo(
            @SerializedName("uid")
            val uid: String,
            @SerializedName("duration")
            val duration: String,
            @SerializedName("grade")
            val grade: Int?,
            @SerializedName("access_token")
            val accessToken: String?,
            @SerializedName("photo")
            val photo: String,
            @SerializedName("is_old")
            val isOld: Boolean?,
            @SerializedName("isVIP")
            val isVIP: Boolean,
            @SerializedName("code")
            val code: String?,
            @SerializedName("edition")
            val edition: Int?,
            @SerializedName("last_finish_date")
            val lastFinishDate: String?,
            @SerializedName("nickname")
            val nickname: String?,
            @SerializedName("index")
            val index: String,
            @SerializedName("term")
            val term: Int?,
            @SerializedName("vip_flag")
            val vipFlag: Int?,
            @SerializedName("type")
            val type: Int?
    ): Parcelable {
        // Nullable numbers and flags are preceded by a presence marker (1 = present, 0 = null)
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(uid)
            parcel.writeString(duration)
            // For example, grade = 7 writes 1 then 7, while null writes only 0, so the reader must
            // check the marker before it reads a value.
            grade?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(accessToken)
            parcel.writeString(photo)
            // A nullable Boolean takes two ints: isOld = false writes 1, 0 and reads back as
            // false, while null writes 0 alone and reads back as null.
            isOld?.let {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } ?: parcel.writeInt(0)
            // isVIP is non-null, so it takes a single int with no marker, and the reader treats
            // any nonzero value as true.
            parcel.writeInt(if (isVIP) 1 else 0)
            parcel.writeString(code)
            edition?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(lastFinishDate)
            parcel.writeString(nickname)
            parcel.writeString(index)
            term?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            vipFlag?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            // type is the last value written and matches the final read in the Parcel constructor,
            // so a new field must take the same position on both sides.
            type?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Data's Parcel constructor calls this once per entry, and each call advances the shared
         * parcel position past one record.
         */
        companion object CREATOR : Parcelable.Creator<RankInfo> {
            override fun createFromParcel(parcel: Parcel): RankInfo {
                return RankInfo(parcel)
            }

            override fun newArray(size: Int): Array<RankInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
