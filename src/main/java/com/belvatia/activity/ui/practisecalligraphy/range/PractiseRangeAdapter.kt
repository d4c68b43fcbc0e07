/*
 * Binds each word and its pinyin into a grid cell and tracks which words are chosen. Selection
 * lives in two places that are kept in step: each word's currentIsSelect flag, which drives the
 * cell background, and the selectedWords list, which the activity counts. A cell tap flips one
 * word and reports through selectionListener whether all words are now chosen. toggleSelectAll
 * sets or clears every word according to the allSelected flag that the caller has just set.
 */
package com.belvatia.activity.ui.practisecalligraphy.range

import android.content.Context
import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.xxb.literacy.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.layout_practise_range_item.view.*

class PractiseRangeAdapter(val list: ArrayList<UserPractiseInfoBean.Word>) : BaseQuickAdapter<UserPractiseInfoBean.Word, BaseViewHolder>(R.layout.layout_practise_range_item, list) {

    private var typeface: Typeface? = null
    var selectedWords: ArrayList<UserPractiseInfoBean.Word> = arrayListOf()
    var selectionListener: ((Boolean) -> Unit)? = null
    // Written by the activity before toggleSelectAll and from selectionListener; the adapter
    // itself only reads it.
    var allSelected: Boolean = false

    // With allSelected true, selectedWords is refilled with every word in list order; with false
    // it is emptied; either way each flag is set to match and all cells are redrawn.
    fun toggleSelectAll() {
        if(allSelected) {
            selectedWords.clear()
            list.forEach {
                selectedWords.add(it)
            }
            list.forEach {
                it.currentIsSelect = true
            }
        } else {
            selectedWords.clear()
            list.forEach {
                it.currentIsSelect = false
            }
        }
        notifyDataSetChanged()
    }

    // A null context leaves typeface null, so cells keep the default font.
    fun loadTypeface(context: Context?){
        context?.let {
            typeface = Typeface.createFromAsset(it.assets,"font/GB2312.ttf")
        }
    }

    override fun convert(helper: BaseViewHolder, item: UserPractiseInfoBean.Word?) {
        helper.itemView.run {
            item?.let {
                practise_range_word_tv?.text = it.word

                typeface?.let {
                    practise_range_word_tv?.typeface = it
                }
                practise_range_py_tv?.text = it.pinYin

                // The contains checks keep selectedWords free of duplicates; the background is set
                // right away because the cell is not rebound.
                practise_range_item_cl?.setOnClickListener {
                    item.currentIsSelect = item.currentIsSelect.not()
                    if(item.currentIsSelect && !selectedWords.contains(item)) {
                        selectedWords.add(item)
                    }
                    if(!item.currentIsSelect && selectedWords.contains(item)) {
                        selectedWords.remove(item)
                    }
                    practise_range_bg_iv?.setBackgroundResource(if (item.currentIsSelect) R.mipmap.practise_range_item_sel_bg else R.mipmap.practise_range_item_nor_bg)
                    // The listener gets true when the counts match, for example 5 of 5; an empty
                    // list with nothing selected also yields true.
                    selectionListener?.invoke(list.size == selectedWords.size)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // Applied on every bind so a recycled cell shows this word's state, not the
                // previous word's.
                practise_range_bg_iv?.setBackgroundResource(if (it.currentIsSelect) R.mipmap.practise_range_item_sel_bg else R.mipmap.practise_range_item_nor_bg)

            }
        }
    }

}
