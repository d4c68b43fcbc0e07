package com.belvatia.activity.rxexoaudio

import android.media.MediaPlayer
import com.belvatia.activity.AppLike
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * One player for the whole app: playing a source stops the one before. play emits the progress
 * (0 to 1) while it plays and completes at the end; a source that can't be played is an error.
 */
class RxExoAudio private constructor() {

    private var player: MediaPlayer? = null

    fun play(source: AudioSource): Observable<Float> = Observable.create<Float> { emitter ->
        stop()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setOnPreparedListener { it.start() }
        mediaPlayer.setOnCompletionListener {
            emitter.onNext(1f)
            emitter.onComplete()
        }
        mediaPlayer.setOnErrorListener { _, what, _ ->
            emitter.tryOnError(IllegalStateException("audio error $what"))
            true
        }
        val progress = Observable.interval(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .filter { player === mediaPlayer && mediaPlayer.isPlaying && mediaPlayer.duration > 0 }
            .subscribe { emitter.onNext(mediaPlayer.currentPosition.toFloat() / mediaPlayer.duration) }
        emitter.setCancellable { progress.dispose() }
        try {
            mediaPlayer.setDataSource(AppLike.getInstance(), source.uri)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }.subscribeOn(AndroidSchedulers.mainThread())

    fun isPlaying() = player?.isPlaying == true

    fun pause() {
        if (isPlaying()) player?.pause()
    }

    fun stop() {
        player?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
    }

    fun release() = stop()

    companion object {
        val instance by lazy { RxExoAudio() }
    }
}
