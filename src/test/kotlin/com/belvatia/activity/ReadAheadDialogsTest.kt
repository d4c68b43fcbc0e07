/*
 * Checks the sound and the closing behaviour of two dialogs, using ShadowMediaPlayer to stand in
 * for playback. Every player created is captured, so players.last() is the one the newest dialog
 * started. The guide dialog must close by itself within a time window and release its player. The
 * finish dialog cannot be cancelled and releases its player only when it is dismissed.
 */
package com.belvatia.activity

import android.media.MediaPlayer
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.belvatia.activity.widget.dialog.ReadAheadFinishDialog
import com.belvatia.activity.widget.dialog.ReadAheadGuideDialog
import com.belvatia.xxb.literacy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadAheadDialogsTest {

    @Test
    fun eachDialogPlaysItsSoundTheGuideClosesItselfAndTheFinishStays() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every media source reports a 1000 ms duration and no preparation delay, so each dialog's
        // player can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The create listener records the shadow of each new player in creation order.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow -> players += shadow }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        ReadAheadGuideDialog().show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.raw.guide_read_ahead_voice, players.last().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        // Together with the 200 ms idle below, this brackets the guide's self-close to between
        // 2400 and 2600 ms of looper time after the idle that follows show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ReadAheadGuideDialog"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(activity.supportFragmentManager.findFragmentByTag("ReadAheadGuideDialog"))
        // Closing the guide must also release its player. END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)

        val finish = ReadAheadFinishDialog().apply { show(activity) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.raw.hint_read_adead_finish, players.last().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        val dialog = shadowOf(finish.dialog)
        // The finish dialog ignores taps outside and the back key, so only a dismiss call closes
        // it.
        assertFalse(dialog.isCancelableOnTouchOutside)
        assertFalse(dialog.isCancelable)
        finish.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
    }
}
