package com.belvatia.activity.ui.index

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
import com.belvatia.server.StandInServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CharacterStageTest {

    /** The medians of a sample character in the stand-in's data (1024 box, y up). */
    private fun medians(ch: String): List<List<List<Int>>> {
        val all = Gson().fromJson(StandInServer::class.java.getResourceAsStream("/strokes.json")!!.reader(), JsonObject::class.java)
        return all.getAsJsonObject(ch).getAsJsonArray("medians").map { s -> s.asJsonArray.map { p -> p.asJsonArray.map { it.asInt } } }
    }

    private fun trace(view: ChineseCharacterView, stroke: List<List<Int>>) {
        val scale = minOf(view.width, view.height) / 1024f
        val t = SystemClock.uptimeMillis()
        stroke.forEachIndexed { i, p ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; stroke.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, action, p[0] * scale, (900 - p[1]) * scale, 0))
        }
    }

    private fun progressOf(tab: CharacterMainFragment, position: Int) = tab.requireView().findViewById<RecyclerView>(R.id.contentRecycler)
        .findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.learnProgress)?.text.toString()

    @Test
    fun aTracedCharacterIsLoggedAndMastered() {
        TestApp.useServer()
        TestApp.signIn("13800000104", grade = 1)
        val host = Robolectric.buildActivity(CatalogueHostActivity::class.java).setup()
        val tab = CharacterMainFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        TestApp.waitUntil { progressOf(tab, 1) == "0/3" }

        // section 天地人 -> pick characters -> begin
        tab.requireView().findViewById<RecyclerView>(R.id.contentRecycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val select = Robolectric.buildActivity(SelectCharacterActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup()
        TestApp.waitUntil { select.get().findViewById<View>(R.id.sb_begin).visibility == View.VISIBLE }
        select.get().findViewById<View>(R.id.sb_begin).performClick()
        val stageIntent = shadowOf(select.get()).nextStartedActivity
        select.pause().stop()
        val stage = Robolectric.buildActivity(CharacterStageActivity::class.java, stageIntent).setup().get()
        val pinyin = stage.findViewById<TextView>(R.id.pinyin)
        TestApp.waitUntil { pinyin.text == "rén" }

        // write 人 stroke by stroke
        stage.findViewById<View>(R.id.wordWrite).performClick()
        val view = stage.findViewById<ChineseCharacterView>(R.id.characterView)
        medians("人").forEach { trace(view, it) }
        assertEquals(View.VISIBLE, stage.findViewById<View>(R.id.know_char_complete_ll).visibility)
        val words = stageIntent.getParcelableArrayListExtra<CharacterWord>("totalWords")!!.filter { it.word == "人" }
        TestApp.waitUntil { words.all { CharacterWordDbUtils.instance().find(it.id)!!.isMastered } }
        TestApp.waitUntil { CharacterRepository.instance.getBookSections(101).blockingFirst().data.units[0].sections[0].correctNum == 1 }

        // back on the picker and the catalogue shows it
        select.start().resume()
        TestApp.waitUntil { progressOf(tab, 1) == "1/3" }

        // next, next, next: past the last word the result opens
        for (next in listOf("dà", "tiān")) {
            stage.findViewById<View>(R.id.wordNext).performClick()
            TestApp.waitUntil { pinyin.text == next }
            stage.findViewById<View>(R.id.wordWrite).performClick()
        }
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
