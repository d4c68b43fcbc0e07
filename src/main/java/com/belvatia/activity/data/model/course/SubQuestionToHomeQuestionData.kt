/*
 * Mutable sub-question answer state that starts with -1 for qid, id and questionType, empty
 * strings and list, and false flags.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.widget.completion.CompletionView

class SubQuestionToHomeQuestionData {
    var currentChoicePosition = 0
    var qid = -1
    var id = -1L
    var answers: List<CompletionView.CompletionBean> = mutableListOf()
    var optionContent = ""
    var isAllHadFillIn = false
    var isAnswerRight = false
    var questionType = -1
    var option = ""

}
