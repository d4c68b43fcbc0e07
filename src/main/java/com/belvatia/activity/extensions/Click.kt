/*
 * Each call keeps its own last-click time, starting at 0, so the first click always passes.
 */
package com.belvatia.activity.extensions

import android.view.View

/**
 * A click listener that ignores a second click within 500 ms.
 */
fun View.setClickListener(listener: View.OnClickListener) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= 500) {
            last = now
            listener.onClick(it)
        }
    }
}
