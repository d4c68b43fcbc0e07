/*
 * One shared countdown on the main looper, driven by a runnable that posts itself again; start
 * resets remaining and each tick lowers it.
 */
package com.belvatia.activity.utils

import android.os.Handler
import android.os.Looper
import org.greenrobot.eventbus.EventBus

/**
 * The wait before another SMS code may be asked for: once started, it posts a TimerNotify on
 * EventBus at once and then every second, the last one with finished set.
 */
class VerifyCodeTimer private constructor() {

    class TimerNotify(val remainingSeconds: Int, val finished: Boolean)

    private val handler = Handler(Looper.getMainLooper())
    private var remaining = 0

    private val tick = object : Runnable {
        override fun run() {
            // With SECONDS 60: start posts 60, the ticks post 59 down to 0, the one at 0 is marked
            // finished, and no further tick is posted.
            remaining--
            EventBus.getDefault().post(TimerNotify(remaining, remaining <= 0))
            if (remaining > 0) handler.postDelayed(this, 1000)
        }
    }

    /** Starts the countdown again from the full wait. */
    fun start() {
        // Clearing any pending tick keeps two chains from counting down twice as fast.
        stop()
        remaining = SECONDS
        EventBus.getDefault().post(TimerNotify(remaining, false))
        handler.postDelayed(tick, 1000)
    }

    /** Stops the countdown without a notice. */
    fun stop() {
        // remaining keeps its value and no TimerNotify is posted.
        handler.removeCallbacks(tick)
    }

    companion object {
        const val SECONDS = 60

        private val instance = VerifyCodeTimer()

        @JvmStatic
        fun getInstance() = instance
    }
}
