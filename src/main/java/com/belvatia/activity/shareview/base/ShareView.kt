package com.belvatia.activity.shareview.base

import android.graphics.Bitmap

/**
 * A view that is drawn off screen into a share picture.
 */
interface ShareView {

    /** Draws the view into a bitmap and gives it to the callback, or tells it the drawing failed. */
    fun setShareCallback(callback: ShareCallback)

    interface ShareCallback {
        fun onShareFailed()

        fun onBitmapReady(bitmap: Bitmap)
    }

    interface ShareViewListener {
        fun onShareViewCreated(shareView: ShareView)

        /** The view's images have loaded, so it is ready to be drawn. */
        fun onLoaded(shareView: ShareView) {
            onShareViewCreated(shareView)
        }
    }
}
