/*
 * A badge that is gone until it is needed. showCompletedAnimation grows it from 30% to full size
 * in 300 ms, and reset hides it again.
 */
package com.belvatia.activity.ui.index.character.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The "finished" badge over a traced character: hidden until showCompletedAnimation pops it in.
 */
class KnowCharCompleteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun showCompletedAnimation() {
        // Cancelling first means a second call during the pop restarts from 0.3 instead of
        // stacking two animations.
        animate().cancel()
        visibility = View.VISIBLE
        scaleX = 0.3f
        scaleY = 0.3f
        animate().scaleX(1f).scaleY(1f).setDuration(300).start()
    }

    fun reset() {
        // Cancels a running pop so it can't keep scaling a view that is already hidden.
        animate().cancel()
        visibility = View.GONE
    }
}
