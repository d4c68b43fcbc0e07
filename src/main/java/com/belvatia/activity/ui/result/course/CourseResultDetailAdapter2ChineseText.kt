/*
 * Shows a text's paragraphs, each with an audio trumpet. The trumpet's selected state mirrors
 * item.isPlaying, and a tap only reports the wanted state through onAudioPlay, together with the
 * list, position and adapter. The handler changes the flag and rebinds.
 */
package com.belvatia.activity.ui.result.course

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.xxb.literacy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The paragraphs of a Chinese text, each with a trumpet that plays or stops its audio. */
class CourseResultDetailAdapter2ChineseText(private val list: List<SubSectionDetailBean2.Paragraph>) :
    BaseQuickAdapter<SubSectionDetailBean2.Paragraph, BaseViewHolder>(R.layout.item_course_result_detail, list) {

    /** A tap on a paragraph's trumpet: the paragraph (position) should now be playing or not. */
    class ChineseTextInfo(
        val list: List<SubSectionDetailBean2.Paragraph>?,
        val position: Int,
        val isPlaying: Boolean,
        val adapter: RecyclerView.Adapter<*>?
    )

    /**
     * Set by CourseResultAdapter2. A null value makes taps do nothing.
     */
    var onAudioPlay: ((ChineseTextInfo) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: SubSectionDetailBean2.Paragraph) {
        helper.itemView.findViewById<TextView>(R.id.course_result_detail_tv).text = item.text
        helper.itemView.findViewById<ImageView>(R.id.course_result_detail_audio_iv).apply {
            // The trumpet appears selected while the paragraph's flag is set; this adapter never
            // changes that flag itself.
            isSelected = item.isPlaying
            // The position is read at tap time, so it matches the row even after moves. A
            // paragraph that is playing sends false and one that is not sends true.
            setOnClickListener { onAudioPlay?.invoke(ChineseTextInfo(list, helper.adapterPosition, !item.isPlaying, this@CourseResultDetailAdapter2ChineseText)) }
        }
    }
}
