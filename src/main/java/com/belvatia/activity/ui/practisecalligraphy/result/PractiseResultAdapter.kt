/*
 * Binds each practised word to one grid cell's text view and can render it in a font loaded from
 * the app assets. loadFont caches the Typeface once, and convert applies it only if it has already
 * been loaded.
 */
package com.belvatia.activity.ui.practisecalligraphy.result

import android.content.Context
import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.layout_practise_result_item.view.*

class PractiseResultAdapter(list: MutableList<String>): BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_practise_result_item, list) {

    private var typeface: Typeface? = null

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.itemView.let { itemView ->
            item?.let {
                itemView.practise_result_item_tv?.text = item
                typeface?.let {
                    itemView.practise_result_item_tv?.typeface = typeface
                }
            }
        }
    }

    fun loadFont(context: Context?){
        context?.let {
            typeface = Typeface.createFromAsset(context.assets, "font/GB2312.ttf")
        }

    }
}
