/*
 * A multi-type list adapter that shows a book's units, section headers, section word grids and an
 * end row, with each row's type taken from which fields its PractiseItem holds. convert sends each
 * row to a bind method for its type. Section word rows build a nested nine-column WordAdapter that
 * draws in the typeface shared from loadTypeface, so that call must come before rows bind for the
 * font to apply. Binding an open section records its position in openPosition, and tapping a word
 * row's start area hands that section to onSectionClick.
 */
package com.belvatia.activity.ui.practisecalligraphy.books

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.layout_practise_word_item.view.*
import kotlinx.android.synthetic.main.practise_from_book_section_iem.view.*
import kotlinx.android.synthetic.main.practise_from_book_unit_iem.view.*
import kotlinx.android.synthetic.main.practise_from_book_word_iem.view.*

class PractiseWordFromBookAdapter2(val list: List<PractiseItem>):
    BaseMultiItemQuickAdapter<PractiseWordFromBookAdapter2.PractiseItem, BaseViewHolder>(list) {

    // These ids are tied to layouts in init, and PractiseItem.getItemType returns one of them to
    // pick a row's layout.
    companion object {
        const val TYPE_UNIT = 0x0001
        const val TYPE_SECTION_TITLE = 0x0002
        const val TYPE_SECTION_WORD = 0x0003
        const val TYPE_END = 0x0004
    }

    init {
        addItemType(TYPE_UNIT, R.layout.practise_from_book_unit_iem)
        addItemType(TYPE_SECTION_TITLE, R.layout.practise_from_book_section_iem)
        addItemType(TYPE_SECTION_WORD, R.layout.practise_from_book_word_iem)
        addItemType(TYPE_END, R.layout.practise_from_book_end_iem)
    }

    // Null until loadTypeface succeeds; while null, words keep the layout's default font.
    private var typeface: Typeface? = null
    // Holds the adapter position of the last word row bound with isOpen true, or -1 before any.
    // Binding a closed section does not reset it.
    var openPosition = -1
        private set

    // TYPE_END has no branch, so the end row shows its layout unchanged.
    override fun convert(helper: BaseViewHolder, item: PractiseItem?) {
        item ?: return
        when(helper.itemViewType){
            TYPE_UNIT -> bindUnit(helper, item.unit)
            TYPE_SECTION_TITLE -> bindSectionHeader(helper, item.section)
            TYPE_SECTION_WORD -> bindSectionWords(helper, item.section)
            else -> {
            }
        }
    }

    // A null context leaves any earlier typeface in place. Rows already bound are not redrawn by
    // this call.
    fun loadTypeface(context: Context?) {
        context ?: return
        typeface = Typeface.createFromAsset(context.assets, "font/GB2312.ttf")
    }

    private fun bindUnit(helper: BaseViewHolder, unit: PractiseFromBookBean.UnitInfo?) {
        unit ?: return

        with(helper.itemView){
            practise_book_unit_title_tv?.text = unit.unitTitle
        }
    }

    // Each bind makes a new GridLayoutManager and WordAdapter, copying getNeedShowList into a
    // mutable list because BaseQuickAdapter takes a MutableList.
    private fun bindSectionWords(helper: BaseViewHolder, info: PractiseFromBookBean.SectionInfo?) {
        info ?: return
        with(helper.itemView) {
            practise_unit_recycle_cl?.visibility = if(info.isOpen){
                openPosition = helper.adapterPosition
                View.VISIBLE
            }else{
                View.GONE
            }
            // currentIsOpen is overwritten with isOpen on every bind of this row.
            info.currentIsOpen = info.isOpen
            practise_unit_recycle?.layoutManager = GridLayoutManager(mContext, 9)
            practise_unit_recycle?.adapter = WordAdapter(info.getNeedShowList().toMutableList())
            // Nothing happens on tap while onSectionClick is unset.
            practise_unit_start_ll?.setOnClickListener { onSectionClick?.invoke(info) }
        }
    }

    private fun bindSectionHeader(helper: BaseViewHolder, info: PractiseFromBookBean.SectionInfo?) {
        info ?: return

        with(helper.itemView){
            practise_unit_bottom_line?.visibility = if(info.isFirst) View.INVISIBLE else View.VISIBLE
            practise_unit_old_iv?.visibility = if(info.isCurrent) View.VISIBLE else View.GONE
            practise_unit_vip_iv?.visibility = if(info.isVip) View.VISIBLE else View.GONE
            practise_unit_title_tv?.text = info.sectionTitle

            // The title's width limit is the screen width minus 58dp, less 94dp more with the VIP
            // icon and 48dp more with the current icon. For example, on a 1080px screen at 3px per
            // dp: 1080 - 174 = 906, then 624 with VIP, then 480 with both.
            var maxWidth = ScreenUtils.getScreenWidth() - DimenUtils.dp2px(58f)
            if(info.isVip){
                maxWidth -= DimenUtils.dp2px(94f)
            }
            if(info.isCurrent){
                maxWidth -= DimenUtils.dp2px(48f)
            }
            practise_unit_title_tv?.maxWidth = maxWidth
            // An open section shows the up arrow, and a closed one shows the down arrow.
            val arrow = if(info.isOpen){
                R.mipmap.practise_unit_up_arrow_ic
            }else {
                R.mipmap.practise_unit_down_arrow_ic
            }

            practise_arrow_iv?.setBackgroundResource(arrow)

        }
    }

    var onSectionClick: ((PractiseFromBookBean.SectionInfo) -> Unit)? = null

    // A unit wins over any other field it carries, and an item with all fields null becomes the
    // end row. The words list only decides the type; binding reads the section's getNeedShowList.
    class PractiseItem(
        private val unitInfo: PractiseFromBookBean.UnitInfo? = null,
        private val sectionInfo: PractiseFromBookBean.SectionInfo? = null,
        private val words: List<UserPractiseInfoBean.Word>? = null
    ) : MultiItemEntity {

        val unit: PractiseFromBookBean.UnitInfo? get() = unitInfo

        val section: PractiseFromBookBean.SectionInfo? get() = sectionInfo

        // Words are checked before the section: a word item carries its section too
        override fun getItemType(): Int {
            return when {
                unitInfo != null -> TYPE_UNIT
                words != null -> TYPE_SECTION_WORD
                sectionInfo != null -> TYPE_SECTION_TITLE
                else -> TYPE_END
            }
        }
    }

    // Declared inner so its rows can read the outer adapter's typeface.
    inner class WordAdapter(list: MutableList<UserPractiseInfoBean.Word>): BaseQuickAdapter<UserPractiseInfoBean.Word, BaseViewHolder>(R.layout.layout_practise_word_item, list){

        override fun convert(helper: BaseViewHolder, word: UserPractiseInfoBean.Word?) {
            word ?: return
            with(helper.itemView){
                // isShowEnd swaps the text for the placeholder image, though the text is still set
                // below.
                if(word.isShowEnd){
                    practise_word_item_hold_iv?.visibility = View.VISIBLE
                    practise_word_item_tv?.visibility = View.GONE
                } else {
                    practise_word_item_hold_iv?.visibility = View.GONE
                    practise_word_item_tv?.visibility = View.VISIBLE
                }
                practise_word_item_tv.text = word.word
                typeface?.let { practise_word_item_tv.typeface = it }
            }
        }
    }
}
