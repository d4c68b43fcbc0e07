/*
 * Presenter contract for the result screen, adding only a stage restart.
 */
package com.belvatia.activity.ui.index.character.result

import com.belvatia.activity.ui.base.BasePresenter

interface CharacterStageResultPresenter : BasePresenter {

    fun restartStage()
}
