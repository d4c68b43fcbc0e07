/*
 * Holds only the nested Word, one dictation word as plain text.
 */
package com.belvatia.activity.data.model.tools

/** The words of a dictation list. */
class DictationListBean {

    class Word(val word: String)
}
