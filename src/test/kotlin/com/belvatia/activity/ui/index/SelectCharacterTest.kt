/*
 * Checks SelectCharacterActivity, the picker that lists a section's write and read characters,
 * against the test server. The signed-in test seeds one server log so that one character starts
 * out mastered. It then changes the local database and resumes the screen, to see the list reread
 * and a SectionUpdatedEvent posted, which SectionUpdates records through EventBus. Starting the
 * stage passes an ordered word list, plus an index into it when a row is tapped. A guest instead
 * gets LoginActivity from both the begin button and a row.
 */
package com.belvatia.activity.ui.index

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.TestApp
import com.belvatia.activity.data.db.CharacterWordDbUtils
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.eventbus.event.SectionUpdatedEvent
import com.belvatia.activity.http.repository.BaseRepository
import com.belvatia.activity.ui.index.character.select.SelectCharacterActivity
import com.belvatia.activity.ui.index.character.select.SelectCharacterAdapter
import com.belvatia.activity.ui.index.character.stage.CharacterStageActivity
import com.belvatia.activity.web.api.ResultApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectCharacterTest {

    /**
     * Collects the section id of every SectionUpdatedEvent, in order; it is registered only around
     * the resume, so other posts are not counted.
     */
    class SectionUpdates {
        val sections = mutableListOf<Long>()
        @Subscribe fun on(event: SectionUpdatedEvent) { sections += event.sectionId }
    }

    @Test
    fun selectScreenListsAndKeepsMasteredState() {
        TestApp.useServer()
        TestApp.signIn("13800000103")
        // 天 (word 1) was mastered on the server before
        BaseRepository.createService(ResultApi::class.java)
            .postSectionQuestionLog(10111, 10, 1, """[{"word_id":1,"score":100}]""").blockingFirst()

        // The section id is passed as a Long, and contentId is passed as -1.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), SelectCharacterActivity::class.java)
            .putExtra("sectionId", 10111L).putExtra("contentId", -1)
        val controller = Robolectric.buildActivity(SelectCharacterActivity::class.java, intent).setup()
        val screen = controller.get()
        val write = screen.findViewById<RecyclerView>(R.id.rv_write)
        val read = screen.findViewById<RecyclerView>(R.id.rv_read)
        // The adapter is only set once the lists have loaded, so its presence marks the end of
        // loading.
        TestApp.waitUntil { read.adapter != null }
        fun words(rv: RecyclerView) = (rv.adapter as SelectCharacterAdapter).data
        assertEquals(listOf("人", "大"), words(write).map { it.word })
        // The read list holds 天 as well as the write characters; only 天 is mastered.
        assertEquals(listOf("天" to true, "人" to false, "大" to false), words(read).map { it.word to it.isMastered })
        // Loaded words are stored locally under the section id passed in.
        assertEquals(10111L, CharacterWordDbUtils.instance().find(words(write)[0].id)!!.sectionId)

        // the stage marked 大 mastered in the database; coming back shows it and tells the catalogue
        val updates = SectionUpdates().also { EventBus.getDefault().register(it) }
        // Marks 大 mastered only in the database, as the stage would.
        CharacterWordDbUtils.instance().find(words(read)[2].id)!!.apply { isMastered = true }.also { CharacterWordDbUtils.instance().update(it) }
        // The resume rereads the database and posts one update for section 10111.
        controller.pause().resume()
        TestApp.waitUntil { updates.sections == listOf(10111L) }
        EventBus.getDefault().unregister(updates)
        assertTrue(words(read)[2].isMastered)
        // In this adapter, positions run one ahead of data indexes: data index 2 (大) is at
        // position 3, and position 2 is 人.
        assertEquals(View.VISIBLE, read.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.done).visibility)

        // begin opens the stage with the write characters first, then the read ones not among them
        screen.findViewById<View>(R.id.sb_begin).performClick()
        val stage = shadowOf(screen).nextStartedActivity
        assertEquals(CharacterStageActivity::class.java.name, stage.component!!.className)
        // Write characters come first, then read characters not already listed, so 天 is added
        // last.
        assertEquals(listOf("人", "大", "天"), stage.getParcelableArrayListExtra<CharacterWord>("words")!!.map { it.word })
        // a read character opens the stage at it, read characters first
        read.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val atRead = shadowOf(screen).nextStartedActivity
        assertEquals(1, atRead.getIntExtra("index", -1))
        assertEquals(listOf("天", "人", "大"), atRead.getParcelableArrayListExtra<CharacterWord>("words")!!.map { it.word })
        controller.pause().stop().destroy()
    }

    @Test
    fun aGuestIsSentToLogin() {
        TestApp.useServer()
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), SelectCharacterActivity::class.java)
            .putExtra("sectionId", 10112L).putExtra("contentId", -1)
        val controller = Robolectric.buildActivity(SelectCharacterActivity::class.java, intent).setup()
        val screen = controller.get()
        val read = screen.findViewById<RecyclerView>(R.id.rv_read)
        TestApp.waitUntil { read.adapter != null }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        screen.findViewById<View>(R.id.sb_begin).performClick()
        // Both the begin button and a row click send a guest to LoginActivity, read here from the
        // application's shadow.
        assertEquals("com.belvatia.activity.ui.login.LoginActivity", app.nextStartedActivity.component!!.className)
        read.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("com.belvatia.activity.ui.login.LoginActivity", app.nextStartedActivity.component!!.className)
        controller.pause().stop().destroy()
    }
}
