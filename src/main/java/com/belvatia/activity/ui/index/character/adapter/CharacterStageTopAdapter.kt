/*
 * Shows CharacterWord items as a strip of single text cells. Only the row whose adapter position
 * equals selectedPosition is marked selected, which is the first row at the start.
 */
package com.belvatia.activity.ui.index.character.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.xxb.literacy.R

class CharacterStageTopAdapter(list: List<CharacterWord>) : BaseQuickAdapter<CharacterWord, BaseViewHolder>(R.layout.layout_character_recycler_item, list) {

    private var selectedPosition = 0

    /**
     * Only stores the index; rows already bound keep their state until the adapter rebinds them.
     */
    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
    }

    override fun convert(helper: BaseViewHolder, item: CharacterWord?) {
        helper.itemView.let { view ->
            item?.let {
                view.findViewById<TextView>(id.character_item_tv)?.text = it.word
                // isSelected is written on every bind, so a reused row drops a stale selection.
                view.findViewById<TextView>(id.character_item_tv)?.isSelected = helper.adapterPosition == selectedPosition
            }
        }
    }

}
