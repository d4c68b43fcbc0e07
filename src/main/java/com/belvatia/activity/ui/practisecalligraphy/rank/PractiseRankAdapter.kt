/*
 * Binds each RankInfo row of the ranking list. convert first hides both rank views, then shows a
 * medal image for ranks 1 to 3 or the rank text otherwise. It then loads the avatar, sets the name
 * after layout with a width cap, colors the duration by rank, toggles the VIP icon, and gives only
 * the last row a bottom margin. Every view is reset on each bind because rows are recycled.
 */
package com.belvatia.activity.ui.practisecalligraphy.rank

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.UserPractiseRankListBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.utils.ScreenUtils
import com.makeramen.roundedimageview.RoundedImageView

class PractiseRankAdapter(list: MutableList<UserPractiseRankListBean.RankInfo>) :
    BaseQuickAdapter<UserPractiseRankListBean.RankInfo, BaseViewHolder>(
        com.belvatia.xxb.literacy.R.layout.layout_practise_rank_item, list
    ) {
    override fun convert(helper: BaseViewHolder, item: UserPractiseRankListBean.RankInfo?) {
        val itemView = helper.itemView
        item ?: return

        //排名数字或者图标
        itemView.findViewById<ImageView>(R.id.ranking_iv)?.visibility = View.INVISIBLE
        itemView.findViewById<TextView>(R.id.ranking_tv)?.visibility = View.GONE
        val rankImg =
            when (item.index.toInt()) {
                1 -> com.belvatia.xxb.literacy.R.mipmap.practise_rank_one_ic
                2 -> com.belvatia.xxb.literacy.R.mipmap.practise_rank_two_ic
                3 -> com.belvatia.xxb.literacy.R.mipmap.practise_rank_three_ic
                else -> null
            }
        if (rankImg == null) {
            itemView.findViewById<TextView>(R.id.ranking_tv)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.ranking_tv)?.text = item.index
        } else {
            itemView.findViewById<ImageView>(R.id.ranking_iv)?.visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.ranking_iv)?.setImageResource(rankImg)
        }

        //用户头像显示
        XXBImageLoader.getInstance().load(
            itemView.context,
            item.photo,
            itemView.findViewById<RoundedImageView>(R.id.practise_rank_item_av),
            com.belvatia.xxb.literacy.R.mipmap.ic_user_avatar_holder
        )
        //用户昵称显示
        itemView.findViewById<LinearLayout>(R.id.rank_item_ll)?.post {
            itemView.findViewById<TextView>(R.id.practise_rank_item_name)?.text = item.nickname ?: ""

            val left = itemView.findViewById<LinearLayout>(R.id.rank_item_ll).left
            val right = itemView.findViewById<LinearLayout>(R.id.rank_item_ll).right
            val screenWidth = ScreenUtils.getScreenWidth()

            // This reduces to right - left - 60dp; e.g. left 48 and right 1032 at 3x density give
            // 984 - 180 = 804px.
            val maxNameWidth = screenWidth - left - (screenWidth - right) - DimenUtils.dp2px(60f)

            itemView.findViewById<TextView>(R.id.practise_rank_item_name)?.maxWidth = maxNameWidth
        }

        //成绩显示
        itemView.findViewById<TextView>(R.id.practise_rank_item_duration)?.text = item.duration
        val color =
            when (item.index.toInt()) {
                1 -> Color.parseColor("#FFBF00")
                2 -> Color.parseColor("#969696")
                3 -> Color.parseColor("#FE956A")
                else -> Color.parseColor("#1A1A1A")
            }
        itemView.findViewById<TextView>(R.id.practise_rank_item_duration)?.setTextColor(color)

        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // user is VIP.
        itemView.findViewById<ImageView>(R.id.practise_ranl_vip_ic)?.visibility =
            if (item.isVIP) View.VISIBLE else View.INVISIBLE

        // 设置最后一个item的下边距
        val lp = itemView.layoutParams as? ViewGroup.MarginLayoutParams
        // Recycled rows need the margin reset to 0, and only the row at the last data position
        // gets 60dp.
        lp?.bottomMargin = if (helper.adapterPosition == data.size - 1) DimenUtils.dp2px(60f) else 0
    }
}
