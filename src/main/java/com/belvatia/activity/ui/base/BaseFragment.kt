package com.belvatia.activity.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.belvatia.activity.RxUtils
import com.belvatia.activity.widget.LoadingLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The base of the tab pages: the layout of provideLayout, the page states of a LoadingLayout
 * when enableMultiStatus, and visibility callbacks for pages that are hidden and shown.
 */
abstract class BaseFragment : Fragment(), BaseView {

    abstract fun provideLayout(): Int

    open fun enableMultiStatus() = false

    private var loadingLayout: LoadingLayout? = null
    private var retryClickListener: View.OnClickListener? = null
    private val disposables = CompositeDisposable()
    private var shownOnce = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = inflater.inflate(provideLayout(), container, false)
        if (!enableMultiStatus()) return content
        val root = FrameLayout(inflater.context)
        root.addView(content)
        loadingLayout = LoadingLayout.wrapView(content).setRetryListener(View.OnClickListener { retryClickListener?.onClick(it) })
        return root
    }

    override fun onResume() {
        super.onResume()
        if (isHidden) return
        if (!shownOnce) {
            shownOnce = true
            onVisible()
        }
        onSupportVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) {
            shownOnce = true
            onVisible()
            onSupportVisible()
        }
    }

    /** The page is shown: the first time, and again each time it is shown after being hidden. */
    open fun onVisible() {}

    /** The page is on screen: on each resume while shown, and each time it is shown. */
    open fun onSupportVisible() {}

    open fun getLoadingLayout(): LoadingLayout? = loadingLayout

    fun setRetryClickListener(listener: View.OnClickListener) {
        retryClickListener = listener
    }

    override fun showContent() {
        getLoadingLayout()?.showContent()
    }

    override fun showContentLoading() {
        getLoadingLayout()?.showLoading()
    }

    override fun showEmpty() {
        getLoadingLayout()?.showEmpty()
    }

    override fun showError() {
        getLoadingLayout()?.showError()
    }

    override fun showNetworkUnavailable() {
        getLoadingLayout()?.showNetworkError()
    }

    override fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    override fun hideLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }

    override fun toast(msg: String?) {
        context?.let { RxUtils.toast(it, msg) }
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
