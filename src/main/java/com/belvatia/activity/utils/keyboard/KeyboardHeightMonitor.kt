/*
 * Measures the keyboard through a popup that the keyboard resizes. The constructor hooks the popup
 * view's layouts and posts the showing of the popup until the decor view holds a window token.
 * Each layout then runs checkHeight for the listener, and release removes the hook and dismisses
 * the popup.
 */
package com.belvatia.activity.utils.keyboard

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard's height whatever the activity's soft-input mode: an invisible,
 * zero-wide popup that the keyboard resizes sits over the activity; each layout of it (and each
 * checkHeight) reports the height to the listener.
 */
class KeyboardHeightMonitor(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    var listener: KeyboardHeightListener? = null

    private val popupView = View(activity)
    private val popup = PopupWindow(popupView, 0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
        // ADJUST_RESIZE makes the keyboard shrink the popup's window, so the popup's visible frame
        // ends where the keyboard begins.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    private val parent: View = activity.window.decorView

    init {
        popupView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Posted because showAtLocation needs the decor view attached with a window token. The
        // check skips showing if the activity is finishing by the time the post runs.
        parent.post {
            if (!popup.isShowing && parent.windowToken != null && !activity.isFinishing) {
                popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    override fun onGlobalLayout() {
        checkHeight()
    }

    fun checkHeight() {
        val frame = Rect()
        popupView.getWindowVisibleDisplayFrame(frame)
        val screenHeight = activity.resources.displayMetrics.heightPixels
        // Example: a 2340 px screen whose visible frame ends at 1500 gives 840. With the keyboard
        // down, the frame reaches the bottom and the result is 0 or less.
        listener?.onKeyboardHeightChanged(screenHeight - frame.bottom, activity.resources.configuration.orientation)
    }

    fun release() {
        listener = null
        popupView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        popup.dismiss()
    }
}
