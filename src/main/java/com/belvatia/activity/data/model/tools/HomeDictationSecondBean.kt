/*
 * Holds Gson-parsed dictation items, each with its words, score, subtype and time length. An
 * ItemList can go through a Parcel as a length-prefixed word list followed by three ints. It also
 * lazily builds and caches a list of DictationListBean.Word, using DictationUtils.toListWord on
 * each word, and callers may replace that cache.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.utils.DictationUtils

import java.util.ArrayList

data class HomeDictationSecondBean(

        var data: List<ItemList>

) : BaseBean() {



    data class ItemList(

            var list: List<DictationWord>,

            var score: Int,

            @SerializedName("subtype")
            var subType: Int,

            @SerializedName("time_length")
            var timeLength: Int

    ) : Parcelable {

        /**
         * The cache is declared in the body rather than the constructor, so it is left out of
         * equals, hashCode, copy and the parcel. After unparceling it starts null and is rebuilt
         * on the next get.
         */
        private var transformedWords: MutableList<DictationListBean.Word>? = null

        // Converts the dictation words once and caches the result
        fun getTransformedWords(): MutableList<DictationListBean.Word>? {
            // Only a null cache triggers conversion, so an empty list passed through the setter is
            // kept and returned as is.
            if (transformedWords == null) {
                transformedWords = mutableListOf()
                list.forEach {
                    transformedWords!!.add(DictationUtils.toListWord(it))
                }
            }
            return transformedWords
        }

        fun setTransformedWords(transformedWords: MutableList<DictationListBean.Word>?) {
            this.transformedWords = transformedWords
        }

        /**
         * Reads in the same order that writeToParcel writes: the word count, that many words, then
         * score, subType and timeLength.
         */
        constructor(source: Parcel) : this(
                ArrayList<DictationWord>().apply {
                    repeat(source.readInt()) {
                        add(source.readParcelable<DictationWord>(ItemList::class.java.classLoader) as DictationWord)
                    }
                },
                source.readInt(),
                source.readInt(),
                source.readInt()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(list.size)
            list.forEach {
                writeParcelable(it, flags)
            }
            writeInt(score)
            writeInt(subType)
            writeInt(timeLength)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ItemList> = object : Parcelable.Creator<ItemList> {
                override fun createFromParcel(source: Parcel): ItemList = ItemList(source)
                override fun newArray(size: Int): Array<ItemList?> = arrayOfNulls(size)
            }
        }

    }

}
