/*
 * Shows one guide layer at a time over an activity. show removes any earlier layer, places a
 * finger at the target's window location plus the offset, and adds a dimmed full-screen layer to
 * the decor view. A click on the layer dismisses it before running the callback.
 */
package com.belvatia.activity.widget

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.belvatia.xxb.literacy.R

/**
 * A guide over the screen: a dimmed layer with a finger at a target view (moved by the offset);
 * a tap on the layer closes it and runs the guide's click.
 */
class GuideHelper {

    private var offsetX = 0
    private var offsetY = 0
    private var layer: View? = null

    fun setOffset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
    }

    fun show(activity: Activity, target: View, step: Int, click: () -> Unit) {
        dismiss()
        // The decor view starts at the window's origin, so window coordinates serve directly as
        // the finger's top-left margins.
        val location = IntArray(2).also { target.getLocationInWindow(it) }
        val finger = ImageView(activity).apply { setImageResource(R.mipmap.ic_guide_finger) }
        val guide = FrameLayout(activity).apply {
            // The step number is kept as the layer's tag.
            tag = step
            setBackgroundColor(Color.parseColor("#99000000"))
            addView(finger, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START)
                .apply { setMargins(location[0] + offsetX, location[1] + offsetY, 0, 0) })
            // Because the layer is clickable, it also takes every tap meant for the screen below
            // it.
            setOnClickListener {
                dismiss()
                click()
            }
        }
        (activity.window.decorView as ViewGroup).addView(guide, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layer = guide
    }

    fun dismiss() {
        layer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        layer = null
    }
}
