/*
 * Builds an abstract catalog screen: a cover image header above a recycler list inside a nested
 * scroll view, with a toolbar that fades in as the page scrolls and a cover that stretches when
 * pulled. onViewCreated wires the scroll and pull listeners, gets the adapter and helper from
 * createAdapter and createHelper, calls loadData and only then starts the presenter, which is
 * stopped again in onDestroyView. The presenter answers through CatalogView callbacks for the
 * title, tips, empty states and banners, and several of these post to the UI thread first. The
 * lightStyle flag and the shared animator keep the scroll, pull and style changes consistent
 * between calls.
 */
package com.belvatia.activity.ui.index.base.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.track.EventTracker
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.index.base.BookInfoBinder
import com.belvatia.activity.ui.index.base.CatalogPresenter
import com.belvatia.activity.ui.index.base.CatalogView
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.OverScrollLayout
import com.belvatia.activity.widget.dialog.HomeImageOperateDialog
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.fragment_base_catalog.*
import kotlin.math.abs

/**
 * Type parameter A must be a BaseQuickAdapter over D and H, and P a CatalogPresenter over B and D,
 * so the adapter and presenter share an item type.
 */
@SuppressLint("Registered")
abstract class BaseCatalogFragment<B, D, H : BaseViewHolder, A : BaseQuickAdapter<D, H>, P : CatalogPresenter<B, D>> : BaseFragment(),
    CatalogView<D, A> {

    /**
     * Kept so that a new pull, a new release or onDestroy can cancel a shrink animation that is
     * still running.
     */
    private var animator: ValueAnimator? = null
    protected var headView: View? = null
        private set
    private var emptyView: View? = null
    protected var adapter: A? = null
        private set
    protected var helper: BookInfoBinder? = null
        private set
    protected var presenter: P? = null
    /**
     * Starts false, which matches the statusBarDarkFont(false) call in onViewCreated, and guards
     * both style methods so each style is applied only on a change.
     */
    private var lightStyle = false
    private var imageDialog: HomeImageOperateDialog? = null

    abstract fun onSwitchClick()

    private val scrollListener = object : NestedScrollView.OnScrollChangeListener {
        // The scroll distance over which the toolbar goes from transparent to opaque.
        private val threshold = DimenUtils.dp2px(158f)

        override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // For example, with a threshold of 474 px, a scrollY of 237 gives 0.5, which already
            // picks the light style, and any scrollY above 474 is clamped to 1.
            var progress = abs(scrollY) / threshold.toFloat()
            if (progress> 1f) {
                progress = 1f
            }
            toolbarBg.alpha = progress

            toolbarShadow.alpha = progress

            if (progress < 0.5f) {
                applyDarkStyle()
            } else {
                applyLightStyle()
            }

            // Moves the cover up by the full scroll amount, so it leaves the screen together with
            // the content.
            cover.translationY = (-1 * scrollY).toFloat()
        }
    }

    private val pullListener = PullListener()

    inner class PullListener : OverScrollLayout.OverScrollListener {
        // Uses the same 210 dp as the header height set in onViewCreated.
        private val maxOffset = DimenUtils.dp2px(210f)
        var scale = 1.0f
        override fun onPull(distance: Float) {
            // Cancels a running shrink so it doesn't overwrite the scale that this pull sets.
            animator?.let { if (it.isRunning) it.cancel() }
            // Only negative distances enlarge the cover, and other values leave scale unchanged.
            // For example, a pull of half of maxOffset gives 1 + 2 × 0.5 = 2.0.
            if (distance < 0) {
                //图片放大倍数 = 1 + (下拉距离 * 2 / 总距离)
                scale = 1 + 2f * abs(distance) / maxOffset
                cover.scaleX = scale
                cover.scaleY = scale
            }
        }

        override fun onRelease(distance: Int) {
            animator?.let { if (it.isRunning) it.cancel() }
            // Nothing to animate when the cover was never enlarged.
            if (scale <= 1) return
            // Animates from the current scale back to 1 over 500 ms and writes each frame into
            // scale, so a pull during the animation continues from the value on screen.
            animator = ValueAnimator.ofFloat(scale, 1f).apply {
                duration = 500L
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    scale = it.animatedValue as Float
                    cover.scaleX = scale
                    cover.scaleY = scale
                }
                start()
            }
        }
    }

    private fun applyLightStyle() {
        // The guard makes ImmersionBar re-init only when the style actually changes, not on every
        // scroll event.
        if (!lightStyle) {
            indexBack.setImageResource(R.mipmap.home_b_ic)
            hold_iv.setImageResource(R.mipmap.ight_top_dowm_b_ic)
            // context!! throws if the fragment is detached when a scroll event arrives.
            indexSwitch.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimaryText))
            val bar = ImmersionBar.with(this)
            bar.statusBarDarkFont(true, 0.2f)
            bar.init()
            lightStyle = true
        }
    }

    private fun applyDarkStyle() {
        if (lightStyle) {
            indexBack.setImageResource(R.mipmap.home_w_ic)
            hold_iv.setImageResource(R.mipmap.right_top_dowm_w_ic)
            indexSwitch.setTextColor(Color.WHITE)
            val bar = ImmersionBar.with(this)
            bar.statusBarDarkFont(false)
            bar.init()
            lightStyle = false
        }
    }

    override fun showBookTitle(title: String) {
        indexSwitch?.let {
            it.text = title
        }
    }

    override fun showPreparingEmpty() {
        // If the fragment has no activity, the whole update is dropped.
        activity?.runOnUiThread {
            getLoadingLayout()?.apply {
                setEmptyText("老师正在准备课程中...")
            }
            showEmpty()
            getLoadingLayout()?.apply {
                hideButton(R.layout.layout_home_catalog_preschool_empty, R.id.empty_btn)
            }
        }
    }

    override fun showTip(str: String) {
        // Called from the presenter's parsing, off the main thread.
        activity?.runOnUiThread {
            total_word_tv?.text = str
            total_word_tv?.visibility = View.VISIBLE
        }
    }

    override fun showPreschoolEmpty() {
        activity?.runOnUiThread {
            getLoadingLayout()?.apply {
                setEmptyText("幼儿园大班暂无统一课本\n建议您预习一年级内容")
            }
            showEmpty()
            getLoadingLayout()?.apply {
                // The empty-state button runs the same action as tapping the title switch.
                setButtonClickListener(R.layout.layout_home_catalog_preschool_empty, R.id.empty_btn, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onSwitchClick()
                    }
                })
            }
        }
    }

    /**
     * The synthetic view reference is null while no view exists, which is why every caller uses ?.
     */
    override fun getLoadingLayout(): LoadingLayout? {
        return loadingLayout
    }

    override fun provideLayout(): Int = R.layout.fragment_base_catalog

    /**
     * The retry listener set in onViewCreated calls this method, so subclasses can change what a
     * retry does.
     */
    open fun refreshData() {
        presenter?.retry()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards each result to the presenter after the fragment's own handling.
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        animator?.cancel()
    }

    // Paired with presenter.start in onViewCreated, so a recreated view starts it again.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Whenever the fragment becomes visible, this resets the status bar to dark font with a
        // black navigation bar and records a page view.
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true, 0.2f)
        bar.navigationBarColor(R.color.black)
        bar.init()
        EventTracker.track("a_page_literacy_home")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getLoadingLayout()?.apply {
            setEmptyImage(R.mipmap.course_ic_course_list_empty)
        }
        getLoadingLayout()?.apply {
            setEmptyText("老师正在准备课程中...")
        }
        getLoadingLayout()?.apply {
            setEmptyLayout(R.layout.layout_home_catalog_preschool_empty)
        }
        getLoadingLayout()?.apply {
            setRetryListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    refreshData()
                }
            })
        }
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(false)
        bar.init()
        // Adds the status bar height to the toolbar, the header and the back button's top margin
        // so that they clear the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val barHeight = ImmersionBar.getStatusBarHeight(this)
            val headHeight = DimenUtils.dp2px(44f) + barHeight
            toolbarBg.layoutParams.height = headHeight
            headCl.layoutParams.height = DimenUtils.dp2px(210f) + barHeight
            val params = indexBack.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(params.leftMargin, params.topMargin + barHeight, params.rightMargin, params.bottomMargin)
        }
        indexSwitch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSwitchClick()
            }
        })
        contentRecycler.layoutManager = LinearLayoutManager(context)
        scrollView.setOnScrollChangeListener(scrollListener)
        overScrollLayout.setScrollListener(pullListener)
        // Assigned only when still null.
        if (headView == null) {
            headView = headCl
        }
        if (emptyView == null) {
            // Inflated only once, parented to contentRecycler but not attached to it.
            emptyView = LayoutInflater.from(context).inflate(R.layout.layout_index_book_empty, contentRecycler, false)
        }
        // A new adapter is created every time the view is created and then set on the new
        // recycler.
        adapter = createAdapter()
        // Looks up the clicked item and calls onItemClick only when it exists and canOpenItem
        // accepts it.
        adapter?.setOnItemClickListener { _, _, position ->
            val data = this.adapter?.getItem(position)
            if (data != null && canOpenItem(data)) {
                onItemClick(data, position)
            }
        }
        contentRecycler.adapter = adapter
        helper = createHelper()
        // loadData runs before presenter.start, in that order.
        loadData()
        presenter?.start()
    }

    override fun onVisible() {
        super.onVisible()
        // Resumes the presenter each time the fragment becomes visible; start happens once per
        // view.
        presenter?.resume()
    }

    override fun showContent() {
        super.showContent()
        // Content shows the dark style over the cover, while loading switches to the light style.
        applyDarkStyle()
    }

    override fun showContentLoading() {
        super.showContentLoading()
        applyLightStyle()
    }

    protected fun refreshContent() {
        activity?.runOnUiThread {
            adapter?.notifyDataSetChanged()
            scrollView.smoothScrollTo(0, 0)
            // Only the stored pull scale is reset to 1, so the next release starts from the new
            // value; the cover's own scale is not touched here.
            pullListener.scale = 1.0f
            showContent()
        }
    }

    /**
     * A null banner hides the slot. If the slot is already visible, the call returns early, so the
     * image is loaded and the click listener set only when the slot first becomes visible.
     */
    override fun onBannerShown(banner: BannerImagesBean.Banner?) {
        if (null == banner) {
            mid_banner_cl.visibility = View.GONE
            return
        }

        if (mid_banner_cl?.visibility == View.VISIBLE) {
            return
        }

        mid_banner_cl.visibility = View.VISIBLE
        XXBImageLoader.getInstance().load(context, banner.image.url, single_banner, ImageLoadScaleType.TYPE_FIT_XY)
        single_banner?.setOnClickListener {
            // as? yields null when the host is not a BaseActivity, and that null is passed on to
            // jumpByBanner.
            JumpUtils.jumpByBanner(activity as? BaseActivity, banner)
        }
    }

    override fun showBannerDialog(banner: BannerImagesBean.Banner?) {
        super.showBannerDialog(banner)

        // A null banner hides any existing dialog instead of dismissing it.
        if (null == banner) {
            imageDialog?.hide()
            return
        }

        if (imageDialog?.isShowing == true) {
            return
        }

        // A new dialog is built whenever none is showing. The cast throws if the host is not a
        // BaseActivity, and tapping outside the dialog does not close it.
        imageDialog = HomeImageOperateDialog(activity as BaseActivity)
        imageDialog?.apply {
            init(banner)
            setCanceledOnTouchOutside(false)
            show()
        }
    }
}
