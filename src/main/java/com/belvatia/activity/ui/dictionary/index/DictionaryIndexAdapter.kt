/*
 * Shows one row per initial letter, each with its own six-column grid of syllables. The row
 * adapter builds a nested Adapter on each bind and passes the shared click listener down to it.
 * All nested grids share one RecycledViewPool, so syllable cells can be reused across letter rows.
 * Item is Parcelable, so a group can be placed in a Bundle.
 */
package com.belvatia.activity.ui.dictionary.index

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.RxUtils
import com.belvatia.activity.data.model.entity.DictionaryIndex
import com.belvatia.xxb.literacy.R
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.layout_dictionary_index_item.view.*
import kotlinx.android.synthetic.main.layout_dictionary_index_yinjie_item.view.*

/**
 * 字典拼音目录页列表适配器
 */
class DictionaryIndexAdapter(list: List<Item>, private val yinjieClickListener: YinjieClickListener) : BaseQuickAdapter<DictionaryIndexAdapter.Item, BaseViewHolder>(R.layout.layout_dictionary_index_item, list) {

    override fun convert(helper: BaseViewHolder, item: Item?) {
        helper.itemView.apply {
            titleTv.text = item?.biaoti?.toUpperCase()
            // A letter with no syllables hides its nested grid instead of binding an empty
            // adapter.
            if (RxUtils.isNullOrEmpty(item?.yinjies)) {
                yinjieRv.visibility = View.GONE
            } else {
                yinjieRv.visibility = View.VISIBLE
                yinjieRv.adapter = Adapter(item!!.yinjies, yinjieClickListener)
            }
        }
    }

    // Shared by every nested grid, so a syllable cell scrolled out of one letter row can be reused
    // in another.
    private val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    // The grid layout and shared pool are set once per created holder; each bind then only swaps
    // the nested adapter.
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        holder.itemView.yinjieRv.layoutManager = GridLayoutManager(parent?.context, 6)
        holder.itemView.yinjieRv.setRecycledViewPool(viewPool)
        return holder
    }


    class Adapter(list: List<DictionaryIndex>, private val yinjieClickListener: YinjieClickListener) : BaseQuickAdapter<DictionaryIndex, BaseViewHolder>(R.layout.layout_dictionary_index_yinjie_item, list) {
        override fun convert(helper: BaseViewHolder, yinjie: DictionaryIndex?) {
            helper.itemView.apply {
                contentTv.text = yinjie?.yinjie
                // The listener is set again on every bind, so a reused cell reports the syllable
                // it currently shows.
                setOnClickListener {
                    yinjie?.let { yinjieClickListener.onYinjieClick(it) }
                }
            }
        }
    }

    interface YinjieClickListener {

        fun onYinjieClick(yinjie: DictionaryIndex)

    }

    @Parcelize
    data class Item(val biaoti: String, var yinjies: ArrayList<DictionaryIndex>) : Parcelable

}
