/*
 * What the character picker's presenter drives: two word grids, the begin button's state and the
 * title.
 */
package com.belvatia.activity.ui.index.character.select

import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.BaseView
import io.reactivex.disposables.Disposable

interface CharacterSelectView : BaseView {

    /**
     * The write and read characters go in as separate lists, one per grid.
     */
    fun showWords(writeWords: List<CharacterWord>, readWords: List<CharacterWord>)

    /** Rebinds both grids after the words' mastered state changed. */
    fun refreshAdapters()

    fun setBeginEnabled(enable: Boolean)

    fun setToolbarTitle(title: String?)

    /**
     * Lets the presenter's subscriptions end together with the screen.
     */
    fun addDisposable(disposable: Disposable)
}
