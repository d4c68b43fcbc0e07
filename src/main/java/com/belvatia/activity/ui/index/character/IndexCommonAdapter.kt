/*
 * Binds the character catalog list. Header rows show a unit name, and item rows show a title,
 * either a learned icon or a colored mastered/total count, and connector lines above and below.
 * Row appearance depends on position, so padding and lines are recomputed on every bind from the
 * data size and the neighbouring rows' isHeader flags.
 */
package com.belvatia.activity.ui.index.character

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.SectionEntity
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.tools.IndexSection
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.xxb.literacy.R

class IndexCommonAdapter(data: List<IndexCommonSection>) : BaseSectionQuickAdapter<IndexCommonAdapter.IndexCommonSection, BaseViewHolder>(R.layout.layout_base_index_unit_simple_item, R.layout.layout_base_index_arithmetic_unit_head, data) {

    private val defaultTextColor: Int = Color.parseColor("#1A1A1A")

    override fun convert(helper: BaseViewHolder, item: IndexCommonSection?) {
        val itemView = helper.itemView
        // Only the last row gets 15dp bottom padding. Every other row resets it to 0, because
        // recycled views keep their old padding.
        if (helper.adapterPosition == data.size - 1) {
            itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, DimenUtils.dp2px(15f))
        } else {
            itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, 0)
        }
        val className = itemView.findViewById<TextView>(id.className)
        className.text = item?.t?.title.toString()
        // A unit counts as learned when its total equals its mastered count. totalNum is widened
        // to Long so it can be compared with masterCount.
        val pic = if (item?.t?.totalNum?.toLong() == item?.t?.masterCount) {
            val done = itemView.findViewById<ImageView>(id.done)
            done.visibility = View.VISIBLE
            val learnProgress = itemView.findViewById<TextView>(id.learnProgress)
            learnProgress.visibility = View.INVISIBLE
            R.mipmap.subject_main_item_learned_ic
        } else {
            // Only the mastered part is colored. Example: masterCount 3 and totalNum 10 give
            // "3/10", with the span covering index 0 to 1.
            val masterCount = "${item?.t?.masterCount ?: 0L}"
            with("$masterCount/${item?.t?.totalNum}") {
                val ssp = SpannableString(this)
                ssp.setSpan(ForegroundColorSpan(defaultTextColor), 0, masterCount.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val learnProgress = itemView.findViewById<TextView>(id.learnProgress)
                learnProgress.text = ssp
            }
            val done = itemView.findViewById<ImageView>(id.done)
            done.visibility = View.INVISIBLE
            val learnProgress = itemView.findViewById<TextView>(id.learnProgress)
            learnProgress.visibility = View.VISIBLE
            R.mipmap.subject_main_item_no_learn_ic
        }
        itemView.findViewById<ImageView>(id.class_iv)?.setImageResource(pic)
        // Lines are hidden at group edges so that each section's connector starts and ends at its
        // own rows. Example: for header, A, B, header, C, row A hides its top line, B hides its
        // bottom line, and C hides both.
        itemView.findViewById<View>(id.class_line_top)?.visibility = if (isPreviousHeaderOrStart(helper.adapterPosition)) View.INVISIBLE else View.VISIBLE
        itemView.findViewById<View>(id.class_line_bottom)?.visibility = if (isNextHeaderOrEnd(helper.adapterPosition)) View.INVISIBLE else View.VISIBLE
    }

    override fun convertHead(helper: BaseViewHolder, item: IndexCommonSection?) {
        val itemView = helper.itemView
        // The first header gets a rounded top background and 20dp top padding, while later headers
        // are plain white.
        if (helper.adapterPosition == 0) {
            itemView.setBackgroundResource(R.drawable.bg_white_top_round_10dp)
            itemView.setPadding(itemView.paddingLeft, DimenUtils.dp2px(20f), itemView.paddingRight, 0)
        } else {
            itemView.setBackgroundColor(Color.WHITE)
            if (helper.adapterPosition == data.size - 1) {
                itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, DimenUtils.dp2px(15f))
            } else {
                itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, 0)
            }
        }
        // When layout params exist, this replaces all the padding set above. Horizontal padding
        // becomes 0, bottom padding 10dp, and top padding 20dp except at position 1.
        if (itemView.layoutParams != null) {
            if (helper.adapterPosition == 1) {
                itemView.setPadding(0, 0, 0, DimenUtils.dp2px(10f))
            } else {
                itemView.setPadding(0, DimenUtils.dp2px(20f), 0, DimenUtils.dp2px(10f))
            }
        }
        itemView.findViewById<TextView>(id.unitName).text = item?.header
    }

    private fun isPreviousHeaderOrStart(position: Int): Boolean {
        val size = data.size
        val previous = position - 1
        // A position with no previous row, such as 0, counts as a start.
        return if (previous in 0 until size) {
            data[previous].isHeader
        } else {
            true
        }
    }

    private fun isNextHeaderOrEnd(position: Int): Boolean {
        val size = data.size
        val next = position + 1
        // The last row counts as an end.
        return if (next in 0 until size) {
            data[next].isHeader
        } else {
            true
        }
    }

    class IndexCommonSection(isHeader: Boolean, header: String?, t: IndexSection?) : SectionEntity<IndexSection>(isHeader, header) {
        /**
         * The two-argument super constructor does not set t, so the unit is assigned here.
         */
        init {
            this.t = t
        }
    }
}
