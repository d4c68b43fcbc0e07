/*
 * Contract for presenters that run a word search for the dictionary screen.
 */
package com.belvatia.activity.ui.dictionary.search

import com.belvatia.activity.ui.base.BasePresenter

interface SearchPresenter : BasePresenter {

    fun search(word: String)
}
