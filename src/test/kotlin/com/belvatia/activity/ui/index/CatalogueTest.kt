/*
 * Tests the literacy tab's catalogue, CharacterMainFragment, hosted in a bare activity, against
 * the test server. openTab builds the host and adds a new fragment to android.R.id.content with
 * commitNow, so its view exists at once. It keeps the controller in host so tearDown can close it;
 * a test may call tearDown itself and then open the tab again to see a fresh load. The book shown
 * comes from the signed-in grade, from a book id stored in AppPrefStore, or from the result
 * SwitchBookActivity returns.
 */
package com.belvatia.activity.ui.index

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.TestApp
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.index.character.IndexCommonAdapter
import com.belvatia.activity.ui.index.character.fragment.CharacterMainFragment
import com.belvatia.activity.ui.switchbook.SwitchBookActivity
import com.belvatia.activity.utils.AppConfigs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A screen to hold the literacy tab, as MainActivity's tab 0 does. */
class CatalogueHostActivity : BaseActivity() {
    /**
     * Only supplies a layout and turns the toolbar off; the fragment is placed over
     * android.R.id.content rather than into this layout.
     */
    override fun provideLayout() = com.belvatia.xxb.literacy.R.layout.recycler_empty_layout
    override fun enableToolbar() = false
}

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    /**
     * Null until openTab runs; it is replaced each time openTab runs.
     */
    private var host: ActivityController<CatalogueHostActivity>? = null

    @After
    fun tearDown() {
        // Does nothing when no tab was opened.
        host?.pause()?.stop()?.destroy()
    }

    private fun openTab(): CharacterMainFragment {
        host = Robolectric.buildActivity(CatalogueHostActivity::class.java).setup()
        val fragment = CharacterMainFragment()
        // commitNow attaches the fragment synchronously, so requireView works as soon as this
        // returns.
        host!!.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun CharacterMainFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * The adapter's data is one flat list of header rows and section rows.
     */
    private fun CharacterMainFragment.rows(): List<IndexCommonAdapter.IndexCommonSection> =
        (requireView().findViewById<RecyclerView>(R.id.contentRecycler).adapter as IndexCommonAdapter).data

    @Test
    fun catalogueLoadsForAGradeAndForAChosenBook() {
        TestApp.useServer()
        // Grade 2 with no stored book makes the tab load the grade's default volume.
        TestApp.signIn("13800000101", grade = 2)
        val tab = openTab()
        TestApp.waitUntil { tab.text(R.id.indexSwitch) == "语文二年级上册" }
        assertEquals("人教版", tab.text(R.id.bookEdition))
        assertEquals("二年级上", tab.text(R.id.bookGrade))
        assertEquals("本册共有14个生字", tab.text(R.id.total_word_tv))
        // A header row carries header; a section row has no header and its title is in t.
        assertEquals(listOf("第一单元", "石立心", "风雨云白", "第二单元", "虫子也", "力刀工才"),
            tab.rows().map { it.header ?: it.t.title })
        // Position 1 is the first section under the first header; none of its 3 characters has
        // been learned yet.
        val progress = tab.requireView().findViewById<RecyclerView>(R.id.contentRecycler)
            .findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.learnProgress)
        assertEquals("0/3", progress.text.toString())
        TestApp.waitUntil { tab.requireView().findViewById<View>(R.id.mid_banner_cl).visibility == View.VISIBLE }

        // Closes the first host before storing book 102, so the new fragment loads the stored
        // choice.
        tearDown()
        AppPrefStore.setToolCharacterBook(102)
        val chosen = openTab()
        TestApp.waitUntil { chosen.text(R.id.indexSwitch) == "语文一年级下册" }
        assertEquals("一二三", chosen.rows()[1].t.title)
    }

    @Test
    fun switchingTheBookReturnsAndReloads() {
        TestApp.useServer()
        TestApp.signIn("13800000102", grade = 1)
        val tab = openTab()
        TestApp.waitUntil { tab.text(R.id.indexSwitch) == "语文一年级上册" }
        tab.requireView().findViewById<View>(R.id.indexSwitch).performClick()
        // The header click starts SwitchBookActivity for a result.
        val request = shadowOf(host!!.get()).nextStartedActivityForResult
        assertEquals(SwitchBookActivity::class.java.name, request.intent.component!!.className)
        // The intent carries subject, grade, volume and type; -1 would mark a missing key.
        assertEquals(listOf(1, 1, AppConfigs.defaultTerm(), 10), listOf("subject", "grade", "volume", "type").map { request.intent.getIntExtra(it, -1) })

        // SwitchBookActivity returns the chosen book (SwitchBookTest)
        shadowOf(host!!.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("grade", 1).putExtra("id", 102))
        TestApp.waitUntil { tab.text(R.id.indexSwitch) == "语文一年级下册" }
        // The returned choice is stored, so later tabs open on the same book.
        assertEquals(102, AppPrefStore.getToolCharacterBook())
        assertEquals(1, AppPrefStore.getToolCharacterGrade())
    }
}
