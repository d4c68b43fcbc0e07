/*
 * Takes over a downward drag once its single child can scroll up no further, then moves the child
 * itself. onInterceptTouchEvent makes that decision, and onTouchEvent turns later moves into a
 * distance. UP or CANCEL animates the child back over 300 ms.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Holds one scrolling child. Pulled down past the child's top, the child follows the finger at
 * half speed and the listener hears the distance (negative while pulled down); on release the
 * child springs back and the listener hears the last distance.
 */
class OverScrollLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OverScrollListener {
        fun onPull(distance: Float)
        fun onRelease(distance: Int)
    }

    private var listener: OverScrollListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var pulling = false
    private var distance = 0f

    fun setScrollListener(listener: OverScrollListener?) {
        this.listener = listener
    }

    /**
     * With no child there is nothing to scroll, so the layout counts as being at the top.
     */
    private fun childAtTop() = childCount == 0 || !getChildAt(0).canScrollVertically(-1)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            // The drag must pass the touch slop downward before the gesture is taken. downY then
            // restarts at this point, so the child does not jump by the slop.
            MotionEvent.ACTION_MOVE -> if (ev.y - downY > touchSlop && childAtTop()) {
                pulling = true
                downY = ev.y
            }
        }
        return pulling
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pulling) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Half the finger's travel and never positive. Example: a 200 px drag down gives
                // -100 and moves the child 100 px down; dragging back above the start clamps it at
                // 0.
                distance = minOf(0f, (downY - event.y) / 2)
                if (childCount > 0) getChildAt(0).translationY = abs(distance)
                listener?.onPull(distance)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                if (childCount > 0) getChildAt(0).animate().translationY(0f).setDuration(300).start()
                // Reports the last pulled distance truncated to Int, then clears it for the next
                // pull.
                listener?.onRelease(distance.toInt())
                distance = 0f
            }
        }
        return true
    }
}
