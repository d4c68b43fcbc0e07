/*
 * Takes the word carried in the launching intent and passes it to the view for display. When no
 * word was passed, it shows nothing.
 */
package com.belvatia.activity.ui.dictionary.detail

import android.content.Context
import com.belvatia.activity.data.model.entity.DictionaryWord

class DictionaryDetailPresenterImpl(context: Context?, private val view: DictionaryDetailView) : DictionaryDetailPresenter {

    private var word: DictionaryWord? = null

    override fun start() {
        // The cast ties this presenter to NewDictionaryDetailActivity; any other
        // DictionaryDetailView would throw ClassCastException here.
        word = (view as NewDictionaryDetailActivity).intent.getParcelableExtra("word")
        word?.run {
            view.showWord(this)
        }
    }
}
