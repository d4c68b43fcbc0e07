/*
 * Stacks a stretched ImageView over a placeholder background. setStatus sets the background, and
 * setImageByUrl passes the image view to XXBImageLoader.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.literacy.R

/**
 * A textbook's cover: the cover picture over a placeholder.
 */
class GeneralBookCover @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * FIT_XY stretches the picture to the cover's size, ignoring its aspect ratio.
     */
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }

    init {
        addView(image, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setImageByUrl(url: String) {
        // The loaded picture covers the whole cover, hiding the placeholder behind it.
        XXBImageLoader.getInstance().load(context, url, image)
    }

    /** The placeholder drawn behind the picture (seen while it loads, or when it can't be had). */
    fun setStatus(@DrawableRes placeholder: Int) {
        setBackgroundResource(placeholder)
    }

    object CoverDefaults {
        /**
         * The placeholder resource to pass to setStatus.
         */
        @DrawableRes
        fun defaultPlaceholder() = R.drawable.bg_common_holder
    }
}
