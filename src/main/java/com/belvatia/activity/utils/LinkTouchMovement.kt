/*
 * Touch handling for TextViews that hold clickable spans.
 */
package com.belvatia.activity.utils

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Runs the ClickableSpan under a tap; a tap beside the links is left to the view.
 */
class LinkTouchMovement : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        // Before layout no character can be found, so the touch goes back to the view.
        val layout = widget.layout ?: return false
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        // The touch point moves into text coordinates, minus padding and plus scroll; the line
        // comes from y, then the character offset on that line from x.
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        val link = buffer.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull() ?: return false
        // Only ACTION_UP clicks; down and move over a link are still consumed so the up comes here
        // too.
        if (event.action == MotionEvent.ACTION_UP) link.onClick(widget)
        return true
    }
}
