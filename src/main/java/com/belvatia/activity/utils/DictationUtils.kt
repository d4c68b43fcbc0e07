/*
 * Converts a server DictationWord into the list model, keeping only its word text.
 */
package com.belvatia.activity.utils

import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.DictationWord

object DictationUtils {
    /** The dictation list's word of a word the server sent. */
    fun toListWord(word: DictationWord): DictationListBean.Word = DictationListBean.Word(word.word)
}
