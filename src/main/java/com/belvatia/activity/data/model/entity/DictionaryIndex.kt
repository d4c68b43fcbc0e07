/*
 * Parcelize makes a whole index row, nested readings included, passable in a Bundle, while
 * DictionaryIndexDao stores pinyin as one JSON column.
 */
package com.belvatia.activity.data.model.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 字典-拼音索引实体：a toneless syllable (yinjie) under its group letter (biaoti) with the characters of
 * each toned reading, read by Gson from dictionary_index.txt and stored by DictionaryIndexDao (the
 * readings as a JSON text column, an auto id).
 */
@Parcelize
data class DictionaryIndex(
    var id: Long?,
    var yinjie: String,
    var biaoti: String,
    var pinyin: List<Pinyin>
) : Parcelable {

    /**
     * The nested types are Parcelize too, as every field of a parcelled object must itself be
     * parcelable.
     */
    @Parcelize
    data class Pinyin(val pinyin: String, val zi: List<Zi>) : Parcelable

    /** id is the DictionaryWord's id. */
    @Parcelize
    data class Zi(val id: Long, val word: String) : Parcelable
}
