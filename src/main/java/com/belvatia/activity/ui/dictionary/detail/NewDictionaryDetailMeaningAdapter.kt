/*
 * Renders the detail page's meaning rows in three kinds, pinyin, numbered meaning and example
 * words, each with its own layout. A MeaningItem chooses its kind from which field is set. Pinyin
 * is checked first, then meaning, and words is the fallback. convert then writes just that field
 * into the matching TextView.
 */
package com.belvatia.activity.ui.dictionary.detail

import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.xxb.literacy.R

class NewDictionaryDetailMeaningAdapter(list: List<MeaningItem>) : BaseMultiItemQuickAdapter<NewDictionaryDetailMeaningAdapter.MeaningItem, BaseViewHolder>(list) {

    init {
        // The TYPE_ constants serve as view types, and each needs a layout registered before rows
        // are bound.
        addItemType(MeaningItem.TYPE_PINYIN, R.layout.layout_dictionary_detail_meaning_pinyin)
        addItemType(MeaningItem.TYPE_MEANING, R.layout.layout_dictionary_detail_meaning_explain)
        addItemType(MeaningItem.TYPE_WORD, R.layout.layout_dictionary_detail_meaning_words)
    }

    override fun convert(helper: BaseViewHolder, item: MeaningItem?) {
        val itemView = helper.itemView
        // A null item matches no branch and leaves the inflated row unchanged.
        when(item?.itemType){
            MeaningItem.TYPE_MEANING -> {
                itemView.findViewById<TextView>(com.belvatia.activity.R.id.explain).text = item.meaning
            }
            MeaningItem.TYPE_PINYIN -> {
                itemView.findViewById<TextView>(com.belvatia.activity.R.id.pinyin).text = item.pinyin
            }
            MeaningItem.TYPE_WORD -> {
                itemView.findViewById<TextView>(com.belvatia.activity.R.id.words).text = item.words
            }
        }
    }

    class MeaningItem(val pinyin: String?, val meaning: String?, val words: String?) : MultiItemEntity{
        override fun getItemType(): Int {
            // For example, MeaningItem(null, "1.x", null) is TYPE_MEANING, and an item with all
            // three fields null is TYPE_WORD.
            if(pinyin.isNullOrEmpty().not()){
                return TYPE_PINYIN
            }
            return if(meaning.isNullOrEmpty().not()){
                TYPE_MEANING
            }else {
                TYPE_WORD
            }
        }

        override fun equals(other: Any?): Boolean {
            // Two items are equal when all three fields match.
            return this === other || other is MeaningItem && pinyin == other.pinyin && meaning == other.meaning && words == other.words
        }

        override fun hashCode(): Int {
            // Kotlin's nullable hashCode gives 0 for a null field, so items with missing fields
            // still hash.
            return (pinyin.hashCode() * 31 + meaning.hashCode()) * 31 + words.hashCode()
        }

        override fun toString(): String {
            return "Item(pinyin=$pinyin, meaning=$meaning, words=$words)"
        }

        companion object {
            const val TYPE_PINYIN = 0x0
            const val TYPE_MEANING = 0x1
            const val TYPE_WORD = 0x2
        }
    }
}
