/*
 * Renders an exercise course list with several row kinds: unit headers, subsection rows under a
 * unit, tool tiles, an edition label and an error button. Item.getItemType decides the row kind
 * from which Item field is set. convert reads that kind back for the position and calls the
 * matching bind method. Unit and subsection rows share the padding and margin fields, so an open
 * unit and the subsections after it draw as one card with one continuous shadow.
 */
package com.belvatia.activity.ui.main.exercise.adapter

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.exercise.ExerciseSpecialTool
import com.belvatia.activity.data.model.exercise.MainExerciseInfo
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.activity.widget.FlexShadowLayout
import com.belvatia.xxb.literacy.R

class ExerciseCourseAdapter protected constructor() : BaseMultiItemQuickAdapter<ExerciseCourseAdapter.Item, BaseViewHolder>(null) {

    private var paddingHorizontal = 0f
    private var paddingTop = 0f
    private var paddingBottom = 0f
    private var marginTop = 0
    private var marginHorizontal = 0
    private var marginBottom = 0

    /**
     * Both branches set every styled property because row views are recycled, so a view last bound
     * as an open unit must be fully reset when it is reused for a closed one. An open unit gets a
     * rounded-top background, the arrow at 0 degrees and no bottom padding or margin, so the
     * subsection rows that follow attach beneath it. A closed unit gets a fully rounded
     * background, the arrow turned 180 degrees and its bottom spacing back. A null unit leaves the
     * row untouched.
     */
    private fun bindUnit(holder: BaseViewHolder, item: Item) {
        val view = holder.itemView
        item.unit?.let { unit ->
            view.findViewById<TextView>(id.exercise_info_unit_name_tv).text = unit.title
            // The arrow is hidden when the unit has no children: a childCount of 0 gives GONE, and
            // 3 gives VISIBLE.
            view.findViewById<ImageView>(id.exercise_info_unit_open_iv).visibility = if (unit.childCount == 0) View.GONE else View.VISIBLE
            if (unit.isOpen) {
                view.findViewById<ConstraintLayout>(id.exercise_info_bg_cl).setBackgroundResource(R.drawable.bg_main_learning_card_rounded_top)
                view.findViewById<ImageView>(id.exercise_info_unit_open_iv).rotation = 0f
                view.findViewById<FlexShadowLayout>(id.exercise_info_unit_shadow).setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0f)
                (holder.itemView.layoutParams as? RecyclerView.LayoutParams)?.setMargins(marginHorizontal, marginTop, marginHorizontal, 0)
            } else {
                view.findViewById<ConstraintLayout>(id.exercise_info_bg_cl).setBackgroundResource(R.drawable.bg_main_learning_card_rounded)
                view.findViewById<ImageView>(id.exercise_info_unit_open_iv).rotation = 180f
                view.findViewById<FlexShadowLayout>(id.exercise_info_unit_shadow).setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
                (holder.itemView.layoutParams as? RecyclerView.LayoutParams)?.setMargins(marginHorizontal, marginTop, marginHorizontal, marginBottom)
            }
            // Redraws the shadow after the padding change so it follows the new card edges.
            view.findViewById<FlexShadowLayout>(id.exercise_info_unit_shadow).refreshShadow()
        }
    }

    /**
     * Styles one row inside a unit card by its bgType. BG_TOP gets rounded top corners and top
     * padding, BG_MIDDLE a square white background with side padding only, and BG_BOTTOM rounded
     * bottom corners and bottom padding. Any other bgType changes neither background nor padding,
     * so a recycled view keeps its earlier look.
     */
    private fun bindSubsection(holder: BaseViewHolder, item: Item) {
        val view = holder.itemView
        item.subsection?.let { section ->
            view.findViewById<TextView>(id.exercise_subsection_title_tv).text = section.title
            view.findViewById<ImageView>(id.exercise_subsection_last_learn_iv).visibility = if (section.isCurrent) View.VISIBLE else View.GONE
            // Only finishStatus 1 counts as finished, and any other value shows the jump button.
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            if (section.finishStatus == 1) {
                // already finished
                view.findViewById<TextView>(id.exercise_subsection_finish_iv).visibility = View.VISIBLE
                view.findViewById<CommonShapeButton>(id.exercise_subsection_jump_tv).visibility = View.INVISIBLE
            } else {
                // not finished
                view.findViewById<TextView>(id.exercise_subsection_finish_iv).visibility = View.GONE
                view.findViewById<CommonShapeButton>(id.exercise_subsection_jump_tv).visibility = View.VISIBLE
            }
            // A new listener is attached on every bind, replacing the one from the item this view
            // showed before.
            view.findViewById<CommonShapeButton>(id.exercise_subsection_jump_tv).setOnTouchListener(SubsectionTouchListener(view, this, item, holder))
            when (section.bgType) {
                BG_TOP -> {
                    // first item
                    view.findViewById<ConstraintLayout>(id.exercise_subsection_item_cl).setBackgroundResource(R.drawable.bg_main_learning_card_rounded_top)
                    view.findViewById<FlexShadowLayout>(id.exercise_subsection_item_shadow).setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0f)
                }
                BG_MIDDLE -> {
                    // middle
                    view.findViewById<ConstraintLayout>(id.exercise_subsection_item_cl).setBackgroundResource(R.color.white)
                    view.findViewById<FlexShadowLayout>(id.exercise_subsection_item_shadow).setPadding(paddingHorizontal, 0f, paddingHorizontal, 0f)
                }
                BG_BOTTOM -> {
                    // last one
                    view.findViewById<ConstraintLayout>(id.exercise_subsection_item_cl).setBackgroundResource(R.drawable.bg_main_learning_card_rounded_bottom)
                    view.findViewById<FlexShadowLayout>(id.exercise_subsection_item_shadow).setPadding(paddingHorizontal, 0f, paddingHorizontal, paddingBottom)
                }
            }
            // The divider is dropped only under the last row of the card.
            view.findViewById<View>(id.exercise_subsection_line).visibility = if (section.bgType == BG_BOTTOM) View.GONE else View.VISIBLE
            view.findViewById<FlexShadowLayout>(id.exercise_subsection_item_shadow).refreshShadow()
        }
    }

    /**
     * Fills the VIP badge, icon and name. When the item or its tool is null, the row keeps what
     * was bound before.
     */
    private fun bindTool(holder: BaseViewHolder, item: Item?) {
        val view = holder.itemView
        item?.tool?.let { tool ->
            view.findViewById<ImageView>(id.exercise_tool_item_vip_iv).visibility = if (tool.isVip) View.VISIBLE else View.GONE
            XXBImageLoader.getInstance().load(mContext, tool.icon, view.findViewById<ImageView>(id.exercise_tool_item_icon_iv))
            view.findViewById<TextView>(id.exercise_tool_item_name_tv).text = tool.name
        }
    }

    private fun bindEdition(holder: BaseViewHolder, item: Item?) {
        val view = holder.itemView
        // A null item sets null text, which a TextView shows as empty.
        view.findViewById<TextView>(id.exercise_single_edition_tv).text = item?.edition
    }

    private fun bindErrorButton(holder: BaseViewHolder, item: Item) {
        val view = holder.itemView
        // The button passes its click on to the row, so any click listener set on the item view
        // handles it.
        view.findViewById<CommonShapeButton>(id.main_exercise_book_error_csb).setOnClickListener(ErrorButtonClickListener(view))
    }

    /**
     * Dispatches on the view type stored for this position. Types without a branch here, IT_EMPTY
     * and IT_LOADING, get no binding, and a null item is ignored.
     */
    override fun convert(helper: BaseViewHolder, item: Item?) {
        if (item == null) return
        when (getItemViewType(helper.adapterPosition)) {
            IT_UNIT -> bindUnit(helper, item)
            IT_SUBSECTION -> bindSubsection(helper, item)
            IT_TOOL -> bindTool(helper, item)
            IT_EDITION -> bindEdition(helper, item)
            IT_ERROR -> bindErrorButton(helper, item)
        }
    }

    // Passes touches on the jump button on to the whole item view
    private class SubsectionTouchListener(private val itemView: View, adapter: ExerciseCourseAdapter, item: Item, private val holder: BaseViewHolder) : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            // The event goes to the row so the row reacts as if it were touched. Returning false
            // lets the button still handle the touch itself.
            holder.itemView.onTouchEvent(event)
            return false
        }
    }

    // Turns a click on the error button into a click on the item view
    private class ErrorButtonClickListener(private val target: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            target.performClick()
        }
    }

    /**
     * The row kind depends on which field is set, checked in the order used by getItemType.
     */
    data class Item(
        var unit: MainExerciseInfo.BookUnit? = null,
        var subsection: MainExerciseInfo.BookSection? = null,
        var tool: ExerciseSpecialTool.Tool? = null,
        var edition: String? = null,
        var error: Boolean? = null,
        var empty: Boolean? = null,
        var loading: Boolean? = null
    ) : MultiItemEntity {
        /**
         * Fields are checked in a fixed priority, so an Item with both unit and tool is a unit
         * row. With every field null it falls through to IT_SUBSECTION, and bindSubsection then
         * binds nothing because subsection is null. The Boolean flags count whenever they are
         * non-null, so error = false still yields IT_ERROR.
         */
        override fun getItemType(): Int = when {
            unit != null -> IT_UNIT
            tool != null -> IT_TOOL
            edition != null -> IT_EDITION
            error != null -> IT_ERROR
            empty != null -> IT_EMPTY
            loading != null -> IT_LOADING
            else -> IT_SUBSECTION
        }
    }

    companion object {

        /**
         * View type ids returned by Item.getItemType and matched in convert.
         */
        private const val IT_UNIT = 1
        private const val IT_SUBSECTION = 2
        private const val IT_EDITION = 3
        private const val IT_TOOL = 4
        private const val IT_ERROR = 6
        private const val IT_EMPTY = 5
        private const val IT_LOADING = 7

        /**
         * Values of BookSection.bgType that pick which piece of the card a subsection row draws.
         */
        private const val BG_TOP = 101
        private const val BG_MIDDLE = 102
        private const val BG_BOTTOM = 103
    }
}
