/*
 * Binds each CharacterWord to a list row, showing its text, its pinyin when the row has that view,
 * and a done mark only for mastered words. A typeface set by loadTypeface is applied to rows bound
 * afterwards; before that, rows keep the layout's font.
 */
package com.belvatia.activity.ui.index.character.select

import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.layout_character_select_word_item.view.*

class SelectCharacterAdapter(words: List<CharacterWord>) : BaseQuickAdapter<CharacterWord, BaseViewHolder>(
    R.layout.layout_character_select_word_item,
    words
) {

    private var typeface: Typeface? = null

    override fun convert(helper: BaseViewHolder, item: CharacterWord) {
        with(helper.itemView) {
            tv_word.text = item.word
            done.visibility = if (item.isMastered) View.VISIBLE else View.GONE
            tv_word_py?.text = item.pinyin
            typeface?.let {
                tv_word?.typeface = it
            }
        }
    }

    // Does nothing on a null context. It does not rebind rows, so it should be called before the
    // list is shown.
    fun loadTypeface(context: Context?) {
        context?.let {
            typeface = Typeface.createFromAsset(it.assets, "font/GB2312.ttf")
        }
    }
}
