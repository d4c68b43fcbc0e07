/*
 * Drives ChineseCharacterView with Robolectric touch events to check that a trace along a stroke's
 * median completes that stroke, while traces far from it, or drawn backwards, do not. Each trace
 * is built from median points mapped to screen pixels. The StrokeListener reports are gathered in
 * events, so each assertion checks everything reported so far, in order.
 */
package com.belvatia.activity.widget

import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChineseCharacterViewTest {

    // 人 (hanzi-writer data: 1024 box, y up, drawn at 900 - y)
    private val medians = listOf(
        listOf(483 to 736, 508 to 702, 473 to 552, 408 to 416, 328 to 303, 271 to 244, 144 to 139, 72 to 95),
        listOf(474 to 477, 490 to 439, 571 to 333, 691 to 200, 753 to 145, 798 to 119, 986 to 90))

    @Test
    fun aTraceAlongTheMedianPassesOneFarFromItDoesNot() {
        val events = mutableListOf<String>()
        val view = ChineseCharacterView(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 512, 512) // the 1024 box at half size
        view.setDrawBound(true)
        view.setStrokes(listOf("M 483 736 L 72 95 Z", "M 474 477 L 986 90 Z"))
        view.setMedians(medians.map { stroke -> stroke.map { PointF(it.first.toFloat(), it.second.toFloat()) } })
        view.setStrokeListener(object : ChineseCharacterView.StrokeListener {
            override fun onStrokeFinished(index: Int) { events += "stroke $index" }
            override fun onCharacterFinished() { events += "character" }
        })
        view.startCharacter(false, true, false, true)

        fun trace(points: List<Pair<Int, Int>>) {
            val t = SystemClock.uptimeMillis()
            // Halves x and flips y about 900 for the 512-pixel view, so the first point of the
            // first stroke, (483, 736), lands at (241.5, 82).
            val screen = points.map { it.first / 2f to (900 - it.second) / 2f }
            screen.forEachIndexed { i, (x, y) ->
                val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; screen.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, action, x, y, 0))
            }
        }

        trace(medians[0])
        assertEquals(listOf("stroke 0"), events)
        // far from the second stroke: along the first one again, then a line across the top
        trace(medians[0])
        trace(listOf(100 to 800, 500 to 800, 900 to 800))
        // the second stroke drawn backwards
        trace(medians[1].reversed())
        assertEquals(listOf("stroke 0"), events)

        // Moving 20 right and 20 down in the data shifts each point 10 pixels right and 10 down on
        // screen, and the trace still completes the stroke.
        trace(medians[1].map { it.first + 20 to it.second - 20 })
        assertEquals(listOf("stroke 0", "stroke 1", "character"), events)
        assertFalse(view.isWriting)
    }
}
