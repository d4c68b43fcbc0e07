package com.belvatia.activity.image.glide

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * The typed Glide entry point the loader uses: requests whose option calls keep their type, so
 * a chain can go on with the loader's own extensions.
 */
object GlideApi {
    fun with(context: Context) = GlideRequests(Glide.get(context), Glide.with(context), context)
}

class GlideRequests(private val glide: Glide, private val manager: RequestManager, private val context: Context) {

    private fun <T> request(type: Class<T>) = GlideRequest(glide, manager, type, context)

    fun load(url: String?) = request(Drawable::class.java).load(url)

    fun load(@DrawableRes resId: Int) = request(Drawable::class.java).load(resId)

    fun load(file: File?) = request(Drawable::class.java).load(file)

    fun asFile() = request(File::class.java).apply(RequestOptions.skipMemoryCacheOf(true)) as GlideRequest<File>

    fun asGif() = request(GifDrawable::class.java).apply(RequestOptions.decodeTypeOf(GifDrawable::class.java)) as GlideRequest<GifDrawable>

    fun download(url: String?) = manager.download(url)
}

@Suppress("UNCHECKED_CAST")
class GlideRequest<T>(glide: Glide, manager: RequestManager, type: Class<T>, context: Context) :
    RequestBuilder<T>(glide, manager, type, context) {

    override fun load(string: String?) = super.load(string) as GlideRequest<T>

    override fun load(@DrawableRes resourceId: Int?) = super.load(resourceId) as GlideRequest<T>

    override fun load(file: File?) = super.load(file) as GlideRequest<T>

    override fun placeholder(@DrawableRes resourceId: Int) = super.placeholder(resourceId) as GlideRequest<T>

    override fun error(@DrawableRes resourceId: Int) = super.error(resourceId) as GlideRequest<T>

    override fun fallback(@DrawableRes resourceId: Int) = super.fallback(resourceId) as GlideRequest<T>
}
