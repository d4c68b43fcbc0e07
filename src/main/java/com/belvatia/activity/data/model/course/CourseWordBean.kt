package com.belvatia.activity.data.model.course

/**
 * The words of a word course.
 */
class CourseWordBean {

    /** A word with its translation and picture (img may be empty). */
    data class Word(val word: String?, val translate: String?, val img: String?)
}
