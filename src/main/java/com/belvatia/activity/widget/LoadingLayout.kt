/*
 * A FrameLayout that switches between a content view and lazily inflated loading, empty and error
 * layouts, showing exactly one of them at a time, and that reports horizontal swipes. The
 * constructor reads layout ids, images, texts and text styling from styled attributes into fields,
 * and each show method passes a layout id to showLayout. showLayout hides every cached view and
 * then inflates, caches and reveals the requested one. The setters update these fields and patch a
 * layout only if it has already been inflated; otherwise the field is applied when the layout is
 * first inflated. The content view comes from the first XML child in onFinishInflate or from
 * wrapView.
 */
package com.belvatia.activity.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.belvatia.activity.R.styleable
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.xxb.literacy.R

class LoadingLayout : FrameLayout {

    /**
     * Layout resource ids; -1 means unset, and contentLayoutId holds the content view's own view
     * id rather than a layout resource.
     */
    private var emptyLayoutId = -1
    private var loadingLayoutId = -1
    private var errorLayoutId = -1
    private var contentLayoutId = -1
    /**
     * An image id of -1 means no image, so the matching icon is made invisible when its layout is
     * inflated.
     */
    private var emptyImageId = -1
    private var emptyText: CharSequence? = null
    private var errorImageId = -1
    private var errorText: CharSequence? = null
    private var networkErrorImageId = -1
    private var textColor: Int = 0
    private var textSize: Int = 0

    /**
     * Cache of attached child views keyed by layout id; each layout is inflated at most once while
     * it stays in this map.
     */
    private val views = HashMap<Int, View>()

    private var inflater: LayoutInflater? = null

    private var clickListener: View.OnClickListener? = null
    private var emptyListener: OnInflateListener? = null
    private var errorListener: OnInflateListener? = null

    /**
     * Minimum horizontal travel, in pixels, between down and up for a swipe to be reported.
     */
    var swipeDistance = 200

    private var downX = 0f //手指按下时的x坐标
    private var downY = 0f //手指按下时的y坐标

    /**
     * Called with true for a rightward swipe and false for a leftward one.
     */
    var onCustomMoveListener: ((isRight: Boolean) -> Unit)? = null

