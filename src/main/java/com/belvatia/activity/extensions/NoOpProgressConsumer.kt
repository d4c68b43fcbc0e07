/*
 * Ignores the Float progress values that DialogAudioPlayer's playback emits.
 */
package com.belvatia.activity.extensions

import io.reactivex.functions.Consumer

internal object NoOpProgressConsumer : Consumer<Float> {
    @Throws(Exception::class)
    override fun accept(t: Float) {
    }
}
