/*
 * Plays a guide voice clip in a bottom-anchored dialog as soon as its view is set up. A coroutine
 * in the dialog's scope closes the dialog after 2500 ms. When the view is destroyed, the player is
 * stopped and released.
 */
package com.belvatia.activity.widget.dialog

import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.belvatia.activity.RxUtils
import com.belvatia.xxb.literacy.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReadAheadGuideDialog : XXBBaseDialog() {

    private var mediaPlayer: MediaPlayer? = null

    private var autoDismissJob : Job? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_guide_read_ahead_hint
    }

    override fun initView(view: View, bundle: Bundle?) {
        mediaPlayer = MediaPlayer.create(context, R.raw.guide_read_ahead_voice)
        mediaPlayer?.start()
        autoDismissJob = RxUtils.scopeOf(this).launch {
            delay(2500)
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        // Cancelling here keeps the delayed dismiss from firing after the view is already gone,
        // such as when the dialog was closed earlier.
        autoDismissJob?.cancel()
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

}
