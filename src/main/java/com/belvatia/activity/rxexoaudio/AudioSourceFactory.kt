package com.belvatia.activity.rxexoaudio

import android.net.Uri
import androidx.annotation.RawRes
import com.belvatia.activity.AppLike

/** Where a sound comes from. */
class AudioSource(val uri: Uri)

object AudioSourceFactory {
    fun fromUrl(url: String?) = AudioSource(Uri.parse(url ?: ""))

    fun create(@RawRes rawId: Int) =
        AudioSource(Uri.parse("android.resource://${AppLike.getInstance().packageName}/$rawId"))
}
