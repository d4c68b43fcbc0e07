/*
 * Follows one learning round from the catalogue through the character picker and the stage to the
 * result screen, against the test server. The strokes of 人 are traced on ChineseCharacterView from
 * the median points in the server's stroke data. The test then waits until the local word and the
 * server's section count both show the character as mastered. Media players are captured as they
 * are created, so the test can check that every player replaced by a newer sound has ended.
 * Activities are paused, stopped and resumed by hand to mimic one screen covering another and then
 * returning.
 */
package com.belvatia.activity.ui.index

import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.TestApp
import com.belvatia.activity.data.db.CharacterWordDbUtils
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.index.character.fragment.CharacterMainFragment
import com.belvatia.activity.ui.index.character.result.CharacterStageResultActivity
import com.belvatia.activity.ui.index.character.select.SelectCharacterActivity
import com.belvatia.activity.ui.index.character.stage.CharacterStageActivity
import com.belvatia.activity.widget.ChineseCharacterView
import com.belvatia.exomedia.ui.widget.VideoView
import com.belvatia.server.StandInServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class CharacterStageTest {

    /** The medians of a sample character in the stand-in's data (1024 box, y up). */
    private fun medians(ch: String): List<List<List<Int>>> {
        // Each stroke is a list of [x, y] points; the result keeps that nesting as plain ints.
        val all = Gson().fromJson(StandInServer::class.java.getResourceAsStream("/strokes.json")!!.reader(), JsonObject::class.java)
        return all.getAsJsonObject(ch).getAsJsonArray("medians").map { s -> s.asJsonArray.map { p -> p.asJsonArray.map { it.asInt } } }
    }

    private fun trace(view: ChineseCharacterView, stroke: List<List<Int>>) {
        // Maps the 1024 box onto the view's shorter side. For example, in a 512-pixel view the
        // scale is 0.5, and point (512, 400) becomes (256, 250) because y is flipped as 900 − y.
        val scale = minOf(view.width, view.height) / 1024f
        val t = SystemClock.uptimeMillis()
        stroke.forEachIndexed { i, p ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; stroke.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Points are spaced 16 ms apart from the same down time.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, action, p[0] * scale, (900 - p[1]) * scale, 0))
        }
    }

    /**
     * When row position has no view holder, the chain gives null and toString yields "null", so a
     * wait simply keeps polling until the row is bound.
     */
    private fun progressOf(tab: CharacterMainFragment, position: Int) = tab.requireView().findViewById<RecyclerView>(R.id.contentRecycler)
        .findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.learnProgress)?.text.toString()

    @Test
    fun aTracedCharacterIsLoggedAndMastered() {
        TestApp.useServer()
        TestApp.signIn("13800000104", grade = 1)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every source reports 1000 ms, so each sound can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Records each player's shadow as it is created, in creation order.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow -> players += shadow }
        val host = Robolectric.buildActivity(CatalogueHostActivity::class.java).setup()
        val tab = CharacterMainFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        TestApp.waitUntil { progressOf(tab, 1) == "0/3" }

        // section 天地人 -> pick characters -> begin
        tab.requireView().findViewById<RecyclerView>(R.id.contentRecycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Builds the picker from the intent the catalogue row click started.
        val select = Robolectric.buildActivity(SelectCharacterActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup()
        TestApp.waitUntil { select.get().findViewById<View>(R.id.sb_begin).visibility == View.VISIBLE }
        select.get().findViewById<View>(R.id.sb_begin).performClick()
        val stageIntent = shadowOf(select.get()).nextStartedActivity
        // Pauses and stops the picker as it would be while the stage covers it; it is resumed
        // later to reload.
        select.pause().stop()
        val stageScreen = Robolectric.buildActivity(CharacterStageActivity::class.java, stageIntent).setup()
        val stage = stageScreen.get()
        val pinyin = stage.findViewById<TextView>(R.id.pinyin)
        // The stage opens on 人, the first word it was given.
        TestApp.waitUntil { pinyin.text == "rén" }

        // write 人 stroke by stroke
        stage.findViewById<View>(R.id.wordWrite).performClick()
        val view = stage.findViewById<ChineseCharacterView>(R.id.characterView)
        medians("人").forEach { trace(view, it) }
        // The completion panel appears right after the last stroke is traced.
        assertEquals(View.VISIBLE, stage.findViewById<View>(R.id.know_char_complete_ll).visibility)
        // the stroke sounds and the completion sound: each replaced player was released
        assertTrue(players.size > 1 && players.dropLast(1).all { it.state == ShadowMediaPlayer.State.END })
        // Every entry for 人 in totalWords has to become mastered in the local database.
        val words = stageIntent.getParcelableArrayListExtra<CharacterWord>("totalWords")!!.filter { it.word == "人" }
        TestApp.waitUntil { words.all { CharacterWordDbUtils.instance().find(it.id)!!.isMastered } }
        // The server's first section of book 101 counts one correct character.
        TestApp.waitUntil { CharacterRepository.instance.getBookSections(101).blockingFirst().data.units[0].sections[0].correctNum == 1 }

        // the video closed before its end stays closed when the screen comes back
        stage.findViewById<View>(R.id.wordVideo).performClick()
        val video = stage.findViewById<VideoView>(R.id.video_player)
        assertTrue(video.isPlaying)
        stage.findViewById<View>(R.id.player_back_iv).performClick()
        // A pause and resume must not restart a video the user closed early.
        stageScreen.pause().resume()
        assertFalse(video.isPlaying)

        // back on the picker and the catalogue shows it
        select.start().resume()
        TestApp.waitUntil { progressOf(tab, 1) == "1/3" }

        // next, next, next: past the last word the result opens
        for (next in listOf("dà", "tiān")) {
            stage.findViewById<View>(R.id.wordNext).performClick()
            TestApp.waitUntil { pinyin.text == next }
            stage.findViewById<View>(R.id.wordWrite).performClick()
        }
        // A next tap past the last word opens the result with each word's mastered flag and
        // finishes the stage.
        stage.findViewById<View>(R.id.wordNext).performClick()
        val result = shadowOf(stage).nextStartedActivity
        assertEquals(CharacterStageResultActivity::class.java.name, result.component!!.className)
        assertEquals(listOf("人" to true, "大" to false, "天" to false),
            result.getParcelableArrayListExtra<CharacterWord>("words")!!.map { it.word to it.isMastered })
        assertTrue(stage.isFinishing)
        select.pause().stop().destroy()
        host.pause().stop().destroy()
    }
}
