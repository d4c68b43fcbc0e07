/*
 * Gson model of one character's detail inside data. The raw JSON strings and the parsed lists sit
 * side by side on Data: the strings arrive from the server, and the lists stay null or empty until
 * something fills them.
 */
package com.belvatia.activity.data.model.tools

import android.graphics.PointF
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * A character's detail for the learning stage. The stroke paths, medians, stroke audios and
 * meanings arrive as JSON text; the stage presenter parses them into the transient fields.
 */
class CharacterWordDetail(val data: Data) : BaseBean() {

    /**
     * Snake_case keys map through SerializedName, for example stroke_num onto strokeNum; the
     * fields ending in String hold JSON text rather than parsed values.
     */
    data class Data(
        val word: String,
        val pinyin: String,
        val radical: String,
        @SerializedName("stroke_num")
        val strokeNum: Int,
        val structure: String,
        /** Stroke names joined by ",". */
        val stroke: String?,
        @SerializedName("stroke_gif")
        val strokeGif: String?,
        /** "" when the character has no video. */
        val video: String,
        @SerializedName("word_audio")
        val wordAudio: String?,
        @SerializedName("need_shift")
        val needShift: Boolean,
        @SerializedName("stroke_data")
        val strokeDataString: String?,
        @SerializedName("median_data")
        val medianDataString: String?,
        @SerializedName("ori_median_data")
        val oriMedianDataString: String?,
        @SerializedName("stroke_audios")
        val audiosString: String?,
        @SerializedName("word_meaning")
        val wordMeaningString: String?,
        @SerializedName("stroke_picture_list")
        val strokePictureList: List<StrokePicture>?
    ) {
        @Transient var strokes: List<String>? = null
        @Transient var medians: List<List<PointF>>? = null
        @Transient var oriMedians: List<String>? = null
        @Transient var audios: List<StrokeAudio>? = null
        @Transient var wordMeaning: List<WordMeaning> = emptyList()
        @Transient var strokeNames: List<String?> = emptyList()
    }

    data class StrokePicture(
        @SerializedName("picture_url")
        val pictureUrl: String?
    )

    data class StrokeAudio(val audio: String?)

    /**
     * One reading of the character: its pinyin and, for that reading, the meanings with their
     * example words.
     */
    data class WordMeaning(val pinyin: String?, val data: List<MeaningData>)

    data class MeaningData(val meaning: String?, val words: String?)
}
