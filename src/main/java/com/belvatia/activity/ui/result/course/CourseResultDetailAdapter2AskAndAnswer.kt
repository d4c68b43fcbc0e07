/*
 * Shows each question with its answer under it, plus an audio trumpet. The trumpet's selected
 * state mirrors item.isPlaying, and a tap only reports the wanted state through onAudioPlay. The
 * handler gets the list, position and adapter it needs to change the flag and rebind.
 */
package com.belvatia.activity.ui.result.course

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.xxb.literacy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The questions of a Q&A with their answers, each with a trumpet that plays or stops the answer. */
class CourseResultDetailAdapter2AskAndAnswer(private val list: List<SubSectionDetailBean2.QuestionAnswer>) :
    BaseQuickAdapter<SubSectionDetailBean2.QuestionAnswer, BaseViewHolder>(R.layout.item_course_result_detail, list) {

    /** A tap on an answer's trumpet: the answer (position) should now be playing or not. */
    class AskAndAnswerInfo(
        val list: List<SubSectionDetailBean2.QuestionAnswer>?,
        val position: Int,
        val isPlaying: Boolean,
        val adapter: RecyclerView.Adapter<*>?
    )

    /**
     * Set by CourseResultAdapter2. A null value makes taps do nothing.
     */
    var onAudioPlay: ((AskAndAnswerInfo) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: SubSectionDetailBean2.QuestionAnswer) {
        // The question and the answer are joined with a line break, so they show on two lines of
        // one TextView.
        helper.itemView.findViewById<TextView>(R.id.course_result_detail_tv).text = "${item.question}\n${item.answer}"
        helper.itemView.findViewById<ImageView>(R.id.course_result_detail_audio_iv).apply {
            // The trumpet appears selected while the item's flag is set; this adapter never
            // changes that flag itself.
            isSelected = item.isPlaying
            // The position is read at tap time, so it stays current after rows move. An item that
            // is playing sends false and one that is not sends true.
            setOnClickListener { onAudioPlay?.invoke(AskAndAnswerInfo(list, helper.adapterPosition, !item.isPlaying, this@CourseResultDetailAdapter2AskAndAnswer)) }
        }
    }
}
