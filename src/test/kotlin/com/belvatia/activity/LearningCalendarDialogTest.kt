/*
 * Shows LearningCalendarDialog with start, end and today dates and a listener, all passed in its
 * arguments. The test checks the month title and which day cells are enabled. It then taps a day,
 * checks the date string given to the listener, and checks that the dialog removed itself. A
 * second dialog with no end argument must close on its own once the looper has run.
 */
package com.belvatia.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.belvatia.activity.widget.dialog.LearningCalendarDialog
import com.belvatia.xxb.literacy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LearningCalendarDialogTest {

    /**
     * Keeps every date passed to onClickDate, in call order.
     */
    private class Picked : LearningCalendarDialog.OnDateClickListener {
        val dates = mutableListOf<String>()
        override fun onClickDate(date: String) { dates += date }
    }

    /**
     * Walks the tree depth first and keeps only TextViews whose whole text is digits. Day cells
     * come out in layout order, for example 1 to 28 for February 2021. The "2021.02" title is
     * dropped because of its dot.
     */
    private fun days(view: View): List<TextView> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { days(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.text.matches(Regex("\\d+")) })

    @Test
    fun showsTheMonthOfItsArgumentsAndGivesTheTappedDate() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = Picked()
        val dialog = LearningCalendarDialog().apply {
            // bundleOf accepts only values a Bundle can hold, so Picked must be such a type
            // through the listener interface.
            arguments = bundleOf("start" to "2021-02-10", "end" to "2021-03-31", "today" to "2021-02-15", "listener" to picked)
            show(activity)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.requireView()
        assertEquals("2021.02", root.findViewById<TextView>(R.id.tv_title).text.toString())
        val days = days(root.findViewById(R.id.mv_month))
        assertEquals((1..28).map { it.toString() }, days.map { it.text.toString() })
        // Index 8 is day 9, one day before the start date of 2021-02-10. Index 9 is the 10th, the
        // first enabled day.
        assertFalse(days[8].isEnabled) // the 9th is before the start
        assertTrue(days[9].isEnabled)
        // Index 19 is day 20, and the click yields "2021-02-20". The idle lets the dialog remove
        // itself, which the null tag lookup then checks.
        days[19].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("2021-02-20"), picked.dates)
        assertNull(activity.supportFragmentManager.findFragmentByTag("LearningCalendarDialog"))

        LearningCalendarDialog().apply { arguments = bundleOf("start" to "2021-02-10", "today" to "2021-02-15") }.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("LearningCalendarDialog")) // no end: closes
    }
}
