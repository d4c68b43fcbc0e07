/*
 * Ties one playback on the RxExoAudio instance to a dialog as a Releasable. play subscribes with
 * no-op callbacks and keeps the subscription, and release stops playback, disposes the
 * subscription and releases the player.
 */
package com.belvatia.activity.extensions

import com.belvatia.activity.rxexoaudio.AudioSourceFactory
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.widget.dialog.XXBBaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DialogAudioPlayer(private val trackId: Int) : XXBBaseDialog.Releasable {

    private val audioPlayer = RxExoAudio.instance
    private var disposable: Disposable? = null

    fun play() {
        disposable = audioPlayer.play(AudioSourceFactory.create(trackId))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoOpProgressConsumer, NoOpErrorConsumer, NoOpAction)
    }

    override fun release() {
        audioPlayer.stop()
        // The disposable is null if release runs before play, and the safe call then skips it.
        disposable?.dispose()
        audioPlayer.release()
    }
}
