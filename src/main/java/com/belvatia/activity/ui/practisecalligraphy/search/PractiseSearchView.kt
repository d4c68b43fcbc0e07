/*
 * Screen contract for the practice search: it receives the prefilled query and the word list with
 * its limited flag.
 */
package com.belvatia.activity.ui.practisecalligraphy.search

import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.ui.base.BaseView

interface PractiseSearchView: BaseView {

    fun setInputWord(word: String)
    fun showResult(list: List<UserPractiseInfoBean.Word>?, isLimited: Boolean)
}
