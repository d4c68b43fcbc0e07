/*
 * Adapts an ImageLoader interface onto Glide requests built through GlideApi, so callers can show
 * remote, resource and file images in an ImageView. Every public method goes through
 * runIfNotDestroyed, which drops the request when the context is null or is a destroyed
 * FragmentActivity. After that check, a null view also ends the call. Each request then gets
 * placeholders, a transformation from the private scaleType extension and a target. The callback
 * variants use CustomViewTarget objects whose delivered flag reports success or failure once.
 */
package com.belvatia.activity.image.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.image.base.ImageLoader
import com.belvatia.activity.image.transform.RoundedCornersTransform
import com.belvatia.xxb.literacy.R
import java.io.File

/**
 * Holds no state of its own, so one instance can serve any number of views and contexts; all
 * per-request state lives in the anonymous targets.
 */
class XXBGlideImageLoader: ImageLoader {

    override fun displayImage(context: Context?, url: String?, view: ImageView?, type: ImageLoadScaleType) = runIfNotDestroyed(context) {
        // A null view ends the call before any request is built, so nothing loads and the view
        // keeps its current content.
        view ?: return@runIfNotDestroyed
        GlideApi.with(it).load(url)
                .placeholder(R.drawable.bg_common_holder)
                .error(R.drawable.bg_common_holder)
                .fallback(R.drawable.bg_common_holder)
                .scaleType(type)
                .into(view)
    }

    /**
     * Unlike the interface methods it is public but not an override, and displayImageWithCallback
     * forwards to it. When context or view is null, callback is never invoked.
     */
    fun displayImageWithHolderCallback(context: Context?, url: String?, view: ImageView?, @DrawableRes holder: Int, type: ImageLoadScaleType,
                                       callback: (Boolean) -> Unit) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        // The image is first fetched as a File, not a Drawable. The view is filled only by the
        // second request in onResourceReady, so the scale type chained here applies to the file
        // request, not to what ends up on screen.
        GlideApi.with(it).asFile().load(url)
                .placeholder(holder)
                .error(holder)
                .fallback(holder)
                .scaleType(type)
                .into(object: CustomViewTarget<ImageView, File>(view) {

                    // The callback is delivered only once per request
                    private var delivered = false

                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        // Returning early on a repeat call keeps callback to one invocation,
                        // whichever of success or failure arrives first.
                        if (delivered) return
                        delivered = true
                        // context is never null here, because runIfNotDestroyed only runs this
                        // block for a non-null context, and the parameter cannot change
                        // afterwards. Glide starts no load inside a target's callback, so the
                        // second request is posted.
                        view.post { GlideApi.with(context ?: throw NullPointerException()).load(resource)
                                .into(view) }
                        // callback(true) runs at once, before the posted load has decoded or shown
                        // the file. A true result therefore means the download finished, not that
                        // the view is painted.
                        callback(true)
                    }

                    // The first failure is final: delivered blocks any later onResourceReady from
                    // calling back again.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (delivered) return
                        delivered = true
                        // errorDrawable may be null, in which case the view is cleared rather than
                        // left with its old image.
                        view.setImageDrawable(errorDrawable)
                        callback(false)
                    }

