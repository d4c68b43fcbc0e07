/*
 * Drives the character stage. The current index picks the shown word, goToIndex and
 * showCurrentWord move and redraw it, and onPause and onResumePlay follow the screen's own
 * lifecycle.
 */
package com.belvatia.activity.ui.index.character.stage

import com.belvatia.activity.ui.base.BasePresenter

/**
 * The stage's presenter: moves between the words, plays their audio and records the traced ones.
 */
interface StagePresenter : BasePresenter {

    /**
     * Called when the view connects; onDetach is called when it goes away.
     */
    fun onAttach()

    fun onDetach()

    /** Stops the word's audio. */
    fun onPause()

    /** Plays the word's audio again and shows the character's demonstration. */
    fun onResumePlay()

    /**
     * The zero-based position of the shown word in the stage's list.
     */
    fun getCurrentIndex(): Int

    /** Shows the word at newIndex; past the last word the result opens. */
    fun goToIndex(newIndex: Int)

    /** The current character was traced to its end. */
    fun onStageCompleted()

    /** Leaves the stage. */
    fun onSubmit()

    fun showCurrentWord()

    /** The first stroke was drawn or traced. */
    fun onFirstStroke() {}

    /** The last stroke was drawn or traced. */
    fun onLastStroke() {}
}
