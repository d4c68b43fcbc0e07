package com.belvatia.activity.shareview.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.belvatia.activity.utils.ImageUtils

/**
 * A share view of the given layout (bound through bindViews), never shown: it is laid out at its
 * mode's width and drawn into a bitmap when a share callback is set.
 */
abstract class ShareViewBase(context: Context, @LayoutRes layoutRes: Int) : FrameLayout(context), ShareView {

    init {
        bindViews(LayoutInflater.from(context).inflate(layoutRes, this, true))
    }

    abstract fun getMode(): Mode?

    abstract fun bindViews(view: View)

    override fun setShareCallback(callback: ShareView.ShareCallback) {
        val width = getMode()?.width ?: 0
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
        if (measuredWidth == 0 || measuredHeight == 0) {
            callback.onShareFailed()
            return
        }
        callback.onBitmapReady(ImageUtils.captureView(this))
    }
}
