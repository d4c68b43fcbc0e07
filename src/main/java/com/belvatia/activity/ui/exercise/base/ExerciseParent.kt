/*
 * Callbacks that a question page uses to steer its holder: paging, text, refresh and reset, and
 * the collected state.
 */
package com.belvatia.activity.ui.exercise.base

/** The screen or fragment that holds question pages and moves between them. */
interface ExerciseParent {
    fun onNext()
    fun onPrevious()
    fun handleText(text: String)
    fun refresh()
    fun reset()
    fun onCollected()
    fun onUncollected()
}
