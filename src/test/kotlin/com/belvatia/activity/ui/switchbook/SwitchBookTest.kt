/*
 * Robolectric test of the book switcher, opened from the literacy tab in the same way a user opens
 * it. It then switches the grade and term tabs and checks the book list after each switch,
 * including the empty state of a grade without books. It also checks a race between two quick
 * grade taps, and the grade and id returned when a book is picked.
 */
package com.belvatia.activity.ui.switchbook

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.TestApp
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.ui.index.character.fragment.CharacterMainFragment
import com.belvatia.activity.ui.main.MainActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwitchBookTest {

    @After
    fun tearDown() {
        TestApp.closeScreens()
    }

    /** MainActivity's literacy tab, then the book title: the switcher that the tab starts. */
    private fun openFromMain(): SwitchBookActivity {
        // The server and a grade 1 account must be set up before `MainActivity` loads the tab.
        TestApp.useServer()
        TestApp.signIn("13800000103", grade = 1)
        val main = TestApp.launch(MainActivity::class.java)
        val tab = main.supportFragmentManager.fragments.filterIsInstance<CharacterMainFragment>().single()
        val title = tab.requireView().findViewById<TextView>(R.id.indexSwitch)
        // The title starts with "语文" once the current book has loaded.
        TestApp.waitUntil { title.text.startsWith("语文") }
        title.performClick()
        // Launches the intent the tab started for a result.
        return TestApp.launch(SwitchBookActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
    }

    @Test
    fun switchListsTheBooksOfAGradeAndTermAndReturnsTheChosenOne() {
        val screen = openFromMain()
        val grades = screen.findViewById<ViewGroup>(R.id.gradeLl)
        val terms = screen.findViewById<ViewGroup>(R.id.termLl)
        val books = screen.findViewById<RecyclerView>(R.id.bookRv)
        @Suppress("UNCHECKED_CAST")
        fun data() = (books.adapter as BaseQuickAdapter<SwitchBookData, *>).data
        // A row that is not bound gives "null" strings, so the comparison fails until every row is
        // drawn.
        fun titles() = (0 until books.adapter!!.itemCount).map {
            books.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.book_edition_tv)?.text.toString() +
                books.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.book_title_tv)?.text.toString()
        }
        // Throws unless exactly one tab is marked.
        fun marked(tabs: ViewGroup) = tabs.children.single { it.isSelected }.let { (it as TextView).text.toString() }
        terms.getChildAt(0).performClick() // 上册
        TestApp.waitUntil { titles() == listOf("人教版语文一年级上册", "北师大版语文一年级上册") }

        // A grade without books: the empty text, under the tabs, which still switch.
        grades.getChildAt(2).performClick() // 三年级
        TestApp.waitUntil { screen.findViewById<TextView>(R.id.empty_text)?.isShown == true }
        assertEquals("暂无内容", screen.findViewById<TextView>(R.id.empty_text).text.toString())
        assertTrue(grades.isShown && terms.isShown)
        grades.getChildAt(1).performClick() // 二年级
        TestApp.waitUntil { books.isShown && titles() == listOf("人教版语文二年级上册") }

        // Two quick taps: the list shows only the marked grade's books.
        grades.getChildAt(1).performClick()
        grades.getChildAt(0).performClick()
        Thread.sleep(1000) // both answers arrive; the main thread has not run yet
        val main = shadowOf(Looper.getMainLooper())
        while (!main.isIdle) {
            main.runOneTask()
            // Titles such as "语文一年级上册" contain the marked grade's text and end with the marked
            // term's text.
            assertTrue(!books.isShown || data().all { it.title.contains(marked(grades)) && it.title.endsWith(marked(terms)) })
        }
        TestApp.waitUntil { titles() == listOf("人教版语文一年级上册", "北师大版语文一年级上册") }

        terms.getChildAt(1).performClick() // 下册
        TestApp.waitUntil { titles() == listOf("人教版语文一年级下册") }
        // Picking the first lower-term book of grade 1 returns `RESULT_OK` with grade 1 and book
        // id 102.
        books.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(1, shadowOf(screen).resultIntent.getIntExtra("grade", -1))
        assertEquals(102, shadowOf(screen).resultIntent.getIntExtra("id", -1))
    }
}
