package com.belvatia.activity.image.base

import android.content.Context
import android.widget.ImageView
import java.io.File

/**
 * Loads images into views; a null context or view makes a call do nothing.
 */
interface ImageLoader {
    fun displayImage(context: Context?, url: String?, view: ImageView?, type: ImageLoadScaleType)
    fun displayCircleImage(context: Context?, url: String?, view: ImageView?, error: Int, type: ImageLoadScaleType)
    fun displayLocalImage(context: Context?, resId: Int, view: ImageView?, type: ImageLoadScaleType)
    fun displayImageWithoutPlaceholder(context: Context?, url: String?, view: ImageView?, type: ImageLoadScaleType)
    fun displayImageWithPlaceholder(context: Context?, url: String?, view: ImageView?, holder: Int, type: ImageLoadScaleType)
    fun displayImageWithCallback(context: Context?, url: String?, view: ImageView?, type: ImageLoadScaleType, callback: (Boolean) -> Unit)
    fun displayRoundImage(context: Context?, url: String?, view: ImageView?, radius: Float, type: ImageLoadScaleType)
    fun displayRoundImageWithCallback(context: Context?, url: String?, view: ImageView?, radius: Float, type: ImageLoadScaleType, callback: (Boolean) -> Unit)
    fun displayCircleImageWithCallback(context: Context?, url: String?, view: ImageView?, error: Int, type: ImageLoadScaleType, callback: (Boolean) -> Unit)
    fun displayLocalGif(context: Context?, gif: Int, view: ImageView?, isOnce: Boolean)
    fun displayGifFile(context: Context?, path: String, view: ImageView?, isOnce: Boolean)
    fun downloadImage(context: Context?, url: String?, callback: (Boolean, File) -> Unit)
}
