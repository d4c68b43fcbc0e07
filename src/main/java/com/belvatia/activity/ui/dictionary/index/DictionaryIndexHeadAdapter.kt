/*
 * Binds the A to Z letter cells at the top of the pinyin directory; a cell's selected flag sets
 * the view's selected state so the layout can style the current letter.
 */
package com.belvatia.activity.ui.dictionary.index

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.layout_dictionary_index_head_item.view.*

/**
 * 字典拼音目录页头部
 */
class DictionaryIndexHeadAdapter(list: List<Item>) : BaseQuickAdapter<DictionaryIndexHeadAdapter.Item, BaseViewHolder>(R.layout.layout_dictionary_index_head_item, list) {

    override fun convert(helper: BaseViewHolder, headItem: Item?) {
        helper.itemView.apply {
            contentTv.text = headItem?.name
            // A null item shows as unselected.
            contentTv.isSelected = headItem?.selected ?: false
        }
    }

    // index holds the letter's offset from 'a' and keeps that value after empty letters are
    // removed, so it can differ from the cell's adapter position.
    data class Item(var name: String, var index: Int, var selected: Boolean)

}
