/*
 * The stage screen as its presenter sees it. It has a word list on top and a detail panel for the
 * current word, the trumpet animation that follows the audio, and the mastered and finished
 * signals.
 */
package com.belvatia.activity.ui.index.character.stage

import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.ui.base.BaseView
import io.reactivex.disposables.Disposable

interface CharacterStageView : BaseView {

    /** The words of the stage, in the top list. */
    fun showWords(words: List<CharacterWord>?)

    /**
     * isLast is true when this is the stage's final word, so the screen can change what comes
     * after it.
     */
    fun showWordDetail(word: CharacterWordDetail.Data, isLast: Boolean)

    fun startTrumpetAnimation()

    fun stopTrumpetAnimation()

    /** Back to the demonstration of the current character. */
    fun resetWordState()

    /** The stage has run past its last word. */
    fun onStageFinished()

    /** The shown word is not mastered yet. */
    fun onWordNotMastered()

    /** The shown word is mastered. */
    fun onWordMastered()

    fun setToolbarTitle(title: String?)

    fun setRightTv(text: CharSequence?)

    /**
     * The cancelable flag tells whether the user can dismiss the overlay while it loads.
     */
    fun showLoading(cancelable: Boolean)

    /**
     * The presenter's subscriptions are handed to the screen so they end along with it.
     */
    fun addDisposable(disposable: Disposable)

    fun finish()
}
