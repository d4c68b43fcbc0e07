/*
 * Keeps the view's selected state in step with audio playback: showPlaying sets it, and both
 * showStopped and release clear it, so drawable states can follow the audio.
 */
package com.belvatia.activity.widget.analysis

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A question's analysis with its audio button, selected while the audio plays. */
class AnalysisView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun showPlaying() {
        isSelected = true
    }

    fun showStopped() {
        isSelected = false
    }

    fun release() {
        isSelected = false
    }
}
