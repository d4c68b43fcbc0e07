/*
 * Robolectric tests for the character stage result screen. `open` builds the screen from a list of
 * mastered flags and passes the same word list as both `words` and `totalWords`. The test then
 * reads the star row and the report line. It then clicks `again` or `complete` and checks which
 * screen starts and whether the result screen finishes.
 */
package com.belvatia.activity.ui.index

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.index.character.result.CharacterStageResultActivity
import com.belvatia.activity.ui.index.character.stage.CharacterStageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StageResultTest {

    private fun open(mastered: List<Boolean>): CharacterStageResultActivity {
        // Entry `i` takes the i-th character of "天人大", so at most three flags can be given. Each
        // flag is passed in two argument positions. For example, `listOf(true, true, false)` gives
        // ids 1, 2 and 3, with only the third word not mastered.
        val words = ArrayList(mastered.mapIndexed { i, m -> CharacterWord(i + 1L, "天人大"[i].toString(), i + 1L, 10111, m, "", m) })
        val intent = Intent(RuntimeEnvironment.getApplication(), CharacterStageResultActivity::class.java)
            .putExtra("index", 0).putParcelableArrayListExtra("words", words).putParcelableArrayListExtra("totalWords", words)
            .putExtra("contentId", -1).putExtra("sectionId", 10111L)
        // `setup()` takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(CharacterStageResultActivity::class.java, intent).setup().get()
    }

    /**
     * Counts the selected children of the star row. With two of three words mastered, two stars
     * are selected.
     */
    private fun CharacterStageResultActivity.stars(): Int {
        val row = findViewById<ViewGroup>(R.id.starResultLl)
        return (0 until row.childCount).count { row.getChildAt(it).isSelected }
    }

    @Test
    fun resultShowsStarsAndWordsAndStartsAgain() {
        val result = open(listOf(true, true, false))
        assertEquals(2, result.stars())
        assertEquals("本课文共3个字 完成2个字", result.findViewById<TextView>(R.id.characters_result_report).text.toString())
        // Clicking `again` must start `CharacterStageActivity` with the same index and section id,
        // and it must finish the result screen.
        result.findViewById<android.view.View>(R.id.again).performClick()
        val again = shadowOf(result).nextStartedActivity
        assertEquals(CharacterStageActivity::class.java.name, again.component!!.className)
        assertEquals(0, again.getIntExtra("index", -1))
        assertEquals(10111L, again.getLongExtra("sectionId", -1))
        assertTrue(result.isFinishing)

        // When all three words are mastered, all three stars are selected. When none is, no star
        // is selected, and `complete` only finishes the screen.
        assertEquals(3, open(listOf(true, true, true)).stars())
        val none = open(listOf(false, false, false))
        assertEquals(0, none.stars())
        none.findViewById<android.view.View>(R.id.complete).performClick()
        assertTrue(none.isFinishing)
    }
}
