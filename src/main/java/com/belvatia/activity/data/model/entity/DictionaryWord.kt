package com.belvatia.activity.data.model.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 字典-汉字实体：one reading of a character (a polyphonic character has one row per reading),
 * read by Gson from dictionary_words.txt and stored by DictionaryWordDao; the lists are stored as
 * JSON text columns.
 */
@Parcelize
data class DictionaryWord(
    var id: Long?,
    var word: String?,
    var pinyin: String?,
    var bushou: String?,
    var bihua: Int?,
    var structure: String?,
    var bishun: String?,
    var audio: String?,
    var meaningList: List<Meaning>?,
    var samePinyinWords: List<String>?,
    var sameRadicalWords: List<String>?
) : Parcelable {

    /** One meaning with its example compounds in one string. */
    @Parcelize
    data class Meaning(val meaning: String?, val words: String?) : Parcelable
}
