/*
 * Lets a holder show or hide the analysis of a question page.
 */
package com.belvatia.activity.ui.questions.base

/** What a question page shows of a question's analysis. */
interface QuestionFragmentView {
    fun showAnalysis()
    fun hideAnalysis()
}
