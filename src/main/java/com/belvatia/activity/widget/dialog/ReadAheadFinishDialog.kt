package com.belvatia.activity.widget.dialog

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import com.belvatia.xxb.literacy.R

class ReadAheadFinishDialog : XXBBaseDialog() {

    private var mediaPlayer: MediaPlayer? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_read_ahead_finish
    }

    override fun initView(view: View, bundle: Bundle?) {
        // Neither an outside touch nor back closes this dialog.
        setCanceledOnTouchOutside(false)
        isCancelable = false
        mediaPlayer = MediaPlayer.create(context, R.raw.hint_read_adead_finish)
        mediaPlayer?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the sound if the dialog goes away while it plays, and frees the player.
        mediaPlayer?.stop()
        mediaPlayer?.release()
    }
}
