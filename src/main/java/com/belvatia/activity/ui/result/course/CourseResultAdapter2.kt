/*
 * Lists a report's contents. Each row shows a title and score, and for two content types it also
 * has a nested list. Texts (type 3) list paragraphs, and Q&As (type 4) list questions. Audio taps
 * in the nested adapters bubble up through this adapter to the listener that was set for that
 * type.
 */
package com.belvatia.activity.ui.result.course

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.xxb.literacy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The contents of a report: title and score, and under a Chinese text its paragraphs, under a
 * Q&A its questions, each with its audio.
 */
class CourseResultAdapter2(list: List<SubSectionDetailBean2.Content>) :
    BaseQuickAdapter<SubSectionDetailBean2.Content, BaseViewHolder>(R.layout.item_course_result, list) {

    companion object {
        /**
         * Values of Content.type. Any other type gets no nested list.
         */
        const val TYPE_CHINESE_TEXT = 3
        const val TYPE_ASK_AND_ANSWER = 4
    }

    /**
     * Kept in this adapter rather than passed to each nested one. The nested lambdas read these
     * fields when a tap happens, so a listener set after binding still receives the taps.
     */
    private var chineseTextListener: ((CourseResultDetailAdapter2ChineseText.ChineseTextInfo) -> Unit)? = null
    private var askAndAnswerListener: ((CourseResultDetailAdapter2AskAndAnswer.AskAndAnswerInfo) -> Unit)? = null

    fun setOnChineseTextAudioPlayListener(listener: (CourseResultDetailAdapter2ChineseText.ChineseTextInfo) -> Unit) {
        chineseTextListener = listener
    }

    fun setOnAskAndAnswerAudioPlayListener(listener: (CourseResultDetailAdapter2AskAndAnswer.AskAndAnswerInfo) -> Unit) {
        askAndAnswerListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: SubSectionDetailBean2.Content) {
        val view = helper.itemView
        view.findViewById<TextView>(R.id.course_result_title_tv).text = item.title
        // A score of 0 or more shows with the "分" suffix, so 85 becomes "85分". A negative score
        // shows the completed label instead.
        view.findViewById<TextView>(R.id.course_result_score_tv).text = if (item.score >= 0) "${item.score}分" else "已完成"
        val details = view.findViewById<RecyclerView>(R.id.course_result_detail_rv)
        // A new layout manager and adapter on every bind, so a recycled row never keeps the
        // previous content's list.
        details.layoutManager = LinearLayoutManager(mContext)
        details.adapter = when {
            // A text whose paragraphs are null falls through to the else branch, and the same goes
            // for a Q&A whose questions are null.
            item.type == TYPE_CHINESE_TEXT && item.paragraphs != null ->
                CourseResultDetailAdapter2ChineseText(item.paragraphs).apply { onAudioPlay = { chineseTextListener?.invoke(it) } }
            item.type == TYPE_ASK_AND_ANSWER && item.questions != null ->
                CourseResultDetailAdapter2AskAndAnswer(item.questions).apply { onAudioPlay = { askAndAnswerListener?.invoke(it) } }
            else -> null
        }
        // The nested list is hidden when there is no adapter, so rows without details take no
        // space.
        details.visibility = if (details.adapter == null) View.GONE else View.VISIBLE
    }
}
