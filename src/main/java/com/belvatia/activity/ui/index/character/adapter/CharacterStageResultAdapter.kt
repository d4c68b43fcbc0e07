/*
 * Binds CharacterWord items into result rows. Each row shows the word and its pinyin, plus a done
 * icon that is visible only for mastered words. loadFont has to run before rows are bound for the
 * custom typeface to show; rows bound earlier keep the layout's font.
 */
package com.belvatia.activity.ui.index.character.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.xxb.literacy.R

class CharacterStageResultAdapter(list: List<CharacterWord>?) : BaseQuickAdapter<CharacterWord, BaseViewHolder>(R.layout.layout_character_result_word_item, list) {

    private var typeface: Typeface? = null

    /**
     * A null item leaves the recycled row as it was. The done icon's visibility is set in both
     * branches because rows are reused.
     */
    override fun convert(helper: BaseViewHolder, item: CharacterWord?) {
        helper.itemView.let { view ->
            item?.let { word ->
                view.findViewById<TextView>(id.tv_word).text = word.word
                val done = view.findViewById<ImageView>(id.done)
                if(word.isMastered)
                    done.visibility = View.VISIBLE
                else
                    done.visibility = View.GONE
                view.findViewById<TextView>(id.tv_word_py)?.text = word.pinyin
                typeface?.let { view.findViewById<TextView>(id.tv_word)?.typeface = it }
            }
        }
    }

    /**
     * A null context leaves typeface null, so words keep the default font. Each call reads the
     * font from assets again.
     */
    fun loadFont(context: Context?) {
        context?.let {
            typeface = Typeface.createFromAsset(it.assets, "font/GB2312.ttf")
        }
    }
}
