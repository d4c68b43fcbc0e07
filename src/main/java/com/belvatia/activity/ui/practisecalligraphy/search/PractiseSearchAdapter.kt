/*
 * Binds each search result to a list row showing the character, its pinyin and its meaning.
 * PractiseSearchActivity replaces the data after each search and supplies the empty view.
 */
package com.belvatia.activity.ui.practisecalligraphy.search

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.UserPractiseInfoBean

class PractiseSearchAdapter(list: MutableList<UserPractiseInfoBean.Word>)
    : BaseQuickAdapter<UserPractiseInfoBean.Word, BaseViewHolder>(com.belvatia.xxb.literacy.R.layout.layout_practise_search_word_item, list) {

    override fun convert(holder: BaseViewHolder, word: UserPractiseInfoBean.Word?) {
        holder.itemView.findViewById<TextView>(R.id.word).text = word?.word
        // INVISIBLE rather than GONE keeps the pinyin space, so rows line up whether or not pinyin
        // is present; a null word leaves all three fields empty.
        holder.itemView.findViewById<TextView>(R.id.pinyin).visibility = if (word?.pinYin == null) View.INVISIBLE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.pinyin).text = word?.pinYin ?: ""
        holder.itemView.findViewById<TextView>(R.id.meaning).text = word?.suggestion
    }
}
