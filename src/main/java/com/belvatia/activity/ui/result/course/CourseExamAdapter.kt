/*
 * Fills one cell per exam record: the question's number as text and a background coloured by
 * whether the answer was right.
 */
package com.belvatia.activity.ui.result.course

import android.graphics.Color
import android.widget.TextView
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.xxb.literacy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The exam's questions by number, green when answered right and red when wrong. */
class CourseExamAdapter(records: List<SubjectExamResultBean.Record>) :
    BaseQuickAdapter<SubjectExamResultBean.Record, BaseViewHolder>(R.layout.item_course_exam, records) {

    override fun convert(helper: BaseViewHolder, item: SubjectExamResultBean.Record) {
        (helper.itemView as TextView).apply {
            // The record's own index is shown as is, without any offset added here.
            text = item.index.toString()
            // The colour comes only from isRight: one hex colour for a right answer and another
            // for a wrong one.
            setBackgroundColor(Color.parseColor(if (item.isRight) "#00DEAB" else "#FF7C64"))
        }
    }
}
