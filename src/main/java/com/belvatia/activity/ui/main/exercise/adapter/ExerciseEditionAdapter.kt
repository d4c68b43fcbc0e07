/*
 * Binds one row of an edition list from an EditionInfo.Edition. The row's name text is styled by
 * its selected flag, and every bind sets both color and background so recycled rows lose their
 * earlier state.
 */
package com.belvatia.activity.ui.main.exercise.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.xxb.literacy.R

class ExerciseEditionAdapter(val list: List<EditionInfo.Edition>) : BaseQuickAdapter<EditionInfo.Edition, BaseViewHolder>(R.layout.layout_exercise_edition_item, list) {

    override fun convert(helper: BaseViewHolder, edition: EditionInfo.Edition?) {
        val view = helper.itemView
        view.findViewById<TextView>(id.exercise_edition_item_name).text = edition?.editionName
        // The check against true makes a null edition count as unselected. A selected row gets
        // blue bold text on white, and other rows get black regular text on a transparent
        // background.
        if (edition?.selected == true) {
            view.findViewById<TextView>(id.exercise_edition_item_name).setTextColor(mContext.resources.getColor(R.color.blue_3b))
            view.findViewById<TextView>(id.exercise_edition_item_name).setBackgroundResource(R.color.white)
        } else {
            view.findViewById<TextView>(id.exercise_edition_item_name).setTextColor(mContext.resources.getColor(R.color.black_1a))
            view.findViewById<TextView>(id.exercise_edition_item_name).setBackgroundResource(R.color.transparent)
        }
        view.findViewById<TextView>(id.exercise_edition_item_name).typeface = if (edition?.selected == true) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

}
