package com.belvatia.activity.image

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.image.glide.XXBGlideImageLoader

/**
 * The image loading the app calls, over the Glide loader.
 */
class XXBImageLoader private constructor() {

    private val loader = XXBGlideImageLoader()

    @JvmOverloads
    fun load(context: Context?, url: String?, view: ImageView?, scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_FIT_XY) =
        loader.displayImage(context, url, view, scaleType)

    /** With the holder shown while loading and on failure; the listener hears whether it loaded. */
    @JvmOverloads
    fun load(context: Context?, url: String?, view: ImageView?, @DrawableRes holder: Int, listener: ((Boolean) -> Unit)? = null) {
        if (listener == null) loader.displayImageWithPlaceholder(context, url, view, holder, ImageLoadScaleType.TYPE_FIT_XY)
        else loader.displayImageWithHolderCallback(context, url, view, holder, ImageLoadScaleType.TYPE_FIT_XY, listener)
    }

    fun load(context: Context?, @DrawableRes resId: Int, view: ImageView?) =
        loader.displayLocalImage(context, resId, view, ImageLoadScaleType.TYPE_FIT_XY)

    /** Sizes the view to its width divided by the ratio (width to height), then loads. */
    fun loadWithRatio(context: Context?, url: String?, view: ImageView, ratio: Float) {
        view.post {
            view.layoutParams = view.layoutParams.apply { height = (view.width / ratio).toInt() }
        }
        load(context, url, view)
    }

    @JvmOverloads
    fun loadRoundImage(context: Context?, url: String?, view: ImageView?, radius: Float,
                       scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_FIT_XY, listener: ((Boolean) -> Unit)? = null) {
        if (listener == null) loader.displayRoundImage(context, url, view, radius, scaleType)
        else loader.displayRoundImageWithCallback(context, url, view, radius, scaleType, listener)
    }

    companion object {
        private val instance = XXBImageLoader()

        @JvmStatic
        fun getInstance() = instance
    }
}
