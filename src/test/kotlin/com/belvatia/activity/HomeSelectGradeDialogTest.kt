/*
 * Shows HomeSelectGradeDialog over a plain FragmentActivity for a user signed in at grade 2. The
 * test reads and taps its grade, term and edition RecyclerViews through their TextView children.
 * Every tap is followed by a waitUntil, because the edition list changes only after the looper has
 * run the dialog's loading. Each (grade, edition) pair passed to onConfirmListener is collected,
 * and the test expects exactly one confirmation at the end.
 */
package com.belvatia.activity

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.widget.dialog.HomeSelectGradeDialog
import com.belvatia.xxb.literacy.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeSelectGradeDialogTest {

    /**
     * Only children already laid out are read. Each child is cast to TextView, so a row of any
     * other type fails the cast.
     */
    private fun texts(list: RecyclerView) =
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    /**
     * first throws when no laid-out child has the given text, which fails the test.
     */
    private fun tap(list: RecyclerView, text: String) =
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == text }.performClick()

    @Test
    fun picksGradeTermAndEditionFromTheServersBooks() {
        TestApp.useServer()
        TestApp.signIn(grade = 2)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val confirmed = mutableListOf<Pair<Int, Int>>()
        val dialog = HomeSelectGradeDialog().apply {
            onConfirmListener = { grade, edition -> confirmed += grade to edition }
            show(activity)
        }
        // Both views are lazy because requireView throws until the dialog's transaction has run.
        // The wait checks dialog.view before it touches editions.
        val root by lazy { dialog.requireView() }
        val editions by lazy { root.findViewById<RecyclerView>(R.id.switch_version_rlv) }
        TestApp.waitUntil { dialog.view != null && editions.childCount == 2 }
        val grades = root.findViewById<RecyclerView>(R.id.switch_course_grade_rlv)
        assertEquals(listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级"), texts(grades))
        assertEquals(listOf("人教版", "人教版"), texts(editions)) // no term yet: both terms of grade 2
        // Child 1 is the second grade, which matches the grade 2 saved by signIn.
        assertEquals(true, grades.getChildAt(1).isSelected)

        // Picking a term narrows the editions. The wait for a single child confirms the list was
        // rebuilt.
        tap(root.findViewById(R.id.switch_term_rlv), "上册")
        TestApp.waitUntil { editions.childCount == 1 }
        tap(grades, "一年级")
        TestApp.waitUntil { texts(editions) == listOf("人教版", "北师大版") }
        tap(editions, "北师大版")
        root.findViewById<View>(R.id.switch_course_comfirm).performClick()
        // A single pair is expected: grade 1 together with the edition id the server holds for the
        // tapped edition.
        assertEquals(listOf(1 to 111), confirmed)
    }
}
