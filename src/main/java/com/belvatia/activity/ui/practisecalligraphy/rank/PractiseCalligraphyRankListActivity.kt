/*
 * Shows the calligraphy practice check-in ranking. onCreate fits the title bar under the status
 * bar, wires the retry view and the back button, and sets up the list. It then creates the view
 * model, observes pageData and starts the first load. Each emitted Data fills the header with
 * today's date and the user's avatar, name, rank and day count, and hands rankList to a
 * PractiseRankAdapter that is built once and refilled on later loads. initViews runs before
 * initViewModel, so the list already has its layout manager when data first arrives.
 */
package com.belvatia.activity.ui.practisecalligraphy.rank

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.UserPractiseRankListBean
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.extensions.setAbsoluteSize
import com.belvatia.activity.extensions.setBold
import com.belvatia.activity.extensions.setForegroundColor
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DateUtils
import com.belvatia.activity.utils.DimenUtils
import com.makeramen.roundedimageview.RoundedImageView

//练字打卡排行榜页面
class PractiseCalligraphyRankListActivity : BaseActivity() {

    companion object {
        /**
         * A null context makes this a no-op, and the screen reads no extras, so nothing else needs
         * passing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PractiseCalligraphyRankListActivity::class.java))
        }
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun enableMultiStatus(): Boolean {
        return true
    }

    /**
     * Assigned in initViewModel; the retry listener reads it only when clicked, after onCreate has
     * finished.
     */
    lateinit var viewModel: PractiseCalligraphyRankListViewModel
    /**
     * Stays null until the first non-null rankList arrives, and bindData uses that to choose
     * between creating the adapter and replacing its data.
     */
    private var adapter: PractiseRankAdapter? = null

    override fun provideLayout(): Int {
        return com.belvatia.xxb.literacy.R.layout.activity_practise_calligraphy_rank_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first init applies default immersion, and initStatusBar then re-inits it with a dark
        // status bar font.
        ImmersionBar.with(this).init()
        initStatusBar()
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        //设置高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The title bar grows by the status bar height and pads its top by the same amount, so
            // its 44dp of content sits below the status bar; e.g. at 3x density with a 72px status
            // bar the height is 132 + 72 = 204px, with 72px of top padding.
            findViewById<ConstraintLayout>(R.id.practise_rank_title_cl).layoutParams.height =
                DimenUtils.dp2px(44f) + statusBarHeight
            findViewById<ConstraintLayout>(R.id.practise_rank_title_cl).setPadding(
                0,
                statusBarHeight,
                0,
                0
            )
        }

        setRetryClickListener(View.OnClickListener {
            viewModel.loadPageData()
        })

        initViews()

        initViewModel()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.practise_back_iv)?.setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rank_recycle).layoutManager =
            LinearLayoutManager(this)

    }

    private fun initViewModel() {
        // The view model is scoped to this activity, so it and its pageData outlive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(PractiseCalligraphyRankListViewModel::class.java)
        bindViewModel(viewModel)
        viewModel.pageData.observe(this, Observer { data ->
            bindData(data)
        })

        viewModel.loadPageData()
    }

    private fun initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init()

    }

    private fun bindData(data: UserPractiseRankListBean.Data?) {
        data?.myselfInfo?.let { info ->
            //日期显示
            findViewById<TextView>(R.id.rank_date_tv)?.apply {
                // The date is the device's current date, not a value from the response.
                text = DateUtils.now().toString("yyyy.MM.dd")
            }
            //用户头像昵称显示
            XXBImageLoader.getInstance().load(
                this,
                info.photo,
                findViewById<RoundedImageView>(R.id.rank_user_iv),
                com.belvatia.xxb.literacy.R.mipmap.ic_user_avatar_holder
            )
            findViewById<TextView>(R.id.user_name)?.apply {
                // The name comes from the app-wide user, while the avatar comes from the response.
                text = AppLike.getInstance().getUserName()
            }
            //用户排名显示
            findViewById<TextView>(R.id.my_rank_tv)?.apply {
                // Only the rank digits get the color, bold and size 26; e.g. index "12" gives
                // "12名" with characters 0 to 2 styled and 名 left plain.
                val preStr = "${info.index}名"
                val myIndex = preStr.toSpannable()
                myIndex.setForegroundColor("#3BA1FF", 0, info.index.length)
                myIndex.setBold(0, info.index.length)
                myIndex.setAbsoluteSize(26, 0, info.index.length)
                text = myIndex
            }
            //总时长排名显示
            findViewById<TextView>(R.id.my_total_tv)?.apply {
                // The day count gets the same styling, measured on duration.toString(); e.g.
                // duration 7 gives "7天" with only the 7 styled.
                val preStr = "${info.duration}天"
                val duration = preStr.toSpannable()
                duration.setForegroundColor(
                    "#3BA1FF",
                    0,
                    info.duration.toString().length
                )
                duration.setBold(0, info.duration.toString().length)
                duration.setAbsoluteSize(26, 0, info.duration.toString().length)
                text = duration
            }
        }

        //列表内容显示
        data?.rankList?.let { rankList ->
            if (adapter == null) {
                adapter =
                    PractiseRankAdapter(
                        rankList.toMutableList()
                    )

                findViewById<RecyclerView>(R.id.rank_recycle).adapter = adapter
            } else {
                adapter?.replaceData(rankList)
            }
        }
    }
}
