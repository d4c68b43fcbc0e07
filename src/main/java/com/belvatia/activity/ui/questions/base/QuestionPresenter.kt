/*
 * Contract for question presenters: audio toggles, pause and stop, the mode query and the call
 * that fills the view.
 */
package com.belvatia.activity.ui.questions.base

import com.belvatia.activity.ui.base.BasePresenter

interface QuestionPresenter : BasePresenter {

    fun getMode(): Int

    /**
     * 播放题干音频
     */
    fun playStemAudio()
    /**
     * 播放解析音频
     */
    fun playParsingAudio()
    fun pause()
    override fun stop()
    fun isDetailMode(): Boolean
    fun setupCurrentQuestion()
}
