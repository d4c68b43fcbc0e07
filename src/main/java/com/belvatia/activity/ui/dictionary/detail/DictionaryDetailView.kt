/*
 * Contract the presenter uses to hand a loaded word to the page.
 */
package com.belvatia.activity.ui.dictionary.detail

import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.ui.base.BaseView

interface DictionaryDetailView : BaseView {
    fun showWord(word: DictionaryWord)
}