                    // Left empty so that clearing the request does not remove the image this
                    // target already set on the view.
                    override fun onResourceCleared(placeholder: Drawable?) {}

                })
    }

    /**
     * The placeholder is fixed, while error serves both as the failure image and as the fallback
     * for a null url. circleCrop is called after scaleType, so it is the last transformation set
     * on the request.
     */
    override fun displayCircleImage(context: Context?, url: String?, view: ImageView?, @DrawableRes error: Int, type: ImageLoadScaleType) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        GlideApi.with(it)
                .load(url)
                .placeholder(R.drawable.bg_common_avatar_holder)
                .error(error)
                .fallback(error)
                .scaleType(type)
                .circleCrop()
                .into(view)
    }

    /**
     * Returns the same request through apply, so it can sit in the middle of a builder chain. Any
     * type not listed adds no transformation and leaves the request's scaling as it was.
     */
    private fun <T> GlideRequest<T>.scaleType(type: ImageLoadScaleType) = apply {
        when (type) {
            ImageLoadScaleType.TYPE_CENTER_CROP -> centerCrop()
            ImageLoadScaleType.TYPE_FIT_CENTER -> fitCenter()
            ImageLoadScaleType.TYPE_FIT_CENTER_INSIDE -> centerInside()
            ImageLoadScaleType.TYPE_CIRCLE_CROP -> circleCrop()
            else -> {}
        }
    }

    /** The transformation that scaleType sets for the type, so that a rounded load keeps it. */
    private fun ImageLoadScaleType.transformation(): BitmapTransformation? = when (this) {
        // Each branch matches the call scaleType makes for the same type. For example,
        // TYPE_FIT_CENTER gives FitCenter just as scaleType calls fitCenter().
        ImageLoadScaleType.TYPE_CENTER_CROP -> CenterCrop()
        ImageLoadScaleType.TYPE_FIT_CENTER -> FitCenter()
        ImageLoadScaleType.TYPE_FIT_CENTER_INSIDE -> CenterInside()
        ImageLoadScaleType.TYPE_CIRCLE_CROP -> CircleCrop()
        else -> null
    }

    /**
     * The same placeholder, error and fallback as displayImage, but the model is a drawable
     * resource id instead of a url.
     */
    override fun displayLocalImage(context: Context?, @DrawableRes resId: Int, view: ImageView?, type: ImageLoadScaleType) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        GlideApi.with(it).load(resId)
                .placeholder(R.drawable.bg_common_holder)
                .error(R.drawable.bg_common_holder)
                .fallback(R.drawable.bg_common_holder)
                .scaleType(type)
                .into(view)
    }

    /**
     * With no placeholder, error or fallback set, the view shows nothing while loading and on
     * failure.
     */
    override fun displayImageWithoutPlaceholder(context: Context?, url: String?, view: ImageView?, type: ImageLoadScaleType) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        GlideApi.with(it).load(url).scaleType(type).into(view)
    }

    /**
     * holder is used in all three slots, so loading, failure and a null url show the same
     * drawable.
     */
    override fun displayImageWithPlaceholder(context: Context?, url: String?, view: ImageView?, @DrawableRes holder: Int, type: ImageLoadScaleType) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        GlideApi.with(it).load(url)
                .placeholder(holder)
                .error(holder)
                .fallback(holder)
                .scaleType(type)
                .into(view)
    }

    /**
     * A pure delegation that supplies the common holder drawable. The flow runs through
     * displayImageWithHolderCallback, including its two-step file load.
     */
    override fun displayImageWithCallback(context: Context?, url: String?, view: ImageView?, type: ImageLoadScaleType,
                                          callback: (Boolean) -> Unit) = displayImageWithHolderCallback(context,
            url, view, R.drawable.bg_common_holder, type, callback)

    override fun displayRoundImage(context: Context?, url: String?, view: ImageView?, radius: Float, type: ImageLoadScaleType) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        // For example, TYPE_CENTER_CROP with radius 8f ends as transform(CenterCrop(),
        // RoundedCornersTransform(8f)), applied in that order. For a type with no mapping,
        // listOfNotNull drops the null and only the rounding remains.
        GlideApi.with(it).load(url)
                .placeholder(R.drawable.bg_common_holder)
                .error(R.drawable.bg_common_holder)
                .fallback(R.drawable.bg_common_holder)
                .scaleType(type)
                .transform(*listOfNotNull(type.transformation(), RoundedCornersTransform(radius)).toTypedArray())
                .into(view)
    }

    /**
     * Builds the same rounded request as displayRoundImage but sends it to a target, so the caller
     * learns the outcome.
     */
    override fun displayRoundImageWithCallback(context: Context?, url: String?, view: ImageView?, radius: Float, type: ImageLoadScaleType, callback: (Boolean) -> Unit) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        GlideApi.with(it).load(url)
                .placeholder(R.drawable.bg_common_holder)
                .error(R.drawable.bg_common_holder)
                .fallback(R.drawable.bg_common_holder)
                .scaleType(type)
                .transform(*listOfNotNull(type.transformation(), RoundedCornersTransform(radius)).toTypedArray())
                .into(object: CustomViewTarget<ImageView, Drawable>(view) {

                    // Per-target flag that makes whichever of the two callbacks comes first the
                    // only one that reaches callback.
                    private var delivered = false

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        if (delivered) return
                        delivered = true
                        // The target sets the drawable itself, because a CustomViewTarget does not
                        // put the resource into the view on its own.
                        view.setImageDrawable(resource)
                        callback(true)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (delivered) return
                        delivered = true
                        view.setImageDrawable(errorDrawable)
                        callback(false)
                    }

                    // Empty, so a cleared request leaves the last image or error drawable in
                    // place.
                    override fun onResourceCleared(placeholder: Drawable?) {}

                })
    }

    override fun displayCircleImageWithCallback(context: Context?, url: String?, view: ImageView?, @DrawableRes error: Int, type: ImageLoadScaleType, callback: (Boolean) -> Unit) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        // Mirrors displayCircleImage, with the circle crop again set after scaleType, but reports
        // the result through a one-shot target.
        GlideApi.with(it)
                .load(url)
                .placeholder(R.drawable.bg_common_avatar_holder)
                .error(error)
                .fallback(error)
                .scaleType(type)
                .circleCrop()
                .into(object: CustomViewTarget<ImageView, Drawable>(view) {

                    private var delivered = false

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        if (delivered) return
                        delivered = true
                        view.setImageDrawable(resource)
                        callback(true)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (delivered) return
                        delivered = true
                        view.setImageDrawable(errorDrawable)
                        callback(false)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {}

                })
    }

    override fun displayLocalGif(context: Context?, @DrawableRes gif: Int, view: ImageView?, isOnce: Boolean) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        // When isOnce is true, the request is a plain load into the view, and this code sets no
        // loop count.
        if (isOnce) {
            GlideApi.with(it)
                    .load(gif)
                    .into(view)
        } else {
            // asGif makes the resource a GifDrawable, so its loop count can be set and playback
            // started by hand.
            GlideApi.with(it)
                    .asGif()
                    .load(gif)
                    .into(object: CustomViewTarget<ImageView, GifDrawable>(view) {

                        // Failure is ignored: nothing is set on the view and no caller is told.
                        override fun onLoadFailed(errorDrawable: Drawable?) {

                        }

                        override fun onResourceCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                            view.setImageDrawable(resource)
                            // The loop count must be set before start() so that playback begins
                            // with Integer.MAX_VALUE repeats.
                            resource.setLoopCount(Integer.MAX_VALUE)
                            resource.start()
                        }

                    })
        }
    }

    /**
     * Same branching as displayLocalGif, but path is passed as the load model instead of a
     * resource id.
     */
    override fun displayGifFile(context: Context?, path: String, view: ImageView?, isOnce: Boolean) = runIfNotDestroyed(context) {
        view ?: return@runIfNotDestroyed
        if (isOnce) {
            GlideApi.with(it)
                    .load(path)
                    .into(view)
        } else {
            GlideApi.with(it)
                    .asGif()
                    .load(path)
                    .into(object: CustomViewTarget<ImageView, GifDrawable>(view) {

                        override fun onLoadFailed(errorDrawable: Drawable?) {

                        }

                        override fun onResourceCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                            view.setImageDrawable(resource)
                            resource.setLoopCount(Integer.MAX_VALUE)
                            resource.start()
                        }

                    })
        }
    }

    /**
     * No view is involved, so only the context check applies. preload() runs the download without
     * showing it anywhere, and the listener alone reports the result.
     */
    override fun downloadImage(context: Context?, url: String?, callback: (Boolean, File) -> Unit) = runIfNotDestroyed(context) {
        GlideApi.with(it).download(url).addListener(object: RequestListener<File> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                // The File passed on failure is not a downloaded file, so callers must check the
                // Boolean before using it.
                callback(false, File(""))
                // Returning false lets Glide continue its normal handling of the result instead of
                // treating it as consumed by this listener.
                return false
            }

            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback(true, resource ?: File(""))
                return false
            }

        }).preload()
    }

    // Runs the block only for a non-null context that is not a destroyed activity
    private fun runIfNotDestroyed(context: Context?, block: (Context) -> Unit) {
        // A null context skips the block entirely, so callbacks passed into it are never called.
        context?.let {
            // Only FragmentActivity is checked for destruction. Any other Context, including an
            // application context, always runs the block.
            if (context is FragmentActivity) {
                if (!context.isDestroyed) {
                    block.invoke(it)
                }
            } else {
                block.invoke(it)
            }
        }
    }

}
