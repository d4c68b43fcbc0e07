/*
 * Shows a list of pinyin headings, each with a nested six-column grid of characters, and reports
 * the id of a tapped character to a ZiSelectListener. The outer adapter binds the heading and
 * gives each row's grid its own Adapter over that row's zi list, while all row grids share one
 * view pool.
 */
package com.belvatia.activity.ui.dictionary.index

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.RxUtils
import com.belvatia.activity.data.model.entity.DictionaryIndex
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.layout_dictionary_pinyin_index_item.view.*
import kotlinx.android.synthetic.main.layout_dictionary_pinyin_index_zi_item.view.*

class DictionaryPinyinIndexAdapter(list: List<DictionaryIndex.Pinyin>, private val listener: ZiSelectListener) : BaseQuickAdapter<DictionaryIndex.Pinyin, BaseViewHolder>(R.layout.layout_dictionary_pinyin_index_item, list) {

    // One pool for every nested grid, so character cells that scroll away in one row can be reused
    // by another row.
    private val recycledPool = RecyclerView.RecycledViewPool()

    override fun convert(helper: BaseViewHolder, item: DictionaryIndex.Pinyin?) {
        helper.itemView.apply {
            titleTv.text = item?.pinyin
            // A heading without characters hides its grid instead of showing an empty one.
            if (RxUtils.isNullOrEmpty(item?.zi)) {
                ziRv.visibility = View.GONE
            } else {
                ziRv.visibility = View.VISIBLE
                // A new Adapter replaces the previous one on every bind, since row views are
                // reused for other pinyin entries.
                ziRv.adapter = Adapter(item!!.zi, listener)
            }
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType).apply {
            itemView.ziRv.run {
                // Set once when the row holder is created, not on each bind; 6 is the number of
                // columns.
                layoutManager = GridLayoutManager(parent?.context, 6)
                setRecycledViewPool(recycledPool)
            }
        }
    }

    // Implemented by the caller, which receives the id of the tapped character.
    interface ZiSelectListener {
        fun onZiClick(ziId: Long)
    }

    class Adapter(list: List<DictionaryIndex.Zi>, private val listener: ZiSelectListener) : BaseQuickAdapter<DictionaryIndex.Zi, BaseViewHolder>(R.layout.layout_dictionary_pinyin_index_zi_item, list) {

        override fun convert(helper: BaseViewHolder, item: DictionaryIndex.Zi?) {
            helper.itemView.apply {
                contentTv.text = item?.word
                // A character without an id gets no click listener set here.
                item?.id?.let { id ->
                    setOnClickListener {
                        listener.onZiClick(id)
                    }
                }
            }
        }
    }

}
