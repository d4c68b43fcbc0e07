/*
 * The dictionary search screen: a result list and a search field that the presenter can fill in.
 */
package com.belvatia.activity.ui.dictionary.search

import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.ui.base.BaseView

interface SearchView : BaseView {

    /** Replaces the result list. */
    fun showWords(words: List<DictionaryWord>)

    /** Puts the word in the search field, which searches it. */
    fun setSearchWord(word: String)
}
