/*
 * Hosts a scrolling catalog screen: a header cover, a toolbar that fades in as the content
 * scrolls, a list driven by an adapter the subclass supplies, and loading, empty and retry states
 * shown through LoadingLayout. onCreate sizes the header for the status bar and wires the clicks
 * and listeners. It then creates the adapter and helper, calls loadData and starts the presenter.
 * Two inner listeners share the cover view: one moves it and fades the toolbar on scroll, the
 * other scales it on over-pull and animates it back. The lightStatusBar flag records which bar
 * style is applied, so each switch runs once per crossing.
 */
package com.belvatia.activity.ui.index.base

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.R
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.OverScrollLayout

@SuppressLint("Registered")
abstract class BaseCatalogActivity<B, D: Any, H: BaseViewHolder, A: BaseQuickAdapter<D, H>, P: CatalogPresenter<B, D>>: BaseActivity(), CatalogView<D, A> {

    /**
     * Spring-back animation of the cover scale, held so that a new pull or onDestroy can cancel it
     * before its update listener writes the scale again.
     */
    private var animator: ValueAnimator? = null

    private var emptyView: View? = null
    protected var headView: View? = null
        private set
    protected var adapter: A? = null
        private set
    protected var helper: BookInfoBinder? = null
        private set
    /**
     * Never assigned in this class, so start() at the end of onCreate only reaches a presenter
     * that a subclass set before that point.
     */
    protected var presenter: P? = null

    // true 时状态栏为深色字体
    private var lightStatusBar = false
    private val scrollListener = ScrollAlphaListener()
    private val overScrollListener = CoverScaleListener()

