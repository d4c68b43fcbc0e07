/*
 * Callbacks a question screen gives its presenter, covering parent navigation, audio and analysis
 * state, scrolling, toasts and mode. Three setupQuestion overloads carry the question either with
 * a last flag and log, or with a typed list of D plus an int or boolean answer.
 */
package com.belvatia.activity.ui.questions.base

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.ui.exercise.base.ExerciseParent

interface QuestionView<D> : BaseView {
    fun notifyParentNext()
    fun notifyParentPrevious()
    fun onAudioStart()
    fun onAudioStop()
    fun setupQuestion(question: NewQuestionListBean.Question, last: Boolean, log: QLogBean? = null)
    fun setupQuestion(question: NewQuestionListBean.Question, details: List<D>, answer: Int)
    fun setupQuestion(question: NewQuestionListBean.Question, log: QLogBean?, details: List<D>, answer: Boolean)
    fun forwardText(text: String)
    fun scrollToTopNow()
    fun notifyParentRefresh()
    fun showToast(text: String)
    fun setMode(mode: Int)
    fun getParent(): ExerciseParent?
    fun showAnalysis()
    fun hideAnalysis()
    fun onQuestionReady()
    fun notifyParentReset()
}
