/*
 * Builds two custom views from attribute sets made in code and checks what they do, with no layout
 * inflation. PkAnswerProgressView is measured and then drawn onto a Canvas subclass that records
 * where each round rect lands and its colour. LoadingLayout is given one content child and moved
 * through its loading, empty, error, network-error and content states. The test checks texts, the
 * icon, visibility and the retry callback.
 */
package com.belvatia.activity

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.PkAnswerProgressView
import com.belvatia.xxb.literacy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProgressAndLoadingViewsTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Records each round rect's left edge (after translation) and colour. */
    private class RecordingCanvas : Canvas() {
        // Pairs of the rect's absolute left edge and its paint colour, in draw order.
        val rects = mutableListOf<Pair<Float, Int>>()
        // Only horizontal translation is tracked. save pushes the current x and restore pops it,
        // like Canvas's state stack, so the offset of one slot cannot carry into the next.
        private var x = 0f
        private val saved = ArrayDeque<Float>()
        override fun save(): Int { saved.addLast(x); return saved.size }
        override fun restore() { x = saved.removeLast() }
        override fun translate(dx: Float, dy: Float) { x += dx }
        override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { rects += (x + rect.left) to paint.color }
    }

    @Test
    fun pkProgressDrawsItsSlotsFromItsAttributes() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.pkCount, "3").addAttribute(R.attr.pkDirection, "1")
            .addAttribute(R.attr.pkItemWidth, "10px").addAttribute(R.attr.pkItemGap, "2px")
            .addAttribute(R.attr.pkHeight, "6px").addAttribute(R.attr.pkBorderWidth, "1px").build()
        val view = PkAnswerProgressView(context, attrs)
        // measure(0, 0) passes UNSPECIFIED in both directions, so the size comes from the
        // attributes alone. The width is 3 slots × 10px plus 2 gaps × 2px, which is 34, and the
        // height is 6px.
        view.measure(0, 0)
        assertEquals(3 * 10 + 2 * 2, view.measuredWidth)
        assertEquals(6, view.measuredHeight)
        // There are two answers for three slots, so the third slot stays unanswered.
        view.answered = listOf(1, 0)
        val canvas = RecordingCanvas()
        view.draw(canvas)
        // each slot: the white track, then its inner fill (1px in); direction 1 puts slot 0 on the right
        val fills = canvas.rects.filterIndexed { i, _ -> i % 2 == 1 }
        assertEquals(listOf(25f to Color.parseColor("#00DEAB"), 13f to Color.parseColor("#FF7C64"),
            1f to Color.parseColor("#D0D1D3")), fills)
    }

    @Test
    fun loadingLayoutShowsEachStateFromItsAttributes() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.llEmptyText, "还没有内容")
            .addAttribute(R.attr.llEmptyImage, "@mipmap/course_ic_course_list_empty")
            .addAttribute(R.attr.llTextColor, "#FF0000").build()
        val layout = LoadingLayout(context, attrs)
        val content = TextView(context)
        layout.addView(content)
        // onFinishInflate is protected and is normally called by the inflater. Calling it by
        // reflection makes the layout set up its state views around the added child, which starts
        // out hidden.
        LoadingLayout::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(layout)
        assertEquals(View.GONE, content.visibility) // starts loading

        layout.showEmpty()
        val emptyText = layout.findViewById<TextView>(R.id.empty_text)
        assertEquals("还没有内容", emptyText.text.toString())
        assertEquals(Color.RED, emptyText.currentTextColor)
        assertEquals(View.VISIBLE, layout.findViewById<ImageView>(R.id.empty_image).visibility)

        var retried = 0
        // The retry listener is set before showError, and the click that follows must reach it
        // exactly once.
        layout.setRetryListener(View.OnClickListener { retried++ })
        layout.showError()
        assertEquals("啊哦...出错了", layout.findViewById<TextView>(R.id.error_text).text.toString())
        assertEquals(View.INVISIBLE, layout.findViewById<ImageView>(R.id.error_image).visibility)
        layout.findViewById<View>(R.id.retry_button).performClick()
        assertEquals(1, retried)
        layout.showNetworkError()
        assertEquals("无网了...刷新试试吧～", layout.findViewById<TextView>(R.id.error_text).text.toString())
        layout.showError() // the general error doesn't keep the network icon
        // showError after showNetworkError must clear the icon the network error set.
        assertNull(layout.findViewById<ImageView>(R.id.error_image).drawable)
        // Showing an error hides the empty state's container.
        assertEquals(View.GONE, (emptyText.parent as View).visibility)

        layout.showContent()
        assertEquals(View.VISIBLE, content.visibility)
        // showContent shows the child again and hides the error container.
        assertEquals(View.GONE, (layout.findViewById<View>(R.id.error_text).parent as View).visibility)
    }
}
