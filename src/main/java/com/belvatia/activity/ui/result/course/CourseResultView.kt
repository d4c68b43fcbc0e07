/*
 * Everything the course result presenter changes on screen: the report list, the bottom button and
 * its alert, the like state and count, and the scholarship limit notice. After each call to
 * setLikedState, showNotLiked or showNeutral, the presenter calls setLikeCount.
 */
package com.belvatia.activity.ui.result.course

import android.graphics.drawable.Drawable
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.ui.base.BaseView

interface CourseResultView : BaseView {
    fun renderReport(list: List<SubSectionDetailBean2.Content>, report: SubSectionReportBean.Data?)
    fun renderVipPop(info: SubSectionReportBean.VipPopInfo?)
    fun renderBottomButton(bgColor: Int, text: String, drawable: Drawable?)
    fun showBottomAlert(drawable: Drawable?, text: String)
    /**
     * dismissBottomAlert and hideBottomButton are called together once a receive attempt succeeds
     * or hits a limit.
     */
    fun dismissBottomAlert()
    fun hideBottomButton()
    fun setLikeCount(count: Int)
    /** Liked; animated when the user just tapped like. */
    fun setLikedState(animated: Boolean)
    fun showNotLiked()
    fun showNeutral()
    /** The scholarship can't be received: today's is taken (isToday), or today has no report for it. */
    fun showScholarLimit(isToday: Boolean)
    fun setFingerTarget()
    fun onTimeChanged(time: String)
    fun onProgress(progress: Int)
}