    abstract fun onSwitchClick()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLoadingLayout(): LoadingLayout? = findViewById(R.id.loadingLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLoadingLayout()?.setEmptyImage(com.belvatia.xxb.literacy.R.mipmap.course_ic_course_list_empty)
        getLoadingLayout()?.setEmptyText("老师正在准备课程中...")
        getLoadingLayout()?.setEmptyLayout(com.belvatia.xxb.literacy.R.layout.layout_home_catalog_preschool_empty)
        // Retry goes through retryLoad, so a subclass override replaces the default presenter
        // retry.
        getLoadingLayout()?.setRetryListener(View.OnClickListener { retryLoad() })
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()
        // Adds the status bar height to the toolbar background, the header and the back button's
        // top margin so they clear the bar; with a 24px bar, for example, the toolbar becomes 44dp
        // plus 24px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
            val toolbarHeight = DimenUtils.dp2px(44f) + statusBarHeight
            findViewById<View>(R.id.toolbarBg).layoutParams.height = toolbarHeight
            findViewById<ConstraintLayout>(R.id.headCl).layoutParams.height = DimenUtils.dp2px(210f) + statusBarHeight
            val indexBack = findViewById<ImageView>(R.id.indexBack)
            (indexBack.layoutParams as ConstraintLayout.LayoutParams).apply {
                setMargins(leftMargin, topMargin + statusBarHeight, rightMargin, bottomMargin)
            }
        }
        findViewById<ImageView>(R.id.indexBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.indexSwitch).setOnClickListener {
            onSwitchClick()
        }
        findViewById<RecyclerView>(R.id.contentRecycler).layoutManager = LinearLayoutManager(this)
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(scrollListener)
        findViewById<OverScrollLayout>(R.id.overScrollLayout).setScrollListener(overScrollListener)
        if (headView == null) {
            headView = findViewById<ConstraintLayout>(R.id.headCl)
        }
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(com.belvatia.xxb.literacy.R.layout.layout_index_book_empty, findViewById<RecyclerView>(R.id.contentRecycler), false)
        }
        // The adapter exists before its click listener is set and before it is attached to the
        // list; positions where getItem gives null, or items canOpenItem rejects, never reach
        // onItemClick.
        adapter = createAdapter()
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.getItem(position)?.let { item ->
                if (canOpenItem(item)) {
                    onItemClick(item, position)
                }
            }
        }
        findViewById<RecyclerView>(R.id.contentRecycler).adapter = adapter
        helper = createHelper()
        // loadData runs after the adapter and helper exist and before presenter.start.
        loadData()
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the spring-back from updating the cover after the activity is
        // destroyed.
        animator?.cancel()
        presenter?.stop()
    }

    override fun showContent() {
        super.showContent()
        // Shown content restores the white back icon and light status-bar font, while loading
        // switches to the dark variant.
        applyDarkStatusBar()
    }

    override fun showContentLoading() {
        super.showContentLoading()
        applyLightStatusBar()
    }

    override fun showEmpty() {
        // Posted to the UI thread so callers on other threads can use it, including the
        // empty-state methods below.
        runOnUiThread {
            super.showEmpty()
        }
    }

    open fun retryLoad() {
        presenter?.retry()
    }

    override fun provideLayout() = com.belvatia.xxb.literacy.R.layout.activity_base_catalog

    override fun enableToolbar() = false

    protected fun resetAndShowContent() {
        runOnUiThread {
            // Refreshes the list, scrolls back to the top and resets the stored cover scale, so
            // the next release starts from 1.
            adapter?.notifyDataSetChanged()
            findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
            overScrollListener.scale = 1f
            showContent()
        }
    }

    override fun showPreparingEmpty() {
        runOnUiThread {
            getLoadingLayout()?.setEmptyText("老师正在准备课程中...")
            showEmpty()
            // This state hides the empty layout's button, while the preschool state below wires
            // that button to onSwitchClick.
            getLoadingLayout()?.hideButton(com.belvatia.xxb.literacy.R.layout.layout_home_catalog_preschool_empty, com.belvatia.xxb.literacy.R.id.empty_btn)
        }
    }

    override fun showPreschoolEmpty() {
        runOnUiThread {
            getLoadingLayout()?.setEmptyText("幼儿园大班暂无统一课本\n建议您预习一年级内容")
            showEmpty()
            getLoadingLayout()?.setButtonClickListener(com.belvatia.xxb.literacy.R.layout.layout_home_catalog_preschool_empty, com.belvatia.xxb.literacy.R.id.empty_btn, View.OnClickListener { onSwitchClick() })
        }
    }

    override fun enableLightStatusBar() = false

    private fun applyLightStatusBar() {
        // The guard keeps repeated scroll callbacks from reinitializing ImmersionBar on every
        // event.
        if (lightStatusBar) {
            return
        }
        findViewById<ImageView>(R.id.indexBack).setImageResource(com.belvatia.xxb.literacy.R.mipmap.ic_toolbar_back_black)
        findViewById<TextView>(R.id.indexSwitch).setTextColor(ContextCompat.getColor(this, com.belvatia.xxb.literacy.R.color.colorPrimaryText))
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true, 0.2f)
        immersionBar.init()
        lightStatusBar = true
    }

    private fun applyDarkStatusBar() {
        if (!lightStatusBar) {
            return
        }
        findViewById<ImageView>(R.id.indexBack).setImageResource(com.belvatia.xxb.literacy.R.mipmap.ic_toolbar_back_white)
        findViewById<TextView>(R.id.indexSwitch).setTextColor(Color.WHITE)
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()
        lightStatusBar = false
    }

    inner class ScrollAlphaListener : NestedScrollView.OnScrollChangeListener {

        /**
         * Scroll distance over which the toolbar goes from transparent to opaque.
         */
        private val fadeDistance = DimenUtils.dp2px(158f)

        override fun onScrollChange(scrollView: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
            // Example: a y of half the fade distance gives percent 0.5, alpha 0.5 and the light
            // status bar; beyond the fade distance, percent stays at 1.
            var percent = (Math.abs(y) * 1.0f) / fadeDistance
            if (percent > 1) {
                percent = 1f
            }
            findViewById<View>(R.id.toolbarBg).alpha = percent
            findViewById<View>(R.id.toolbarShadow).alpha = percent
            if (percent < 0.5f) {
                applyDarkStatusBar()
            } else {
                applyLightStatusBar()
            }
            // Shifts the cover up by the scroll offset so it moves with the content.
            findViewById<ImageView>(R.id.cover).translationY = -y.toFloat()
        }
    }

    inner class CoverScaleListener : OverScrollLayout.OverScrollListener {

        /**
         * Current cover scale, 1 at rest; onRelease reads it to decide whether to animate.
         */
        var scale = 1f
        private val scaleRange = DimenUtils.dp2px(210f)

        override fun onPull(distance: Float) {
            // A new pull interrupts the spring-back, so the animation and the finger do not both
            // write the scale.
            if (animator?.isRunning == true) {
                animator?.cancel()
            }
            // Only negative distances scale the cover; a pull of -105dp, for example, gives 1 +
            // 105dp * 2 / 210dp = 2.
            if (distance < 0) {
                scale = 1 + Math.abs(distance) * 2.0f / scaleRange
                findViewById<ImageView>(R.id.cover).scaleX = scale
                findViewById<ImageView>(R.id.cover).scaleY = scale
            }
        }

        override fun onRelease(distance: Int) {
            if (animator?.isRunning == true) {
                animator?.cancel()
            }
            // Nothing to animate when the cover is not enlarged.
            if (scale <= 1) {
                return
            }
            // Animates from the current scale back to 1 over 500 ms, writing each step into scale
            // and onto the cover.
            animator = ValueAnimator.ofFloat(scale, 1f).apply {
                duration = 500
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation ->
                    scale = animation.animatedValue as Float
                    findViewById<ImageView>(R.id.cover).scaleX = scale
                    findViewById<ImageView>(R.id.cover).scaleY = scale
                }
            }
            animator?.start()
        }
    }
}
