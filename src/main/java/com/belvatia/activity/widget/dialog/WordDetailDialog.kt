/*
 * Shows one dictionary word in a dialog. init loads the font and sets up tap-to-close; setWord
 * only fills the text fields, so the same dialog can show another word.
 */
package com.belvatia.activity.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.xxb.literacy.R

/**
 * The character large in the textbook's (kai) font with its reading, radical, strokes and stroke
 * order; a tap anywhere closes it.
 */
class WordDetailDialog(context: Context) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_word_detail)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The font file is read once, in init; setWord changes only text, so the typeface stays
        // when the word changes.
        findViewById<TextView>(R.id.detailWord).typeface = Typeface.createFromAsset(context.assets, "font/GB2312.ttf")
        findViewById<View>(R.id.detailRoot).setOnClickListener { dismiss() }
    }

    fun setWord(word: DictionaryWord) {
        findViewById<TextView>(R.id.detailWord).text = word.word
        findViewById<TextView>(R.id.detailPinyin).text = word.pinyin
        // A null radical or stroke count leaves its field empty after the label instead of
        // printing null.
        findViewById<TextView>(R.id.detailInfo).text = "部首：${word.bushou ?: ""}  笔画：${word.bihua ?: ""}"
        findViewById<TextView>(R.id.detailStroke).text = word.bishun
    }
}
