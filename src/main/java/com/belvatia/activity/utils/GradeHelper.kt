/*
 * Maps grade numbers 1 to 6 to names through one array at index grade − 1, and seeds the literacy
 * catalogue's grade from the signed-in user.
 */
package com.belvatia.activity.utils

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.XXBGrade
import com.belvatia.activity.data.store.AppPrefStore

/**
 * The primary-school grades 1 to 6 and their names.
 */
object GradeHelper {
    /**
     * Index grade − 1, so grade 1 is at index 0.
     */
    private val names = arrayOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级")

    /**
     * At the start of the main screen: while no grade was chosen for the literacy catalogue, it
     * takes the signed-in user's grade.
     */
    fun check() {
        // −1 means no grade was chosen; a grade already chosen is never overwritten.
        if (AppPrefStore.getToolCharacterGrade() == -1 && AppLike.getInstance().hasUserGrade()) {
            AppPrefStore.setToolCharacterGrade(AppLike.getInstance().getUserGrade())
        }
    }

    /** "一年级" for 1 ... "六年级" for 6; "" outside them. */
    fun getGradeName(grade: Int): String = names.getOrElse(grade - 1) { "" }

    /** The grades 1 to 6 with their names. */
    fun getGrades(): List<XXBGrade> = names.indices.map { XXBGrade(it + 1, names[it]) }
}
