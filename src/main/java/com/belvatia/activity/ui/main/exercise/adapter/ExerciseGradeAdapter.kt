/*
 * Binds one grade row from an EditionInfo.Grade. The selected grade shows black bold text and the
 * other grades show gray regular text.
 */
package com.belvatia.activity.ui.main.exercise.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.xxb.literacy.R

class ExerciseGradeAdapter(list: List<EditionInfo.Grade>) : BaseQuickAdapter<EditionInfo.Grade, BaseViewHolder>(R.layout.layout_exercise_grade_item, list) {

    override fun convert(helper: BaseViewHolder, grade: EditionInfo.Grade?) {
        val view = helper.itemView
        // A null grade leaves the row as it was last bound.
        grade?.let {
            view.findViewById<TextView>(id.exercise_grade_item_name).text = it.gradeTermName
            view.findViewById<TextView>(id.exercise_grade_item_name).setTextColor(mContext.resources.getColor(if (it.selected) R.color.black_1a else R.color.gray_99))
            view.findViewById<TextView>(id.exercise_grade_item_name).typeface = if (it.selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
