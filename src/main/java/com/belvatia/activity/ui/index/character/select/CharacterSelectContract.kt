/*
 * The character-select presenter. loadWords fills the two grids, and the start methods hand the
 * chosen words to the stage screen.
 */
package com.belvatia.activity.ui.index.character.select

import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.BasePresenter

/**
 * The character picker's presenter: loads a section's (or a content's) characters and opens the
 * stage with them.
 */
interface CharacterSelectContract : BasePresenter {

    /**
     * Loads the words and passes them to the view's showWords, split into write and read lists.
     */
    fun loadWords()

    /** Opens the stage at the first character, write characters first. */
    fun startStage()

    /** Opens the stage at a character of the write part (isWritePart) or of the read part. */
    fun startStageAt(word: CharacterWord, pos: Int, isWritePart: Boolean)
}
