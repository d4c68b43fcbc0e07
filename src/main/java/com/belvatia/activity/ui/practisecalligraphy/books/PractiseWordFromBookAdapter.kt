/*
 * Shows a book's practice words as a three-level nested list: each unit row holds a vertical list
 * of its sections, and each section row holds a nine-column grid of words. When a unit is bound,
 * convert builds a new section adapter, and each section adapter builds a new word adapter for its
 * section. Both inner adapters are inner classes, so they can reach the outer adapter's section
 * click listener and its expand/collapse animation. Tapping a section header opens or shuts its
 * word grid with that animation, and tapping its start area hands the section to the listener.
 */
package com.belvatia.activity.ui.practisecalligraphy.books

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.utils.DimenUtils

class PractiseWordFromBookAdapter protected constructor(): BaseQuickAdapter<PractiseFromBookBean.UnitInfo, BaseViewHolder>(0) {

    /**
     * Callback for a tapped section. Section rows read it through getSectionClickListener, and
     * while it is null a start tap does nothing.
     */
    private var sectionClickListener:((PractiseFromBookBean.SectionInfo)->Unit)? = null

    /**
     * Binds one unit by setting its title, then giving the nested list a vertical layout and a new
     * section adapter over sectionList. This replaces whatever adapter the recycled row held.
     */
    override fun convert(helper: BaseViewHolder, info: PractiseFromBookBean.UnitInfo?) {
        helper.itemView.run {
            info?.run {
                findViewById<TextView>(R.id.practise_book_unit_title_tv)?.text = unitTitle
                findViewById<RecyclerView>(R.id.practise_book_item_recycle)?.layoutManager = LinearLayoutManager(mContext)
                findViewById<RecyclerView>(R.id.practise_book_item_recycle)?.adapter = UnitAdapter(sectionList)
            }
        }
    }

    fun getSectionClickListener():((PractiseFromBookBean.SectionInfo)->Unit)?{
        return sectionClickListener
    }

    /**
     * Runs two 200 ms animators on a section's word grid. A slide on translationY starts at once,
     * and a height animation is delayed by 200 ms so it begins as the slide ends. Opening slides
     * from -300 px to 0, and closing slides from 0 to -300 px. Both set the group visible when
     * they start, so a closing group stays on screen until its animators end and set it to GONE.
     */
    private fun runGroupAnimation(group: ViewGroup, isOpen:Boolean) {
        // When closing, the height runs from 100 dp down to 0; when opening, it starts from the
        // negated value.
        val from = if (isOpen)-DimenUtils.dp2px(100f).toFloat() else DimenUtils.dp2px(100f).toFloat()
        val end = 0f

        with(ValueAnimator.ofFloat(from, end)){
            addUpdateListener {
                with(group.layoutParams){
                    height = (it.animatedValue as Float).toInt()
                    group.layoutParams = this
                }
            }
            interpolator = LinearInterpolator()
            addListener(object:Animator.AnimatorListener{
                override fun onAnimationEnd(animation: Animator?) {
                    if(isOpen) group.visibility = View.VISIBLE else group.visibility = View.GONE
                    // An opened group goes back to its content's height.
                    if(isOpen) group.layoutParams = group.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    group.visibility = View.VISIBLE
                }
            })
            duration = 200
            startDelay = 200
            start()
        }

        val from1 = if(isOpen) -300f else 0f
        val end1 = if(isOpen) 0f else -300f
        ObjectAnimator.ofFloat(group, "translationY", from1,end1)?.apply{
            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if(isOpen) group.visibility = View.VISIBLE else group.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animator?) {
                    group.visibility = View.VISIBLE
                }
            })
        }?.apply {
            interpolator = LinearInterpolator()
            duration = 200
            start()
        }
    }

    inner class UnitAdapter(list:List<PractiseFromBookBean.SectionInfo>): BaseQuickAdapter<PractiseFromBookBean.SectionInfo, BaseViewHolder>(com.belvatia.xxb.literacy.R.layout.layout_practise_unit_item, list){
        override fun convert(helper: BaseViewHolder, info: PractiseFromBookBean.SectionInfo?) {
            helper.itemView.run {
                info?.run {
                    // Each grid row holds nine words, and the grid's adapter is rebuilt from
                    // getNeedShowList on every bind.
                    findViewById<RecyclerView>(R.id.practise_unit_recycle)?.layoutManager = GridLayoutManager(mContext,9)
                    findViewById<RecyclerView>(R.id.practise_unit_recycle)?.adapter = WordAdapter(getNeedShowList())
                    // Every bind resets the toggle state from isOpen, so both the grid visibility
                    // set just below and the first header tap start from that stored value.
                    currentIsOpen = isOpen
                    (findViewById<ConstraintLayout>(R.id.practise_unit_recycle_cl))?.visibility = if(isOpen) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.practise_unit_old_iv)?.visibility = if(isCurrent) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.practise_unit_vip_iv)?.visibility = if(isVip) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.practise_unit_title_tv)?.text = sectionTitle

                    // The state is flipped before the animation runs, so the first tap on an open
                    // section closes it.
                    findViewById<ConstraintLayout>(R.id.practise_unit_top_cl).setClickListener {
                        currentIsOpen = !currentIsOpen
                        runGroupAnimation(findViewById<ConstraintLayout>(R.id.practise_unit_recycle_cl),currentIsOpen)
                    }
                    // Passes the tap on to the outer adapter's listener, if one is set.
                    findViewById<LinearLayout>(R.id.practise_unit_start_ll).setClickListener {
                        getSectionClickListener()?.invoke(this)
                    }
                    // Hides the divider under the last section only; with 3 sections, that is the
                    // row at position 2. INVISIBLE keeps the divider's space, so the last row is
                    // as tall as the others.
                    findViewById<View>(R.id.practise_unit_bottom_line)?.visibility = if(helper.adapterPosition==data.size-1)View.INVISIBLE else View.VISIBLE
                }
            }

        }
    }

    inner class WordAdapter(list: List<UserPractiseInfoBean.Word>): BaseQuickAdapter<UserPractiseInfoBean.Word, BaseViewHolder>(com.belvatia.xxb.literacy.R.layout.layout_practise_word_item, list){
        override fun convert(helper: BaseViewHolder, word: UserPractiseInfoBean.Word?) {
            helper.itemView.run {
                word?.run {
                    // A word flagged isShowEnd shows the placeholder image in place of its text.
                    // The text below is still assigned but stays hidden.
                    if(isShowEnd){
                        findViewById<ImageView>(R.id.practise_word_item_hold_iv)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.practise_word_item_tv)?.visibility = View.GONE
                    }else{
                        findViewById<ImageView>(R.id.practise_word_item_hold_iv)?.visibility = View.GONE
                        findViewById<TextView>(R.id.practise_word_item_tv)?.visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.practise_word_item_tv).text = this.word
                }
            }
        }
    }

}
