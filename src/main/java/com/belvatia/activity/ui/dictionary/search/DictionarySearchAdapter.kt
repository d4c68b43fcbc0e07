/*
 * Binds each DictionaryWord to a list row that shows the character, its pinyin and only its first
 * meaning, plus that meaning's combined words when there are any.
 */
package com.belvatia.activity.ui.dictionary.search

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.layout_dictionary_search_word_item.view.*

class DictionarySearchAdapter(list: List<DictionaryWord>) :
    BaseQuickAdapter<DictionaryWord, BaseViewHolder>(R.layout.layout_dictionary_search_word_item, list) {
    override fun convert(helper: BaseViewHolder, item: DictionaryWord?) {
        helper.itemView.apply {
            word.text = item?.word
            pinyin.text = item?.pinyin
            val meaning = item?.meaningList?.firstOrNull()
            this.meaning.text = meaning?.meaning
            val words = meaning?.words
            // INVISIBLE instead of GONE keeps the row height the same whether or not combined
            // words exist; a null item or a missing meaning also hides them.
            if (words.isNullOrEmpty()) {
                combine.visibility = View.INVISIBLE
                combineWords.visibility = View.INVISIBLE
            } else {
                combine.visibility = View.VISIBLE
                combineWords.visibility = View.VISIBLE
                combineWords.text = words
            }
        }
    }
}
