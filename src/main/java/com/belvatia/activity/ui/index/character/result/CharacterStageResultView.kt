/*
 * Callbacks the result presenter uses to show the word list, the mastered count and the stars.
 */
package com.belvatia.activity.ui.index.character.result

import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.BaseView

interface CharacterStageResultView : BaseView {

    fun showResult(list: List<CharacterWord>?, completed: Int)

    fun showStars(stars: Int)
}