    constructor(context: Context): this(context, null, R.attr.styleLoadingLayout)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, R.attr.styleLoadingLayout)

    /**
     * Attributes not set in XML fall back to the defStyleAttr theme attribute and then to the
     * LoadingLayout_Style style, and finally to the defaults passed to each getter.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflater = LayoutInflater.from(context)
        val typedArray = context.obtainStyledAttributes(attrs,
                styleable.LoadingLayout, defStyleAttr, R.style.LoadingLayout_Style)

        emptyImageId = typedArray.getResourceId(styleable.LoadingLayout_llEmptyImage, -1)
        emptyText = typedArray.getString(styleable.LoadingLayout_llEmptyText)
        errorImageId = typedArray.getResourceId(styleable.LoadingLayout_llErrorImage, -1)
        errorText = typedArray.getString(styleable.LoadingLayout_llErrorText)
        networkErrorImageId = typedArray.getResourceId(styleable.LoadingLayout_llNetworkErrorImage,
                R.mipmap.ic_network_error)

        textColor = typedArray.getColor(styleable.LoadingLayout_llTextColor,
                ContextCompat.getColor(context, R.color.colorAccent))
        // The size stays in pixels and is later applied with COMPLEX_UNIT_PX, so it is not scaled
        // again.
        textSize = typedArray.getDimensionPixelSize(styleable.LoadingLayout_llTextSize,
                DimenUtils.dp2px(16f))
        emptyLayoutId = typedArray.getResourceId(styleable.LoadingLayout_llEmptyLayout,
                R.layout._loading_layout_empty)

        loadingLayoutId = typedArray.getResourceId(styleable.LoadingLayout_llLoadingLayout,
                R.layout._loading_layout_loading)

        errorLayoutId = typedArray.getResourceId(styleable.LoadingLayout_llErrorLayout,
                R.layout._loading_layout_error)
        typedArray.recycle()
    }

    /**
     * Returns the cached view if present; otherwise it inflates the layout against this parent for
     * its LayoutParams, attaches it as GONE, caches it and fills in the empty or error details.
     */
    private fun inflateLayout(layoutId: Int): View {
        if (views.containsKey(layoutId)) {
            return views[layoutId]!!
        }

        val layout = inflater?.inflate(layoutId, this, false)
        layout?.visibility = View.GONE
        addView(layout)
        views[layoutId] = layout!!

        // The branch is chosen by comparing with the current ids, so a layout inflated under an id
        // that no longer matches either field gets no image or text setup.
        when (layoutId) {
            emptyLayoutId -> {
                val emptyIcon = layout.findViewById<View>(R.id.empty_image) as? ImageView
                val emptyTextView = layout.findViewById<View>(R.id.empty_text) as? TextView
                if (emptyImageId != -1) { // 有图片资源，显示图片和文案
                    emptyIcon?.setImageResource(emptyImageId)
                    emptyIcon?.visibility = View.VISIBLE
                    emptyTextView?.text = emptyText
                    emptyTextView?.setTextColor(textColor)
                    emptyTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                } else {// 无图片资源，隐藏图片，显示文案
                    emptyIcon?.visibility = View.INVISIBLE
                    emptyTextView?.visibility = View.VISIBLE
                    emptyTextView?.text = emptyText
                    emptyTextView?.setTextColor(textColor)
                    emptyTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                }
                emptyListener?.onInflated(layout)
            }
            errorLayoutId -> {
                val errorIcon = layout.findViewById<View>(R.id.error_image) as? ImageView
                val errorTextView = layout.findViewById<View>(R.id.error_text) as? TextView
                if (errorImageId != -1) {
                    errorIcon?.setImageResource(errorImageId)
                    errorIcon?.visibility = View.VISIBLE
                } else {
                    errorIcon?.visibility = View.INVISIBLE
                    errorTextView?.visibility = View.VISIBLE
                    errorTextView?.text = errorText
                    errorTextView?.setTextColor(textColor)
                    errorTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                }
                // The retry button forwards to retryClickListener, which reads clickListener on
                // every click, so setRetryListener works even after inflation.
                layout.findViewById<View>(R.id.retry_button).setOnClickListener(retryClickListener)
                errorListener?.onInflated(layout)
            }
        }
        return layout
    }

    /**
     * Dropping the view from both the cache and the hierarchy makes the next show call inflate the
     * new layout id.
     */
    private fun removeLayout(layoutId: Int) {
        if (views.containsKey(layoutId)) {
            val v = views.remove(layoutId)
            removeView(v)
        }
    }

    /**
     * The content view is registered in the same cache, so showLayout hides and shows it like the
     * other layouts without inflating it.
     */
    private fun setContentView(view: View) {
        contentLayoutId = view.id
        views[contentLayoutId] = view
    }

    /**
     * Chainable; the old empty layout is discarded only when the id actually changes.
     */
    fun setEmptyLayout(@LayoutRes layoutId: Int): LoadingLayout {
        if (emptyLayoutId != layoutId) {
            removeLayout(emptyLayoutId)
            emptyLayoutId = layoutId
        }
        return this
    }

    /**
     * The id is stored for a later inflation and also pushed to an empty layout that is already
     * inflated.
     */
    fun setEmptyImage(@DrawableRes resId: Int): LoadingLayout {
        emptyImageId = resId
        setImageResource(emptyLayoutId, R.id.empty_image, resId)
        return this
    }

    fun setEmptyText(value: String): LoadingLayout {
        emptyText = value
        setText(emptyLayoutId, R.id.empty_text, value)
        return this
    }

    fun setErrorLayout(layoutId: Int) {
        errorLayoutId = layoutId
    }

    fun setErrorImage(@DrawableRes resId: Int): LoadingLayout {
        errorImageId = resId
        setImageResource(errorLayoutId, R.id.error_image, resId)
        return this
    }

    fun setErrorText(value: String): LoadingLayout {
        errorText = value
        setText(errorLayoutId, R.id.error_text, value)
        return this
    }

    fun setRetryListener(listener: View.OnClickListener): LoadingLayout {
        clickListener = listener
        return this
    }

    fun showLoading() {
        showLayout(loadingLayoutId)
    }

    /**
     * The user's listener receives a newly created View, not the retry button that was clicked.
     */
    private val retryClickListener = OnClickListener {
        clickListener?.apply {
            this.onClick(View(context))
        }
    }

    /**
     * Relies on a content view having been registered by onFinishInflate or wrapView.
     */
    fun showContent() {
        showLayout(contentLayoutId)
    }

    fun showNetworkError() {
        // The general error's image is kept, so a later showError shows its own image again.
        val generalErrorImageId = errorImageId
        if (networkErrorImageId!= -1) {
            // setErrorImage also overwrites errorImageId, so an error layout inflated by the next
            // line picks up the network image.
            setErrorImage(networkErrorImageId)
        }
        showLayout(errorLayoutId)
        errorImageId = generalErrorImageId
        // The text is set after showLayout, because setText only reaches a layout that is already
        // inflated.
        setErrorText("无网了...刷新试试吧～")
    }

    fun showError() {
        if (errorImageId != -1) {
            setErrorImage(errorImageId)
        } else {
            // With no error image configured, resource 0 clears any image left by an earlier
            // network error.
            setImageResource(errorLayoutId, R.id.error_image, 0)
        }
        showLayout(errorLayoutId)
        setErrorText("啊哦...出错了")
    }

    fun showEmpty() {
        showLayout(emptyLayoutId)
    }

    /**
     * Everything in the cache is hidden first, so only the requested layout stays visible; an
     * unknown id is inflated on first use.
     */
    fun showLayout(layoutId: Int) {
        views.values.forEach { it.visibility = View.GONE }
        inflateLayout(layoutId).visibility = View.VISIBLE
    }

    /**
     * Does nothing if the layout has not been inflated; the cast throws if the view with that id
     * is not a TextView.
     */
    private fun setText(layoutId: Int, viewId: Int, text: CharSequence) {
        if (views.containsKey(layoutId)) {
            val layout = views[layoutId]
            val textView = layout?.findViewById<View>(viewId) as TextView
            textView.text = text
        }
    }

    private fun setImageResource(layoutId: Int, viewId: Int, resId: Int) {
        if (views.containsKey(layoutId)) {
            val layout = views[layoutId]
            val imageView = layout?.findViewById<View>(viewId) as ImageView
            imageView.setImageResource(resId)
        }
    }

    /**
     * Applies only to an inflated layout; a view that is not a CommonShapeButton is ignored, and a
     * matching one is made visible.
     */
    fun setButtonClickListener(layoutId: Int, viewId: Int, listener: OnClickListener) {
        if (views.containsKey(layoutId)) {
            val layout = views[layoutId]
            val shapeButton = layout?.findViewById<View>(viewId) as? CommonShapeButton
            shapeButton?.setOnClickListener(listener)
            shapeButton?.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    fun hideButton(layoutId: Int, viewId: Int) {
        if (views.containsKey(layoutId)) {
            val layout = views[layoutId]
            val shapeButton = layout?.findViewById<View>(viewId) as? CommonShapeButton
            shapeButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * Swipes are only observed, never consumed: every path ends in super.dispatchTouchEvent, so
     * children still get all events.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                // A mostly vertical gesture ends here without a callback.
                val moveY = (ev.y - downY).toInt() //偏移量
                val moveX = (ev.x - downX).toInt() //偏移量

                if (Math.abs(moveY) > Math.abs(moveX)) { //如果是纵向移动，不走了
                    return super.dispatchTouchEvent(ev)
                }

                //往右滑动：大于等于swipeDistance
                if (ev.x > downX) {
                    var xFinal = ev.x - downX
                    // Example: down at x=100, up at x=350 with a vertical change of 30 gives
                    // moveX=250, which beats 30 and is at least 200, so the callback gets true.
                    if (Math.abs(xFinal) >= swipeDistance) {
                        onCustomMoveListener?.invoke(true)
                    }
                }
                //往左滑动：大于等于swipeDistance
                if (ev.x < downX) {
                    var xFinal = ev.x - downX
                    if (Math.abs(xFinal) >= swipeDistance) {
                        onCustomMoveListener?.invoke(false)
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * When inflated from XML, only the first child survives as the content view, and the loading
     * layout is shown at once.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount == 0) return

        // 只保留第一个子View作为内容
        if (childCount > 1) {
            removeViews(1, childCount - 1)
        }

        val view = getChildAt(0)
        setContentView(view)
        showLoading()
    }

    companion object {

        /**
         * Wraps the first child of the activity's android.R.id.content container.
         */
        fun wrapActivity(activity: Activity): LoadingLayout {
            val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
            val contentView = rootView.getChildAt(0)
            return wrapView(contentView)
        }

        /**
         * Puts a new LoadingLayout in the view's place, at the same index and with its
         * LayoutParams, and moves the view inside it at full size. Unlike XML inflation, the
         * content stays visible until a show method is called.
         */
        fun wrapView(view: View?): LoadingLayout {
            // A null view, or one whose parent is not a ViewGroup, throws here.
            val parent = view?.parent as? ViewGroup ?: throw RuntimeException("content view can't be null")
            val lp = view!!.layoutParams
            val index = parent.indexOfChild(view)
            parent.removeView(view)

            val layout = LoadingLayout(view.context)
            parent.addView(layout, index, lp)

            val childLP = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            layout.addView(view, childLP)

            layout.setContentView(view)
            return layout
        }

    }

    /**
     * Receives the empty or error layout right after its first inflation and setup.
     */
    interface OnInflateListener {
        fun onInflated(view: View)
    }
}
