/*
 * Loads the finished stage from the launching intent and turns it into the result view's data.
 * start copies the intent extras into fields, counts the mastered words and pushes the list, the
 * count and the star rating to the view. restartStage reuses those same fields to relaunch the
 * stage from the first word.
 */
package com.belvatia.activity.ui.index.character.result

import android.content.Context
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.ui.index.character.stage.CharacterStageActivity

class CharacterStageResultPresenterImpl(private val context: Context?, private val view: CharacterStageResultView) : CharacterStageResultPresenter{

    private var words: List<CharacterWord>? = null
    private var totalWords: List<CharacterWord>? = null
    private var contentId = -1
    private var sectionId = -1L

    override fun start() {
        (view as? CharacterStageResultActivity)?.let {
            words = it.intent?.getParcelableArrayListExtra("words")
            totalWords = it.intent?.getParcelableArrayListExtra("totalWords")
            contentId = it.intent?.getIntExtra("contentId", -1) ?:-1
            sectionId = it.intent?.getLongExtra("sectionId", -1) ?:-1
        }
        updateMasteryProgress()
    }

    private fun updateMasteryProgress() {
        var masterSize = 0
        words?.forEach {
            if (it.isMastered) {
                masterSize++
            }
        }
        // For example, 3 mastered of 5 gives a ratio of 0.6. With a null or empty list the
        // division is 0f/0, which yields NaN and is passed on as is.
        val stars = ScoreCalculator.starsFromRatio(masterSize.toFloat() / (words?.size ?: 0))
        view.showResult(words, masterSize)
        view.showStars(stars)
    }

    override fun restartStage() {
        // Both lists must be non-null ArrayLists read in start, or the casts throw. The index 0
        // restarts at the first word.
        CharacterStageActivity.launch(context, 0, words as ArrayList<CharacterWord>, totalWords as ArrayList<CharacterWord>, contentId, sectionId)
    }
}
