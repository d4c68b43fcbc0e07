/*
 * Inflates the share-poster layout into itself. The caller adds it over the screen and passes the
 * saved image's file path, and the close button removes it from its parent.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.xxb.literacy.R

/**
 * The saved share poster over the whole screen; its close button takes it away.
 */
class FullScreenShareLayout(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_full_screen_share, this, true)
        // Taps on the dimmed background don't reach the screen below.
        isClickable = true
        findViewById<TextView>(R.id.full_screen_share_close_tv).setOnClickListener {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    fun setShareImage(path: String) {
        // decodeFile returns null when the file cannot be decoded, and a null bitmap leaves the
        // image empty.
        findViewById<ImageView>(R.id.full_screen_share_image_iv).setImageBitmap(BitmapFactory.decodeFile(path))
    }
}
