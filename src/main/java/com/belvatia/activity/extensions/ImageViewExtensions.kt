/*
 * Helpers that hide an ImageView when there is no URL and otherwise load the URL into it through
 * XXBImageLoader.
 */
package com.belvatia.activity.extensions

import android.view.View
import android.widget.ImageView

import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType

/**
 * A positive ratio picks loadWithRatio and ignores scaleType; the default -1 loads with scaleType.
 */
fun ImageView.autoVisibilityThenLoad(url: String?,
                                     scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_FIT_XY,
                                     ratio: Float = -1F) {
    var v = View.VISIBLE
    if (url.isNullOrEmpty()) {
        v = View.GONE
    } else {
        if(ratio > 0){
            XXBImageLoader.getInstance().loadWithRatio(context, url, this, ratio)
        }else{
            XXBImageLoader.getInstance().load(context, url, this, scaleType)
        }
    }
    visibility = v
}

/**
 * Sizes the view before loading: the width is capped at expectedMaxW and the height keeps the
 * aspect ratio, so 1000×500 with a maximum of 750 gives 750×375.
 */
fun ImageView.showWithImageInfo(url: String?, originalW: Int, originalH: Int, expectedMaxW: Int) {
    var v = View.VISIBLE
    if (url.isNullOrEmpty()) {
        v = View.GONE
    } else {
        val w =  if (originalW > expectedMaxW) expectedMaxW else originalW
        val h = (1.0f * w / originalW) * originalH
        layoutParams.width = w
        layoutParams.height = h.toInt()
        XXBImageLoader.getInstance().load(context, url, this)
    }
    visibility = v
}
