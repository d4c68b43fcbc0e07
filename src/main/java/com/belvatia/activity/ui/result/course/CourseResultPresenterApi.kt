/*
 * Calls the result screen forwards to its presenter: like and not-like taps, the bottom button, a
 * tapped exam record, window focus and activity results. BasePresenter's start must come first,
 * because it loads the sub-section id and the state these calls use.
 */
package com.belvatia.activity.ui.result.course

import android.content.Intent
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.ui.base.BasePresenter

interface CourseResultPresenterApi : BasePresenter {
    fun onLikeClick()
    fun onUnlikeClick()
    fun onBottomButtonClick()
    fun onExamItemClick(
        records: List<SubjectExamResultBean.Record>,
        position: Int,
        examId: Int,
        mixId: String?,
        report: SubSectionReportBean.Data,
        list: List<SubSectionDetailBean2.Content>
    )
    fun onWindowFocusChanged(hasFocus: Boolean)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
