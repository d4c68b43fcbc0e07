/*
 * Plays a track for a dialog, registered so that the dialog's release stops it.
 */
package com.belvatia.activity.extensions

import com.belvatia.activity.widget.dialog.XXBBaseDialog

fun XXBBaseDialog.playByRxPlayer(trackId: Int) {
    val audioPlayer = DialogAudioPlayer(trackId)
    addReleasable(audioPlayer)
    audioPlayer.play()
}
