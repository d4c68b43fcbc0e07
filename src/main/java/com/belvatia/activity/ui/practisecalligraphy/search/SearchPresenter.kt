/*
 * Presenter contract that adds a single search call to the base presenter lifecycle.
 */
package com.belvatia.activity.ui.practisecalligraphy.search

import com.belvatia.activity.ui.base.BasePresenter

interface SearchPresenter: BasePresenter {

    fun searchWord(word: String)
}
